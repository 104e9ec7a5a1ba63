/*
 * Shows a book's full section list with pull-to-refresh. From it the user can play free or bought
 * sections, buy locked ones, and delete a finished download by long press. initialize shows the
 * book JSON cached in SPUtils under the book id at once, then requests the book from the server;
 * getBookDetailsCallback writes a successful response back to that cache and reloads the adapter,
 * or falls back to the cache on failure. The parsed bookDetails is shared by the click, long-press
 * and player callbacks, so each needs it loaded first. The highlighted row is the static
 * SectionAdapter4.mSectionPosition, which moves both on taps and on the player's section-change
 * callback.
 */
package com.garveto.jinyong.activity.download;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.BaseActivity;
import com.garveto.jinyong.activity.listenlibrary.PlayerActivity4;
import com.garveto.jinyong.adapter.SectionAdapter4;
import com.garveto.jinyong.dao.FailureRequest;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.DBHelper;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.SPUtils;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.to.BookDetialTo;
import com.garveto.jinyong.utils.Action;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.GsonUtil;
import com.garveto.jinyong.utils.RequestActivity;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;

import java.util.List;

public class DownloadDetailsActivity2 extends BaseActivity {

    private static final String TAG = "DownloadDetailsActivity2";
    @ViewInject(R.id.section_listview)
    private PullToRefreshListView section_listview;
    private String bookTitle = "下载";
    private int bookId;
    private SectionAdapter4 mSectionAdapter;
    private Context context=this;

    private BookDetialTo bookDetails;//点击书籍 根据书籍bookId查询到的 book
    /**
     * Action of the broadcast sent when the buy dialog is confirmed and after each purchase
     * result.
     */
    public static String REFRESH_DATA = "com.garveto.jinyong.REFRESH_DATA";
    private DownloadManager downloadManager;
    /**
     * Read once from PlayerService.currentPosition when the activity object is created, then
     * passed to every adapter reload.
     */
    int sectionPosition=PlayerService.currentPosition;
    @Override
    public int getContentLayoutId() {
        return R.layout.activity_download_details2;
    }

    @Override
    public void setTitleBar() {
        setTitleText(bookTitle, R.color.font_0).showBackButton(1);
        setTitleBarBackground(R.color.bar);
    }

