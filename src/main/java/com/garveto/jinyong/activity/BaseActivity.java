/*
 * Base screen that installs a custom title bar and an animated alert banner, and holds back-key
 * and lifecycle handling shared by its subclasses. onCreate requests the custom title feature,
 * inflates the layout from getContentLayoutId(), overlays view_titlebar and injects views. It then
 * calls the subclass hooks setTitleBar() and initialize(). The title-bar helpers look up fixed
 * view ids, change visibility, image, text or listener, and return this so calls can be chained.
 * While resumed, the activity is the only observer of the application's shared Observable. On
 * MainActivity itself, the back key asks for confirmation and then ends the process.
 */
package com.garveto.jinyong.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.discovery.WorthListeningActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.activity.myself.password.LoginActivity;
import com.garveto.jinyong.activity.myself.password.PhoneLoginActivity;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.eventBusEvent.OnDestroyEvent;
import com.garveto.jinyong.eventBusEvent.ToastEvent;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.util.Observable;
import java.util.Observer;

/**
 * 基类activity<br/>
 * 封装了alert显示的方法
 *
 */
public abstract class BaseActivity extends FragmentActivity implements Observer {

    /**
     * Alert types passed to showAlertBlok; each is an index into BACKGROUND and ICON, e.g. WARN
     * (2) selects 0xFFF1C40F with alert_icon.
     */
    public final static int VERBOSE = 0;
    public final static int CHANGE = 1;
    public final static int WARN = 2;
    public final static int ERROR = 3;
    /**
     * ARGB banner colours, one per alert type, in the order VERBOSE, CHANGE, WARN, ERROR.
     */
    public final int[] BACKGROUND = {0xFF3598DB, 0xFF2DCC70, 0xFFF1C40F, 0xFFE84C3D};
    /**
     * Left-hand banner icon per alert type; the 0 for VERBOSE passes no drawable to
     * setCompoundDrawablesWithIntrinsicBounds, so the banner shows text only.
     */
    public final int[] ICON = {0, R.drawable.white_checkmark, R.drawable.alert_icon, R.drawable.alert_icon};

    /**
     * Assigned at the start of onCreate and used by showPlayButton, onResume and onDestroy, so it
     * is null until onCreate runs.
     */
    public MyApplication application;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // requestWindowFeature must come before setContentView, because Android rejects feature
        // requests once content has been added; setFeatureInt then places view_titlebar into the
        // custom title area.
        super.onCreate(savedInstanceState);
        // 取得Application
        application = (MyApplication) getApplication();

