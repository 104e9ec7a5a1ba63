/*
 * Runs the audiobook player screen. It binds to and starts the playback service, then copies that
 * service's state into the seek bar, time labels, play button and chapter buttons, and lays a
 * scrolling comment (danmaku) view fetched per section over HTTP on top. Most updates arrive as
 * broadcasts: the section-list broadcast calls refresh(), which starts a one-second Timer feeding
 * the Handler; a danmaku broadcast reloads comments for a new section id; a toast broadcast may
 * close the screen. A static sleep timer (mCheckedId, mTimerNumber, timers) outlives each instance
 * and pauses playback when it runs out. Per-book metadata is cached in a SharedPreferences file
 * keyed by book id.
 */
package com.garveto.jinyong.activity.listenlibrary;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.vending.billing.IPlayerService;
import com.bumptech.glide.Glide;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.myself.data.BookmarkActivity;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.LogUtil;
import com.garveto.jinyong.utils.NotificationUtil;
import com.garveto.jinyong.view.CircleView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

import master.flame.danmaku.controller.DrawHandler;
import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.loader.ILoader;
import master.flame.danmaku.danmaku.loader.IllegalDataException;
import master.flame.danmaku.danmaku.loader.android.DanmakuLoaderFactory;
import master.flame.danmaku.danmaku.model.BaseDanmaku;
import master.flame.danmaku.danmaku.model.DanmakuTimer;
import master.flame.danmaku.danmaku.model.android.BaseCacheStuffer;
import master.flame.danmaku.danmaku.model.android.DanmakuContext;
import master.flame.danmaku.danmaku.model.android.Danmakus;
import master.flame.danmaku.danmaku.model.android.SimpleTextCacheStuffer;
import master.flame.danmaku.danmaku.parser.BaseDanmakuParser;
import master.flame.danmaku.danmaku.parser.IDataSource;
import master.flame.danmaku.danmaku.parser.android.AcFunDanmakuParser;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 播放界面
 */
public class PlayerActivity4 extends BaseActivity {

    /**
     * Same text as the prefix that initialize writes literally when it builds the per-book
     * preferences name ("BookMess" + bookId).
     */
    public static final String BOOKMESS = "BookMess";
    /**
     * Action broadcast at the start of every initialize; no receiver in this class listens for it,
     * so any reaction to it happens elsewhere.
     */
    public static final String DESTORY = "com.garveto.jinyong.DESTORY";

    /**
     * Sleep-timer Timer. Being static, a countdown started by one instance keeps ticking and is
     * still seen by the next instance of this screen.
     */
    private static Timer timers; // 计时定时器
    /**
     * Seconds left on the sleep timer. The timer task decrements it once per second, and the
     * Handler shows it while it is above zero.
     */
    private static int mTimerNumber; // 动态改变的定时时间
    /**
     * Set from TimerActivity's result. When it is 100, mTimerNumber is derived from the remaining
     * section duration; any other nonzero value is minutes and is multiplied by 60.
     */
    public static int mCheckedId = 0; // 记录定时的状态: 0 为停止, 其他为分钟数, 100 为播放完
    @ViewInject(R.id.iv_pre_5s)
    private ImageView iv_pre_5s; // 后退5秒
    @ViewInject(R.id.btn_play)
    private ImageView btn_play; // 播放
    @ViewInject(R.id.iv_next_5s)
    private ImageView iv_next_5s; // 前进5秒
    // 进度条
    @ViewInject(R.id.player_offset)
    private TextView player_offset; // 偏移的时间
    @ViewInject(R.id.player_length)
    private TextView player_length; // 剩余的时间
    @ViewInject(R.id.player_progress)
    private SeekBar player_progress; // 进度条
    // 最下面按钮
    @ViewInject(R.id.iv_play_prev)
    private ImageView iv_play_prev; // 上一章
    @ViewInject(R.id.iv_play_next)
    private ImageView iv_play_next; // 下一章
    @ViewInject(R.id.tv_play_list)
    private TextView tv_play_list; // 播放列表
    @ViewInject(R.id.tv_play_dan)
    private TextView tv_play_dan;//点击开启评论
    @ViewInject(R.id.tv_danmu)
    private TextView tv_danmu;///显示或者隐藏弹幕
    @ViewInject(R.id.cv_book_icon)
    private CircleView cv_book_icon;//书本图标
    @ViewInject(R.id.book_danmu)
    private IDanmakuView book_danmu;


    @ViewInject(R.id.tv_play_timing)
    private TextView tv_play_timing;

    @ViewInject(R.id.tv_play_title)
    private TextView tv_play_title;
    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;
    @ViewInject(R.id.et_comment)
    private EditText et_comment;

    private MyReceiver myReceiver;// 广播接受者
    private MyDanmaReceiver myDanmaReceiver;//广播接受者
    private MyFinishReceiver myToastReceiver; // 广播接受者

    /**
     * Rebuilt on every comment load; addDanmaku reads its displayer density to size locally added
     * comments.
     */
    private BaseDanmakuParser mParser; // 弹幕数据解析器

    /**
     * AIDL proxy for the playback service. It is null until onServiceConnected and again after a
     * disconnect, which is why most uses check for null and catch RemoteException.
     */
    private IPlayerService service;
    private static String TAG = "PlayerActivity4";

