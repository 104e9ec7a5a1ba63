/*
 * Exercises buying coins and VIP through the recharge screens against the test server. PayTask's
 * answer is replaced by a lambda, so the outcome of each order is set by the test. payWay() opens
 * the recharge center, picks the first product and checks the Intent it builds, then opens the
 * pay-way screen on that Intent. Each test then pays and reads the server balance through a sync
 * request. After every test, PayTask goes back to cancelling each order.
 */
package com.garveto.jinyong.activity.myself.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.garveto.jinyong.AppTest;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class PaymentsTest extends AppTest {

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * The balance comes from the server's sync reply rather than the local account, so only
     * credits the server stored are counted.
     */
    private static int balance() throws Exception {
        return new JSONObject(send(HttpHelper.sync())).getInt("balance");
    }

    @After
    public void unpaid() {
        // Putting PayTask back to cancelling after each test keeps a paying answer set in one test
        // from crediting orders in the next.
        PayTask.answer(order -> PayTask.CANCELLED);
    }

    private static PayWayActivity payWay() throws Exception {
        RechargeCenterActivity center = open(RechargeCenterActivity.class, new Intent());
        ListView list = center.findViewById(R.id.recharge_center_listview);
        // The count of 4 includes rows that are not products, such as the redeem-code row checked
        // next.
        until(() -> list.getAdapter().getCount() == 4);
        assertEquals("使用兑换码", ((TextView) list.findViewById(R.id.recharge_login)).getText().toString());
        // Position 1 is the first product: id 1, priced 6.0, for 60 coins.
        list.performItemClick(null, 1, 1);
        Intent pay = shadowOf(center).getNextStartedActivity();
        assertEquals(1, pay.getIntExtra("productId", -1));
        assertEquals(6.0, pay.getDoubleExtra("price", 0), 0);
        assertEquals("60 琅币", pay.getStringExtra("descriptor"));
        return open(PayWayActivity.class, pay);
    }

    @Test
    public void alipayStaysUnpaidUntilAlipayAnswersPaid() throws Exception {
        login();
        PayWayActivity pay = payWay();
        int[] asked = {0};
        // The answer counts its calls and cancels, which shows that one tap asks PayTask exactly
        // once.
        PayTask.answer(order -> {
            asked[0]++;
            return PayTask.CANCELLED;
        });
        ((CheckBox) pay.findViewById(R.id.ck_alipay)).setChecked(true);
        click(pay.findViewById(R.id.btn_next));
        until(() -> asked[0] == 1);
        // The pause and a trivially true until give any late credit time to show up, so a balance
        // of 0 means the cancel paid nothing.
        Thread.sleep(200);
        until(() -> true);
        assertEquals(0, balance());

        // This answer lets the test server mark the order paid, so the second tap should credit 60
        // coins.
        PayTask.answer(order -> server.alipayPaid(order));
        click(pay.findViewById(R.id.btn_next));
        until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "支付成功".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertEquals(60, balance());
    }

    @Test
    public void weixinSendsNothingUntilWeixinReportsThePayment() throws Exception {
        login();
        PayWayActivity pay = payWay();
        click(pay.findViewById(R.id.ll_wxpay));
        click(pay.findViewById(R.id.btn_next));
        // The order number is a private field read by reflection, and it is set only once the
        // order has been created.
        java.lang.reflect.Field order = PayWayActivity.class.getDeclaredField("out_trade_no");
        order.setAccessible(true);
        until(() -> order.get(pay) != null);
        assertEquals(0, balance());

        // The server records the order as paid first, and then the broadcast with resultCode 0
        // lets the screen finish, with the balance at 60.
        server.weixinPaid((String) order.get(pay));
        pay.sendBroadcast(new Intent("com.jyts.weixinpay").putExtra("resultCode", 0));
        until(pay::isFinishing);
        assertEquals(60, balance());
    }

    @Test
    public void aRechargeCodeRaisesTheBalanceOnce() throws Exception {
        login();
        RechargeCodeActivity code = open(RechargeCodeActivity.class, new Intent());
        ((EditText) code.findViewById(R.id.recharge_code)).setText("JY2026");
        click(code.findViewById(R.id.btn_go_exchange));
        // A code this short is rejected with a dialog, and the dialog record is reset afterwards
        // so later lookups do not see it.
        assertEquals("请输入正确的兑换码", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.reset();
        ((EditText) code.findViewById(R.id.recharge_code)).setText("JY2026GIFT999999");
        click(code.findViewById(R.id.btn_go_exchange));
        // A well-formed but unknown code fails on the server, which shows a toast.
        until(() -> "兑换码无效".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) code.findViewById(R.id.recharge_code)).setText("JY2026GIFT000005");
        click(code.findViewById(R.id.btn_go_exchange));
        until(code::isFinishing);
        // A valid code raises the balance to 1000 and closes the screen.
        assertEquals("兑换成功，当前余额 1000 琅币", ShadowToast.getTextOfLatestToast());
        assertEquals(1000, MyApplication.getAccount().balance);

        RechargeCodeActivity again = open(RechargeCodeActivity.class, new Intent());
        ((EditText) again.findViewById(R.id.recharge_code)).setText("JY2026GIFT000005");
        click(again.findViewById(R.id.btn_go_exchange));
        // Using the same code a second time is refused as already used.
        until(() -> "兑换码已被使用".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void vipIsBoughtWithCoins() throws Exception {
        login();
        VipSubscriptionActivity vip = open(VipSubscriptionActivity.class, new Intent());
        ListView plans = vip.findViewById(R.id.member_benefits_listview);
        until(() -> plans.getAdapter() != null && plans.getAdapter().getCount() >= 2);
        View plan = plans.getAdapter().getView(0, null, plans);
        assertEquals("100 琅币", ((TextView) plan.findViewById(R.id.tv_price)).getText().toString());
        TextView buy = plan.findViewById(R.id.tv_go_exchange);
        click(buy);
        // The plan's buy text asks for confirmation, and with no coins the server replies that the
        // balance is too low.
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> "余额不足，请先充值".equals(ShadowToast.getTextOfLatestToast()));

        // After this redeem the balance is 1000, so buying the 100-coin plan leaves 900 and sets
        // an expiry.
        DBHelper.saveAccoun(new JSONObject(call(cb -> HttpHelper.redeem2("JY2026GIFT000006", cb))));
        click(buy);
        click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        until(() -> !MyApplication.getAccount().expired_at.isEmpty());
        assertEquals("会员开通成功", ShadowToast.getTextOfLatestToast());
        // The expiry must lie more than 29 days after the current time.
        assertTrue(TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) > System.currentTimeMillis() + 29L * 24 * 3600 * 1000);
        assertEquals(900, MyApplication.getAccount().balance);
    }

    @Test
    public void googlePlayHasNoBillingHereSoNothingIsSold() throws Exception {
        login();
        // payMethod 1 selects the other billing path, which lists no products here.
        RechargeCenterActivity center = open(RechargeCenterActivity.class, new Intent().putExtra("payMethod", 1));
        ListView list = center.findViewById(R.id.recharge_center_listview);
        Thread.sleep(300);
        until(() -> true);
        // The list has two rows that are not products, so a count of 2 means no product was
        // listed.
        assertEquals(0, list.getAdapter().getCount() - 2);
    }
}
