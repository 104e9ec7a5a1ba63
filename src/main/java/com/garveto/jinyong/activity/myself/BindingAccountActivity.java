/*
 * Shows and toggles the binding state of four ShareSDK platforms. initializeView reads each
 * platform's stored nickname into the matching status label. It runs on every onResume, and again
 * after a successful authorization, which reaches it through the handler. onClick either asks to
 * unbind a platform that is already authorized, or starts authorization with this activity as the
 * listener. The postions array, the status order built in initialize and the fixed indices in
 * onClick must stay aligned.
 */
package com.garveto.jinyong.activity.myself;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.helper.DialogHelper;

import java.util.HashMap;

/**
 * 第三方账号绑定
 */
public class BindingAccountActivity extends BaseActivity implements PlatformActionListener {
    @ViewInject(R.id.binding_account_sina_weibo_status) // 新浪微博帐号状态
    private TextView binding_account_sina_weibo_status;
    @ViewInject(R.id.binding_account_qq_weibo_status) // QQ微博帐号状态
    private TextView binding_account_qq_weibo_status;
    @ViewInject(R.id.binding_account_qq_qzone_status) // QQ空间帐号状态
    private TextView binding_account_qq_qzone_status;
    @ViewInject(R.id.binding_account_renren_status) // 人人帐号状态
    private TextView binding_account_renren_status;

    /**
     * Filled from ShareSDK.getPlatformList() in initializeView. onClick indexes it directly, so it
     * relies on onResume having read it before any tap.
     */
    private Platform[] platforms = null; // 绑定平台
    /**
     * Indices into the platform list, one per status label: status[i] shows
     * platforms[postions[i]]. So slot 2 (QQ zone) reads platform 5 and slot 3 (Renren) reads
     * platform 6.
     */
    private int[] postions = {0, 1, 5, 6}; // 平台位置
    private TextView[] status = null; // 绑定状态

    /**
     * The handler is created on the activity's thread, so a message sent from a ShareSDK callback
     * reruns initializeView on that thread, where views may be touched.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            initializeView();// 初始化视图
        }
    };

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        // This order is the slot order used by postions and by onClick; reordering it would show
        // nicknames under the wrong platform.
        status = new TextView[]{
                binding_account_sina_weibo_status,
                binding_account_qq_weibo_status,
                binding_account_qq_qzone_status,
                binding_account_renren_status
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        initializeView();
    }

    /**
     * 初始化视图
     */
    public void initializeView() {
        // A label changes only when the nickname is non-empty, so an unbound platform keeps
        // whatever its label already shows. Each platform has its own try block, so a failure on
        // one still lets the others update.
        platforms = ShareSDK.getPlatformList();
        for (int i = 0; i < postions.length; i++) {
            try {
                String name = platforms[postions[i]].getDb().get("nickname");
                if (!"".equals(name)) {
                    status[i].setText(String.format("@%s", name));
                    status[i].setTextColor(-3899057);
                }
            } catch (Exception exception) {
                exception.printStackTrace();
            }
        }
    }

    @Override
    public void setTitleBar() {
        setTitleText(getString(R.string.title_binding_account), R.color.font_0)
                .showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    /**
     * The clicked row picks both the platform and its status label, using the same indices as
     * postions. An authorized platform gets a confirm dialog, and only the positive button removes
     * the account and resets the label to the not-bound text and color. Otherwise authorize()
     * starts, and success comes back through onComplete.
     */
    @OnClick({ // 点击监听
            R.id.binding_account_sina_weibo_layout,
            R.id.binding_account_qq_weibo_layout,
            R.id.binding_account_qq_qzone_layout,
            R.id.binding_account_renren_layout
    })

    public void onClick(View v) {
        Platform plt = null;
        TextView temp = null;
        switch (v.getId()) {
            case R.id.binding_account_sina_weibo_layout:
                plt = platforms[0]; // 新浪微博
                temp = status[0];
                break;
            case R.id.binding_account_qq_weibo_layout:
                plt = platforms[1]; // QQ微博
                temp = status[1];
                break;
            case R.id.binding_account_qq_qzone_layout:
                plt = platforms[5]; // QQ空间
                temp = status[2];
                break;
            case R.id.binding_account_renren_layout:
                plt = platforms[6]; // 人人
                temp = status[3];
                break;
        }

        if (plt.isAuthValid()) { // 判断是否存在授权凭条的客户端
            final Platform finalPlatform = plt;
            final TextView finalStatu = temp;

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        finalPlatform.removeAccount(true);
                        finalStatu.setTextColor(-10329502);
                        finalStatu.setText(R.string.label_binding_not);
                    }
                }
            };

            DialogHelper.showAsk(this, R.string.dialog_share_cache, listener);

        } else {
            plt.setPlatformActionListener(this);
            plt.authorize();
        }
    }

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_binding_account;
    }

    /**
     * Any successful authorization refreshes all four labels through the handler, not just the one
     * platform. onError and onCancel do nothing, so the labels stay unchanged after a failed or
     * cancelled authorization.
     */
    @Override
    public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
        handler.sendEmptyMessage(0);
    }

    @Override
    public void onError(Platform platform, int i, Throwable throwable) {

    }

    @Override
    public void onCancel(Platform platform, int i) {

    }
}
