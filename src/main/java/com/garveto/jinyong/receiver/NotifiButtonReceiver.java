/*
 * Turns a notification button broadcast into an NtfClickEvent on the default EventBus, carrying
 * the NOTIFI_BUTTON id, one of MyNotification's NOTIFI_BUTTON_* values. A broadcast without that
 * extra posts -1.
 */
package com.garveto.jinyong.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.garveto.jinyong.eventBusEvent.NtfClickEvent;
import com.garveto.jinyong.service.MyNotification;

import de.greenrobot.event.EventBus;

/**
 * 通知点击事件 接收类
 */
public class NotifiButtonReceiver extends BroadcastReceiver {
    private static final String tag = NotifiButtonReceiver.class.getSimpleName();


    @Override
    public void onReceive(Context context, Intent intent) {
        Log.e(tag, "onReceive " + intent.getAction() + " "+ intent.toString());
        int noti_button = intent.getIntExtra(MyNotification.NOTIFI_BUTTON, -1);
        EventBus.getDefault().post(new NtfClickEvent(noti_button));
    }

}
