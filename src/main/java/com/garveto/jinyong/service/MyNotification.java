/*
 * Builds the ongoing playback notification, whose custom RemoteViews layout shows title, subtitle,
 * cover and previous, play-stop, next and close controls. setNotificationAgent creates the layout
 * once, refills it on each call and returns a builder for the caller to post. setStateIMG later
 * swaps the play/stop icon on that same cached view, so it does nothing before the first
 * setNotificationAgent call. Each control fires a broadcast to NotifiButtonReceiver carrying its
 * NOTIFI_BUTTON_* id, which the receiver republishes as an NtfClickEvent.
 */
package com.garveto.jinyong.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.receiver.NotifiButtonReceiver;

/**
 * 自定义通知栏
 */
public class MyNotification {

    public static final String NOTIFI_BUTTON = "NOTIFI_BUTTON";
    /**
     * Button ids: each is sent as the NOTIFI_BUTTON extra and also used as the PendingIntent
     * request code, so the values must stay distinct.
     */
    public static final int NOTIFI_BUTTON_PRE = 1;
    public static final int NOTIFI_BUTTON_STOP = 2;
    public static final int NOTIFI_BUTTON_NEXT = 3;
    public static final int NOTIFI_BUTTON_DEL = 4;

    private RemoteViews mRemoteViews;
    private NotificationManager mNotificationManager;
    private String channel_id = "jinyongdm_channel_play";
    private String channel_title = "jinyongdm_channel_title";


    public NotificationCompat.Builder setNotificationAgent(Context mContext, String title, String content, Bitmap bitmap) {
        NotificationCompat.Builder builder;
        mNotificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // From API 26 a notification needs a channel. This one is made silent, with no vibration,
        // lights or sound, and is visible on the lock screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            int importance = NotificationManager.IMPORTANCE_DEFAULT;
            NotificationChannel chan = new NotificationChannel(channel_id, channel_title, importance);
            chan.enableVibration(false);
            chan.enableLights(false);
            chan.setSound(null, null);
            chan.setVibrationPattern(new long[]{0});

            chan.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            mNotificationManager.createNotificationChannel(chan);
            builder = new NotificationCompat.Builder(mContext, channel_id);
        } else {
            builder = new NotificationCompat.Builder(mContext);
        }

        // These things matter to the user experience.
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentTitle(title);
        builder.setContentText(content);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        // 从终端出现的时间，不显示时间
        builder.setShowWhen(false);
        // Ongoing, so the user cannot swipe it away.
        builder.setOngoing(true);

        // The views are created once and reused, so setStateIMG can later change the icon on the
        // same object.
        if (mRemoteViews == null) {
            //自定义远程视图
            mRemoteViews = new RemoteViews(mContext.getPackageName(), R.layout.notifi_play_bar);
        }
        // 设置标题
        mRemoteViews.setTextViewText(R.id.tv_notifi_play_title, title);
        // 设置副标题
        mRemoteViews.setTextViewText(R.id.tv_notifi_play_content, content);
        // 设置图标
        mRemoteViews.setImageViewBitmap(R.id.iv_notifi_play_cover, bitmap);


        // 文字颜色
        boolean isDark = false;

        // isDark is fixed at false, so the title is black and the subtitle text and button tints
        // are 0xff444444.
        Log.e("MyNotification", "isdark = " + isDark);
        mRemoteViews.setInt(R.id.tv_notifi_play_title, "setTextColor", isDark ? Color.WHITE : Color.BLACK);
        mRemoteViews.setInt(R.id.tv_notifi_play_content, "setTextColor", isDark ? 0xffeeeeee : 0xff444444);

        // 按钮颜色
        mRemoteViews.setInt(R.id.iv_notifi_play_stop, "setColorFilter", isDark ? 0xffeeeeee : 0xff444444);
        mRemoteViews.setInt(R.id.iv_notifi_play_pre, "setColorFilter", isDark ? 0xffeeeeee : 0xff444444);
        mRemoteViews.setInt(R.id.iv_notifi_play_next, "setColorFilter", isDark ? 0xffeeeeee : 0xff444444);


        // 去应用界面的意图
        Intent intent = new Intent(mContext, PlayerActivity4.class);
        intent.putExtra("action", "second");
        intent.putExtra("bookid", PlayerService.mBookId);
        // FLAG_UPDATE_CURRENT rewrites the extras of the existing PendingIntent, so a tap opens
        // the player with the book id current at the latest call.
        PendingIntent contentIntent = PendingIntent.getActivity(mContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(contentIntent);

        // 载入按钮上的事件
        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_pre, getActionIntent(mContext, NOTIFI_BUTTON_PRE));
        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_stop, getActionIntent(mContext, NOTIFI_BUTTON_STOP));
        mRemoteViews.setOnClickPendingIntent(R.id.iv_notifi_play_next, getActionIntent(mContext, NOTIFI_BUTTON_NEXT));
        mRemoteViews.setOnClickPendingIntent(R.id.ll_notifi_play_del, getActionIntent(mContext, NOTIFI_BUTTON_DEL));
        builder.setContent(mRemoteViews);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            builder.setCustomBigContentView(mRemoteViews);
        }
        // Below API 11 the buttons are hidden, leaving only the text and the cover.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_stop, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_pre, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_next, View.GONE);
            mRemoteViews.setViewVisibility(R.id.iv_notifi_play_del, View.GONE);
        }

        builder.build().contentView = mRemoteViews;

        return builder;
    }

    public void setStateIMG(boolean isPlaying) {
        Log.e("MyNotification", "isPlaying == " + isPlaying);
        Log.e("MyNotification", "mRemoteViews == " + mRemoteViews);
        if (mRemoteViews != null) {
            // Only alters the cached view; the change appears once a notification built from these
            // views is posted again.
            mRemoteViews.setImageViewResource(R.id.iv_notifi_play_stop, isPlaying ? R.drawable.f_icon03_stop : R.drawable.f_icon03_play);
        }

    }

    /**
     * 通知栏按钮点击的PendingIntent
     *
     * @param ntfId
     * @return
     */
    public static PendingIntent getActionIntent(Context context, int ntfId) {

        Intent intent = new Intent(context, NotifiButtonReceiver.class);
        intent.setAction("JY_NOTIFI_BUTTON_CLICK");
        intent.putExtra(MyNotification.NOTIFI_BUTTON, ntfId);
        // PendingIntents that differ only in extras count as the same one, so using ntfId as the
        // request code keeps one per button. With flags 0, an existing one is reused as it is.
        return PendingIntent.getBroadcast(context, ntfId, intent, 0);
    }

}
