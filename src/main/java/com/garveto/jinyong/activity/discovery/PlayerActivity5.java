/*
 * Runs the live-audio player screen: it starts and binds PlayerService through the IPlayerService
 * AIDL interface, then tells it to play the live stream or the second section, depending on the
 * "action" extra. Broadcasts from elsewhere deliver the book and schedule data (REFRESH_LIVE1),
 * reset the scrolling comment overlay (ADD_DANMA1), or close the screen (TOAST1, DESTORY), and
 * most of them end in refresh(), which copies state from the service into the views. A WebSocket
 * client turns each server text message into one scrolling comment, and comments the user sends go
 * out over the same socket. A per-instance Timer posts message 1 to the handler each second to
 * move the progress bar. A static sleep timer counts mTimerNumber down and pauses playback when it
 * reaches zero.
 */
package com.garveto.jinyong.activity.discovery;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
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
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.MoreActivity;
import com.garveto.jinyong.activity.listenlibrary.TimerActivity;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.to.LiveSchedulesTo;
import com.garveto.jinyong.to.LiveTo;
import com.garveto.jinyong.utils.CommentSoftUtils;
import com.garveto.jinyong.view.CircleView;

import java.net.URI;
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

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.drafts.Draft;
import org.java_websocket.drafts.Draft_17;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONArray;

public class PlayerActivity5 extends BaseActivity {


    /**
     * Name of the private SharedPreferences file that holds the last book title, icon, bundle
     * title and section title; refresh() reads them from here when mLive_dao has not arrived yet.
     */
    private static final String LIVEBOOKMESS = "live_book_mess";
    private static String TAG = PlayerActivity5.class.getSimpleName();
    /**
     * Drives ProgressTask once a second; refresh() replaces it and onPause() cancels it, so at
     * most one progress ticker runs per instance.
     */
    private Timer timer = null;
    private ProgressDialog dialog = null;
    private boolean isLoadSections = true;
    private boolean sectionIdChanged = false;
    private WebsocketHelper mWebSocketWorker;
    private int offset;
    private int mBookId;
    private LiveTo mLiveDaos;
    private LiveTo mLive_dao;
    /**
     * Sleep timer kept static so a countdown started on one player screen keeps running, and can
     * be cancelled, from a later instance; setTimers() creates it and its own task nulls it at
     * zero.
     */
    public static Timer timers;
    private int mLastOffset;
    private IPlayerService service;
    private int bookTotalSize;
    private BookDetialTo mDetials2;
    private SharedPreferences mSp;
    private String mSectionTitle;
    private SharedPreferences.Editor mEditor;
    /**
     * Index into mLiveSections and mLive_dao's schedules, read from
     * service.getCurrentLivePosition() in refresh(); every get() using it assumes it lies inside
     * that list.
     */
    private int mCurrentLivePosition;
    private List<LiveSchedulesTo> mLiveSections;
    private int bookId;
    private List<LiveSchedulesTo> sections2;
    private int position;
    private String book_title;
    private int sectionId;
    /**
     * Sleep-timer mode chosen in TimerActivity: 0 means off, 100 means count down the seconds left
     * in the current track, and any other value is a number of minutes.
     */
    public static int mCheckedId;
    /**
     * Seconds left on the sleep timer; the TimerTask in setTimers() decrements it on the Timer
     * thread and the handler reads it on the main thread.
     */
    public static int mTimerNumber;
    private String book_icon;
    private String mAction;

    @ViewInject(R.id.cv_book_icon)
    private CircleView cv_book_icon;

    @ViewInject(R.id.player_progress)
    private SeekBar player_progress;

    @ViewInject(R.id.player_offset)
    private TextView player_offset;

    @ViewInject(R.id.player_length)
    private TextView player_length;

    @ViewInject(R.id.tv_play_timing)
    private TextView tv_play_timing;

    @ViewInject(R.id.ll_comment)
    private LinearLayout ll_comment;

    @ViewInject(R.id.et_comment)
    private EditText et_comment;