    /**
     * One of "start", "download" or "second". It decides whether the connected service plays from
     * position/offset or continues its current section, and how the danmaku view seeks the first
     * time. It is replaced after a section is picked from the list.
     */
    private String mAction;
    private int position;
    /**
     * Start offset taken from the intent or from the list result. The danmaku seek multiplies it
     * by 1000, so 90 becomes 90000 ms.
     */
    private int offset;
    /**
     * Id of the section whose comments are loaded and to which bookmarks and comments are posted;
     * both refresh and MyDanmaReceiver set it.
     */
    private int sectionId;
    /**
     * Shown before playSection, pre and next; refresh or MyFinishReceiver dismisses it.
     */
    public ProgressDialog dialog = null;

    private boolean isLoadSections = true;
    /**
     * Index into mSection_list of the section on screen, copied from the service in refresh.
     * MyReceiver compares the service's new index against it before refresh overwrites it.
     */
    private int mCurrentPosition;

    /**
     * Replaced wholesale by each section-list broadcast. While it is empty, refresh does nothing
     * and showSectionList only shows a toast.
     */
    private List<SectionEntity> mSection_list;
    /**
     * Per-instance progress timer, separate from the static sleep timer. onPause cancels it and
     * every refresh recreates it.
     */
    private Timer timer = null;
    /**
     * Per-book preferences holding book_icon, book_title and book_totle_size.
     */
    private SharedPreferences mSp;
    private int bookId;

    /**
     * Limits the initial danmaku seek to the first prepared callback. Nothing here sets it back to
     * true, so comment reloads for later sections start without that seek.
     */
    private boolean isFirst = true;

    /**
     * Rebuilt by initDanMu on every reload; addDanmaku takes its danmaku factory from here.
     */
    private DanmakuContext mContext;
    /**
     * Playback position in milliseconds at the moment the latest comment was sent.
     */
    private int currentOffset;
    private boolean sectionIdChanged = false;
    private boolean mIs_free;
    private int mHas_purchased;
    private String mSectionTitle;
    private int bookTotalSize;
    private BookDetialTo mDetials2;

    @Override
    public int getContentLayoutId() {
        return R.layout.activity_player2;
    }

    @Override
    public void setTitleBar() {
        showBackButton(2);
    }