        // 使用自定义标题栏
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);

        // 绑定ContentView
        setContentView(getContentLayoutId());

        // 绑定覆盖标题
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                R.layout.view_titlebar);
        // Injection runs after both the content layout and the title layout exist, so views from
        // either can be bound.
        ViewUtils.inject(this);

        // Subclass hooks run after injection, so setTitleBar() and initialize() can already use
        // bound views and the title-bar ids.
        setTitleBar();

        initialize(savedInstanceState);
    }

    /**
     * 取得ContentView的ID
     *
     * @return
     */
    public abstract int getContentLayoutId();

    /**
     * 设置标题栏
     */
    public abstract void setTitleBar();

    /**
     * Reads the status held by the application's network helper; what the returned values mean is
     * defined there.
     */
    public int getNetworkStatus() {
        return ((MyApplication) getApplication()).networkHelper.getStatus();
    }

    /**
     * 初期化操作
     *
     * @param savedInstanceState
     */
    protected void initialize(Bundle savedInstanceState) {
        // On recreation the saved state is merged into the intent extras, so subclasses read
        // restored values through getIntent() exactly as on first launch; any exception is
        // swallowed so a bad bundle does not stop startup.
        if (savedInstanceState != null) {
            try {
                getIntent().putExtras(savedInstanceState);
            } catch (Exception e) {
            }
        }
    }


    /**
     * Passes colour 0, so only the text changes and the current text colour is kept.
     */
    public BaseActivity setTitleText(int resId) {
        setTitleText(getString(resId), 0);
        return this;
    }

    public BaseActivity setTitleText(String title, int color) {
        // As in the other title-bar helpers, a failure such as the layout lacking the view is
        // printed and swallowed, and the activity is still returned for chaining.
        try {
            TextView textiew = (TextView) findViewById(R.id.text_title);
            textiew.setVisibility(View.VISIBLE);
            textiew.setText(title);
            // A color resource of 0 keeps the current text color.
            if (color != 0) {
                textiew.setTextColor(getResources().getColor(color));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * 1 shows the grey back icon and 2 shows ic_back, both finishing the activity on click; any
     * other value changes nothing.
     */
    public BaseActivity showBackButton(int isColor) {
        if (isColor == 1) {
            showBackButton(R.drawable.ic_back_gry,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        } else if (isColor == 2) {
            showBackButton(R.drawable.ic_back,
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            finish();
                        }
                    });
        }

        return this;
    }

    /**
     * bg is a drawable or colour resource id applied to the title bar's root layout.
     */
    public void setTitleBarBackground(int bg) {
        ((RelativeLayout) findViewById(R.id.rl_title_bg)).setBackgroundResource(bg);
    }

    public void setTitleBarBackground() {
        RelativeLayout rl_title_bg = (RelativeLayout) findViewById(R.id.rl_title_bg);

    }

    /**
     * Puts the scan icon into the img_back slot; tapping it opens WorthListeningActivity.
     */
    public BaseActivity showErCodeButton() {
        showErCodeButton(R.drawable.ic_scan,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(new Intent(getApplicationContext(), WorthListeningActivity.class));
                    }
                });
        return this;
    }

    /**
     * img_back is the single slot shared by the back and scan buttons, so this hides whichever of
     * them is showing.
     */
    public BaseActivity HideErCodeButton() {
        ((ImageView) findViewById(R.id.img_back)).setVisibility(View.GONE);
        return this;
    }

    /**
     * Same body as showBackButton(int, OnClickListener); only the name differs.
     */
    public BaseActivity showErCodeButton(int resId, View.OnClickListener listener) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_back);

            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
            imageView.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BaseActivity showBackButton(int resId, View.OnClickListener listener) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_back);

            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
            imageView.setImageResource(resId);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BaseActivity showMenuButton(View.OnClickListener listener) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_search);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BaseActivity showMoreButton(View.OnClickListener listener) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_more);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BaseActivity showMarksButton(View.OnClickListener listener) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_mark);
            imageView.setVisibility(View.VISIBLE);
            imageView.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    public BaseActivity hideMenuButton() {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_search);
            imageView.setVisibility(View.GONE);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Has no try block, so if the layout lacks img_play the exception reaches the caller, unlike
     * the other helpers.
     */
    public BaseActivity hidePlayButton() {
        ImageView imageView = (ImageView) findViewById(R.id.img_play);
        imageView.setVisibility(View.GONE);
        return this;
    }

    /**
     * Shows the play icon; a tap reopens the player screen matching PlayerService's current mode,
     * or posts a toast event when nothing is marked as playing.
     */
    public BaseActivity showPlayButton(int resId) {

        try {
            ImageView imageView = (ImageView) findViewById(R.id.img_play);
            imageView.setVisibility(View.VISIBLE);
            imageView.setImageResource(resId);
            // Fetched once during setup and captured by the listener, which reads the preferences
            // on each tap.
            final SPUtils spUtils = SPUtils.getInstance(application.getApplicationContext());
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When FLOAT_IS_PLAY is false, no screen opens and ToastEvent(1) is posted
                    // instead.
                    if (spUtils.getValues("FLOAT_IS_PLAY", false)) {
                        Intent intent = null;
                        // Mode 1 reopens PlayerActivity4 with action "second" and PlayerService's
                        // book id, mode 2 reopens PlayerActivity5 with action "right", and any
                        // other mode rebuilds the launch extras from preferences.
                        if (PlayerService.mPlayModle == 1) {
                            intent = new Intent(getApplicationContext(), PlayerActivity4.class);
                            intent.putExtra("action", "second");
                            intent.putExtra("bookid", PlayerService.mBookId);
                        } else if (PlayerService.mPlayModle == 2) {
                            intent = new Intent(getApplicationContext(), PlayerActivity5.class);
                            intent.putExtra("action", "right");
                        } else {
                            // The stored book-detail JSON, section index and offset describe what
                            // was last playing; an empty JSON string leaves intent null, so the
                            // tap does nothing.
                            String detial = spUtils.getString("FLOAT_PLAY_DETIAL", "");
                            int position = spUtils.getInt("FLOAT_PLAY_POSITION", 0);
                            int offset = spUtils.getInt("FLOAT_PLAY_offset", 0);
                            if (!"".equals(detial)) {
                                Gson gson = new Gson();
                                BookDetialTo bookDetialTo = gson.fromJson(detial, BookDetialTo.class);
                                // position selects the section whose id Action.getAction turns
                                // into the action string sent to the player.
                                SectionEntity playerEntity = bookDetialTo.getSections().get(position);
                                int bookId = bookDetialTo.getId();
                                String action = Action.getAction(getApplicationContext(), playerEntity.getId());

                                intent = new Intent(getApplicationContext(), PlayerActivity4.class);
                                intent.putExtra("action", action);
                                intent.putExtra("position", position);
                                intent.putExtra("offset", offset);
                                intent.putExtra("bookid", bookId);
                                intent.putExtra("book_icon", bookDetialTo.getCover());
                                intent.putExtra("book_title", bookDetialTo.getTitle());
                                intent.putExtra("book_totle_size", bookDetialTo.getTotal_file_size());
                            }
                        }
                        if (intent != null) {
                            // With FLAG_ACTIVITY_CLEAR_TOP, an existing player instance in the
                            // task is brought forward and the activities above it are closed.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//这句代码为了退到Main,可退必须要加此行代码
                            startActivity(intent);
                        }
                    } else {
                        EventBus.getDefault().post(new ToastEvent(1));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * Resolves the string resource and defers to the String overload.
     */
    public BaseActivity showTextButton(int resId, View.OnClickListener listener) {
        return showTextButton(getString(resId), listener);
    }

    /**
     * Shows a text button in the text_menu slot of the title bar.
     */
    public BaseActivity showTextButton(String text, View.OnClickListener listener) {

        try {
            TextView txtView = (TextView) findViewById(R.id.text_menu);
            txtView.setText(text);
            txtView.setVisibility(View.VISIBLE);
            txtView.setOnClickListener(listener);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return this;
    }

    /**
     * alert 显示
     *
     * @param text     要显示的字符串
     * @param type     显示方式
     * @param listener 监听器
     */
    public void showAlertBlok(String text, int type, View.OnClickListener listener) {

        // type is reduced modulo the array length, so values above ERROR wrap around: type 5 gives
        // 5 % 4 = 1, a green banner with the checkmark.
        try {
            TextView txtAlert = (TextView) findViewById(R.id.text_alert);
            txtAlert.setText(text);
            txtAlert.setVisibility(View.VISIBLE);
            txtAlert.setOnClickListener(listener);
            txtAlert.setBackgroundColor(BACKGROUND[type % BACKGROUND.length]);
            txtAlert.setCompoundDrawablesWithIntrinsicBounds(ICON[type % ICON.length], 0, 0, 0);

            // The banner hides itself when the animation ends, so each alert dismisses on its own.
            startAnimation(txtAlert);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示alert
     *
     * @param resId    资源id
     * @param type     显示方式
     * @param listener 监听器
     */
    public void showAlertBlok(int resId, int type, View.OnClickListener listener) {
        showAlertBlok(getString(resId), type, listener);
    }

    /**
     * 显示alert
     *
     * @param resId    资源id
     * @param listener 监听器
     */
    public void showAlertBlok(int resId, View.OnClickListener listener) {
        // The overloads without a type use VERBOSE, giving a blue banner with no icon.
        showAlertBlok(resId, VERBOSE, listener);
    }

    /**
     * 显示alert
     *
     * @param text     要显示的字符串
     * @param listener 监听器
     */
    public void showAlertBlok(String text, View.OnClickListener listener) {
        showAlertBlok(text, VERBOSE, listener);
    }

    /**
     * 显示alert
     *
     * @param resId 资源id
     * @param type  显示方式
     */
    public void showAlertBlok(int resId, int type) {
        // Overloads without a listener pass null to setOnClickListener.
        showAlertBlok(getString(resId), type, null);
    }

    /**
     * 显示alert
     *
     * @param resId 资源id
     */
    public void showAlertBlok(int resId) {
        showAlertBlok(resId, VERBOSE, null);
    }

    /**
     * 显示alert
     *
     * @param text 要显示的字符串
     */
    public void showAlertBlok(String text) {
        showAlertBlok(text, VERBOSE, null);
    }

    /**
     * 显示注册alert
     */
    public void showLoginAlertBlok() {
        // Warning banner; tapping it starts LoginActivity with request code 0, whose result
        // returns through onActivityResult.
        showAlertBlok(R.string.label_register_or_login, WARN,
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(
                                getApplicationContext(),
                                LoginActivity.class);
                        startActivityForResult(intent, 0);
                    }
                });
    }

    /**
     * 显示注册alert
     */
    public void showLoginAlert() {

        // Dialog form of the login prompt; the positive button starts PhoneLoginActivity with the
        // same request code 0, and the negative listener is null.
        AlertDialogUtil.showDialog(this, getString(R.string.dialog_title),
                getString(R.string.label_register_or_login),
                new android.content.DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(
                                BaseActivity.this.getApplicationContext(),
                                PhoneLoginActivity.class);
                        startActivityForResult(intent, 0);
                    }
                }, null);
    }

    /**
     * 显示断网 alert
     */
    public void showOffNetAlertBlok() {
        // Offline notice shown as a WARN banner.
        showAlertBlok(R.string.label_off_net, WARN, null);
    }

    /**
     * 显示加载失败 alert
     */
    public void showFailed2LoadAlertBlok() {
        // Load failure shown as an ERROR banner.
        showAlertBlok(R.string.label_failed_to_load, ERROR, null);
    }

    /**
     * 显示保存成功 alert
     */
    public void showSubmitAlertBook(int resId) {
        // Success notice shown as a CHANGE banner, green with a checkmark.
        showAlertBlok(resId, CHANGE, null);
    }

    /**
     * 开始动画
     *
     * @param view
     */
    private void startAnimation(final View view) {
        // The animation is loaded fresh on each call, so each alert gets its own instance and
        // listener.
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.alert);
        animation.setAnimationListener(new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                // Do nothing
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Runs once the alert animation finishes and hides the banner.
                view.setVisibility(View.GONE);
            }
        });
        view.startAnimation(animation);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful result for request code 0 that carries data is read; both extras
        // default to 0 when absent.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 0 && data!=null){
                int action = data.getIntExtra("action", 0);
                int massage = data.getIntExtra("massage",0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause calls are paired across onResume and onPause.
        MobclickAgent.onResume(this);

        // All observers are cleared before this one is added, so only the activity most recently
        // resumed receives the application's notifications.
        application.observable.deleteObservers();
        application.observable.addObserver(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removing an observer that a later activity has already cleared has no effect.
        application.observable.deleteObserver(this);
    }


    /**
     * Empty default; subclasses override it to react to notifications from the application's
     * Observable.
     */
    @Override
    public void update(Observable observable, Object data) {
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // This matches MainActivity exactly, not its subclasses. The dialog is shown, and the key
        // event is consumed so it doesn't finish the screen behind the dialog.
        if (this.getClass().equals(MainActivity.class) && keyCode == KeyEvent.KEYCODE_BACK) {
            // The positive button ends the app, and the null negative listener means cancel only
            // closes the dialog.
            AlertDialogUtil.showDialog(this, getString(R.string.dialog_title),
                    getString(R.string.label_exit),
                    new android.content.DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Posted first, because System.exit(0) on the next line ends the whole
                            // process.
                            EventBus.getDefault().post(new OnDestroyEvent(1));
                            System.exit(0);
                        }
                    }, null);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // setIntent makes getIntent() return the new intent, and initialize(null) reruns setup
        // without merging any saved state.
        super.onNewIntent(intent);
        setIntent(intent);
        initialize(null);
    }
}