    @ViewInject(R.id.book_danmu)
    private IDanmakuView book_danmu;

    @ViewInject(R.id.tv_play_title)
    private TextView tv_play_title;     //章节

    @ViewInject(R.id.btn_play)
    private CheckBox btn_play;          //播放

    @ViewInject(R.id.iv_play_next)
    private ImageView iv_play_next;     //下一章

    @ViewInject(R.id.iv_play_prev)
    private ImageView iv_play_prev;     //上一章

    @ViewInject(R.id.tv_danmu)
    private TextView tv_danmu;      //弹幕开关

    @ViewInject(R.id.tv_play_list)
    private TextView tv_play_list;      //章节列表

    @ViewInject(R.id.tv_play_tap)
    private TextView tv_play_tap;      //目录


    /**
     * Built by initDanMu() only when the ADD_DANMA1 broadcast arrives, so it and mParser stay null
     * until then; addDanmaku() returns early in that case.
     */
    private DanmakuContext mContext;
    private BaseDanmakuParser mParser;
    private MyReceiver myReceiver;
    private MyDanmaReceiver myDanmaReceiver;
    private MyFinishReceiver myToastReceiver;
    private MyDestoryReceiver myDestoryReceiver;

    @Override
    public int getContentLayoutId() {

        return R.layout.activity_player_live;
    }

    @Override
    public void setTitleBar() {

        showBackButton(2);
    }

