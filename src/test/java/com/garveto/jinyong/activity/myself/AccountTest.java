/*
 * Robolectric tests for the account screens: phone sign-up with an SMS code, email sign-up, login
 * by phone or username, and password reset by phone or email. Each flow fills the EditTexts, taps
 * the submit control, then follows the started activity into the next screen. The test server's
 * server.smsCode and server.emailCode supply the codes a user would receive. Outcomes are read
 * from toasts, from the latest alert dialog through prompt, from screens finishing, and from the
 * stored account in MyApplication. DBHelper.clearAccount comes before each fresh login, so the
 * earlier account cannot satisfy the checks.
 */
package com.garveto.jinyong.activity.myself;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.password.ForgetPasswordActivity;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneRegisterActivity;
import com.garveto.jinyong.activity.myself.password.RegisterActivity;
import com.garveto.jinyong.activity.myself.password.ResetPhoneLoginPasswordPActivity;
import com.garveto.jinyong.activity.myself.password.ResetPwdForEmaiVerifycodeActivity;
import com.garveto.jinyong.activity.myself.password.SetPhoneLoginPasswordPActivity;
import com.garveto.jinyong.helper.DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class AccountTest extends AppTest {

    /**
     * Builds the activity with the given intent and runs it through setup before returning it.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Same as the Activity form, for a fragment's root view, which ForgetPasswordActivity needs.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the message of the newest alert dialog, or an empty string when none has been shown.
     * contains and equals checks then never run on null.
     */
    private static String prompt() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : shadowOf(dialog).getMessage().toString();
    }

    /**
     * Signs up a mainland number, zone 86, and sets its password, leaving the new account stored.
     */
    private static void signUpByPhone(String phone, String password) throws Exception {
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class, new Intent());
        type(register, R.id.et_phone_numble, phone);
        click(register.findViewById(R.id.btn_getcheckcode));
        // The code exists only after the server handles the request, so the test waits for it
        // before typing it.
        until(() -> server.smsCode("86", phone) != null);
        type(register, R.id.et_checkcode, server.smsCode("86", phone));
        ((CheckBox) register.findViewById(R.id.ck_privacy)).setChecked(true);
        // Tapping register is repeated until the next screen is started, since a single tap may
        // not get that far yet.
        until(() -> {
            click(register.findViewById(R.id.btn_register));
            return shadowOf(register).peekNextStartedActivity() != null;
        });
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(SetPhoneLoginPasswordPActivity.class.getName(), next.getComponent().getClassName());
        SetPhoneLoginPasswordPActivity set = open(SetPhoneLoginPasswordPActivity.class, next);
        type(set, R.id.et_password, password);
        click(set.findViewById(R.id.btn_confirm));
        until(set::isFinishing);
    }

    @Test
    public void aPhoneSignsUpWithTheServersCodeAndLogsIn() throws Exception {
        DBHelper.clearAccount();
        signUpByPhone("13800000001", "secret88");
        assertEquals("13800000001", MyApplication.getAccount().phone);

        DBHelper.clearAccount();
        PhoneLoginActivity login = open(PhoneLoginActivity.class, new Intent());
        click(login.findViewById(R.id.login));
        // Empty fields are refused one at a time, phone first and then password.
        assertEquals("请输入手机号", prompt());
        type(login, R.id.et_phone_numble, "13800000001");
        click(login.findViewById(R.id.login));
        assertEquals("请输入密码", prompt());
        click(login.findViewById(R.id.et_zone));
        // The zone picker's answer is fed back with result code 2, the same as in the other zone
        // test.
        shadowOf(login).receiveResult(shadowOf(login).getNextStartedActivity(), 2, new Intent().putExtra("zone", "+86"));
        type(login, R.id.et_password, "wrongpass");
        ((CheckBox) login.findViewById(R.id.ck_privacy)).setChecked(true);
        click(login.findViewById(R.id.login));
        until(() -> "登录失败：手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A failed login must leave no token behind.
        assertNull(MyApplication.getToken());
        type(login, R.id.et_password, "secret88");
        click(login.findViewById(R.id.login));
        until(login::isFinishing);
        assertEquals("13800000001", MyApplication.getAccount().phone);

        PhoneRegisterActivity again = open(PhoneRegisterActivity.class, new Intent());
        type(again, R.id.et_phone_numble, "13800000001");
        click(again.findViewById(R.id.btn_getcheckcode));
        until(() -> "手机号已被注册".equals(ShadowToast.getTextOfLatestToast()));
        // The duplicate-phone refusal leaves the register button usable.
        assertTrue(again.findViewById(R.id.btn_register).isClickable());
    }

    @Test
    public void outsideChinaTheCodeComesThroughSmssdk() throws Exception {
        DBHelper.clearAccount();
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class, new Intent());
        click(register.findViewById(R.id.et_zone));
        // Choosing +852 makes the server keep the code under "852", without the plus, and the
        // stored account's zone reads "852".
        shadowOf(register).receiveResult(started(ChooseZoneActivity.class), 2, new Intent().putExtra("zone", "+852"));
        type(register, R.id.et_phone_numble, "91234567");
        click(register.findViewById(R.id.btn_getcheckcode));
        until(() -> server.smsCode("852", "91234567") != null);
        type(register, R.id.et_checkcode, server.smsCode("852", "91234567"));
        ((CheckBox) register.findViewById(R.id.ck_privacy)).setChecked(true);
        click(register.findViewById(R.id.btn_register));
        Intent next = started(SetPhoneLoginPasswordPActivity.class);
        // This path passes a different "service" extra from the "jinyong" value used for zone 86
        // below.
        assertEquals("ShareSDK", next.getStringExtra("service"));
        SetPhoneLoginPasswordPActivity set = open(SetPhoneLoginPasswordPActivity.class, next);
        type(set, R.id.et_password, "secret88");
        click(set.findViewById(R.id.btn_confirm));
        until(set::isFinishing);
        assertEquals("852", MyApplication.getAccount().zone);
    }

    @Test
    public void aWrongCodeIsRefusedByTheServer() throws Exception {
        PhoneRegisterActivity register = open(PhoneRegisterActivity.class, new Intent());
        type(register, R.id.et_phone_numble, "13800000002");
        click(register.findViewById(R.id.btn_getcheckcode));
        until(() -> server.smsCode("86", "13800000002") != null);
        // The password screen is opened directly with a fixed code, not the one from
        // server.smsCode, so only the server's check can refuse it.
        SetPhoneLoginPasswordPActivity set = open(SetPhoneLoginPasswordPActivity.class, new Intent()
                .putExtra("phoneNumber", "13800000002").putExtra("code", "000000").putExtra("service", "jinyong").putExtra("zone", "86"));
        type(set, R.id.et_password, "secret88");
        click(set.findViewById(R.id.btn_confirm));
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("验证码错误"));
        // After the refusal the confirm button stays clickable, so the user can try again.
        assertTrue("the code can be typed again and sent", set.findViewById(R.id.btn_confirm).isClickable());
    }

    @Test
    public void emailSignUpAndUsernameLogin() throws Exception {
        DBHelper.clearAccount();
        RegisterActivity register = open(RegisterActivity.class, new Intent());
        type(register, R.id.register_username, "huangrong");
        type(register, R.id.register_nick, "黄蓉");
        type(register, R.id.register_email, "huangrong@example.com");
        type(register, R.id.register_password, "taohua1");
        type(register, R.id.register_passwords, "taohua1");
        click(register.findViewById(R.id.text_menu));
        until(register::isFinishing);
        assertEquals("黄蓉", MyApplication.getAccount().nickname);

        // A second registration reuses the username with a new email and must be refused by the
        // server.
        RegisterActivity again = open(RegisterActivity.class, new Intent());
        type(again, R.id.register_username, "huangrong");
        type(again, R.id.register_nick, "黄蓉");
        type(again, R.id.register_email, "other@example.com");
        type(again, R.id.register_password, "taohua1");
        type(again, R.id.register_passwords, "taohua1");
        click(again.findViewById(R.id.text_menu));
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("用户名已被注册"));

        DBHelper.clearAccount();
        LoginActivity login = open(LoginActivity.class, new Intent());
        type(login, R.id.edit_username, "huangrong");
        type(login, R.id.edit_password, "wrong12");
        click(login.findViewById(R.id.text_menu));
        until(() -> ShadowToast.getTextOfLatestToast() != null && ShadowToast.getTextOfLatestToast().contains("用户名或密码错误"));
        type(login, R.id.edit_password, "taohua1");
        click(login.findViewById(R.id.text_menu));
        until(login::isFinishing);
        assertEquals("huangrong", MyApplication.getAccount().username);
    }

    @Test
    public void aForgottenPasswordIsResetByPhoneAndByEmail() throws Exception {
        signUpByPhone("13800000003", "oldpass1");
        // way 1 opens the phone reset, whose fragment is the first one. way 0 below is the email
        // form, found by its et_email field.
        ForgetPasswordActivity forget = open(ForgetPasswordActivity.class, new Intent().putExtra("way", 1));
        View phone = forget.getSupportFragmentManager().getFragments().get(0).getView();
        type(phone, R.id.et_phone_numble, "13800000003");
        click(phone.findViewById(R.id.btn_getcheckcode));
        until(() -> server.smsCode("86", "13800000003") != null);
        type(phone, R.id.et_checkcode, server.smsCode("86", "13800000003"));
        // next is tapped again until the reset screen is started, as at sign-up.
        until(() -> {
            click(phone.findViewById(R.id.btn_next));
            return shadowOf(forget).peekNextStartedActivity() != null;
        });
        ResetPhoneLoginPasswordPActivity reset = open(ResetPhoneLoginPasswordPActivity.class, started(ResetPhoneLoginPasswordPActivity.class));
        type(reset, R.id.et_password, "newpass1");
        click(reset.findViewById(R.id.btn_confirm));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && prompt().contains("密码重置成功"));

        DBHelper.clearAccount();
        PhoneLoginActivity login = open(PhoneLoginActivity.class, new Intent());
        type(login, R.id.et_phone_numble, "13800000003");
        type(login, R.id.et_password, "newpass1");
        ((CheckBox) login.findViewById(R.id.ck_privacy)).setChecked(true);
        click(login.findViewById(R.id.login));
        until(login::isFinishing);

        // Logs in again to get an account with an email to reset.
        login();
        String email = MyApplication.getAccount().email;
        ForgetPasswordActivity byEmail = open(ForgetPasswordActivity.class, new Intent().putExtra("way", 0));
        View mail = visibleFragment(byEmail, R.id.et_email);
        type(mail, R.id.et_email, email);
        // Clears old dialogs, so the success dialog from the phone reset cannot satisfy the wait.
        ShadowAlertDialog.reset();
        click(mail.findViewById(R.id.btn_send));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null && prompt().contains("验证码已发送"));
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ResetPwdForEmaiVerifycodeActivity code = open(ResetPwdForEmaiVerifycodeActivity.class, started(ResetPwdForEmaiVerifycodeActivity.class));
        type(code, R.id.et_checkcode, server.emailCode(email));
        type(code, R.id.et_password, "mailpass1");
        ShadowAlertDialog.reset();
        click(code.findViewById(R.id.btn_confirm));
        until(() -> prompt().contains("密码重置成功"));
        // The username is read before clearAccount, to log in with it afterwards.
        String name = MyApplication.getAccount().username;
        DBHelper.clearAccount();
        LoginActivity byName = open(LoginActivity.class, new Intent());
        type(byName, R.id.edit_username, name);
        type(byName, R.id.edit_password, "mailpass1");
        click(byName.findViewById(R.id.text_menu));
        until(byName::isFinishing);
    }

    /**
     * Returns the root view of the first fragment that contains the view id. If none does, it
     * throws AssertionError, so the test fails with that message.
     */
    private static View visibleFragment(FragmentActivity activity, int id) {
        for (android.support.v4.app.Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f.getView() != null && f.getView().findViewById(id) != null) return f.getView();
        }
        throw new AssertionError("no fragment with the view");
    }
}
