/*
 * Decides where the app goes at startup when run with a launching Activity. It first checks the
 * app's signing against a fixed fingerprint; on a mismatch it shows a dialog that cannot be
 * cancelled, and both of its buttons kill the process. On a match, the first launch shows the
 * privacy-consent dialog and later launches go straight to MainActivity. The first launch is
 * marked by the "isFirst" flag in the "config" preferences, which defaults to true. Agreeing,
 * refusing and pressing the back key each record the consent result, clear that flag, open
 * MainActivity and finish the launching Activity.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.view.KeyEvent;

import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.PrivacyGrantConfig;
import com.garveto.jinyong.utils.SignCheck;
import com.umeng.commonsdk.UMConfigure;

public class WelcomeRunable implements Runnable{

    /**
     * The launching screen: it supplies preferences and dialogs, starts MainActivity and is
     * finished by go().
     */
    private Activity context;

    public WelcomeRunable(Activity context){
        this.context = context;
    }

    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    @Override
    public void run() {

        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        SignCheck signCheck = new SignCheck(context, "A6:01:8E:34:3E:D5:AC:7B:D9:32:D8:36:46:41:65:EF:12:CE:C5:93");
        if (signCheck.check()) {
                if (isFirst){
                    showPrivacyGrantDialog();
                }else{
                    goMain();
                }

        } else {
            AlertDialogUtil.showDialogNoCancel(context, "请到官方网站下载正版！", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            });
        }

    }

    /**
     * 弹出隐私协议对话框
     */
    @RequiresApi(api = Build.VERSION_CODES.HONEYCOMB)
    private void showPrivacyGrantDialog(){
        // Agree and refuse both continue to the main screen; only the recorded consent differs.
        Dialog dialog = AlertDialogUtil.showLinkAlertDialog(context, "服务协议和隐私政策",
                "感谢使用金庸听书，点击链接查看：《服务协议》和《隐私政策》。",
                "同意", "拒绝",
                new Runnable() {
                    @Override
                    public void run() {
                        PrivacyGrantResult(true);
                        goMain();
                    }
                },new Runnable() {
                    @Override
                    public void run() {
                        PrivacyGrantResult(false);
                        goMain();
                    }
                });

        // Back-key handling is attached only when a dialog object came back.
        if (dialog != null) {
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // 返回键按下与抬起都会回调，只在抬起时处理一次
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        PrivacyGrantResult(false);
                        goMain();
                    }
                    // Returning false leaves the key event to the dialog's default handling.
                    return false;
                }
            });
        }
    }

    /**
     * 进入主界面
     */
    private void goMain() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        boolean isFirst = sharedPreferences.getBoolean("isFirst", true);
        // commit() writes synchronously, so the cleared flag is stored before the screen changes
        // and the next launch skips the consent dialog.
        if (isFirst) {
            sharedPreferences.edit().putBoolean("isFirst", false).commit();
        }
        go();
    }

    private void go() {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        // Finishing the welcome screen keeps it out of the back stack, so Back from MainActivity
        // does not return here.
        context.finish();
    }

    /**
     * 处理用户隐私授权结果
     */
    private void PrivacyGrantResult(boolean isConsent) {
        // Stays empty unless FlavorUtil.isDM() is true; in that case the flavor's channel name is
        // passed to UMinit.
        String channel = "";
        if (FlavorUtil.isDM()) {
            channel = FlavorUtil.getChannelName();
        }
        // 调用友盟API
        UMConfigure.submitPolicyGrantResult(context, isConsent);
        // 保存用户授权状态
        SPUtils.getInstance(context).save("PrivacyGrant", isConsent);
        // 处理SDK初始化工作
        PrivacyGrantConfig config = new PrivacyGrantConfig();
        // SDK initialisation runs only after consent, while MobSubmitPolicyGrant receives the
        // result either way.
        if (isConsent) {
            config.UMinit(context, channel);
        }
        config.MobSubmitPolicyGrant(isConsent);
    }

}
