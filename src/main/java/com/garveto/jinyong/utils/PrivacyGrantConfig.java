/*
 * Wraps two SDK calls. UMinit initialises Umeng analytics for the phone device type with the given
 * channel and sets legacy automatic page collection. MobSubmitPolicyGrant passes the given
 * privacy-consent flag to MobSDK.
 */
package com.garveto.jinyong.utils;

import android.content.Context;

import com.mob.MobSDK;
import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

public class PrivacyGrantConfig {
    /**
     * 友盟sdk的初始化
     */
    public void UMinit(Context context,String channelStr){
        UMConfigure.init(context, "YOUR_UMENG_APP_KEY",channelStr, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.LEGACY_AUTO);
    }
    public void MobSubmitPolicyGrant(boolean grant){
        MobSDK.submitPolicyGrantResult(grant);
    }
}
