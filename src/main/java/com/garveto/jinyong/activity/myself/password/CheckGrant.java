/*
 * Applies the user's answer to the privacy terms. Both public methods call grant, which reports
 * the answer to UMConfigure, stores it under the "PrivacyGrant" key, runs UMinit only on consent
 * and always passes the answer to MobSubmitPolicyGrant. privacyGrant then also hands the same flag
 * to the caller's ResultCallBack.
 */
package com.garveto.jinyong.activity.myself.password;

import android.content.Context;

import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.PrivacyGrantConfig;
import com.umeng.commonsdk.UMConfigure;

public class CheckGrant {

	/**
	 * 隐私条款--用户点击同意或不同意
	 * 根据用户的选择的结果, 传入参数判断用户是否同意了隐私条款
	 * @param isGrant
	 */
	public void privacyGrant(boolean isGrant, Context context,ResultCallBack resultCallBack) {
		grant(isGrant, context);
		resultCallBack.onSuccess(isGrant);
	}


	public void privacyGrantCheck(boolean grant, Context context) {
		grant(grant, context);
	}


	private void grant(boolean isGrant, Context context) {
		// Stays an empty string unless FlavorUtil.isDM() is true; in that case the channel name is
		// what UMinit receives.
		String appNameAppChannelId ="";

		boolean isDM = FlavorUtil.isDM();
		if (isDM) {
			appNameAppChannelId = FlavorUtil.getChannelName();
		}

		UMConfigure.submitPolicyGrantResult(context, isGrant);
		/**
		 * 将用户的选择结果存入app使用的共享参数
		 */
		SPUtils.getInstance(context).save("PrivacyGrant", isGrant);
		//友盟授权
		PrivacyGrantConfig privacyGrantConfig = new PrivacyGrantConfig();
		if (isGrant) {
			/**用户同意才会初始化*/
			privacyGrantConfig.UMinit(context, appNameAppChannelId);
		}

		//Mob授权
		privacyGrantConfig.MobSubmitPolicyGrant(isGrant);

	}
}
