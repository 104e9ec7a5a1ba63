/*
 * Plays audio-book sections, a scheduled live program and standalone event audio through one
 * MediaPlayer, controlled through an IPlayerService binder, EventBus events and app broadcasts.
 * mPlayModle selects the mode (1 book section, 2 live, 3 event URL). Every start path releases the
 * old player, builds a new one with the shared listeners and ends in mediaPlayerPlay, whose
 * asynchronous prepare leads to onPrepared and then play(). Section metadata lives in
 * mSectionsBeenList, loaded by getData from the network or from a cached JSON copy. Progress and
 * the current book are stored in SPUtils and sent to the server, and every state change is
 * broadcast to the UI and shown in a notification.
 */
package com.garveto.jinyong.service;

import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.google.gson.Gson;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.listenlibrary.DialogActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.BookDetailsPagerAdapter;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.dao.URL;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.eventBusEvent.BitmapEvent;
import com.garveto.jinyong.eventBusEvent.DianMingPaySuccessEvent;
import com.garveto.jinyong.eventBusEvent.NotifiStopPlayEvent;
import com.garveto.jinyong.eventBusEvent.NtfClickEvent;
import com.garveto.jinyong.eventBusEvent.SaveProgressEvent;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.LiveSchedulesTo;
import com.garveto.jinyong.to.LiveTo;
import com.garveto.jinyong.utils.AppUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.Url2Bitmap;
import com.garveto.jinyong.view.AlertView;
import com.garveto.jinyong.view.Constant;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * onCreate must run before any binder call, because it creates the section list and the listeners
 * that every new MediaPlayer is given.
 */
public class PlayerService extends Service {
    private String TAG = PlayerService.class.getSimpleName();
    /**
     * Replaced, never reused, on each new source: every start path releases it and creates a fresh
     * instance. It is null until the first start and again after onDestroy.
     */
    private MediaPlayer mediaPlayer;//声明了一个引用的指针，这时候还没有申请到空间
    private BookDetialTo mBookDetails;
    private List<SectionEntity> mSectionsBeenList;
    private RefreshDataRecevier myRefreshDataReceiver;
    /**
     * offset is the start position in seconds for book playback, applied in onPrepared. sectionId
     * is the id of the section playing, sent with ADD_DANMA1 and used for the download path and
     * the history upload.
     */
    private int offset, sectionId;
    private LoginRecevier myLoginReceiver;
    private CancleRecevier myCancleReceiver;
    private LiveTo mLiveDaos;
    private PlayRecevier myPlayReceiver;
    private BuyRecevier myBuyReceiver;
    /**
     * Static flag for book-mode playback: play and replay set it true in mode 1, and pause sets it
     * false.
     */
    public static boolean isPlay;
    /**
     * True when the last playSection call named a different book than mBookId. getBitmap reuses
     * the cached cover only when this is false.
     */
    private boolean mBookIdChanded = true;

    /**
     * Static, so it is shared by all instances; only the one-argument constructor sets it.
     */
    private static Context context;
    private SectionEntity mSectionsBean;
    private NotificationCompat.Builder mBuilder;
    private Bitmap mBitmap;
    /**
     * livePosition indexes liveSections for the current schedule entry, liveOffset is the number
     * of seconds already elapsed in that entry, and liveSectionId is the entry's section id.
     */
    private int livePosition, liveOffset, liveSectionId;
    private List<LiveSchedulesTo> liveSections;
    /**
     * Static index into mSectionsBeenList of the section being played; it is -1 before any section
     * is chosen.
     */
    public static int currentPosition = -1;
    /**
     * mBookId is the book whose sections are loaded, or -1 for none. mPlayModle is 1 for book
     * sections, 2 for live and 3 for an event URL, as set by playSection, playLive and playEvent.
     */
    public static int mBookId = -1, mPlayModle;
    /**
     * mAction is compared with "start" and "download" to choose how the right to play a downloaded
     * paid section is checked. eventUrl holds the URL in mode 3 and is emptied when the other
     * modes start.
     */
    public static String mAction, eventUrl;
    /**
     * Result code of the purchase check: 1 plays, 2 asks the user to log in and 0 asks the user to
     * buy, as handled in choicePlayMode.
     */
    private int mHas_purchased;
    private boolean mIs_free;
    /**
     * Handler on the main looper; it shows toasts and reruns playSection or next after background
     * loading.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    private PauseRecevier myPauseReceiver;
    private ExitRecevier myExitReceiver;
    /**
     * Builds the notification; it is created lazily by the first BitmapEvent.
     */
    private MyNotification mMyNotification;
    /**
     * Broadcast actions this service sends to its UI.
     */
    public static final String ADD_DANMA1 = "com.garveto.jinyong.ADD_DANMA1";
    public static final String OPEN_COMPLETION1 = "com.garveto.jinyong.OPEN_COMPLETION1";
    public static final String TOAST1 = "com.garveto.jinyong.TOAST1";
    public static final String REFRESH_LIVE1 = "com.garveto.jinyong.REFRESH_LIVE1";
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;

    public PlayerService() {
    }

    /**
     * Stores the given context in the static field shared by all instances.
     */
    public PlayerService(Context con) {
        this.context = con;
    }

