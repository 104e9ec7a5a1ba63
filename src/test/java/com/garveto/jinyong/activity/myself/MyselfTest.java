/*
 * Walks through the "myself" tab and the account screens it leads to. This covers login prompts
 * when signed out, account details and shortcuts when signed in, settings, personal data edits,
 * avatar upload, and a login that notifies by broadcast. When one screen starts another, the
 * started Intent is used to open the next, so extras travel the way the app passes them. Effects
 * are checked through the test server, MyApplication's account, or the toasts and dialogs shown,
 * with until() waiting wherever the work is asynchronous.
 */
package com.garveto.jinyong.activity.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.MainActivity;
import com.garveto.jinyong.activity.MainActivityTest;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.data.PersonalDataActivity;
import com.garveto.jinyong.activity.myself.data.TradingRecordActivity;
import com.garveto.jinyong.activity.myself.password.ChangePasswordActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.password.SetNewPhoneNumberActivity;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.service.PlayerService;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class MyselfTest extends AppTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Takes the next started Intent from the activity's shadow, so each call consumes one start,
     * and two taps need two calls.
     */
    private static String next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void loggedOutTheTabsRowsAskToLogIn() throws Exception {
        // With no stored account, a row of the tab shows a dialog instead of opening its screen.
        DBHelper.clearAccount();
        MainActivity main = MainActivityTest.startMain();
        click(main.findViewById(R.id.radio_myself));
        click(main.findViewById(R.id.trading_records));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("请先登录或注册", shadowOf(ask).getMessage().toString());
        // The dialog's positive button leads to phone login, not to the username login screen.
        click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(PhoneLoginActivity.class.getName(), next(main));
        // Tapping the nickname while signed out goes straight to phone login, with no dialog in
        // between.
        click(main.findViewById(R.id.account_nickname));
        assertEquals(PhoneLoginActivity.class.getName(), next(main));
    }

    @Test
    public void loggedInTheTabShowsTheAccountAndOpensItsScreens() throws Exception {
        login();
        // Redeeming before the tab opens sets the balance to 1000, which the tab shows right after
        // its label.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000003", cb))));
        MainActivity main = MainActivityTest.startMain();
        click(main.findViewById(R.id.radio_myself));
        assertEquals("读者", ((TextView) main.findViewById(R.id.account_nickname)).getText().toString());
        assertEquals("琅币1000", ((TextView) main.findViewById(R.id.account_money)).getText().toString());
        click(main.findViewById(R.id.trading_records));
        assertEquals(TradingRecordActivity.class.getName(), next(main));
        click(main.findViewById(R.id.vip_center));
        assertEquals(VipSubscriptionActivity.class.getName(), next(main));
        click(main.findViewById(R.id.account_header));
        assertEquals(PersonalDataActivity.class.getName(), next(main));
        // The play button lives in the fragment's own view, so it is found through the fragment's
        // tag.
        click(main.getSupportFragmentManager().findFragmentByTag("MyselfFragment").getView().findViewById(R.id.play));
        assertEquals("one tap resumes the player", PlayerActivity4.class.getName(), next(main));
    }

    @Test
    public void settingsKeepLanguageAndWifiOnlyAndLogOut() throws Exception {
        login();
        String token = MyApplication.getToken();
        SettingActivity settings = open(SettingActivity.class, new Intent());
        // The label reads simplified Chinese when no language has been chosen yet.
        assertEquals("a fresh install", "简体中文", ((TextView) settings.findViewById(R.id.setting_language_content)).getText().toString());
        click(settings.findViewById(R.id.setting_language));
        SelectLanguageActivity language = open(SelectLanguageActivity.class, shadowOf(settings).getNextStartedActivity());
        // Index 2 of the compound drawables is the end drawable, which marks the current language.
        assertTrue(((TextView) language.findViewById(R.id.language_simplified)).getCompoundDrawables()[2] != null);
        click(language.findViewById(R.id.language_traditional));
        // The chosen language takes effect only when the menu text is tapped.
        click(language.findViewById(R.id.text_menu));
        assertEquals("zht", MyApplication.getLanguage());
        // Changing the language reloads the levels from the server, so level 2's title comes back
        // in traditional characters.
        until(() -> DBHelper.getLevels().size() == 2);
        until(() -> "VIP 會員".equals(DBHelper.getLevel(2, "").title));

        assertEquals("移动网络下播放和下载不再提示", ((TextView) settings.findViewById(R.id.setting_wifi)).getText().toString());
        CheckBox wifi = settings.findViewById(R.id.setting_wifi_switch);
        // The checkbox and isOnlinePlay are opposites: checking it clears the flag, and unchecking
        // it sets the flag.
        wifi.setChecked(true);
        assertFalse("checked, mobile data is used without asking", MyApplication.isOnlinePlay);
        wifi.setChecked(false);
        assertTrue(MyApplication.isOnlinePlay);

        click(settings.findViewById(R.id.tv_feedback));
        FeedbackActivity feedback = open(FeedbackActivity.class, shadowOf(settings).getNextStartedActivity());
        // Sending empty feedback only shows a toast and keeps the screen open.
        click(feedback.findViewById(R.id.text_menu));
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_edit)).setText("希望多些评书");
        ((EditText) feedback.findViewById(R.id.contact_edit)).setText("reader@example.com");
        click(feedback.findViewById(R.id.text_menu));
        // Filled-in feedback is sent, and the screen finishes before the thanks toast is checked.
        until(feedback::isFinishing);
        assertEquals("感谢您的反馈", ShadowToast.getTextOfLatestToast());

        click(settings.findViewById(R.id.setting_about));
        AboutActivity about = open(AboutActivity.class, shadowOf(settings).getNextStartedActivity());
        assertTrue(((TextView) about.findViewById(R.id.tv_app_version)).getText().toString().contains("2.1.6"));
        click(about.findViewById(R.id.setting_copyright));
        CopyrightActivity copyright = open(CopyrightActivity.class, shadowOf(about).getNextStartedActivity());
        until(() -> "版权声明".equals(((TextView) copyright.findViewById(R.id.copyright_header)).getText().toString()));

        click(settings.findViewById(R.id.tv_app_referral));
        assertEquals(ReferalAppActivity.class.getName(), next(settings));

        // Logging out asks first. The positive button clears the local token and also ends that
        // token on the server.
        click(settings.findViewById(R.id.btn_logout));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> MyApplication.getToken() == null);
        // The token saved before logout must no longer be known to the server.
        assertFalse(server.knowsToken(token));
    }

    @Test
    public void personalDataChangesNicknamePasswordAndPhone() throws Exception {
        login();
        PersonalDataActivity data = open(PersonalDataActivity.class, new Intent());
        click(data.findViewById(R.id.personal_nickname));
        ReplaceNicknameActivity nickname = open(ReplaceNicknameActivity.class, shadowOf(data).getNextStartedActivity());
        ((EditText) nickname.findViewById(R.id.et_nickname)).setText("小龙女");
        // The menu text submits the new nickname, and the screen finishes once the stored account
        // carries it.
        click(nickname.findViewById(R.id.text_menu));
        until(nickname::isFinishing);
        assertEquals("小龙女", MyApplication.getAccount().nickname);

        click(data.findViewById(R.id.personal_password));
        ChangePasswordActivity password = open(ChangePasswordActivity.class, shadowOf(data).getNextStartedActivity());
        // Checks run in order: an empty new password is reported before a missing old one.
        click(password.findViewById(R.id.btn_confirm));
        assertEquals("请输入新密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) password.findViewById(R.id.change_password_new_password)).setText("newpass1");
        click(password.findViewById(R.id.btn_confirm));
        assertEquals("请输入旧密码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ((EditText) password.findViewById(R.id.change_password_old_password)).setText("wrong11");
        ((EditText) password.findViewById(R.id.change_password_new_password)).setText("newpass1");
        ((EditText) password.findViewById(R.id.change_password_new_passwords)).setText("newpass1");
        // All fields are filled but the old password is wrong, so the server's refusal shows up as
        // a toast.
        click(password.findViewById(R.id.btn_confirm));
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("原密码错误"));

        // The account that AppTest logs in has no phone, so the label reads as unbound.
        assertEquals("未绑定手机号", ((TextView) data.findViewById(R.id.personal_phone)).getText().toString());
        click(data.findViewById(R.id.personal_phone));
        BindingPhoneActivity binding = open(BindingPhoneActivity.class, shadowOf(data).getNextStartedActivity());
        assertEquals("an email account has no phone", "未绑定手机号", ((TextView) binding.findViewById(R.id.tv_phone_number)).getText().toString());
        assertEquals("点击绑定", ((TextView) binding.findViewById(R.id.btn_replace_phone_number)).getText().toString());
        click(binding.findViewById(R.id.btn_replace_phone_number));
        Intent bind = shadowOf(binding).getNextStartedActivity();
        // With no phone, the button binds a number, and the Intent it starts carries way 0.
        assertEquals(0, bind.getIntExtra("way", -1));
        SetNewPhoneNumberActivity phone = open(SetNewPhoneNumberActivity.class, bind);
        ((EditText) phone.findViewById(R.id.et_phone_numble)).setText("13900000009");
        click(phone.findViewById(R.id.btn_getcheckcode));
        // The SMS code is read back from the test server for this country code and number.
        until(() -> server.smsCode("86", "13900000009") != null);
        ((EditText) phone.findViewById(R.id.et_checkcode)).setText(server.smsCode("86", "13900000009"));
        click(phone.findViewById(R.id.btn_submit));
        until(phone::isFinishing);
        assertEquals("13900000009", MyApplication.getAccount().phone);
        // Resuming the binding screen by hand makes it read the account again, so its button now
        // offers to change the number.
        new android.app.Instrumentation().callActivityOnResume(binding);
        assertEquals("更换手机号", ((TextView) binding.findViewById(R.id.btn_replace_phone_number)).getText().toString());
        click(binding.findViewById(R.id.btn_replace_phone_number));
        SetNewPhoneNumberActivity change = open(SetNewPhoneNumberActivity.class, shadowOf(binding).getNextStartedActivity());
        ((EditText) change.findViewById(R.id.et_phone_numble)).setText("13900000009");
        click(change.findViewById(R.id.btn_getcheckcode));
        // Asking for a code for the number just bound is refused as already registered.
        until(() -> "手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // That refusal must leave the submit button clickable.
        assertTrue("another number can be asked a code for and sent", change.findViewById(R.id.btn_submit).isClickable());
    }

    @Test
    public void anAvatarPickedIsUploadedAndShownAndNoPlatformIsBound() throws Exception {
        login();
        // External storage is reported as mounted, because the picture that gets sent is written
        // under getSDPath.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_MOUNTED);
        PersonalDataActivity data = open(PersonalDataActivity.class, new Intent());
        click(data.findViewById(R.id.personal_header));
        Intent pick = shadowOf(data).getNextStartedActivity();
        ChangeHeaderActivity header = open(ChangeHeaderActivity.class, pick);
        // Item 0 of the source dialog starts a picker, and its result is faked on the next lines
        // with a 120x120 red bitmap in the data extra.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        android.graphics.Bitmap photo = android.graphics.Bitmap.createBitmap(120, 120, android.graphics.Bitmap.Config.ARGB_8888);
        photo.eraseColor(android.graphics.Color.RED);
        shadowOf(header).receiveResult(shadowOf(header).getNextStartedActivity(), Activity.RESULT_OK, new Intent().putExtra("data", photo));
        // Confirming writes the picture to temp.png and finishes, and those bytes are kept to
        // compare with what the server later serves.
        click(header.findViewById(R.id.btn_choose));
        until(header::isFinishing);
        byte[] sent = java.nio.file.Files.readAllBytes(new java.io.File(header.getSDPath("com.garveto.jinyong"), "temp.png").toPath());
        // The header screen's result is handed back to the personal data screen under the original
        // pick Intent, which starts the upload.
        shadowOf(data).receiveResult(pick, shadowOf(header).getResultCode(), shadowOf(header).getResultIntent());
        // The account's head URL contains /heads/ once the server has stored the upload.
        until(() -> MyApplication.getAccount().head.contains("/heads/"));
        try (java.io.InputStream shown = new java.net.URL(MyApplication.getAccount().head).openStream()) {
            org.junit.Assert.assertArrayEquals("the server serves the picture that was sent", sent, shown.readAllBytes());
        }

        click(data.findViewById(R.id.personal_binding));
        Activity binding = open(BindingAccountActivity.class, shadowOf(data).getNextStartedActivity());
        // A new account has no platform bound, so that status row reads unbound.
        assertEquals("未绑定", ((TextView) binding.findViewById(R.id.binding_account_qq_qzone_status)).getText().toString());
    }

    @Test
    public void aLoginGatedActionOffersLoginAndTheLoginReachesThePlayer() throws Exception {
        DBHelper.clearAccount();
        VipSubscriptionActivity vip = open(VipSubscriptionActivity.class, new Intent());
        // checkLogin2 returns false while signed out and shows a dialog offering login.
        assertFalse(MyApplication.checkLogin2(vip));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals(PhoneLoginActivity.class.getName(), next(vip));

        // A fresh account is created by email sign-up, so the username login below has a known
        // user.
        call(cb -> HttpHelper.emailSignup("ouyangfeng", "欧阳锋", "ouyang@example.com", "hama123", cb));
        // Static player state is set to book 1 in mode 1 before the login, and both values are put
        // back at the end because static fields outlive a single test.
        PlayerService.mBookId = 1;
        PlayerService.mPlayModle = 1;
        com.garveto.jinyong.activity.myself.password.LoginActivity login = open(com.garveto.jinyong.activity.myself.password.LoginActivity.class, new Intent());
        assertEquals("请输入用户名", ((EditText) login.findViewById(R.id.edit_username)).getHint().toString());
        assertEquals("请输入密码", ((EditText) login.findViewById(R.id.edit_password)).getHint().toString());
        ((EditText) login.findViewById(R.id.edit_username)).setText("ouyangfeng");
        ((EditText) login.findViewById(R.id.edit_password)).setText("hama123");
        // The menu text submits the username and password.
        click(login.findViewById(R.id.text_menu));
        until(login::isFinishing);
        boolean told = false;
        // At least one broadcast must carry the LOGIN1 action, and any other broadcasts are
        // ignored.
        for (Intent sent : shadowOf(login.getApplication()).getBroadcastIntents()) {
            told |= "com.garveto.jinyong.LOGIN1".equals(sent.getAction());
        }
        assertTrue(told);
        PlayerService.mBookId = -1;
        PlayerService.mPlayModle = 0;
    }
}