    /**
     * The order of steps matters: the dialog must exist before bindServices() because
     * onServiceConnected shows it in live mode, and mSp/mEditor must be ready before the receivers
     * are registered because MyReceiver writes through mEditor.
     */
    @Override
    public void initialize(Bundle savedInstanceState) {

        /**进度条**/
        dialog = new ProgressDialog(this, 5);
        dialog.setTitle(R.string.dialog_title);
        dialog.setMessage(getString(R.string.dialog_loading));

        mLiveSections = new ArrayList<>();

        tv_play_list.setVisibility(View.GONE);
        tv_play_tap.setVisibility(View.GONE);

        iv_play_prev.setEnabled(false);
        iv_play_next.setEnabled(false);

        player_progress.setEnabled(false);

        mSp = getSharedPreferences(LIVEBOOKMESS, MODE_PRIVATE);
        mEditor = mSp.edit();

        mAction = getIntent().getStringExtra("action");

        if ("live".equals(mAction)) {    //直播

            // Entering live mode drops only an end-of-track countdown that still has seconds left,
            // so it cannot pause the new stream; a minute-based sleep timer keeps running.
            if (mCheckedId == 100 && mTimerNumber > 0) {
                mCheckedId = 0;
                mTimerNumber = 0;

                if (timers != null) {
                    Log.e(TAG, "取消定时器");
                    timers.cancel();
                    timers = null;

                }
            }

        } else {    //听下一章

            if ("right".equals(mAction)) {

            }

        }
        /**启动service**/
        bindServices();
        //注册广播
        registBrodacast();

        sections2 = new ArrayList<>();

        // The comment socket opens here whatever DANMU_SHOW says; the socket is only closed when
        // the overlay is switched off or playback is paused.
        getNetSocket2();

        //设置屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**注册广播区**/
    private void registBrodacast() {

        myReceiver = new MyReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.garveto.jinyong.REFRESH_LIVE1");
        registerReceiver(myReceiver, filter);
        myDanmaReceiver = new MyDanmaReceiver();
        IntentFilter filter1 = new IntentFilter();
        filter1.addAction("com.garveto.jinyong.ADD_DANMA1");
        registerReceiver(myDanmaReceiver, filter1);
        myToastReceiver = new MyFinishReceiver();
        IntentFilter filter2 = new IntentFilter();
        filter2.addAction("com.garveto.jinyong.TOAST1");
        registerReceiver(myToastReceiver, filter2);

        myDestoryReceiver = new MyDestoryReceiver();
        IntentFilter filter3 = new IntentFilter();
        filter3.addAction("com.garveto.jinyong.DESTORY");
        registerReceiver(myDestoryReceiver, filter3);
    }

    /**播放服务*/
    private void bindServices() {

        Log.e(TAG, "绑定服务");
        Intent intent = new Intent(PlayerActivity5.this, PlayerService.class);
        // bindService gives this screen the binder, and startService keeps the service running as
        // a started service after onDestroy() unbinds it.
        bindService(intent, conn, Context.BIND_AUTO_CREATE);
        startService(intent);
    }

    /**
     * Creates a new DanmakuContext each time MyDanmaReceiver fires; right-to-left scrolling
     * comments are limited to 8 rows and duplicate merging is off.
     */
    private void initDanMu() {

        //设置弹幕样式
        mContext = DanmakuContext.create();

        HashMap<Integer, Integer> maxLinesPair = new HashMap<Integer, Integer>();
        maxLinesPair.put(BaseDanmaku.TYPE_SCROLL_RL, 8); // 滚动弹幕最大显示8行

        HashMap<Integer, Boolean> overlappingEnablePair = new HashMap<Integer, Boolean>();
        overlappingEnablePair.put(6, true);
        mContext.setDanmakuStyle(2, 3)
                .setDuplicateMergingEnabled(false)
                .setScrollSpeedFactor(1.5f)
                .setScaleTextSize(1.2f)
                .setCacheStuffer(new SimpleTextCacheStuffer(), mCacheStufferAdapter)
                .setMaximumLines(maxLinesPair)
                .preventOverlapping(overlappingEnablePair);

    }


    private void getDanMuData() {

        // An empty JSONArray makes the overlay start with no stored comments, so every comment
        // shown later comes through addDanmaku() from the socket.
        mParser = createParser(new JSONArray(), offset);
        book_danmu.showFPS(false);
        book_danmu.enableDanmakuDrawingCache(true);
        book_danmu.prepare(mParser, mContext);
        // The callback starts drawing once the view is prepared and then hides it if DANMU_SHOW is
        // false; the view keeps running, so the tv_danmu toggle can show it again without
        // preparing it again.
        book_danmu.setCallback(getDanMuCallback());
    }

    @NonNull
    private DrawHandler.Callback getDanMuCallback() {

        return new DrawHandler.Callback() {
            @Override
            public void prepared() {

                book_danmu.start();

                //获取弹幕sp
                boolean isShowDanMu = SPUtils.getInstance((PlayerActivity5.this)).getBoolean("DANMU_SHOW", true);
                if (!isShowDanMu) {
                    book_danmu.hide();
                }
            }

            @Override
            public void updateTimer(DanmakuTimer timer) {

            }

            @Override
            public void danmakuShown(BaseDanmaku danmaku) {

            }

            @Override
            public void drawingFinished() {

            }
        };
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        // Any return from a child activity (timer or share screen) reconnects the comment socket,
        // before the result code is even checked.
        getNetSocket2();
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Example: a choice of 30 gives mTimerNumber 1800 seconds; a choice of 100
                    // with a 600000 ms track at position 120000 ms gives (600000-120000)/1000 =
                    // 480.
                    mCheckedId = data.getIntExtra("checkedId", 0);

                    // The previous static timer is cancelled before setTimers() builds a new one,
                    // so two tasks never decrement mTimerNumber at the same time.
                    if (timers != null) {

                        timers.cancel();
                        timers = null;
                    }

                    if (mCheckedId == 100) {
                        try {
                            if (service != null) {
                                mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }

                    } else {
                        mTimerNumber = mCheckedId * 60;
                    }
                    setTimers();
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Does nothing when mCheckedId is 0. Otherwise a task runs at once and then every 1000 ms:
     * while the count is positive it decrements it, and at zero it cancels itself and posts
     * message 1, whose handler does the pausing.
     */
    private void setTimers() {

        if (0 != mCheckedId) {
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


    /**获取弹幕文件*/
    private BaseDanmakuParser createParser(JSONArray stream, long Offset) {

        // A null stream gives a parser that yields an empty Danmakus; getDanMuData() always passes
        // a non-null array, so it takes the AcFun loader path below.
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

            // An IllegalDataException is only logged, and the parser is still built from whatever
            // data source the loader holds.
            loader.load(stream);

        } catch (IllegalDataException e) {

            e.printStackTrace();
        }
        AcFunDanmakuParser parser = new AcFunDanmakuParser();

        IDataSource<?> dataSource = loader.getDataSource();

        parser.setNowOffset(Offset);

        parser.load(dataSource);

        return parser;
    }


    @Override
    protected void onResume() {

        super.onResume();

        setTitleText(book_title, 0);

        // On first start the service is usually not bound yet, so that first refresh comes from
        // MyReceiver instead; later resumes refresh here.
        if (service != null && mLiveSections != null) {

            refresh();
        }
    }

    /**获取弹幕*/
    private void getNetSocket2() {

        try {

            // The old client is closed before a new one is made, so only one connection feeds
            // addDanmaku().
            if (mWebSocketWorker != null) {

                mWebSocketWorker.close();
            }
            mWebSocketWorker = new WebsocketHelper(new URI(HttpHelper.LIVEURL), new Draft_17(), handler);

            // connect() returns at once; the onOpen/onMessage callbacks run later on the client's
            // own thread.
            mWebSocketWorker.connect();

        } catch (Exception e) {

            e.printStackTrace();
        }
    }


    /**
     * Observer callback that keeps the play checkbox in step with the service's playing state.
     */
    @Override
    public void update(Observable observable, Object data) {

        try {

            if (service != null) {
                btn_play.setChecked(service.isPlaying());
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**
     * Share action that opens MoreActivity with request code 2; it reads mLive_dao, which only
     * MyReceiver sets, so the book data must have arrived before the menu is tapped.
     */
    public View.OnClickListener getMenuClickListener() {

        return new View.OnClickListener() {

            //分享
            @Override
            public void onClick(View view) {
                Intent toMoreActivity;
                MoreActivity moreActivity;

                // The MoreActivity instance is created here only to take its class for the Intent.
                moreActivity = new MoreActivity(PlayerActivity5.this);
                toMoreActivity = new Intent(PlayerActivity5.this, moreActivity.getClass());
                toMoreActivity.putExtra("tag", 2);
                toMoreActivity.putExtra("massage", mLive_dao.getBook().getTitle());
                toMoreActivity.putExtra("imagePath", mLive_dao.getBook().getCover());
                toMoreActivity.putExtra("bookId", mBookId);

                // When no schedule has been received, sectionId 0 is sent instead of indexing an
                // empty list.
                if (mLiveSections.size() != 0) {

                    toMoreActivity.putExtra("sectionId", mLiveSections.get(mCurrentLivePosition).getSection().getId());
                } else {

                    toMoreActivity.putExtra("sectionId", 0);
                }

                toMoreActivity.putExtra("bookTitle", mLive_dao.getBook().getBundle_title());
                startActivityForResult(toMoreActivity, 2);
            }
        };
    }

    /**监听*/
    @OnClick({R.id.tv_play_tap, R.id.btn_play, R.id.tv_play_time, R.id.tv_play_dan, R.id.tv_play_list, R.id.tv_danmu,
            R.id.cv_book_icon, R.id.btn_commit, R.id.book_danmu})
    public void onClickListener(View v) {

        // Every click, play included, is ignored until the comment view is prepared, which happens
        // only after an ADD_DANMA1 broadcast while the network is up.
        if (book_danmu == null || !book_danmu.isPrepared()) {
            return;
        }

        switch (v.getId()) {
            case R.id.book_danmu:
                CommentSoftUtils.hideCommentView(PlayerActivity5.this, ll_comment, null);
                break;
            case R.id.btn_play:        //播放
                btn_play_state();
                break;

            case R.id.tv_play_time:     //定时

                startActivityForResult(new Intent(PlayerActivity5.this, TimerActivity.class), 1);
                break;

            case R.id.tv_play_dan:     //弹幕

                et_comment.setHint(R.string.send_barrage);
                if (NetworkHelper.getInstance(this).getStatus() != NetworkHelper.NOT_NETWORK) {

                    CommentSoftUtils.showCommentView(PlayerActivity5.this, ll_comment, et_comment);
                } else {

                    Toast.makeText(PlayerActivity5.this, R.string.net_toast, Toast.LENGTH_SHORT).show();
                }
                break;
                //发送弹幕
            case R.id.btn_commit:
                reportBookBarrage(et_comment.getText().toString());
                break;
            // The preference is read before it is flipped: hiding also closes the socket so no
            // comments arrive, and showing reconnects first; the label below reads the new value.
            case R.id.tv_danmu:
                //判断是否显示弹幕
                boolean isShowDanMu = SPUtils.getInstance(PlayerActivity5.this).getBoolean("DANMU_SHOW", true);
                if (isShowDanMu) {

                    //弹幕保存到本地
                    SPUtils.getInstance(PlayerActivity5.this).update("DANMU_SHOW", false);
                    book_danmu.hide();
                    if (mWebSocketWorker != null) {

                        mWebSocketWorker.close();
                    }
                } else {

                    //弹幕保存到本地
                    SPUtils.getInstance(PlayerActivity5.this).update("DANMU_SHOW", true);
                    getNetSocket2();
                    book_danmu.isShown();
                    book_danmu.show();
                }

                tv_danmu.setText(isShowDanmu());
                break;
        }
    }

    /**发送弹幕*/
    private void reportBookBarrage(String number) {

        // Only the exact empty string is rejected; text made only of spaces is still sent.
        if ("".equals(number)) {

            Toast.makeText(PlayerActivity5.this, R.string.dialog_message_talk_space, Toast.LENGTH_SHORT).show();
        } else {

            try {

                CommentSoftUtils.hideCommentView(PlayerActivity5.this, ll_comment, et_comment);
                if (mWebSocketWorker != null) {

                    // Nothing is added to the overlay here; a comment reaches the screen only
                    // through onMessage().
                    mWebSocketWorker.send(number);
                }

            } catch (Exception e) {

                e.printStackTrace();
            }

        }

    }



    /**
     * 动态添加弹幕
     */
    private void addDanmaku(boolean b, String text) {

        // the socket may bring a comment before the danmaku broadcast has set up context and parser
        if (mContext == null || mParser == null) {
            return;
        }
        // The factory gives a right-to-left scrolling item, the same type that initDanMu() limits
        // to 8 rows.
        BaseDanmaku create = mContext.mDanmakuFactory.createDanmaku(BaseDanmaku.TYPE_SCROLL_RL);
        if (create == null || book_danmu == null) {
            return;
        }

        create.text = text;
        create.padding = 5;
        create.priority = 0;
        // isLive is true for every comment that comes from the socket.
        create.isLive = b;
        // Scheduled 1200 ms after the view's current time; for example, at 50000 the comment gets
        // time 51200.
        create.time = book_danmu.getCurrentTime() + 1200;
        // Size grows with screen density: at density 3.0 it is 25 × 2.4 = 60, and at 2.0 it is 25
        // × 1.4 = 35.
        create.textSize = 25 * (mParser.getDisplayer().getDensity() - 0.6f);
        create.textColor = Color.WHITE;
        create.textShadowColor = Color.BLACK;
        create.borderColor = Color.TRANSPARENT;

        // Runs on the WebSocket thread, because onMessage() calls addDanmaku() directly.
        book_danmu.addDanmaku(create);
    }


    /**弹幕*/
    private BaseCacheStuffer.Proxy mCacheStufferAdapter = new BaseCacheStuffer.Proxy() {

        // Both hooks do nothing; the proxy is passed to setCacheStuffer() in initDanMu().
        @Override
        public void prepareDrawing(BaseDanmaku danmaku, boolean fromWorkerThread) {


        }

        @Override
        public void releaseResource(BaseDanmaku danmaku) {

        }
    };


    /**播放或暂停*/
    private void btn_play_state() {

        try {

            // The pause branch stops the icon and the overlay, closes the socket and cancels only
            // an end-of-track countdown, because resuming works that countdown out again from the
            // position; a minute-based timer keeps counting while paused.
            if (service.isPlaying()) {

                btn_play.setChecked(false);
                cv_book_icon.stop();

                book_danmu.pause();
                if (mWebSocketWorker != null) {

                    mWebSocketWorker.close();
                }

                if (timers != null && mCheckedId == 100) {
                    timers.cancel();
                    timers = null;
                }

                service.pause();
            } else {

                btn_play.setChecked(true);
                cv_book_icon.start();
                book_danmu.resume();
                getNetSocket2();
                if (mCheckedId == 100) {

                    // The +1 makes up for the decrement the task makes on its first run at zero
                    // delay: 480000 ms left gives 481, which becomes 480 after that first tick.
                    mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000 + 1;
                    setTimers();
                }
                /**播放*/
                service.playLive();

            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }
    }

    /**滑动条*/
    public SeekBar.OnSeekBarChangeListener getOnSeekBarChangeListener() {

        return new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {


            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

                // Progress and max are in milliseconds: with max 600000 and progress 150000, the
                // left label shows formatTime(150) and the right label "- " plus formatTime(450).
                player_offset.setText(StringHelper.formatTime(progress / 1000));
                player_length.setText("- " + StringHelper.formatTime((seekBar.getMax() - progress) / 1000));
            }
        };
    }



    /**
     * Turns the binder into IPlayerService and starts playback for the action: live shows the
     * dialog, which refresh() later dismisses, and calls playLive(); "right" calls
     * playSecondSection(); any other action only binds.
     */
    private ServiceConnection conn = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            //获取远程服务
            PlayerActivity5.this.service = IPlayerService.Stub.asInterface(service);

            try {

                if (PlayerActivity5.this.service != null) {

                    if ("live".equals(mAction)) {

                        dialog.show();     //进度条
                        PlayerActivity5.this.service.playLive();
                    } else {

                        if ("right".equals(mAction)) {

                            PlayerActivity5.this.service.playSecondSection();
                        }

                    }

                }
            } catch (RemoteException e) {

                e.printStackTrace();
            }

        }


        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Cleared so that refresh(), update() and the handler skip their service calls after
            // the connection drops.
            service = null;
        }
    };





    /**
     * Stops the progress ticker and the socket; the static sleep timer is left running, so its
     * countdown continues while the screen is hidden.
     */
    @Override
    protected void onPause() {

        super.onPause();
        if (book_danmu != null && book_danmu.isPrepared()) {

            book_danmu.pause();
        }

        if (timer != null) {

            timer.cancel();
            timer = null;
        }

        if (mWebSocketWorker != null) {

            mWebSocketWorker.close();
        }

        cv_book_icon.stop();
    }


    @Override
    protected void onDestroy() {

        super.onDestroy();

        if (book_danmu != null) {

            book_danmu.release();
            book_danmu = null;
        }

        if (mWebSocketWorker != null) {

            mWebSocketWorker.close();
        }

        // Nulled after unbinding so unbindService() runs only once.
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

        if (myDestoryReceiver != null) {

            unregisterReceiver(myDestoryReceiver);
            myDestoryReceiver = null;
        }

        // Drops queued progress and pause messages so they are not handled after the screen is
        // gone.
        handler.removeCallbacksAndMessages(null);

    }

    /**
     * Reads duration, position and current index from the service, takes labels from mLive_dao or
     * from the preference fallback, syncs the play state, restarts the one-second progress ticker
     * and dismisses the loading dialog.
     */
    private void refresh() {
        try {

            showMoreButton(getMenuClickListener());

            if (service != null) {
                player_progress.setMax(service.getDuration());
                player_progress.setProgress(service.getSeekPosition());
                player_progress.setOnSeekBarChangeListener(getOnSeekBarChangeListener());
                mCurrentLivePosition = service.getCurrentLivePosition();

                if ("live".equals(mAction)) {

                    if (mLiveSections.size() > 0) {

                        //存储当前章节标题
                        mEditor.clear();
                        mEditor.putString("section_title", mLiveSections.get(mCurrentLivePosition)
                                .getSection().getTitle());
                        mEditor.commit();
                    }
                }



                //章节
                String sectionTitle;
                if (mLive_dao == null) {
                    sectionTitle = mSp.getString("section_title", "");
                } else {

                    sectionTitle = mLive_dao.getSchedules()
                            .get(mCurrentLivePosition).getSection().getTitle();

                }

                // The index is zero-based and padded to two digits: position 3 with title "X"
                // gives "第03章 X", and the first section shows 第00章.
                tv_play_title.setText(String.format("第%02d章 %s", mCurrentLivePosition, sectionTitle));

                if (service.isPlaying()) {

                    btn_play.setChecked(true);
                    cv_book_icon.start();

                    if (book_danmu != null) {

                        book_danmu.resume();

                    }
                } else {

                    btn_play.setChecked(false);
                    cv_book_icon.stop();
                    if (book_danmu != null) {

                        book_danmu.pause();
                    }
                }
                //播放或暂停
                btn_play.setChecked(service.isPlaying());
                tv_danmu.setText(isShowDanmu());

                //标题
                String bookTitle;
                if (mLive_dao == null) {
                    bookTitle = mSp.getString("book_title", "");
                } else {

                    bookTitle = mLive_dao.getBook().getTitle();

                }

                setTitleText(bookTitle, 0);

                String bookIcon;
                if (mLive_dao == null) {
                    bookIcon = mSp.getString("book_icon", "");
                } else {

                    bookIcon = mLive_dao.getBook().getCover();

                }

                Glide.with(this)
                        .load(bookIcon)
                        .asBitmap()
                        .placeholder(R.drawable.icon)
                        .into(cv_book_icon);

                iv_play_next.setEnabled(false);
                iv_play_prev.setEnabled(false);

                //设置定时器数值
                if (mCheckedId == 100) {

                    // In end-of-track mode, each refresh replaces the running count with the time
                    // now left in the track.
                    mTimerNumber = (service.getDuration() - service.getSeekPosition()) / 1000;
                }

                // Cancelling first keeps a single ProgressTask even though refresh() runs on every
                // resume and every REFRESH_LIVE1 broadcast.
                if (timer != null) {
                    timer.cancel();
                }
                timer = new Timer();

                timer.schedule(new ProgressTask(), 0, 1000);

                dialog.dismiss();       //进度条
            }

        } catch (RemoteException e) {

            e.printStackTrace();
        }

    }

    @NonNull
    private String isShowDanmu() {

        // When comments are enabled the button offers "close", otherwise "start".
        return SPUtils.getInstance(PlayerActivity5.this).getBoolean("DANMU_SHOW", true) ? getResources().getString(R.string.close_dan) : getResources().getString(R.string.start_dan);
    }

    /**
     * Message 1 comes every second from ProgressTask and once from the sleep timer when it hits
     * zero; message 2 shows a network toast and closes the screen.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            if (msg.what == 1) {

                try {

                    if (service != null && service.isPlaying()) {

                        player_progress.setProgress(service.getSeekPosition());
                    }
                } catch (RemoteException e) {

                    e.printStackTrace();
                }

                // The countdown label shows only while seconds remain.
                tv_play_timing.setVisibility(mTimerNumber > 0 ? View.VISIBLE : View.GONE);
                if (mTimerNumber > 0) {

                    tv_play_timing.setText(StringHelper.formatTime(mTimerNumber));
                } else if (0 != mCheckedId && mTimerNumber <= 0) {
                    btn_play.setChecked(false);
                    cv_book_icon.stop();
                    if (book_danmu != null) {
                        book_danmu.pause();
                    }
                    if (mCheckedId != 100) {
                        mCheckedId = 0;
                        try {

                            if (service != null) {

                                service.pause();
                            }

                        } catch (RemoteException e) {

                            e.printStackTrace();
                        }
                    }

                }
            } else if (msg.what == 2) {

                Toast.makeText(PlayerActivity5.this, "请连接网络后重试", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    };

    /**
     * Handles REFRESH_LIVE1, whose "live_dao" extra is a serialized LiveTo; it replaces the
     * schedule list and book id, saves the book fields in live mode, then calls refresh().
     */
    private class MyReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, final Intent intent) {

            if (mLiveSections == null) {

                mLiveSections = new ArrayList<>();
            }

            mLive_dao = (LiveTo) intent.getSerializableExtra("live_dao");

            mLiveSections = mLive_dao.getSchedules();

            String bookTitle = mLive_dao.getBook().getTitle();

            String bookIcon = mLive_dao.getBook().getCover();

            String bookBundle_title = mLive_dao.getBook().getBundle_title();

            mBookId = mLive_dao.getBook().getId();

            if ("live".equals(mAction)) {   //直播

                mEditor.clear();
                mEditor.putString("book_icon", bookIcon);
                mEditor.putString("book_title", bookTitle);
                mEditor.putString("book_bundle_title", bookBundle_title);
                mEditor.commit();
            }

            refresh();
        }
    }


    /**
     * Handles ADD_DANMA1 by releasing the overlay and, only when the network is up, building a new
     * context and preparing the view again with an empty parser; without a network the view stays
     * released and unprepared.
     */
    private class MyDanmaReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            if (book_danmu != null) {
                book_danmu.release();
            }

            if (NetworkHelper.getInstance(PlayerActivity5.this).getStatus() != NetworkHelper.NOT_NETWORK) {

                initDanMu();

                if (book_danmu != null) {
                    book_danmu.release();
                    getDanMuData();
                }

            }
        }
    }