    @Override
    protected void initialize(Bundle savedInstanceState) {
        super.initialize(savedInstanceState);
        downloadManager = DownloadManager.getInstance(this);
        bookId =getIntent().getIntExtra("bookId",0);
        bookTitle =getIntent().getStringExtra("booktitle");
        mSectionAdapter = new SectionAdapter4();
        section_listview.setAdapter(mSectionAdapter);
        // "null" is the default when nothing is cached under this book id; a cached value is the
        // raw JSON of an earlier server response.
        String bookStr = SPUtils.getInstance(this).getString(bookId + "", "null");
        if(!bookStr.equals("null")){//本地有缓存
            Log.e("bookStr2初始化",bookStr);
            GsonUtil gsonUtil = new GsonUtil();
            bookDetails = gsonUtil.parseJson(bookStr, BookDetialTo.class);
            mSectionAdapter.setDatas(this, bookDetails.getSections(), bookDetails.getId(), sectionPosition,
                    bookDetails.getCover(), bookDetails.getTitle(), bookDetails.getTotal_file_size(), application);
        }
        // The server is asked even on a cache hit, so a successful reply replaces the cached list
        // on screen.
        HttpHelper.getBook(bookId,getBookDetailsCallback());
        section_listview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        section_listview.setOnRefreshListener(getRefreshListner());
        // The long press is set on the inner ListView, while taps go through MyOnItemClickListener
        // on the wrapper.
        section_listview.getRefreshableView().setOnItemLongClickListener(getRemovelistner());
        section_listview.setOnItemClickListener(new MyOnItemClickListener());
        // Hands a MyOnsectionPositionChanged to PlayerActivity4.setOnSectionPositionChanged so
        // that section changes reported there can move the highlighted row here.
        PlayerActivity4 player = new PlayerActivity4();
        player.setOnSectionPositionChanged(new MyOnsectionPositionChanged());

        setTitleBar();
    }
    private PullToRefreshBase.OnRefreshListener<ListView> getRefreshListner(){
        return new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                // Ends the spinner after two seconds whatever the request's outcome; the refreshed
                // data arrives through getBookDetailsCallback.
                section_listview .postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        section_listview.onRefreshComplete();
                    }
                }, 2000);
                HttpHelper.getBook(bookId,getBookDetailsCallback());
            }
        };
    }
    //购买对话框
    public void showBuyDialog(final SectionEntity section) {
        // Outside the DM flavor, a confirm dialog shows the section price; confirming asks the
        // user to log in when there is no token and buys the section otherwise. The DM flavor goes
        // to RequestActivity.goDMProduct instead.
        if (!FlavorUtil.isDM()) {
            String format = String.format(getString(R.string.dialog_buy_section), section.getPrice());
            AlertDialogUtil.showDialog(this, getString(R.string.prompt), format, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    context.sendBroadcast(new Intent().setAction(REFRESH_DATA));
                    if (MyApplication.getToken() == null) {
                        showLoginAlert();
                    } else {
                        HttpHelper.buy2("section", section.getId(), getBuyRequestCallBack());
                    }
                }
            }, null);
        } else {
            RequestActivity.goDMProduct(this);
        }

    }


    //购买接口回调
    public HttpHelper.Callback getBuyRequestCallBack() {
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                // After a purchase the book is fetched again, so the adapter shows the section
                // list as the server now returns it.
                Toast.makeText(context, context.getString(R.string.label_buy_success), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA));
                //更新页面
                HttpHelper.getBook(bookId, getBookDetailsCallback());
            }

            @Override
            public void onFailure(int statusCode, String response) {
                // The failure body is parsed as a FailureRequest, and its message is shown.
                FailureRequest failureRequest = new GsonUtil().parseJson(response, FailureRequest.class);
                Toast.makeText(context, failureRequest.getMsg(), Toast.LENGTH_SHORT).show();
                context.sendBroadcast(new Intent().setAction(REFRESH_DATA));
            }
        };
    }
    public AdapterView.OnItemLongClickListener getRemovelistner(){
        return new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		        // The header row shifts positions by one. This needs bookDetails loaded from
		        // cache or the server.
		        final int sectionId = bookDetails.getSections().get(position - 1).getId();
                // Only a section with a finished download task gets the delete dialog; for any
                // other section the long press shows nothing.
                final DownloadInfo downloadInfo = DownloadInfoHelper.getSectionFinshInfo(DownloadDetailsActivity2.this, sectionId);//根据sectionid 查询下载信息
                if (downloadInfo != null) {
                    AlertDialogUtil.showDialog(DownloadDetailsActivity2.this, getString(R.string.label_delete), getString(R.string.dialog_confirm_delete_section), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            if (downloadInfo != null) {
                                // The task is removed by its URL, then the adapter redraws its
                                // rows.
                                downloadManager.removeTask(downloadInfo.getUrl());//移除
                                mSectionAdapter.notifyDataSetChanged();
                            }
                        }
                    }, null);
                }


                // Returning true consumes the long press, so Android does not also fire the item
                // click for it.
                return true;
            }
        };
    }
    private HttpHelper.Callback getBookDetailsCallback(){
        return new HttpHelper.Callback() {
            @Override
            public void onSuccess(int statusCode, String response) {
                GsonUtil gsonUtil = new GsonUtil();
                bookDetails = gsonUtil.parseJson(response, BookDetialTo.class);
                String bookStr = SPUtils.getInstance(DownloadDetailsActivity2.this).getString(bookId + "", "null");
                // Stores the response under the book id, using save when no cache entry exists and
                // update otherwise.
                if (bookStr.equals("null")) {
                    SPUtils.getInstance(DownloadDetailsActivity2.this).save(bookDetails.getId() + "", response);
                } else {
                    SPUtils.getInstance(DownloadDetailsActivity2.this).update(bookDetails.getId() + "", response);
                }

                bookDetails = new GsonUtil().parseJson(response, BookDetialTo.class);
                // Replaces the adapter data with the server's sections and keeps sectionPosition
                // as the row to mark.
                mSectionAdapter.setDatas(DownloadDetailsActivity2.this, bookDetails.getSections(), bookDetails.getId(), sectionPosition, bookDetails.getCover(), bookDetails.getTitle(), bookDetails.getTotal_file_size(), application);
            }

            @Override
            public void onFailure(int statusCode, String response) {
                //                断网 请求失败
                String bookStr = SPUtils.getInstance(DownloadDetailsActivity2.this).getString(bookId + "", "null");
                // Without a server reply, the cached JSON, if any, reloads the adapter; with no
                // cache the list stays as it was.
                if(!bookStr.equals("null")){//接口请求失败 本地有缓存
                    bookDetails = new GsonUtil().parseJson(bookStr, BookDetialTo.class);
                    mSectionAdapter.setDatas(DownloadDetailsActivity2.this, bookDetails.getSections(), bookDetails.getId(), sectionPosition, bookDetails.getCover(), bookDetails.getTitle(), bookDetails.getTotal_file_size(), application);
                }
            }
        };
    }
    // 点击listviewitem事件
    private class MyOnItemClickListener implements AdapterView.OnItemClickListener{
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //由于listView下拉刷新需要 position要减一
            Log.e("TAG","position == " + position);
            List<SectionEntity> mDatas = bookDetails.getSections();
            SectionEntity section = mDatas.get(position-1);
            Log.e("TAG","section getTitle= " + section.getTitle());
            Log.e("TAG","section getId= " + section.getId());
        // 1 获取图片地址 bookid
            String bookImagePath = DBHelper.getBookImagePath(bookId);
        // 2 判断是否免费或已购买，是否可以播放
            if(section.isIs_free()|| section.isHas_purchased()){
//              切换章节==播放
                int book_id =bookDetails.getId();//book id   bookDetails 里面返回的书的id
                // A playable section starts PlayerActivity4. The action comes from
                // Action.getAction for the section id, position is the zero-based section index
                // (list position 3 plays index 2), and offset 0 starts from the beginning.
                Intent intent = new Intent(context,PlayerActivity4.class);
                intent.putExtra("action",Action.getAction(context,section.getId()));
                intent.putExtra("position",position-1);
                intent.putExtra("offset",0);
                intent.putExtra("bookid",book_id);
                intent.putExtra("book_icon",bookImagePath);
                intent.putExtra("book_title",bookDetails.getTitle());
                intent.putExtra("book_totle_size",bookDetails.getTotal_file_size());
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);//清除栈中其上的Activity
                context.startActivity(intent);
                // Marks the tapped index as current in the static highlight and redraws at once,
                // without waiting for the player's callback.
                SectionAdapter4.mSectionPosition = position-1;
                mSectionAdapter.notifyDataSetChanged();
            }else{
                // A section that is neither free nor purchased goes to the buy flow instead of
                // playing.
                showBuyDialog(section);
            }
        }
    }
    /**
     * Callback handed to PlayerActivity4; it moves the highlight only when the reported book is
     * the one on screen and ignores changes for any other book.
     */
    public  class  MyOnsectionPositionChanged implements PlayerActivity4.OnSectionPositionChanged {
        @Override
        public void sectionPositionChanged(int sectionPosition, int bookId) {
            Log.e(TAG,"bookId === " + bookId);
            Log.e(TAG,"mData.get(0).getId() === " + bookDetails.getId());
            // Needs bookDetails loaded, since its id decides whether the change applies to this
            // screen.
            if(bookId == bookDetails.getId()){
                Log.e(TAG,"位置改变============================");
                SectionAdapter4.mSectionPosition = sectionPosition;
                mSectionAdapter.notifyDataSetChanged();

            }
        }
    }
}
