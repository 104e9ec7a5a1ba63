/*
 * Reports whether the device's active network is mobile, Wi-Fi or absent, through a lazily created
 * process-wide instance.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具
 */
public class NetworkHelper {
    /**
     * 由于网络发生变化（包括：1.网络状态在连通与非连通之间发生变化。2.网络类型切换：隐式捕获 3.当前已连接or连接断开:隐式捕获 ），Android系统会发出这个广播给关注它的程序
     */
    public static final String CONNECTIVITY_CHANGE = ConnectivityManager.CONNECTIVITY_ACTION;
    /**
     * 没有网络
     */
    public static final int NOT_NETWORK = -1;
    /**
     * 手机网络
     */
    public static final int MOBILE = 0;
    /**
     * WIFI
     */
    public static final int WIFI = 1;
    private static NetworkHelper helper = null;
    private Context context = null;
    public NetworkHelper(Context context) {
        this.context = context;
    }
    /**
     * Reads through the shared instance, not this one, so getInstance must have been called first.
     */
    public int getStatus() {
        return helper.loadStatus();
    }

    /**
     * Double-checked creation: the context from the first call is kept and later contexts are
     * ignored.
     */
    public static NetworkHelper getInstance(Context context) {
        if (helper == null) {
            synchronized (NetworkHelper.class) {
                if (helper == null) {
                    helper = new NetworkHelper(context);
                }
            }
        }
        return helper;
    }

    /**
     * 获取连接状态
     */
    private int loadStatus() {
        int status = NOT_NETWORK;
        try {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = manager.getActiveNetworkInfo();
            // Only MOBILE and WIFI type names, compared case-insensitively, are mapped; any other
            // available type, a missing network or an exception yields NOT_NETWORK.
            if (info != null && info.isAvailable()) {
                String name = info.getTypeName();
                System.out.println("info = " + name);
                if ("MOBILE".equals(name.toUpperCase()))
                    status = MOBILE;
                else if ("WIFI".equals(name.toUpperCase()))
                    status = WIFI;

            }
        } catch (Exception e) {
            e.printStackTrace();
            return status;
        }
        return status;
    }

}