    /**
     * Handles TOAST1: it shows the optional "message" extra and closes the screen only when
     * "isFinish" is true.
     */
    private class MyFinishReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            String message = intent.getStringExtra("message");
            if (message != null) {

                Toast.makeText(PlayerActivity5.this, message, Toast.LENGTH_SHORT).show();

            }

            boolean isFinish = intent.getBooleanExtra("isFinish", false);

            if (isFinish) {

                finish();
            }
        }
    }


    /**
     * Handles DESTORY by closing the screen whatever the extras hold.
     */
    private class MyDestoryReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            Log.e("TAG", "销毁当前页面");
            finish();
        }
    }


    /**
     * Runs on the Timer thread and only posts message 1, so the view updates happen on the main
     * thread.
     */
    private class ProgressTask extends TimerTask {


        @Override
        public void run() {
            handler.sendEmptyMessage(1);
        }
    }


    /**获取弹幕,WS连接*/
    public class WebsocketHelper extends WebSocketClient {

        private Handler handler;

        /**
         * As a non-static inner class, the client can call the activity's addDanmaku() from its
         * callbacks.
         */
        public WebsocketHelper(URI serverUri, Draft draft, android.os.Handler handler) {
            super(serverUri, draft);
            this.handler = handler;
        }

        //连接建立，当连接被建立后调用
        @Override
        public void onOpen(ServerHandshake handshakedata) {
            Log.e("TAG", "已经连接到服务器【" + getURI() + "】");
        }

        //接收到服务器到消息，【这里只允许接受文本数据】
        @Override
        public void onMessage(String message) {
            Log.e("wlf", "获取到服务器信息【" + message + "】");

            // Each text frame from the server becomes one live scrolling comment.
            addDanmaku(true,message);
        }

        //连接关闭，当连接关闭时调用
        @Override
        public void onClose(int code, String reason, boolean remote) {
            // No reconnect happens here; a new connection is made only when getNetSocket2() is
            // called again (on start, on return from a child screen, on play, or when comments are
            // switched back on).
            Log.e("TAG", "断开服务器连接【" + getURI() + "，状态码： " + code + "，断开原因：" + reason + "】");
        }

        //连接发生异常时调用
        @Override
        public void onError(Exception e) {
            Log.e("TAG", "连接发生了异常【异常原因：" + e + "】");
        }


    }


}
