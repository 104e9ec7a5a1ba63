/*
 * Debounces taps: isNotFastClick accepts a call only if more than DELAY milliseconds have passed
 * since the last accepted call, using one static timestamp shared by all callers.
 */
package com.garveto.jinyong.utils;

/**
 * Desc:防抖
 */
public class NotShakeUtils {

    private static long lastClickTime=0;
    public static final int DELAY=1000;

    public static boolean isNotFastClick(){
        long time = System.currentTimeMillis();

        if(time-lastClickTime>DELAY){
            lastClickTime=time;
            return true;
        }

        return false;
    }

}
