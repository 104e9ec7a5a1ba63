/*
 * Wraps one MediaPlayer and registers itself as all five of its listeners. Each event first
 * updates an attached progress bar and play button, then goes to an optional external listener.
 * Subclasses supply the Handler. Callers attach views with setProgressBar and setPlayerButton and
 * listeners with setListener. clearListener detaches all of them and stops the progress timer; it
 * runs after errors and, when stopAfterClearing is set, after completion. offset holds the start
 * position in seconds, applied once the player is prepared.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.media.MediaPlayer.OnSeekCompleteListener;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 媒体播放器帮助类
 */
public abstract class MediaPlayerHelper implements OnPreparedListener, OnBufferingUpdateListener,
        OnSeekCompleteListener, OnCompletionListener, OnErrorListener {

    /**
     * 正在开始播放
     */
    public static final int START = 1;
    /**
     * 播放
     */
    public static final int PLAY = 2;
    /**
     * 暂停
     */
    public static final int PAUSE = 3;
    /**
     * 停止
     */
    public static final int STOP = 4;
    /**
     * 返回
     */
    public static final int BACK = 5;
    /**
     * 定时
     */
    public static final int TIMER = 6;

    /**
     * Static, so one value is shared by every instance.
     */
    public static int STATE = PLAY;

    public boolean isPause = false;
    public String audioFile = null;
    /**
     * Seconds; onPrepared seeks to offset * 1000 milliseconds, and onCompletion resets it to 0.
     */
    public int offset = 0;


    public Context context = null;
    public OnPreparedListener preparedListener = null;
    public OnErrorListener errorListener = null;
    public OnCompletionListener completionListener = null;
    public OnSeekCompleteListener seekCompleteListener = null;
    public OnBufferingUpdateListener bufferingUpdateListener = null;
    public MediaPlayer player = null;
    public Handler handler = null;
    public Timer progressTimer = null;
    public boolean stopAfterClearing;


    public ProgressBar progressBar = null;
    public View btnPlayer = null;

    public MediaPlayerHelper(Context context) {
        this.context = context;
        player = new MediaPlayer();
        // Calls the subclass's getHandler from the constructor, before any subclass field
        // initializers have run.
        handler = getHandler();
        player.setOnErrorListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnSeekCompleteListener(this);
        player.setOnBufferingUpdateListener(this);
    }

    protected abstract Handler getHandler();

    /**
     * Leaves the player itself untouched; only views, timer and forwarded listeners are released,
     * and the progress bar is zeroed first.
     */
    public void clearListener() {
        if (btnPlayer != null) {
            btnPlayer.setSelected(false);
            btnPlayer = null;
        }
        if (progressBar != null) {
            progressBar.setMax(0);
            progressBar.setProgress(0);
            progressBar = null;
        }
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        errorListener = null;
        preparedListener = null;
        completionListener = null;
        seekCompleteListener = null;
        bufferingUpdateListener = null;
    }

    public void setListener(OnPreparedListener preparedListener, OnBufferingUpdateListener bufferingUpdate,
                            OnSeekCompleteListener seekListener, OnCompletionListener completionListener,
                            OnErrorListener errorListener) {
        this.errorListener = errorListener;
        this.preparedListener = preparedListener;
        this.completionListener = completionListener;
        this.seekCompleteListener = seekListener;
        this.bufferingUpdateListener = bufferingUpdate;
    }

    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        if (progressBar != null) {
            // Scales the buffered percentage to the bar's range, multiplying before dividing so
            // integer math keeps precision: max 200000 at 40 percent gives 80000.
            progressBar.setSecondaryProgress(progressBar.getMax() * percent / 100);
        }

        if (bufferingUpdateListener != null)
            bufferingUpdateListener.onBufferingUpdate(mp, percent);
    }

    public void onCompletion(MediaPlayer mp) {
        if (btnPlayer != null) {
            btnPlayer.setSelected(false);
        }
        if (progressBar != null) {
            progressBar.setProgress(progressBar.getMax());
        }

        if (completionListener != null)
            completionListener.onCompletion(mp);
        // Clearing runs after the external listener, so that listener still receives this
        // completion.
        if (stopAfterClearing) {
            clearListener();
        }

        audioFile = null;
        offset = 0;

    }

    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Defaults to true when no external listener is set; per MediaPlayer, returning true stops
        // onCompletion from following the error. reset then returns the player to the idle state,
        // so a new data source must be set before playing again.
        boolean b = true;
        if (errorListener != null)
            b = errorListener.onError(mp, what, extra);
        clearListener();
        player.reset();
        return b;
    }

    public void onPrepared(MediaPlayer mp) {
        isPause = false;
        // Starts before seeking: with offset 90 the player seeks to 90000 ms, and the bar is set
        // to that position with its max at the track duration.
        player.start();
        System.out.println("offset = " + offset);
        player.seekTo(offset * 1000);
        if (progressBar != null) {
            progressBar.setMax(player.getDuration());
            progressBar.setProgress(offset * 1000);
        }
        if (preparedListener != null)
            preparedListener.onPrepared(mp);
    }

    public void onSeekComplete(MediaPlayer mp) {
        if (seekCompleteListener != null)
            seekCompleteListener.onSeekComplete(mp);
    }

    public void setProgressBar(final ProgressBar progressBar) {
        this.progressBar = progressBar;
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
        progressTimer = new Timer();
        // Polls every second from the timer thread and updates the bar only while playing. The
        // null check reads the captured argument, not the field, so updates end only when the
        // timer is cancelled by clearListener or a later call here.
        progressTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (progressBar == null) return;
                if (player.isPlaying()) {
                    progressBar.setMax(player.getDuration());
                    progressBar.setProgress(player.getCurrentPosition());
                }

            }
        }, 0, 1000);
    }

    /**
     * Marks the view selected while playing and unselected while paused; if the player is neither,
     * the view's state is left as it was.
     */
    public void setPlayerButton(View view) {
        this.btnPlayer = view;
        if (isPause)
            view.setSelected(false);
        else if (player.isPlaying())
            view.setSelected(true);

    }
}