    /**
     * After a DianMingPaySuccessEvent, reloads the book on a background thread and broadcasts the
     * section list one second later. The wait gives an online getData time to fill the list.
     */
    @Subscribe
    public void onDianMingPaySuccessEvent(DianMingPaySuccessEvent event) {
        new Thread() {
            public void run() {
                getData();
                try {
                    sleep(1000);
                    sendBroadcastRefresh();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Updates the play/pause icon and re-posts the notification under id 1. It does nothing until
     * a BitmapEvent has created mBuilder, and any exception while posting is dropped, so a failed
     * notification never stops playback.
     */
    private void notification() {
        mMyNotification.setStateIMG(isPlaying());

        if (mBuilder != null) {
            try {
                // From Lollipop on, the notification is only updated through NotificationManager.
                // On older versions startForeground posts it and keeps the service in the
                // foreground.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    notificationLollipop();
                } else {
                    notificationPreLollipop();
                }

            } catch (Exception e) {
            }
        }
    }

    private void notificationPreLollipop() {
        startForeground(1, mBuilder.build());
    }

    private void notificationLollipop() {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(1, mBuilder.build());
    }

    /**
     * Handles notification buttons unless in event mode: 1 is previous, 2 toggles, 3 is next and 4
     * stops through NotifiStopPlayEvent. Resuming converts milliseconds to the whole seconds that
     * play() takes: at 65,432 ms it calls play(65), which seeks to 65,000 ms.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void on(NtfClickEvent event) {
        if (mPlayModle != 3) {
            switch (event.getIntExtra()) {
                case 1:
                    pre();
                    break;
                case 2:
                    if (isPlaying()) {
                        pause();
                    } else {
                        Log.e(TAG, "getSeekPosition() == " + getSeekPosition());
                        play(getSeekPosition() / 1000);
                    }
                    break;
                case 3:
                    next();
                    break;
                case 4:
                    EventBus.getDefault().post(new NotifiStopPlayEvent(1));
                    break;
            }
        }
    }

    /**
     * Pauses the player directly rather than through pause(), so no progress is saved and no
     * notification is re-posted. stopForeground(true) removes the notification, then the UI
     * receives the section list.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onNotifiStopPlayEvent(NotifiStopPlayEvent event) {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
            if (mBuilder != null) {
                stopForeground(true);
            }
            sendBroadcastRefresh();
        }
    }

    /**
     * Creates or replaces the notification builder with the book title, section title and cover
     * from the event. getBitmap posts this event first with the launcher icon, and again once the
     * cover has loaded.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onBirmapEvent(BitmapEvent event) {
        if (mMyNotification == null) {
            mMyNotification = new MyNotification();
        }
        mBuilder = mMyNotification.setNotificationAgent(this, event.getTitle(),
                event.getText(), event.getBitmap());
    }

    /**
     * Runs the same teardown as onDestroy, which begins by saving progress.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onSaveProgressEvent(SaveProgressEvent event) {
        onDestroy();
    }

    /**
     * Local and remote clients both control playback through the IPlayerService stub returned
     * here.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // EventBus registration and listener creation happen before any receiver is registered, so
        // no broadcast can start playback before the listener fields exist.
        EventBus.getDefault().register(this);

        mSectionsBeenList = new ArrayList<>();
        mSectionsBean = new SectionEntity();
        setListener();

        // Each receiver listens for one app-specific action, and onDestroy unregisters all of
        // them.
        myRefreshDataReceiver = new RefreshDataRecevier();
        IntentFilter rft = new IntentFilter();
        rft.addAction(BookDetailsPagerAdapter.REFRESH_DATA1);
        registerReceiver(myRefreshDataReceiver, rft);

        myLoginReceiver = new LoginRecevier();
        IntentFilter lif = new IntentFilter();
        lif.addAction("com.garveto.jinyong.LOGIN1");
        registerReceiver(myLoginReceiver, lif);

        myCancleReceiver = new CancleRecevier();
        IntentFilter cif = new IntentFilter();
        cif.addAction("com.garveto.jinyong.CANCLE1");
        registerReceiver(myCancleReceiver, cif);

        myBuyReceiver = new BuyRecevier();
        IntentFilter bif = new IntentFilter();
        bif.addAction("com.garveto.jinyong.BUY1");
        registerReceiver(myBuyReceiver, bif);

        myPlayReceiver = new PlayRecevier();
        IntentFilter pif = new IntentFilter();
        pif.addAction("com.garveto.jinyong.PLAY1");
        registerReceiver(myPlayReceiver, pif);

        myExitReceiver = new ExitRecevier();
        IntentFilter eif = new IntentFilter();
        eif.addAction("com.garveto.jinyong.EXIT1");
        registerReceiver(myExitReceiver, eif);

        myPauseReceiver = new PauseRecevier();
        IntentFilter paf = new IntentFilter();
        paf.addAction("com.garveto.jinyong.PAUSE1");
        registerReceiver(myPauseReceiver, paf);
    }

    /**
     * Builds the listeners once. Every path that creates a MediaPlayer installs these same
     * objects, so their logic covers all three modes.
     */
    private void setListener() {
        mOnPreparedListener = new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Once prepared, starts at the position for the current mode. Mode 1 resumes at
                // offset seconds and mode 2 joins the live stream at liveOffset, both after
                // sending the section id through ADD_DANMA1. Mode 3 starts from 0.
                if (mPlayModle == 1) {
                    sendBroadcastAddDanma();
                    play(offset);
                } else if (mPlayModle == 2) {
                    sendBroadcastAddDanma();
                    play(liveOffset);
                } else if (mPlayModle == 3) {
                    play(0);
                }
            }
        };
        mOnCompletionListener = new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                Log.e(TAG, "c++ == mp == " + mp);
                Log.e(TAG, "本地 == mp == mediaPlayer == " + mediaPlayer);
                // A checked id of 100 in either player screen means stop after this section:
                // playback pauses and both ids are reset to 0, so the next completion advances
                // again.
                if (PlayerActivity4.mCheckedId == 100 || PlayerActivity5.mCheckedId == 100) {
                    pause();
                    PlayerActivity4.mCheckedId = 0;
                    PlayerActivity5.mCheckedId = 0;
                } else {
                    // In book mode the next section follows. In live mode, network time decides:
                    // if the program's end has passed, a new program is fetched, otherwise the
                    // schedule is matched again by timePlay. Event mode stays stopped at
                    // completion.
                    if (mPlayModle == 1) {
                        next();
                    } else if (mPlayModle == 2) {
                        TimeHelper.getNetTime(new GetNetTimeCallBack() {
                            @Override
                            public void setTime(long timeMillis) {
                                if (timeMillis > TimeHelper.timeToMillis(mLiveDaos.getEnd())) {
                                    playLive();
                                } else {
                                    livePosition = livePosition + 1;
                                    timePlay();
                                }
                            }
                        });
                    }
                }
            }
        };
        // Installed on players for book and downloaded sections; it takes no action.
        mOnSeekCompleteListener = new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mp) {

            }
        };
        mOnErrorListener = new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning true marks the error as handled, so MediaPlayer does not call the
                // completion listener afterwards and playback does not advance.
                Log.e(TAG, " 播放出错" + what + "===" + extra);
                return true;
            }
        };
    }

    /**
     * Sends the id of the section now playing to the UI through ADD_DANMA1.
     */
    private void sendBroadcastAddDanma() {
        Intent intent = new Intent();
        intent.setAction(ADD_DANMA1);
        intent.putExtra("sectionId", sectionId);
        sendBroadcast(intent);
    }

    //通过网络获取数据
    public void getData() {
        // Online, fetches the book by mBookId and replaces the section list inside the callback.
        // Offline, parses the copy cached in SPUtils under the book id as a string. Either way,
        // savePlaySP then stores the current book in mode 1. The online path returns before the
        // list is filled, which is why callers wait a fixed time before reading it.
        if (NetworkHelper.getInstance(this).getStatus() != NetworkHelper.NOT_NETWORK) {
            HttpHelper.getBook(mBookId, new HttpHelper.Callback() {
                @Override
                public void onSuccess(int code, String response) {
                    mBookDetails = new GsonUtil().parseJson(response, BookDetialTo.class);
                    // Clearing and re-adding keeps the same list instance, which other methods
                    // hold and sendBroadcastRefresh copies.
                    mSectionsBeenList.clear();
                    mSectionsBeenList.addAll(mBookDetails.getSections());
                    LogUtil.e(TAG, "mSectionsBeenList == " + mSectionsBeenList.size());
                    LogUtil.e(TAG, "mBookDetails == " + mBookDetails.getTitle());
                    savePlaySP();
                }

                @Override
                public void onFailure(int code, String response) {
                    Toast(getString(R.string.test_net), 2);
                }
            });
        } else {
            // If there is no cached copy, the list is left as it was.
            String josn = SPUtils.getInstance(this).getString(mBookId + "", null);
            if (josn != null) {
                mBookDetails = new GsonUtil().parseJson(josn, BookDetialTo.class);
                mSectionsBeenList.clear();
                mSectionsBeenList.addAll(mBookDetails.getSections());
                savePlaySP();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Progress is saved before the player is released, because savePlayProgress reads position
        // and duration from the player and returns early once it is null.
        savePlayProgress();
        EventBus.getDefault().unregister(this);

        if (myRefreshDataReceiver != null) {
            unregisterReceiver(myRefreshDataReceiver);
            myRefreshDataReceiver = null;
        }
        unregisterReceiver(myLoginReceiver);
        unregisterReceiver(myCancleReceiver);
        unregisterReceiver(myBuyReceiver);
        unregisterReceiver(myPlayReceiver);
        unregisterReceiver(myExitReceiver);
        unregisterReceiver(myPauseReceiver);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (mBuilder != null) {
            stopForeground(true);
        }
    }

    /**
     * Forwards every binder call to the private method of the same name on the service, adding no
     * checks or threading of its own.
     */
    private IPlayerService.Stub mBinder = new IPlayerService.Stub() {
        PlayerService mService = PlayerService.this;

        @Override
        public void playSection(int number, int offset, int bookId) throws RemoteException {
            mService.playSection(number, offset, bookId);
        }

        @Override
        public void playDownloadSection(int number, int sectionId, boolean is_free)
                throws RemoteException {
            mService.playDownloadSection(number, sectionId, is_free);
        }

        @Override
        public void playSecondSection() throws RemoteException {
            mService.playSecondSection();
        }

        @Override
        public void playLive() throws RemoteException {
            mService.playLive();
        }

        @Override
        public void playEvent(String url) throws RemoteException {
            mService.playEvent(url);
        }

        @Override
        public void play(int offset) throws RemoteException {
            mService.play(offset);
        }

        @Override
        public void pause() throws RemoteException {
            mService.pause();
        }

        @Override
        public int getDuration() throws RemoteException {
            return mService.getDuration();
        }

        @Override
        public int getSeekPosition() throws RemoteException {
            return mService.getSeekPosition();
        }

        @Override
        public int getCurrentPosition() throws RemoteException {
            return mService.getCurrentPosition();
        }

        @Override
        public int getCurrentLivePosition() throws RemoteException {
            return mService.getCurrentLivePosition();
        }

        @Override
        public String getSectionTitle() throws RemoteException {
            return mService.getSectionTitle();
        }

        @Override
        public boolean isPlaying() throws RemoteException {
            return mService.isPlaying();
        }

        @Override
        public void next() throws RemoteException {
            mService.next();
        }

        @Override
        public void pre() throws RemoteException {
            mService.pre();
        }

        @Override
        public void seekTo(int msec) throws RemoteException {
            mService.seekTo(msec);
        }

        @Override
        public void replay() throws RemoteException {
            mService.replay();
        }

        @Override
        public int getTotalSectionSize() throws RemoteException {
            return mService.getTotalSectionSize();
        }

        @Override
        public void clearData() throws RemoteException {
            mService.clearData();
        }

        @Override
        public void clearAndRefreshData() throws RemoteException {
            mService.clearAndRefreshData();
        }
    };

    /**
     * Switches to event mode. It pauses first while mPlayModle still holds the old mode, so book
     * progress is saved, then drops foreground state and streams url on a new player. onPrepared
     * starts it at 0.
     */
    private void playEvent(String url) {
        pause();
        if (mBuilder != null) {
            stopForeground(true);
        }
        mPlayModle = 3;
        eventUrl = url;
        if (mediaPlayer != null) {
            mediaPlayer.release();//释放之前的
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mediaPlayer.setOnErrorListener(mOnErrorListener);
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mediaPlayerPlay(url);
    }

    private int getCurrentLivePosition() {
        return livePosition;
    }

    //直播
    private void playLive() {
        // Book progress is saved only when leaving book mode. The current program is then fetched,
        // and playback begins from timePlay.
        if (mPlayModle == 1) {
            savePlayProgress();
        }
        mPlayModle = 2;
        getLiveDao();
    }

    /**
     * Loads the current program into mLiveDaos and matches it against network time. A failure
     * sends a toast broadcast with the server message, or with a generic network error.
     */
    private void getLiveDao() {
        HttpHelper.getCurrentProgram(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int code, String response) {
                mLiveDaos = new GsonUtil().parseJson(response, LiveTo.class);
                timePlay();
            }

            @Override
            public void onFailure(int code, String response) {
                FailureRequest mLiveDaos = new GsonUtil().parseJson(response, FailureRequest.class);
                sendBroadcastToast(true, mLiveDaos != null ? mLiveDaos.getMsg() : getString(R.string.label_network_error));
            }
        });
    }

    private void timePlay() {
        TimeHelper.getNetTime(getNetTimeCallBack());
    }

    /**
     * Given network time, picks the schedule entry whose start and end bracket it and computes how
     * far into that entry playback should join. Example: now 10:05:30 and start 10:00:00 give
     * 330,000 ms / 1000 = liveOffset 330, which play() seeks to 330,000 ms. If the program's end
     * has already passed, the program is fetched again.
     */
    private GetNetTimeCallBack getNetTimeCallBack() {
        return new GetNetTimeCallBack() {
            @Override
            public void setTime(long timeMillis) {
                if (timeMillis < TimeHelper.timeToMillis(mLiveDaos.getEnd())) {//直播结束时间
                    liveSections = mLiveDaos.getSchedules();
                    for (int i = 0; i < mLiveDaos.getSchedules().size(); i++) {
                        long start = TimeHelper.timeToMillis(mLiveDaos.getSchedules().get(i).getStart());
                        long end = TimeHelper.timeToMillis(mLiveDaos.getSchedules().get(i).getEnd());
                        // Both bounds are exclusive; if no entry matches, livePosition keeps its
                        // previous value.
                        if (start < timeMillis && end > timeMillis) {
                            livePosition = i;
                            liveSectionId = mLiveDaos.getSchedules().get(i).getSection().getId();
                            break;
                        }
                    }
                    liveOffset = (int) ((timeMillis - TimeHelper.timeToMillis(liveSections.get(livePosition).getStart())) / 1000);
                    playLiveSection(livePosition);
                } else {
                    //重新访问网络
                    getLiveDao();
                }
            }
        };
    }

    /**
     * Sends the whole current program under the "live_dao" extra.
     */
    private void sendBroadcastRefreshLive() {
        Intent intent = new Intent();
        intent.setAction(REFRESH_LIVE1);
        Bundle bundle = new Bundle();
        bundle.putSerializable("live_dao", mLiveDaos);
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Prepares a fresh player for the live entry at liveNumber, then requests the stream URL.
     * Offline, a toast broadcast is sent; an index past the schedule gives the all-finished toast;
     * an empty schedule does nothing.
     */
    private void playLiveSection(int liveNumber) {
        eventUrl = "";
        if (mediaPlayer != null) {
            mediaPlayer.release();//释放之前的
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mediaPlayer.setOnErrorListener(mOnErrorListener);
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        if (NetworkHelper.getInstance(this).getStatus() == NetworkHelper.NOT_NETWORK) {
            sendBroadcastToast(true, getString(R.string.test_net));
        } else if (liveSections.size() != 0) {
            if (liveNumber < liveSections.size()) {
                getLiveUrl();
            } else {
                Toast(getString(R.string.all_section_finish), 2);
            }
        }
    }

    /**
     * The stream URL comes from the server, not from the schedule entry. On failure the server
     * message is shown, or a network error when there is no response body.
     */
    private void getLiveUrl() {
        HttpHelper.getCurrentUrl(new HttpHelper.Callback() {
            @Override
            public void onSuccess(int code, String response) {
                URL url = new GsonUtil().parseJson(response, URL.class);
                mediaPlayerPlay(url.getUrl());
            }

            @Override
            public void onFailure(int code, String response) {
                if (response == null) {
                    Toast(getString(R.string.label_network_error), 2);
                } else {
                    FailureRequest failureRequest = new GsonUtil().parseJson(response, FailureRequest.class);
                    Toast(failureRequest.getMsg(), 2);
                }
            }
        });
    }

    //同一章节播放时的暂停或恢复播放
    private void playSecondSection() {
        // A running player stays playing (pause, then start) with isPlay set true, and a stopped
        // one stays paused with isPlay set false. The current state is then re-sent to the UI: the
        // section list in book mode, the program in live mode. Event mode does nothing.
        if (mPlayModle == 1) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    isPlay = true;
                    mediaPlayer.pause();
                    mediaPlayer.start();
                } else {
                    isPlay = false;
                    mediaPlayer.pause();
                }
            }
            sendBroadcastRefresh();
            sendBroadcastAddDanma();
        } else if (mPlayModle == 2) {
            if (mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    mediaPlayer.pause();
                    mediaPlayer.start();
                } else {
                    mediaPlayer.pause();
                }
            }
            sendBroadcastRefreshLive();
            sendBroadcastAddDanma();
        }
    }

    /**
     * 播放已下载的章节音频文件
     */
    private void playDownloadSection(int index, int sectionId, boolean is_free) {
        // Plays a downloaded section by index and section id without fetching the book. Free
        // sections are decrypted and played directly; paid ones go through isPlay and the same
        // 1/2/0 codes as choicePlayMode, with a fixed login message for code 2. mPlayModle is not
        // changed, so onPrepared starts according to the current mode.
        LogUtil.e(TAG, "playDownloadSection ====");
        this.currentPosition = index;
        this.sectionId = sectionId;
        if (mediaPlayer != null) {
            mediaPlayer.release();//释放之前的
            mediaPlayer = null;
        }
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mOnPreparedListener);
        mediaPlayer.setOnErrorListener(mOnErrorListener);
        mediaPlayer.setOnCompletionListener(mOnCompletionListener);
        mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);
        // An empty path means the section is not downloaded, and then nothing plays.
        String savePath = DownloadInfoHelper.getSectionDownloadPath(this, sectionId);
        if (savePath != "") {
            File file = new File(savePath);
            if (file.exists()) {
                if (is_free) {
                    playDownload(file);
                } else {
                    isPlay(this.currentPosition);
                    if (mHas_purchased == 1) {
                        playDownload(file);
                    } else if (mHas_purchased == 2) {
                        sendBroadcastToast(true, "此章为付费下载章节，请登录后收听");
                    } else if (mHas_purchased == 0) {
                        sendBroadcastToast(true, getString(R.string.buy_download));
                    }
                }

            }
        }
    }

    private MediaPlayer.OnSeekCompleteListener mOnSeekCompleteListener;

    /**
     * Empties the list, starts a reload and broadcasts immediately, so the UI receives the list as
     * it stands at that moment; online, the reload fills it later.
     */
    private void clearAndRefreshData() {
        if (mSectionsBeenList != null) {
            mSectionsBeenList.clear();
            getData();
            sendBroadcastRefresh();
        }
    }

    private int getTotalSectionSize() {
        return mSectionsBeenList != null ? mSectionsBeenList.size() : 0;
    }

    /**
     * Resumes from the current position without seeking, unlike play(offset).
     */
    private void replay() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
        if (mPlayModle == 1) {
            isPlay = true;
            notification();
            sendBroadcastRefresh();
        }
    }

    /**
     * Takes milliseconds, whereas play() takes seconds.
     */
    private void seekTo(int msec) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(msec);
        }
    }

    /**
     * Steps back one section. At the first section the index is restored and playback pauses:
     * currentPosition 0 becomes -1, fails the check and returns to 0.
     */
    private void pre() {
        currentPosition = currentPosition - 1;
        if (currentPosition >= 0) {
            playSection(currentPosition, 0, mBookId);
        } else {
            currentPosition = currentPosition + 1;
            pause();
            Toast("已经是第一章", 2);
        }
    }

    /**
     * Advances one section, or pauses with a finished message past the end. With 5 sections and
     * currentPosition 4, the index goes to 5, fails the bound and returns to 4. With an empty list
     * it reloads in the background and, if sections have arrived after two seconds, retries on the
     * main thread.
     */
    private void next() {
        if (mSectionsBeenList.size() != 0) {
            currentPosition = currentPosition + 1;
            if (currentPosition < mSectionsBeenList.size()) {
                playSection(currentPosition, 0, mBookId);
            } else {
                currentPosition = currentPosition - 1;
                pause();
                sendBroadcastToast(true, getString(R.string.section_finish));
            }
        } else {
            new Thread() {
                public void run() {
                    try {
                        getData();
                        sleep(2000);
                        if (mSectionsBeenList.size() != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    next();
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * Treats a player in an illegal state as not playing, so callers need no guard against an
     * unprepared or released player.
     */
    private boolean isPlaying() {
        boolean isPlay = false;
        if (mediaPlayer != null) {
            try {
                isPlay = mediaPlayer.isPlaying();
            } catch (IllegalStateException e) {
            }
        }
        return isPlay;
    }

    /**
     * Title of the section last chosen by playSection, or an empty string if mSectionsBean is
     * null.
     */
    private String getSectionTitle() {
        if (mSectionsBean != null) {
            return mSectionsBean.getTitle();
        } else {
            return "";
        }
    }

    /**
     * Position in milliseconds, or 0 when there is no player.
     */
    private int getSeekPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        } else {
            return 0;
        }
    }

    private int getCurrentPosition() {
        return currentPosition;
    }

    /**
     * Duration in milliseconds, or 0 when there is no player.
     */
    private int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        } else {
            return 0;
        }
    }

    /**
     * In book mode, pausing also saves progress locally and to the server, updates the
     * notification icon and broadcasts the list. Other modes only pause the player.
     */
    private void pause() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        if (mPlayModle == 1) {
            savePlayProgress();
            isPlay = false;
            notification();
            sendBroadcastRefresh();
        }
    }

    private void savePlayProgress() {
        // nothing has been played yet, so there is no progress to save
        if (mediaPlayer == null) {
            return;
        }
        // Times are stored in whole seconds, so a position of 125,400 ms is saved as 125. update
        // is used once savePlaySP has set FLOAT_IS_PLAY, and save before that.
        SPUtils instance = SPUtils.getInstance(this);
        if (instance.getValues("FLOAT_IS_PLAY", false)) {
            instance.update("FLOAT_PLAY_offset", mediaPlayer.getCurrentPosition() / 1000);
            instance.update("FLOAT_PLAY_DURATION", mediaPlayer.getDuration() / 1000);
        } else {
            instance.save("FLOAT_PLAY_offset", mediaPlayer.getCurrentPosition() / 1000);
            instance.save("FLOAT_PLAY_DURATION", mediaPlayer.getDuration() / 1000);
        }

        // The server history is updated only when online, with a login token, and while
        // currentPosition is inside the list. A successful update needs no handling.
        if (NetworkHelper.getInstance(this).getStatus() != NetworkHelper.NOT_NETWORK && MyApplication.getToken() != null) {
            if (currentPosition < mSectionsBeenList.size()) {
                HttpHelper.updateHistory(mBookId, sectionId, mediaPlayer.getCurrentPosition() / 1000,
                        new HttpHelper.Callback() {
                            @Override
                            public void onSuccess(int code, String response) {
                            }

                            @Override
                            public void onFailure(int code, String response) {
                                FailureRequest text = new GsonUtil().parseJson(response,
                                        FailureRequest.class);
                                Toast(text != null ? text.getMsg() : getString(R.string.label_network_error), 2);
                            }
                        });
            }
        }
    }

    /**
     * Only in book mode, stores the current index and the book as JSON. The first save also sets
     * FLOAT_IS_PLAY, so later calls here and in savePlayProgress take the update path.
     */
    private void savePlaySP() {
        if (mPlayModle == 1) {
            SPUtils instance = SPUtils.getInstance(this);
            if (instance.getValues("FLOAT_IS_PLAY", false)) {
                instance.update("FLOAT_PLAY_POSITION", currentPosition);
                instance.update("FLOAT_PLAY_DETIAL", new Gson().toJson(mBookDetails));
            } else {
                instance.save("FLOAT_PLAY_POSITION", currentPosition);
                instance.save("FLOAT_IS_PLAY", true);
                instance.save("FLOAT_PLAY_DETIAL", new Gson().toJson(mBookDetails));
            }
        }
    }

    /**
     * Starts, then seeks to offset seconds, so offset 30 seeks to 30,000 ms. Book mode also sets
     * isPlay, broadcasts the list and updates the notification; live mode broadcasts the program.
     */
    private void play(int offset) {
        if (mediaPlayer != null) {
            mediaPlayer.start();
            mediaPlayer.seekTo(offset * 1000);
        }
        if (mPlayModle == 1) {
            isPlay = true;
            sendBroadcastRefresh();
            notification();
        } else if (mPlayModle == 2) {
            sendBroadcastRefreshLive();
        }
    }

    private void sendBroadcastRefresh() {
        Intent intent = new Intent();
        intent.setAction(OPEN_COMPLETION1);
        Bundle bundle = new Bundle();
        // the receiver gets its own list, as parcelling gives it on a device: the player clears
        // the one it gets
        bundle.putSerializable("section_list", new ArrayList<>(mSectionsBeenList));
        intent.putExtras(bundle);
        sendBroadcast(intent);
    }

    /**
     * Enters book mode at section number, starting offset seconds in. If no sections are loaded or
     * bookId differs from mBookId, it loads the book on a background thread, waits two seconds
     * and, if sections arrived, calls itself again on the main thread. That second call finds the
     * book loaded and reaches the playing branch. If no sections arrive, nothing plays.
     */
    private void playSection(int number, int offset, int bookId) {
        LogUtil.e(TAG, "playSection ==== ");
        eventUrl = "";
        mPlayModle = 1;
        this.currentPosition = number;
        this.offset = offset;
        // Compared before mBookId is updated, so it records whether the requested book differs
        // from the one loaded.
        mBookIdChanded = mBookId != bookId;
        if (mSectionsBeenList.size() == 0 || bookId != mBookId) {//章节未获取到或书籍已切换
            new Thread() {
                public void run() {
                    try {
                        mBookId = bookId;
                        getData();
                        sleep(2000);
                        if (mSectionsBeenList.size() != 0) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    // Uses the offset field, which still holds the value given to
                                    // the first call.
                                    playSection(number, PlayerService.this.offset, bookId);
                                }
                            });
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        } else {
            try {
                // An index beyond the list falls back to the first section and resets
                // currentPosition to 0.
                mSectionsBean = mSectionsBeenList.get(number);
            } catch (IndexOutOfBoundsException e) {
                currentPosition = 0;
                mSectionsBean = mSectionsBeenList.get(0);
            }
            sectionId = mSectionsBean.getId();
            // The cover, the notification and the saved current book are all updated before the
            // source is known to be playable.
            getBitmap();
            savePlaySP();

            if (mediaPlayer != null) {
                mediaPlayer.release();//释放之前的
                mediaPlayer = null;
            }
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            mediaPlayer.setOnErrorListener(mOnErrorListener);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);
            mediaPlayer.setOnSeekCompleteListener(mOnSeekCompleteListener);

            getUrlToPlay();
        }
    }

    /**
     * Posts a BitmapEvent at once. If the book is unchanged, it carries the cached cover;
     * otherwise it carries the launcher icon, followed by the downloaded cover from a background
     * thread. A failed download falls back to the launcher icon.
     */
    private void getBitmap() {
        if (!mBookIdChanded && mBitmap != null) {
            Log.e(TAG, "书籍id不改变  mBitmap == " + mBitmap);
            EventBus.getDefault().post(new BitmapEvent(mBookDetails.getTitle(),
                    mSectionsBean.getTitle(), mBitmap));
        } else {
            EventBus.getDefault().post(new BitmapEvent(mBookDetails.getTitle(),
                    mSectionsBean.getTitle(), BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
            new Thread() {
                public void run() {
                    mBitmap = Url2Bitmap.netPicToBmp(mBookDetails.getCover());
                    Log.e(TAG, "bitmap1111 == " + mBitmap);
                    mBitmap = mBitmap == null ? BitmapFactory.decodeResource(getResources(),
                            R.drawable.ic_launcher) : mBitmap;
                    Log.e(TAG, "bitmap2222 == " + mBitmap);
                    EventBus.getDefault().post(new BitmapEvent(mBookDetails.getTitle(),
                            mSectionsBean.getTitle(), mBitmap));
                }
            }.start();
        }
    }

    /**
     * Chooses the source for the section in mSectionsBean. A downloaded file is decrypted and
     * played when access is allowed; otherwise, when online, a free or bought section is streamed
     * and others get the buy dialog. Offline with no download, only a message is sent.
     */
    private void getUrlToPlay() {
        String savePath = DownloadInfoHelper.getSectionDownloadPath(this, sectionId);
        if (savePath != "") {
            File file = new File(savePath);
            if (file.exists()) {
                if (mSectionsBean.is_free()) {
                    LogUtil.e(TAG, "is_free ====");
                    playDownload(file);
                } else {
                    // With mAction "start", only the section's purchase flag counts. With
                    // "download", an unpurchased section is also allowed while the account's term
                    // has not expired.
                    if ("start".equals(mAction)) {
                        if (mSectionsBeenList.get(currentPosition).isHas_purchased()) {
                            mHas_purchased = 1;
                        } else {
                            mHas_purchased = 0;
                        }
                        LogUtil.e(TAG, "start === " + mHas_purchased);
                        choicePlayMode(file);
                    } else if ("download".equals(mAction)) {
                        // In the isDM flavor, the term comes from the stored subscription status
                        // compared with the device clock, and an empty status counts as allowed.
                        // Otherwise the account's expired_at is compared with network time, and an
                        // empty value counts as allowed. A missing account gives code 2 in both
                        // cases.
                        if (FlavorUtil.isDM()) {
                            if (mSectionsBeenList.get(currentPosition).isHas_purchased()) {
                                mHas_purchased = 1;
                            } else if (MyApplication.getAccount() == null) {
                                mHas_purchased = 2;
                            } else {
                                String subscriptionStatus = getSharedPreferences(Constant
                                        .DM_SUBSCRIPTION_STATUS, MODE_PRIVATE).getString(Constant
                                        .SUBSCRIPTION_STATUS, "");
                                LogUtil.e(TAG, "subscription_status == " + subscriptionStatus);
                                LogUtil.e(TAG, "TimeHelper.getSystemTime() == " + TimeHelper.getSystemTime());
                                LogUtil.e(TAG, "TimeHelper.timeToMillis2(subscription_status) == " + TimeHelper.timeToMillis2(subscriptionStatus));
                                if ("".equals(subscriptionStatus)) {
                                    LogUtil.e(TAG, "1111");
                                    mHas_purchased = 1;
                                } else if (TimeHelper.getSystemTime() <= TimeHelper.timeToMillis2(subscriptionStatus)) {
                                    LogUtil.e(TAG, "2222");
                                    mHas_purchased = 1;
                                } else {
                                    LogUtil.e(TAG, "3333");
                                    mHas_purchased = 0;
                                }
                            }
                            LogUtil.e(TAG, "isDM mHas_purchased == " + mHas_purchased);
                            choicePlayMode(file);
                        } else {
                            TimeHelper.getNetTime(new GetNetTimeCallBack() {
                                @Override
                                public void setTime(long timeMillis) {
                                    if (MyApplication.getAccount() == null) {
                                        mHas_purchased = 2;
                                    } else if ("".equals(MyApplication.getAccount().expired_at)) {
                                        mHas_purchased = 1;
                                    } else if (timeMillis <= TimeHelper.timeToMillis(MyApplication.getAccount().expired_at)) {
                                        mHas_purchased = 1;
                                    } else {
                                        mHas_purchased = 0;
                                    }
                                    choicePlayMode(file);
                                }
                            });
                        }
                    }
                }
            }
        } else if (NetworkHelper.getInstance(this).getStatus() == NetworkHelper.NOT_NETWORK) {
            sendBroadcastToast(true, getString(R.string.test_net));
        } else {
            // Streaming needs currentPosition to be inside the list. Free or purchased sections go
            // to netWork, others to showBuyDialog.
            if (currentPosition < mSectionsBeenList.size()) {
                if (mSectionsBean != null) {
                    Log.e(TAG, "mSectionsBean.isIs_free() == " + mSectionsBean.isIs_free());
                    Log.e(TAG, "mSectionsBean.isHas_purchased() == " + mSectionsBean.isHas_purchased());
                    if (mSectionsBean.isIs_free()) {
                        netWork(sectionId);
                    } else {
                        if (mSectionsBean.isHas_purchased()) {
                            netWork(sectionId);
                        } else {
                            showBuyDialog(mSectionsBean);
                        }
                    }
                } else {
                    Toast(getString(R.string.all_section_finish), 2);
                    pause();
                }
            }
        }
    }

    /**
     * Maps the purchase code to an action: 1 decrypts and plays the file, while 2 and 0 send a
     * toast broadcast asking the user to log in or to buy.
     */
    private void choicePlayMode(File file) {
        LogUtil.e(TAG, "choicePlayMode  mHas_purchased === " + mHas_purchased);
        if (mHas_purchased == 1) {
            playDownload(file);
        } else if (mHas_purchased == 2) {
            sendBroadcastToast(true, getString(R.string.login_listen));
        } else if (mHas_purchased == 0) {
            sendBroadcastToast(true, getString(R.string.buy_download));
        }
    }

    /**
     * When the app is in the background, a long toast names the book, read from the BookMess
     * preference file for mBookId. Otherwise DialogActivity opens as a new task: with number 1 and
     * the current section, or with number 3 in the isDM flavor.
     */
    public void showBuyDialog(SectionEntity Section) {
        if (AppUtil.isBackground(this)) {
            String title = this.getSharedPreferences("BookMess" + mBookId, Context.MODE_PRIVATE)
                    .getString("book_title", getString(R.string.current_book));
            Toast(getString(R.string.has_finish) + title + getString(R.string.please_buy), 1);
        } else {
            if (!FlavorUtil.isDM()) {
                Intent intent = new Intent(getBaseContext(), DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("number", 1);
                intent.putExtra("section", mSectionsBean);
                getApplication().startActivity(intent);
            } else {
                Intent intent = new Intent(getBaseContext(), DialogActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("number", 3);
                getApplication().startActivity(intent);
            }
        }
    }

    /**
     * Creates the AlertView as a system-alert window and posts the show call to the main looper.
     */
    private void dialog(AlertView.Builder sb) {
        final AlertView alertDialog = sb.create();
        alertDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        new Thread() {
            public void run() {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        alertDialog.show();
                    }
                });
            }
        }.start();
    }

    /**
     * Emptying the list makes the next playSection or next call reload the book.
     */
    private void clearData() {
        if (mSectionsBeenList != null) {
            mSectionsBeenList.clear();
        }
    }

    /**
     * message is left out when null, as with ExitRecevier; every caller here passes isFinish as
     * true.
     */
    private void sendBroadcastToast(boolean isFinish, String message) {
        Intent intent = new Intent();
        intent.setAction(TOAST1);
        intent.putExtra("isFinish", isFinish);
        if (message != null) {
            intent.putExtra("message", message);
        }
        sendBroadcast(intent);
    }

    /**
     * Posts to the main looper because it is called from network callbacks and background threads.
     * time 1 shows a long toast, and any other value a short one.
     */
    private void Toast(final String message, final int time) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (time == 1) {
                    Toast.makeText(PlayerService.this, message, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(PlayerService.this, message, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On a mobile connection with MyApplication.isOnlinePlay set, DialogActivity opens with number
     * 2 and the section id instead of streaming. Otherwise the stream URL is requested right away.
     */
    private void netWork(final int sectionId) {
        if (NetworkHelper.getInstance(this).getStatus() == NetworkHelper.MOBILE && MyApplication.isOnlinePlay) {
            Intent intent = new Intent(getBaseContext(), DialogActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("number", 2);
            intent.putExtra("sectionId", sectionId);
            getApplication().startActivity(intent);
        } else {
            getDownload(sectionId);
        }
    }

    /**
     * Sets mHas_purchased for the section at position and returns it. For "start" the field is set
     * before returning. For "download" it is set inside the network-time callback, so the returned
     * value is whatever the field held when the call returned. Other mAction values leave it
     * unchanged.
     */
    private int isPlay(final int position) {
        if ("start".equals(mAction)) {
            if (mSectionsBeenList.get(position).isHas_purchased()) {
                mHas_purchased = 1;
            } else {
                mHas_purchased = 0;
            }
        } else if ("download".equals(mAction)) {
            TimeHelper.getNetTime(new GetNetTimeCallBack() {
                @Override
                public void setTime(long mNowTime) {
                    if (MyApplication.getAccount() != null) {
                        Log.e("TAG", "(MyApplication.getAccount().expired_at) == " + MyApplication.getAccount().expired_at);
                        Log.e("TAG", "(MyApplication.getAccount().expired_at) == " + TimeHelper.timeToMillis(MyApplication.getAccount().expired_at));
                    }
                    Log.e("TAG", "mNowTime[0] == " + mNowTime);
                    if (mSectionsBeenList.get(position).isHas_purchased()) {
                        mHas_purchased = 1;
                    } else if (MyApplication.getAccount() == null) {
                        mHas_purchased = 2;
                    } else if ("".equals(MyApplication.getAccount().expired_at)) {
                        mHas_purchased = 1;
                    } else if (mNowTime <= TimeHelper.timeToMillis(MyApplication.getAccount().expired_at)) {
                        mHas_purchased = 1;
                    } else {
                        mHas_purchased = 0;
                    }
                }
            });
        }
        return mHas_purchased;
    }

    /**
     * Decrypts the file into temp.mp3 in the cache directory and plays that copy from the
     * listener; every call writes the same cache file.
     */
    private void playDownload(File file) {
        FileHelper.decryption(file, new File(getCacheDir(), "temp.mp3"),
                new FileHelper.DecryptionListener() {
                    @Override
                    public void onDecryption(final File file) {
                        mediaPlayerPlay(file.getAbsolutePath());
                    }
                });
    }

    /**
     * Requests a section's stream URL and plays it. Failures show the server message, or a network
     * error when the body does not parse.
     */
    private void getDownload(final int sectionId) {
        HttpHelper.getDownload2("section", sectionId, new HttpHelper.Callback() {
            @Override
            public void onSuccess(int code, String response) {
                URL url = new GsonUtil().parseJson(response, URL.class);
                LogUtil.e(TAG, "String.valueOf(url.getUrl()) == " + url.getUrl());
                mediaPlayerPlay(String.valueOf(url.getUrl()));
            }

            @Override
            public void onFailure(int code, String response) {
                FailureRequest text = new GsonUtil().parseJson(response, FailureRequest.class);
                Toast(text != null ? text.getMsg() : getString(R.string.label_network_error), 2);
            }
        });
    }

    /**
     * Sets the source on the current player and prepares it asynchronously; onPrepared does the
     * start. On IllegalStateException the player is recreated with the listeners and the call is
     * retried. An IOException is only logged, which leaves nothing playing.
     */
    private void mediaPlayerPlay(String url) {
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            Log.e(TAG, "IllegalStateException === ");
            mediaPlayer.release();//释放之前的
            mediaPlayer = null;
            mediaPlayer = new MediaPlayer();//new 一个新的
            mediaPlayer.setOnPreparedListener(mOnPreparedListener);
            // 输出错误或是完成消息
            mediaPlayer.setOnErrorListener(mOnErrorListener);
            mediaPlayer.setOnCompletionListener(mOnCompletionListener);

            mediaPlayerPlay(url);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 广播接收器
     *
     */
    private class PauseRecevier extends BroadcastReceiver {
        /**
         * Pauses only a running player, so a pause broadcast while stopped neither saves progress
         * nor sends a refresh.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                pause();
            }
        }
    }

    /**
     * Only sends a toast broadcast with isFinish and no message; playback continues.
     */
    private class ExitRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendBroadcastToast(true, null);
        }
    }

    /**
     * On REFRESH_DATA1 from BookDetailsPagerAdapter, clears the section list so the book is
     * reloaded the next time it is needed.
     */
    private class RefreshDataRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "刷新数据");
            clearData();
        }
    }

    /**
     * After login, reloads the book and broadcasts the list one second later, in the same way as
     * onDianMingPaySuccessEvent.
     */
    private class LoginRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "登陆重新获取数据");
            new Thread() {
                public void run() {
                    getData();
                    try {
                        sleep(1000);
                        sendBroadcastRefresh();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * After a purchase, reloads the book, broadcasts the list after one second and restarts the
     * current section from 0. The playSection call runs on this background thread.
     */
    private class BuyRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "购买重新获取数据");
            new Thread() {
                public void run() {
                    getData();
                    try {
                        sleep(1000);
                        sendBroadcastRefresh();
                        playSection(currentPosition, 0, mBookId);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    /**
     * After a cancelled purchase, steps currentPosition back one section, selects that section and
     * re-sends the list.
     */
    private class CancleRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.e(TAG, "取消购买后，刷新界面");
            if (mSectionsBeenList.size() != 0) {
                currentPosition = currentPosition - 1;
                mSectionsBean = mSectionsBeenList.get(currentPosition);
                sendBroadcastRefresh();
            }
        }
    }

    /**
     * Streams the section whose id is in the PLAY1 broadcast's "sectionId" extra, which defaults
     * to -1.
     */
    private class PlayRecevier extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int sectionId = intent.getIntExtra("sectionId", -1);
            getDownload(sectionId);
        }
    }
}