    @Override
    public void initialize(Bundle savedInstanceState) {

        // Sent on every creation, before the screen sets anything up.
        Intent intent = new Intent();
        intent.setAction(DESTORY);
        sendBroadcast(intent);


        // Under this flavor the comment controls and view are hidden and the icon animation is
        // stopped. Most later danmaku code checks the same flag and skips itself.
        if (FlavorUtil.isDM()) {
            tv_danmu.setVisibility(View.GONE);
            tv_play_dan.setVisibility(View.GONE);
            book_danmu.setVisibility(View.INVISIBLE);
            cv_book_icon.stop();
        }

        // Only created here; onServiceConnected shows it for start and download.
        dialog = new ProgressDialog(this, ProgressDialog.THEME_DEVICE_DEFAULT_LIGHT);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.dialog_loading));
        dialog.setCanceledOnTouchOutside(false);
        mSection_list = new ArrayList<>();


        mAction = getIntent().getStringExtra("action");
        // A missing "bookid" defaults to 0, which gives the preference file "BookMess0".
        bookId = getIntent().getIntExtra("bookid", 0);
        mSp = getSharedPreferences("BookMess" + bookId, MODE_PRIVATE);
        SharedPreferences.Editor edit = mSp.edit();
        LogUtil.e(TAG, "mAction == " + mAction);
        // For start and download, the intent's book metadata replaces the whole per-book file;
        // clear() runs before the puts, so stale keys vanish. commit() writes synchronously, so
        // onResume reads the new values.
        if ("start".equals(mAction) || "download".equals(mAction)) {
            LogUtil.e("TAG", "start ======");
            position = getIntent().getIntExtra("position", 0);
            offset = getIntent().getIntExtra("offset", 0);

            String book_icon = getIntent().getStringExtra("book_icon");
            String book_title = getIntent().getStringExtra("book_title");
            long book_totle_size = getIntent().getLongExtra("book_totle_size", 0);

            edit.clear();
            edit.putString("book_icon", book_icon);
            edit.putString("book_title", book_title);
            edit.putLong("book_totle_size", book_totle_size);
            edit.commit();

            // An end-of-section sleep timer left from a previous session, with seconds remaining,
            // is dropped here because its seconds came from another section's duration.
            // Minute-based timers keep running.
            if (mCheckedId == 100 && mTimerNumber > 0) {
                mCheckedId = 0;
                mTimerNumber = 0;
                if (timers != null) {
                    timers.cancel();
                    timers = null;
                }
            }

        } else if ("second".equals(mAction)) {
        }
        // Set before binding, so the value is already there when the connection callback starts
        // playback.
        PlayerService.mAction = mAction;

        bindServices();
        registBrodacast();
        // 保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // showNotifation is marked as requiring API 24, hence this runtime check.
        if (Build.VERSION.SDK_INT >= 24) {
            showNotifation();
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.N)
    private void showNotifation() {
        // Prompts only while "showPlayNotification" is true (the default) and notifications are
        // disabled. The first listener opens the settings through NotificationUtil.gotoSet; the
        // second stores false so the prompt stops appearing.
        if (SPUtils.getInstance(PlayerActivity4.this).getBoolean("showPlayNotification", true)) {
            if (!NotificationUtil.isNotificationEnabled(this)) {
                AlertDialogUtil.showDialog2(
                        PlayerActivity4.this,
                        getString(R.string.btn_confirm),
                        getString(R.string.dialog_next_no_alert),
                        getString(R.string.dialog_title),
                        getString(R.string.open_play_notification),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                NotificationUtil.gotoSet(PlayerActivity4.this);
                                dialog.dismiss();
                            }
                        },
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                SPUtils.getInstance(PlayerActivity4.this).save("showPlayNotification", false);
                                dialog.dismiss();
                            }
                        }
                );
            }
        }
    }


    /**
     * All three receivers are unregistered in onDestroy. OPEN_COMPLETION1 delivers the section
     * list and triggers refresh, ADD_DANMA1 carries a section id for reloading comments, and
     * TOAST1 shows a message and may finish the screen.
     */
    private void registBrodacast() {
        myReceiver = new MyReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.garveto.jinyong.OPEN_COMPLETION1");
        registerReceiver(myReceiver, intentFilter);

        myDanmaReceiver = new MyDanmaReceiver();
        IntentFilter intentFilter1 = new IntentFilter();
        intentFilter1.addAction("com.garveto.jinyong.ADD_DANMA1");
        registerReceiver(myDanmaReceiver, intentFilter1);

        myToastReceiver = new MyFinishReceiver();
        IntentFilter intentFilter2 = new IntentFilter();
        intentFilter2.addAction("com.garveto.jinyong.TOAST1");
        registerReceiver(myToastReceiver, intentFilter2);
    }

    /**
     * On connect, start and download show the loading dialog and play the intent's position and
     * offset for bookId; "second" asks the service to continue its current section. The widgets
     * are filled in later, when MyReceiver calls refresh.
     */
    private ServiceConnection conn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LogUtil.e(TAG, "服务连接成功=====");
            PlayerActivity4.this.service = IPlayerService.Stub.asInterface(service);

            try {
                if (PlayerActivity4.this.service != null) {
                    if ("start".equals(mAction) || "download".equals(mAction)) {

                        if (!dialog.isShowing()) {
                            dialog.show();
                        }
                        PlayerActivity4.this.service.playSection(position, offset, bookId);
                        Log.e(TAG, "播放");
                    } else if ("second".equals(mAction)) {
                        PlayerActivity4.this.service.getSeekPosition();
                        PlayerActivity4.this.service.playSecondSection();
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // From here on every null-guarded service call does nothing until the service
            // reconnects.
            PlayerActivity4.this.service = null;
        }
    };

    /**
     * The service is both bound with BIND_AUTO_CREATE and started, so under Android's rules it
     * keeps running after onDestroy unbinds it.
     */
    private void bindServices() {
        LogUtil.e(TAG, "绑定服务");
        Intent service = new Intent(this, PlayerService.class);
        bindService(service, conn, BIND_AUTO_CREATE);
        startService(service);
    }

    /**
     * setCacheStuffer needs a proxy; this one does no per-danmaku preparation or cleanup.
     */
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {
        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {
        }
    };

    /**
     * 初始化弹幕
     */
    private void initDanMu() {

        // A fresh context is built every time a new section's comments are loaded.
        mContext = DanmakuContext.create();
        HashMap<Integer, Integer> maxLinesPair = new HashMap<>();
        // 设置各类弹幕的最大行数
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8);
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_TOP, null);
        maxLinesPair.put(BaseDanmaku.TYPE_FIX_BOTTOM, 8);

        // 设置禁止重叠的弹幕类型
        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<>();
        overlappingEnablePair.put(BaseDanmaku.TYPE_SCROLL_LR, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_TOP, true);
        overlappingEnablePair.put(BaseDanmaku.TYPE_FIX_BOTTOM, true);
        // With duplicate merging disabled, identical comments each show separately.
        mContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);
    }

    /**
     * 获取弹幕信息
     */
    private void getDanMaData() {
        // Without a network, nothing loads and book_danmu stays unprepared, so the isPrepared
        // checks elsewhere skip it.
        if (NetworkHelper.getInstance(this).getStatus() == NetworkHelper.NOT_NETWORK) {
            return;
        }
        new AsyncTask<Void, Void, JSONArray>() {
            @Override
            protected JSONArray doInBackground(Void... voids) {
                // Runs on a background thread and reads sectionId when it runs, not when the task
                // was created.
                HttpRequestBase requestBase = HttpHelper.getBookBarrage(sectionId, -1);

                try {
                    DefaultHttpClient httpClient = new DefaultHttpClient();
                    HttpResponse httpResponse = httpClient.execute(requestBase);
                    String response = EntityUtils.toString(httpResponse.getEntity(), "utf-8");

                    JSONObject jsonObject = new JSONObject(response);
                    // A missing "danmus" key gives null, the same result as an IO or JSON failure,
                    // so onPostExecute receives null in all three cases.
                    JSONArray danmus = jsonObject.optJSONArray("danmus");

                    return danmus;
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(JSONArray jsonArray) {
                // A null array produces an empty parser, so prepare still runs and the prepared
                // callback still starts the view.
                mParser = createParser(jsonArray, offset);
                if (book_danmu != null) {
                    // 设置是否显示FPS
                    book_danmu.showFPS(false);
                    // 设置是否启动弹幕绘图缓存
                    book_danmu.enableDanmakuDrawingCache(true);
                    // Preparing happens asynchronously; starting and seeking are done in the
                    // callback's prepared().
                    book_danmu.prepare(mParser, mContext);
                    book_danmu.setCallback(getDanMuCallback());
                }
            }
        }.execute();

    }

    /**
     * Only prepared() does anything. It starts the view, performs the one-time seek for the
     * current mode, pauses again when needed, and hides comments when the preference is off.
     */
    private DrawHandler.Callback getDanMuCallback() {
        return new DrawHandler.Callback() {
            @Override
            public void updateTimer(DanmakuTimer timer) {
            }

            @Override
            public void drawingFinished() {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {
            }

            @Override
            public void prepared() {
                book_danmu.start();
                try {
                    if ("start".equals(mAction) && book_danmu.isPrepared() && isFirst) {

                        // Converts the offset from seconds to milliseconds; an offset of 45 seeks
                        // to 45000.
                        book_danmu.seekTo(((long) offset * 1000));
                        isFirst = false;
                    } else if ("download".equals(mAction) && book_danmu.isPrepared() && isFirst) {

                        book_danmu.seekTo(((long) offset * 1000));
                        isFirst = false;
                    } else if ("second".equals(mAction) && book_danmu.isPrepared() && isFirst && service != null) {
                        // In "second" mode the position comes straight from the service, already
                        // in milliseconds, so it is not scaled.
                        long seekPosition = service.getSeekPosition();
                        book_danmu.seekTo(seekPosition);
                        isFirst = false;
                    }

                    // In "second" mode with PlayerService.mPlayModle equal to 1, comments stay
                    // still when the service is not playing.
                    if ("second".equals(mAction) && PlayerService.mPlayModle == 1 && PlayerActivity4.this.service != null) {
                        if (!PlayerActivity4.this.service.isPlaying()) {
                            book_danmu.pause();
                        }
                    }

                    // Applies the saved show/hide choice (default shown) once the view is ready.
                    if (!SPUtils.getInstance(PlayerActivity4.this).getBoolean("DANMU_SHOW", true)) {
                        if (book_danmu.isPrepared()) {
                            book_danmu.hide();
                        }

                    }

                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        };
    }

    /**
     * Loads the JSON array through the AcFun loader and parser, using nowSecond as the parser's
     * offset. If loading throws IllegalDataException, the error is logged and parsing goes on with
     * whatever data source the loader holds.
     */
    private BaseDanmakuParser createParser(JSONArray stream, long nowSecond) {
        if (stream == null) {
            return new BaseDanmakuParser() {
                @Override
                protected Danmakus parse() {
                    return new Danmakus();
                }
            };
        }
        ILoader loader = DanmakuLoaderFactory.create(DanmakuLoaderFactory.TAG_ACFUN);
        try {
            loader.load(stream);
        } catch (IllegalDataException e) {
            e.printStackTrace();
        }
        BaseDanmakuParser parser = new AcFunDanmakuParser();
        IDataSource<?> dataSource = loader.getDataSource();
        parser.setNowOffset(nowSecond);
        parser.load(dataSource);
        return parser;
    }

    @Override
    protected void onResume() {
        super.onResume();
        LogUtil.e(TAG, "onResume ========= ");

        // Only a prepared view that is paused is touched. It resumes when PlayerService.isPlay is
        // true and otherwise stays paused.
        if (!FlavorUtil.isDM()) {
            if (book_danmu != null && book_danmu.isPrepared() && book_danmu.isPaused()) {
                if (!PlayerService.isPlay) {
                    book_danmu.pause();
                } else {
                    book_danmu.resume();
                }
            }
        }

        // Title and icon come from the per-book preferences written in initialize; the title falls
        // back to a fixed default.
        setTitleText(mSp.getString("book_title", "金庸听书"), 0);
        if (!FlavorUtil.isDM()) {
            showMoreButton(getMenuClickListener());
        } else {
            showMarksButton(getMarkClickListener());
        }

        String book_icon = mSp.getString("book_icon", "");

        // An empty icon path leaves the placeholder drawable in view.
        Glide.with(this).load(book_icon).asBitmap().placeholder(R.drawable.icon).into(cv_book_icon);
        // 页面初始化
        if (service != null) {
            refresh();
        }
    }

    /**
     * Called when a broadcast reports a section index that differs from the one shown.
     */
    public static interface OnSectionPositionChanged {
        public void sectionPositionChanged(int currentPosition, int bookId);
    }

    /**
     * Static, so the listener outlives this instance; the instance setter below writes this same
     * static field.
     */
    public static OnSectionPositionChanged onSectionPositionChanged;

    public void setOnSectionPositionChanged(OnSectionPositionChanged onSectionPositionChanged) {
        PlayerActivity4.onSectionPositionChanged = onSectionPositionChanged;
    }

    @Override
    public void update(Observable o, Object arg) {
        try {
            if (service != null) {
                if (service.isPlaying()) {
                    btn_play.setImageResource(R.drawable.ic_pause);
                    btn_play.setContentDescription("暂停");
                } else {
                    btn_play.setImageResource(R.drawable.ic_play);
                    btn_play.setContentDescription("播放");
                }
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * 书签按钮
     */
    public View.OnClickListener getMarkClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // Opens BookmarkActivity only when checkLogin2 reports a logged-in user.
                if (MyApplication.checkLogin2(PlayerActivity4.this)) {
                    intent.setClass(PlayerActivity4.this, BookmarkActivity.class);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * 顶部的更多按钮
     */
    public View.OnClickListener getMenuClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An instance is built only so that its class can be used as the Intent target.
                MoreActivity activity = new MoreActivity(PlayerActivity4.this);

                Intent intent = new Intent(PlayerActivity4.this, activity.getClass());
                intent.putExtra("tag", 1);
                intent.putExtra("bookId", bookId);
                // Picks a free section id: index 1 if it is free, otherwise index 0 if it is free,
                // otherwise 0. For [paid, free] it sends the second id, for [free] the first id,
                // and for an empty list 0.
                if (mSection_list.size() > 1 && mSection_list.get(1).is_free()) {
                    intent.putExtra("sectionId", mSection_list.get(1).getId());
                } else if (mSection_list.size() != 0 && mSection_list.get(0).is_free()) {
                    intent.putExtra("sectionId", mSection_list.get(0).getId());
                } else {
                    intent.putExtra("sectionId", 0);
                }
                intent.putExtra("massage", mSp.getString("book_title", "金庸听书"));
                intent.putExtra("imagePath", mSp.getString("book_icon", ""));
                startActivity(intent);
            }
        };
    }

    @OnClick({R.id.cv_book_icon, R.id.btn_play, R.id.iv_next_5s, R.id.iv_pre_5s, R.id.iv_play_prev, R.id.iv_play_next, R.id.tv_play_list, R.id.tv_play_time, R.id.tv_play_tap, R.id.tv_play_dan, R.id.tv_danmu, R.id.btn_commit, R.id.book_danmu})
    public void onClickListener(View view) {
        switch (view.getId()) {
            case R.id.tv_play_time:
                startActivityForResult(new Intent(PlayerActivity4.this, TimerActivity.class), 1);
                break;
            case R.id.cv_book_icon:

                break;
            case R.id.book_danmu://点击弹幕区域隐藏输入框
                CommentSoftUtils.hideCommentView(this, ll_comment, null);
                break;
            case R.id.btn_play: // 播放
                btn_play_state();
                break;
            case R.id.iv_next_5s: // 前进5秒
                nest_5s();
                break;
            case R.id.iv_pre_5s: // 后退5秒
                pre_5s();
                break;
            case R.id.iv_play_prev: // 上一章
                // The dialog is shown before the call and stays up until refresh dismisses it,
                // once the service broadcasts the new section list.
                dialog.show();
                try {
                    if (service != null) {
                        service.pre();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.iv_play_next: // 下一章
                dialog.show();
                try {
                    if (service != null) {
                        service.next();
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_play_list: // 播放列表
                showSectionList();
                break;
            case R.id.tv_play_tap: // 添加书签
                if (MyApplication.getToken() == null) {
                    showLoginAlert();
                    return;
                }

                try {
                    LogUtil.e("playactivity", "sectionId == " + sectionId);
                    // The service position is in milliseconds; dividing by 1000 sends whole
                    // seconds, so 125300 becomes 125.
                    LogUtil.e("playactivity", "service.getSeekPosition() / 1000 == " + service.getSeekPosition() / 1000);

                    HttpHelper.addBookmark(sectionId, service.getSeekPosition() / 1000, getBookmarkRequestCallBack());

                } catch (RemoteException e) {
                    e.printStackTrace();
                }

                break;
            case R.id.tv_danmu:
                // Flips the saved preference. isShowDanmu then applies it to the view and returns
                // the new button label.
                if (SPUtils.getInstance(PlayerActivity4.this).getBoolean("DANMU_SHOW", true)) {
                    SPUtils.getInstance(PlayerActivity4.this).update("DANMU_SHOW", false);
                } else {
                    SPUtils.getInstance(PlayerActivity4.this).update("DANMU_SHOW", true);

                }
                tv_danmu.setText(isShowDanmu());
                break;
            case R.id.tv_play_dan://点击开启评论
                et_comment.setHint(R.string.send_barrage);
                // The comment input opens only with a network; otherwise a toast appears.
                if (NetworkHelper.getInstance(this).getStatus() != NetworkHelper.NOT_NETWORK) {
                    CommentSoftUtils.showCommentView(this, ll_comment, et_comment);
                } else {
                    Toast.makeText(this, R.string.net_toast, Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btn_commit://发送弹幕
                String massage = et_comment.getText().toString();
                reportBookBarrage(massage);
                break;
        }
    }

    /**
     * Moves relative to the seek bar's progress in milliseconds, not the service's live position.
     * At progress 42000 the service receives 47000.
     */
    private void nest_5s() {

        if (service != null) {
            try {
                service.seekTo(player_progress.getProgress() + 5000);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Mirror of nest_5s: at progress 42000 the service receives 37000.
     */
    private void pre_5s() {
        if (service != null) {
            try {
                service.seekTo(player_progress.getProgress() - 5000);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private void reportBookBarrage(String content) {
        // Only an exactly empty string is rejected here.
        if ("".equals(content)) {
            Toast.makeText(this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {
            // After login is confirmed, the input is hidden, the comment is posted with the
            // position in seconds, and it is added to the view at once without waiting for the
            // server. The broad catch also absorbs a null service.
            if (MyApplication.checkLogin(PlayerActivity4.this)) {

                try {
                    CommentSoftUtils.hideCommentView(this, ll_comment, et_comment);

                    currentOffset = service.getSeekPosition();
                    HttpHelper.addBookBarrage(sectionId, currentOffset / 1000, content, getBarrageRequestCallBack());
                    addDanmaku(false, content);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }


        }


    }

    /**
     * 添加弹幕
     *
     * @param islive
     */
    private void addDanmaku(boolean islive, String content) {
        // Returns early if the factory gives no danmaku or the view was released in onDestroy.
        BaseDanmaku danmaku = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (danmaku == null || book_danmu == null) {
            return;
        }
        danmaku.text = content;
        danmaku.padding = 5;
        danmaku.priority = 0;  // 可能会被各种过滤器过滤并隐藏显示
        danmaku.isLive = islive;
        // Schedules the comment slightly ahead of the view's clock. With getCurrentTime 30000 and
        // offset 0, it appears at 31200.
        danmaku.time = book_danmu.getCurrentTime() + offset + 1200;
        // Scales with screen density; at density 3.0 the size is 25 × 2.4 = 60.
        danmaku.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        danmaku.textColor = Color.RED;
        danmaku.textShadowColor = Color.WHITE;
        danmaku.borderColor = Color.TRANSPARENT;
        book_danmu.addDanmaku(danmaku);

    }


    /**
     * On success the input is hidden again. On failure, a missing network gives the network toast;
     * otherwise the server body is parsed as FailureRequest and its message is shown.
     */
    public HttpHelper.Callback getBarrageRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                CommentSoftUtils.hideCommentView(PlayerActivity4.this, ll_comment, et_comment);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() == NetworkHelper.NOT_NETWORK) {
                    Toast.makeText(PlayerActivity4.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
                } else {
                    FailureRequest failureRequest = new GsonUtil().parseJson(response, FailureRequest.class);
                    Toast.makeText(PlayerActivity4.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }

    /**
     * 显示书籍的章节列表
     */
    private void showSectionList() {


        // Passes the current index, the book details and the serialized list to ListViewActivity.
        // Its result returns through request code 2 in onActivityResult.
        if (mSection_list.size() != 0) {
            ListViewActivity.mApplication = application;
            Intent intent = new Intent(this, ListViewActivity.class);
            intent.putExtra("position", mCurrentPosition);
            intent.putExtra("bookid", bookId);
            intent.putExtra("book_icon", mSp.getString("book_icon", ""));
            intent.putExtra("book_title", mSp.getString("book_title", "金庸听书"));
            intent.putExtra("book_total_size", mSp.getLong("book_totle_size", 0));

            Bundle bundle = new Bundle();

            bundle.putSerializable("SECTIONS", (Serializable) mSection_list);
            intent.putExtras(bundle);
            startActivityForResult(intent, 2);
        } else {
            Toast.makeText(PlayerActivity4.this, "书籍信息为空", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Chooses the branch from the service's own playing state rather than the button image, then
     * updates the UI before calling the service.
     */
    private void btn_play_state() {
        try {
            if (service != null) {
                if (service.isPlaying()) {
                    btn_play.setImageResource(R.drawable.ic_play);
                    btn_play.setContentDescription("播放");
                    if (!FlavorUtil.isDM()) {
                        cv_book_icon.stop();
                        if (book_danmu != null) {
                            book_danmu.pause();
                        }
                    }
                    service.pause();

                    // An end-of-section countdown is cancelled on pause, because its seconds would
                    // go stale while paused. Minute timers keep counting.
                    if (timers != null && mCheckedId == 100) {
                        timers.cancel();
                        timers = null;
                    }
                    return;

                } else {

                    btn_play.setImageResource(R.drawable.ic_pause);
                    btn_play.setContentDescription("暂停");
                    if (!FlavorUtil.isDM()) {
                        cv_book_icon.start();
                        if (book_danmu != null) {
                            book_danmu.resume();
                        }
                    }
                    // At progress 0 the current section is played again from the start; otherwise
                    // playback continues from where it paused.
                    if (player_progress.getProgress() == 0) {
                        service.playSection(service.getCurrentPosition(), 0, bookId);
                    } else {
                        service.replay();
                    }

                    if (mCheckedId == 100) {
                        // Recomputes the seconds left in the section. With duration 600000 and
                        // position 120500, 479500/1000 = 479, plus 1 gives 480; the +1 covers the
                        // dropped fraction.
                        mTimerNumber = ((service.getDuration() - service.getSeekPosition()) / 1000) + 1;
                        setTimers();
                    }
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * Success shows the bookmark confirmation. Failure is handled like the comment callback, but
     * the server message is also logged.
     */
    private HttpHelper.Callback getBookmarkRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                Toast.makeText(PlayerActivity4.this, R.string.dialog_bookmark_success, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int statusCode, String response) {
                if (NetworkHelper.getInstance(PlayerActivity4.this).getStatus() == NetworkHelper.NOT_NETWORK) {
                    Toast.makeText(PlayerActivity4.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
                } else {
                    FailureRequest failureRequest = new GsonUtil().parseJson(response, FailureRequest.class);
                    LogUtil.e("playactivity", "failureRequest.getMsg() == " + failureRequest.getMsg());
                    Toast.makeText(PlayerActivity4.this, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                }
            }
        };
    }


    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {
        return new SeekBar.OnSeekBarChangeListener() {
            /**
             * 改变滚动条的值, 会干几件事:
             *          1. 设置播放的位置是change之后的值
             *          2. 设置弹幕也是同步change之后的值
             *          3. 设置时间剩余
             *          4. 其他的不变
             *
             * @param seekBar   滚动条
             * @param progress  当前的进度
             * @param fromUser  是不是滚动的进度条
             */
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Only drags by the user seek the service and comments. Programmatic setProgress
                // calls from the Handler only update the labels below.
                if (fromUser) {
                    try {
                        if (service != null) {
                            service.seekTo(progress);
                            if(mCheckedId == 100) {
                                // Unlike btn_play_state, this recomputation adds no extra second.
                                mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
                            }
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }

                    if (!FlavorUtil.isDM()) {
                        if (book_danmu != null && book_danmu.isPrepared()) {


                            // Comments follow the drag only while a network is available.
                            boolean networkAvailable = NetworkHelper.getInstance(PlayerActivity4.this).getStatus() != NetworkHelper.NOT_NETWORK;
                            //有网络的情况下
                            if (networkAvailable)
                                book_danmu.seekTo((long) progress);
                        }
                    }
                }
                // Labels are built from whole seconds. Progress 65000 with max 200000 shows 65 s
                // played and 135 s remaining.
                player_offset.setText(StringHelper.formatTime(progress / 1000));
                player_length.setText("- " + StringHelper.formatTime((seekBar.getMax() - progress) / 1000));

                CharSequence contentDescriptionCurrentOffset = player_offset.getText();
                CharSequence contentDescriptionLength = player_length.getText();

                // Slices the formatted text at fixed character positions for the spoken
                // descriptions. The remaining-time indices are shifted by 2 to skip the "- "
                // prefix.
                CharSequence hour = contentDescriptionCurrentOffset.subSequence(0,2);
                CharSequence minute = contentDescriptionCurrentOffset.subSequence(3,5);

                CharSequence hour1 = contentDescriptionLength.subSequence(2,4);
                CharSequence minute1 = contentDescriptionLength.subSequence(5,7);
                player_offset.setContentDescription("已经播放" + hour + "分" + minute + "秒");
                player_length.setContentDescription("还剩" + hour1 + "分" + minute1 + "秒");

                // The whole-bar description is updated only when both remaining parts are nonzero;
                // otherwise it keeps its previous text.
                if (!"00".equals(hour1) && !"00".equals(minute1)) {
                    seekBar.setContentDescription("已经播放" + hour + "分" + minute + "秒" + "还剩" + hour1 + "分" + minute1 + "秒");
                }


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Pauses the comments and icon, and cancels the progress timer so no Handler updates run
        // while hidden. The static sleep timer is left running.
        if (!FlavorUtil.isDM()) {
            if (book_danmu != null && book_danmu.isPrepared()) {
                book_danmu.pause();
            }
            cv_book_icon.stop();
        }

        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (!FlavorUtil.isDM()) {
            if (book_danmu != null) {
                book_danmu.release();
                book_danmu = null;
            }
        }
        // Nulling conn makes a second pass through here skip unbindService.
        if (conn != null) {
            unbindService(conn);
            conn = null;
        }

        if (myReceiver != null) {
            unregisterReceiver(myReceiver);
            myReceiver = null;
        }

        if (myDanmaReceiver != null) {
            unregisterReceiver(myDanmaReceiver);
            myDanmaReceiver = null;
        }

        if (myToastReceiver != null) {
            unregisterReceiver(myToastReceiver);
            myToastReceiver = null;
        }
        // Drops Handler messages that are already queued.
        handler.removeCallbacksAndMessages(null);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Any running sleep timer is replaced. For 100, the seconds come from the
                    // remaining duration plus one. Otherwise the value is minutes, so 30 gives
                    // 1800. A value of 0 leaves 0 seconds and setTimers starts nothing, which
                    // turns the timer off.
                    mCheckedId = data.getIntExtra("checkedId", 0);
                    if(timers != null) {
                        timers.cancel();
                        timers = null;
                    }

                    if(mCheckedId == 100) {
                        try {
                            if(service != null) {
                                mTimerNumber = ((service.getDuration() - service.getSeekPosition()) / 1000) + 1;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        mTimerNumber = mCheckedId * 60;
                    }

                    setTimers();
                    break;
                case 2:
                    // For a section picked from the list, Action.getAction chooses the mode from
                    // the section id. The mode is published to PlayerService before playSection,
                    // and offset is kept for the next comment seek.
                    int sectionPosition = data.getIntExtra("sectionPosition", 0);
                    int selSectionId = data.getIntExtra("sectionId", 0);
                    offset = data.getIntExtra("offset", 0);
                    try {
                        if (service != null) {
                            mAction = Action.getAction(this, selSectionId);
                            PlayerService.mAction = mAction;
                            service.playSection(sectionPosition, offset, bookId);
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Starts only when a timer is selected. The task runs immediately and then every second on the
     * Timer thread, decrementing mTimerNumber. Once it is 0 or less, the task cancels itself and
     * messages the Handler, which does the pausing on the main thread. Starting from 3, it stops
     * and sends the message at the fourth run, about 3 s later.
     */
    private void setTimers() {
        if(mCheckedId != 0) {
            timers = new Timer();
            timers.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (mTimerNumber <= 0) {
                        timers.cancel();
                        timers = null;
                        // the handler pauses, also when the player screen is not showing
                        handler.sendEmptyMessage(1);
                    } else {
                        mTimerNumber--;
                    }
                }
            }, 0, 1000);
        }
    }

    /**
     * Takes the section list from the broadcast. It notifies the static listener when the
     * service's index differs from the one still shown, then calls refresh to redraw.
     */
    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (mSection_list == null) {
                mSection_list = new ArrayList<SectionEntity>();
            }
            mSection_list.clear();
            mSection_list = (List<SectionEntity>) intent.getSerializableExtra("section_list");
            try {
                if (service != null) {
                    if (onSectionPositionChanged != null && service.getCurrentPosition() != mCurrentPosition) {
                        onSectionPositionChanged.sectionPositionChanged(service.getCurrentPosition(), bookId);
                    }
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            refresh();
        }
    }

    /**
     * Releases the current comment view first. Only with a network does it take the new sectionId,
     * rebuild the context and fetch that section's comments.
     */
    private class MyDanmaReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!FlavorUtil.isDM()) {
                if (book_danmu != null) {
                    book_danmu.release();
                }
                boolean networkAvailable = NetworkHelper.getInstance(PlayerActivity4.this).getStatus() != NetworkHelper.NOT_NETWORK;
                if (networkAvailable) {
                    sectionId = intent.getIntExtra("sectionId", 0);
                    initDanMu();
                    if (book_danmu != null) {
                        getDanMaData();
                    }
                }
            }
        }
    }

    /**
     * Shows the optional message. When isFinish is true, it closes the loading dialog before
     * finishing so the dialog does not outlive the screen.
     */
    private class MyFinishReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message != null) {
                Toast.makeText(PlayerActivity4.this, message, Toast.LENGTH_SHORT).show();
            }
            boolean isFinish = intent.getBooleanExtra("isFinish", false);
            if (isFinish) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                finish();
            }
        }
    }

    /**
     * Message 1 comes every second from ProgressTask and once from the sleep timer when it
     * expires; both run the same update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {

                // The bar only moves while PlayerService.isPlay is true. The programmatic
                // setProgress reaches onProgressChanged with fromUser false, which refreshes the
                // labels.
                if (PlayerService.isPlay) {
                    try {
                        if (service != null) {
                            player_progress.setProgress(service.getSeekPosition());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                tv_play_timing.setVisibility(mTimerNumber > 0 ? View.VISIBLE : View.GONE);
                if(mTimerNumber > 0) {
                    tv_play_timing.setText(StringHelper.formatTime(mTimerNumber));
                } else if(mCheckedId != 0 && mTimerNumber <= 0) {
                    btn_play.setImageResource(R.drawable.ic_play);
                    btn_play.setContentDescription("播放");
                    if (!FlavorUtil.isDM()) {
                        cv_book_icon.stop();
                        if (book_danmu != null) {
                            book_danmu.pause();
                        }
                    }

                    if(mCheckedId != 100) {
                        mCheckedId = 0;
                        try {
                            if(service != null) {
                                service.pause();
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            if (msg.what == 2) {
                Toast.makeText(PlayerActivity4.this, "请连接网络后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Posts to the Handler so that UI work moves off the Timer thread.
     */
    private class ProgressTask extends TimerTask {
        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }

    // 刷新页面
    private void refresh() {
        try {
            // Needs both a bound service and a non-empty list. The service's current index must be
            // valid for mSection_list.
            if (service != null && mSection_list.size() != 0 ) {
                // 章节信息
                mCurrentPosition = service.getCurrentPosition();
                sectionId = mSection_list.get(mCurrentPosition).getId();
                LogUtil.e(TAG, "service.getDuration() == " + service.getDuration());
                LogUtil.e(TAG, "mSection_list.get(mCurrentPosition).getLength() == " + mSection_list.get(mCurrentPosition).getLength());
                // 设置进度条信息
                player_progress.setMax(service.getDuration());
                player_progress.setProgress(service.getSeekPosition());

                player_progress.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
                // 设置标题
                tv_play_title.setText(service.getSectionTitle());
                if (service.isPlaying()) {
                    btn_play.setImageResource(R.drawable.ic_pause);
                    btn_play.setContentDescription("暂停");
                    if (!FlavorUtil.isDM()) {
                        cv_book_icon.start();
                        if (book_danmu != null) {
                            book_danmu.resume();
                        }
                    }
                } else {
                    btn_play.setImageResource(R.drawable.ic_play);
                    btn_play.setContentDescription("播放");
                    if (!FlavorUtil.isDM()) {
                        cv_book_icon.stop();
                        if (book_danmu != null) {
                            book_danmu.pause();
                        }
                    }
                }
                tv_danmu.setText(isShowDanmu());
                // 按钮设置

                if (mCurrentPosition <= 0) {
                    iv_play_prev.setEnabled(false);
                    iv_play_next.setEnabled(mCurrentPosition < service.getTotalSectionSize() - 1);
                } else if (mCurrentPosition >= (service.getTotalSectionSize() - 1)) {
                    iv_play_next.setEnabled(false);
                    iv_play_prev.setEnabled(true);
                } else {
                    iv_play_prev.setEnabled(true);
                    iv_play_next.setEnabled(true);
                }

                if (dialog != null) {
                    dialog.dismiss();
                }
                // The previous progress timer is cancelled first, so repeated refreshes never
                // leave two timers posting.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();
                timer.schedule(new ProgressTask(), 0, 1000);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    @NonNull
    private String isShowDanmu() {
        boolean danmuShow = SPUtils.getInstance(PlayerActivity4.this).getBoolean("DANMU_SHOW", true);
        if (book_danmu != null && book_danmu.isPrepared()) {
            if (danmuShow) {
                book_danmu.show();

            } else {
                book_danmu.hide();
            }
        }
        return danmuShow ? getResources().getString(R.string.close_dan) : getResources().getString(R.string.start_dan);

    }
}
