/*
 * Home screen that hosts four tab fragments in main_layout, switched through a radio group.
 * initialize adds each fragment once, by tag, then queues a message that clicks the first tab.
 * showFragment sets up the title bar for the chosen tab, hides every fragment, and shows the
 * tagged one, which becomes the only observer of the application's observable. onResume refreshes
 * the labels, may show an expired-VIP dialog, and re-clicks the checked tab. The activity listens
 * on EventBus from onCreate to onDestroy.
 */
package com.garveto.jinyong.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.DiscoveryFragment;
import com.garveto.jinyong.activity.download.DownLoadFragment;
import com.garveto.jinyong.activity.listenlibrary.BookDirectoryFragment;
import com.garveto.jinyong.activity.myself.MyselfFragment;
import com.garveto.jinyong.activity.myself.vip.VipSubscriptionActivity;
import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.eventBusEvent.OnDestroyEvent;
import com.garveto.jinyong.eventBusEvent.SaveProgressEvent;
import com.garveto.jinyong.eventBusEvent.ToastEvent;
import com.garveto.jinyong.helper.DeviceHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.view.PopWindow;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class MainActivity extends BaseV2Activity {

    private final static int REQUEST_CODE = 0;

    /**
     * Order matters: the index of each tag must match its title in R.array.titles, and every radio
     * button's view tag must equal one of these strings.
     */
    private final static String[] TAGS = new String[] {
            "DiscoveryFragment","ListenLibraryFragment",
            "DownloadFragment","MyselfFragment"
    };

    /**
     * Static and filled on each onResume; getTitleText reads it by the same index as TAGS.
     */
    public static String[] TITLES = null;
    /**
     * Static, and cleared after the first onResume, so the VIP dialog is considered at most once
     * per process.
     */
    private static boolean alert = true;
    private final static String CONFIGURATION = "configuration.xml";
    private PopupWindow popupWindow;
    private RadioButton radio_discovery;
    private RadioButton radio_listenlibrary;
    private RadioButton radio_download;
    private RadioButton radio_myself;
    private boolean vipAlert;//是否提示购买vip提示框

    /**
     * Fires when the play shortcut is tapped with nothing playing; the event's value is not read.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onToastEvent(ToastEvent event) {
        Toast.makeText(MainActivity.this, "少侠可以先试听一集哦", Toast.LENGTH_SHORT).show();
    }

    /**
     * Runs this activity's onDestroy logic directly, so SaveProgressEvent is posted and the
     * subscriber is unregistered before the exit that follows the event.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onOnDestroyEvent(final OnDestroyEvent event) {
        onDestroy();
    }

    /**
     * 请求的权限集合
     */
    static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE
    };


    private int result1 = 1;
    private int result2 = 1;

    @Override
    public int getContentLayoutId() {
        // The DM flavor uses its own layout; both layouts must provide the ids looked up here and
        // in the base class.
        if (FlavorUtil.isDM()) {
            return R.layout.activity_main_dm;
        } else {
            return R.layout.activity_main;
        }
    }

    @Override
    public void setTitleBar() {
        // The base onCreate calls this right after setContentView; it only sets a fade transition.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The base onResume has already made this activity the observer; the tab re-click at the
        // end hands that role to the visible fragment.
        showPlayButton(R.drawable.ic_running);
        TITLES = getResources().getStringArray(R.array.titles);

        AQuery $ = new AQuery(this);
        $.id(R.id.radio_discovery).text(R.string.label_main_discovery);
        $.id(R.id.radio_listenlibrary).text(R.string.label_main_listen_library);
        $.id(R.id.radio_download).text(R.string.label_main_download);
        $.id(R.id.radio_myself).text(R.string.label_main_myself);
        final SharedPreferences sp = getSharedPreferences(CONFIGURATION, MODE_PRIVATE);
        vipAlert = sp.getBoolean("vipAlert", true);//初始为true

        // The dialog needs all of these: a login token, the first resume in this process, a
        // non-empty expired_at that is earlier than now, and "don't remind" not yet chosen.
        if (MainActivity.checkLogin(this) && alert && !MyApplication.getAccount().expired_at.equals("")
                && TimeHelper.timeToMillis(MyApplication.getAccount().expired_at) < TimeHelper.getSystemTime()
                && vipAlert) {
            AlertDialogUtil.showDialog2(this, getString(R.string.btn_confirm),
                    getString(R.string.dialog_next_no_alert), getString(R.string.dialog_title), getString(R.string.dialog_vip_msg),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent intent = new Intent();
                            intent.setClass(MainActivity.this, VipSubscriptionActivity.class);
                            startActivity(intent);
                            dialog.dismiss();
                        }
                    }, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Only the second button stores vipAlert false; confirming opens the
                            // subscription screen and may ask again in a later process.
                            SharedPreferences.Editor editor = sp.edit();//保存数据的编辑器
                            editor.putBoolean("vipAlert", false);//下次用户请求这个配置信息，会先判断本地存储
                            editor.commit();
                            dialog.dismiss();
                        }
                    });
        }
        // Cleared whether or not the dialog appeared, so later resumes skip the check.
        alert = false;

        try {
            // Re-runs showFragment for the checked tab to restore its title bar and observer; the
            // try keeps a failure from breaking onResume.
            $.id(main_menu_layout.getCheckedRadioButtonId()).click();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * context is not used; being logged in means only that the application's token is non-null.
     */
    public static boolean checkLogin(Context context) {
        return MyApplication.getToken() != null;
    }


    public static String getToken() {
        Account account = MyApplication.getAccount();
        return account == null ? null : account.token;
    }

    /**
     * This overrides the base initialize without calling super, so saved state is not merged into
     * the intent. A fragment is added only when its tag is missing, so restored fragments are
     * reused, not duplicated.
     */
    @Override
    public void initialize(Bundle savedInstanceState) {

        radio_discovery = (RadioButton) findViewById(R.id.radio_discovery);
        radio_listenlibrary = (RadioButton) findViewById(R.id.radio_listenlibrary);
        radio_download = (RadioButton) findViewById(R.id.radio_download);
        radio_myself = (RadioButton) findViewById(R.id.radio_myself);
        DeviceHelper deviceHelper = new DeviceHelper(this);
        String deviceUUID = deviceHelper.getDeviceUUID(this);
        HttpHelper.setDeviceUUID(deviceUUID);

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        if (fragmentManager.findFragmentByTag(TAGS[0]) == null)
            transaction.add(R.id.main_layout, new DiscoveryFragment(), TAGS[0]);
        if (fragmentManager.findFragmentByTag(TAGS[1]) == null)
            transaction.add(R.id.main_layout, new BookDirectoryFragment(), TAGS[1]);
        if (fragmentManager.findFragmentByTag(TAGS[2]) == null)
            transaction.add(R.id.main_layout, new DownLoadFragment(), TAGS[2]);
        if (fragmentManager.findFragmentByTag(TAGS[3]) == null)
            transaction.add(R.id.main_layout, new MyselfFragment(), TAGS[3]);

        transaction.commitAllowingStateLoss();
        // The first-tab click is deferred through the handler because commitAllowingStateLoss only
        // schedules the transaction.
        handler.sendEmptyMessage(0);
    }


    //给RadioGroup添加事件
    @ViewInject(R.id.main_menu_layout)
    private RadioGroup main_menu_layout = null;

    // selects the first tab once the fragments have been added
    private Handler handler = new Handler() {
        public void handleMessage(Message message) {
            // Clicks child 0, the first radio button, which fires showFragment through the
            // injected click binding.
            main_menu_layout.getChildAt(0).performClick();

        }
    };

    /**
     * Every child of the group is cast to RadioButton, so the group must hold only radio buttons;
     * all are reset to font_3 before the chosen one gets mainColor.
     */
    private void resetColor(int viewId) {


        for (int i = 0; i < main_menu_layout.getChildCount(); i++) {
            ((RadioButton) main_menu_layout.getChildAt(i)).setTextColor(getResources().getColor(R.color.font_3));
        }

        ((RadioButton) findViewById(viewId)).setTextColor(getResources().getColor(R.color.mainColor));

    }

    /**
     * Each tab sets its own title-bar buttons. Discovery shows the scan button in img_back. Listen
     * library offers the category popup outside the DM flavor, and only once categories have
     * loaded. Myself hides the whole title bar.
     */
    @OnClick({R.id.radio_discovery, R.id.radio_listenlibrary, R.id.radio_download, R.id.radio_myself})
    public void showFragment(View v) {

        switch (v.getId()) {
            case R.id.radio_discovery:

                resetColor(R.id.radio_discovery);
                hideMenuButton();
                showErCodeButton();
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_download:

                resetColor(R.id.radio_download);
                HideErCodeButton();
                hideMenuButton();
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_listenlibrary:
                resetColor(R.id.radio_listenlibrary);
                HideErCodeButton();
                if (!FlavorUtil.isDM()) {//如果不是短漫版就显示分类选项
                    showMenuButton(new View.OnClickListener() {

                                       @Override
                                       public void onClick(View v) {
                                           if (PopWindow.category.size() != 0) {
                                               new PopWindow(MainActivity.this).getPopWindow(v);
                                           }
                                       }
                                   }
                    );
                }
                findViewById(R.id.rl_title_bg).setVisibility(View.VISIBLE);
                break;
            case R.id.radio_myself:
                findViewById(R.id.rl_title_bg).setVisibility(View.GONE);
                resetColor(R.id.radio_myself);
                HideErCodeButton();
                hideMenuButton();

                break;

            default:
                break;
        }
        // The view's tag chooses the fragment; for example, tag "DownloadFragment" matches TAGS[2]
        // and shows TITLES[2].
        String showtag = (String) v.getTag();
        refreshTitleText(showtag);

        Log.e("=======", "" + showtag);

        hideAllFragment();
        // Clears the observers, including this activity, so only the shown fragment receives
        // observable updates.
        application.observable.deleteObservers();

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        // A tag that matches no fragment gives null here, which addObserver and show cannot
        // accept.
        BaseFragment findFragmentByTag = (BaseFragment) fragmentManager.findFragmentByTag(showtag);
        application.observable.addObserver(findFragmentByTag);
        transaction.show(findFragmentByTag);

        transaction.commitAllowingStateLoss();

    }

    public void refreshTitleText(String nowFragmentTag) {
        setTitleText(getTitleText(nowFragmentTag), 0);

    }

    /**
     * Linear search over the four tags; an unknown tag returns "" and leaves the title blank.
     */
    public String getTitleText(String nowFragmentTag) {
        for (int i = 0; i < TAGS.length; i++) {
            if (TAGS[i].equals(nowFragmentTag)) {
                return TITLES[i];
            }
        }
        return "";
    }


    /**
     * Hides all four fragments in one transaction, so each tag must already have a fragment added.
     */
    public void hideAllFragment() {

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        for (String tag : TAGS) {
            transaction.hide(fragmentManager.findFragmentByTag(tag));
        }
        transaction.commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {
        Log.e("MainActivity", "omdestroy ===");
        super.onDestroy();
        // Posted before unregistering, so other subscribers can save playback progress while this
        // screen shuts down.
        EventBus.getDefault().post(new SaveProgressEvent(1));
        EventBus.getDefault().unregister(this);
    }


}
