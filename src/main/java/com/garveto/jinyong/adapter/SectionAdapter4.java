/*
 * Lists the sections of one book as rows, showing a price on sections that are neither free nor
 * purchased, and on the others a download button, a round progress bar or a finished mark, chosen
 * from stored download state. Each row's Holder handles clicks. The download button checks storage
 * permission and the network, asking first on mobile data while the online-play flag is set, then
 * either resumes an unfinished record through the DownloadManager or asks HttpHelper for a URL and
 * adds a new task. Tapping the progress bar pauses the task. Download listeners update the row
 * they hold and move finished files through DownloadInfoHelper. The full constructor or setDatas
 * must run before the list is shown.
 */
package com.garveto.jinyong.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.SectionEntity;
import com.garveto.jinyong.helper.DialogHelper;
import com.garveto.jinyong.helper.DownloadInfoHelper;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.helper.NetworkHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.service.PlayerService;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.FlavorUtil;
import com.garveto.jinyong.utils.PermissionsActivity;
import com.garveto.jinyong.utils.PermissionsChecker;
import com.garveto.jinyong.utils.ToastUtil;
import com.garveto.jinyong.view.Constant;
import com.garveto.jinyong.view.RoundProgressBar;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;
import com.lzy.okhttpserver.download.DownloadService;
import com.lzy.okhttpserver.listener.DownloadListener;
import com.lzy.okhttpserver.upload.DESUtils;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class SectionAdapter4 extends BaseAdapter {

    private Context context;
    private List<SectionEntity> sectionsBeans;
    private MyApplication application;
    private Map<Integer, View> views;

    private static final int REQUEST_CODE = 0; // 请求码
    PermissionsChecker permissionsChecker;

    private DownloadManager downloadManager;
    /**
     * Static, so every assignment from setDatas or the constructor changes the value seen by all
     * instances and by any reader of SectionAdapter4.bookId.
     */
    public static int bookId;
    /**
     * Row index that gets the play marker in getView. It is static and shared like bookId.
     */
    public static int mSectionPosition;
    private String bookCover;
    private String bookTitle;
    /**
     * Passed unchanged into each new download task along with the cover, title and section count.
     */
    private long bookTotalSize;

    /**
     * Leaves every field null; getCount then returns 0, and setDatas must run before any row is
     * drawn or clicked.
     */
    public SectionAdapter4() {
    }

    /**
     * Rebinds an existing adapter without creating a new one.
     */
    public void setDatas(Context context, List<SectionEntity> sectionsBeans, int bookId, int position,
                         String bookCover, String bookTitle, long bookTotalSize, MyApplication application){
        this.context = context;
        Log.e("setDatas","setDatas");
        this.sectionsBeans = sectionsBeans;
        this.application = application;
        views = new HashMap<>();
        this.bookId = bookId;
        this.bookCover = bookCover;
        this.bookTitle = bookTitle;
        this.bookTotalSize = bookTotalSize;
        mSectionPosition = position;
        // Fetches the download manager from DownloadService; addTask, restartTask and pauseTask
        // all go through it.
        downloadManager = DownloadService.getDownloadManager(context);
        permissionsChecker = new PermissionsChecker(context);
        // Redraws an adapter that may already be attached to a list, which the constructor has no
        // need to do.
        notifyDataSetChanged();
    }

    public SectionAdapter4(Context context, List<SectionEntity> sectionsBeans, int bookId, int position,
                          String bookCover, String bookTitle, long bookTotalSize, MyApplication application) {
        this.context = context;
        this.sectionsBeans = sectionsBeans;
        this.application = application;
        views = new HashMap<>();
        this.bookId = bookId;
        this.bookCover = bookCover;
        this.bookTitle = bookTitle;
        this.bookTotalSize = bookTotalSize;
        mSectionPosition = position;
        downloadManager = DownloadService.getDownloadManager(context);
        permissionsChecker = new PermissionsChecker(context);
    }

    @Override
    public int getCount() {
        if (sectionsBeans != null) {
            return sectionsBeans.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int position) {
        return sectionsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is not reused, so each Holder
        // belongs to exactly one view, and a listener given that holder keeps updating that view.
        View view = LayoutInflater.from(context).inflate(R.layout.view_section2, parent, false);
        Holder holder = new Holder(view, position);

        final SectionEntity sectionsBean = sectionsBeans.get(position);

        holder.section_title.setText(sectionsBean.getTitle());
        if (sectionsBean.isIs_free() || sectionsBean.isHas_purchased()) { //已购买和免费的章节
            holder.section_download.setVisibility(View.VISIBLE);
            holder.section_download.setOnClickListener(holder);
            holder.section_download.setTag(sectionsBean);

            holder.section_progress.setOnClickListener(holder);
            holder.section_progress.setTag(sectionsBean);

            holder.section_price.setVisibility(View.INVISIBLE);
            holder.section_price.setTag(sectionsBean);
            //合法化PlayerService获取到的mBookId
            if (PlayerService.mBookId == -1 || PlayerService.mBookId == bookId) {
                if (mSectionPosition == position) {
                    holder.section_play.setVisibility(View.VISIBLE);
                } else {
                    holder.section_play.setVisibility(View.GONE);
                }
            }

            // Three cases: downloaded shows the finish mark; downloading shows the progress bar at
            // the stored percentage and attaches a listener; neither leaves the download button
            // visible as set above.
            if (!DownloadInfoHelper.getSectionIsDownloaded(context, sectionsBean.getId())) {
                if (DownloadInfoHelper.getSectionIsDownloading(context, sectionsBean.getId())) {
                    holder.section_progress.setVisibility(View.VISIBLE);
                    holder.section_download_finish.setVisibility(View.INVISIBLE);
                    holder.section_download.setVisibility(View.INVISIBLE);
                    DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, sectionsBean.getId());
                    MyDownloadListener2 listener = new MyDownloadListener2();
                    // The holder goes in as the user tag, which is how MyDownloadListener2 finds
                    // the row on each callback.
                    listener.setUserTag(holder);
                    holder.refresh(info);
                    info.setListener(listener);
                }
            } else {
                holder.section_download_finish.setVisibility(View.VISIBLE);
                holder.section_progress.setVisibility(View.INVISIBLE);
                holder.section_download.setVisibility(View.INVISIBLE);
            }

        } else {//未购买的章节
            holder.section_download.setVisibility(View.INVISIBLE);
            holder.section_price.setVisibility(View.VISIBLE);

            // When FlavorUtil.isDM() is false, the price is formatted into label_price; otherwise
            // fixed text replaces the price.
            if (!FlavorUtil.isDM()) {
                holder.section_price.setText(String.format(context.getString(R.string.label_price), sectionsBean.getPrice()));
            } else {
                holder.section_price.setText("未购买");
            }
        }

        return view;
    }

    /**
     * Asks HttpHelper.getDownload3 for this section's download data. On success the "url" field is
     * passed to downloadSection2. On failure the whole error body is shown as a toast, and nothing
     * is shown if the body is not JSON.
     */
    private void downloadSection(final SectionEntity sectionsBean, final Holder holder) {
        HttpHelper.getDownload3(sectionsBean.getId(), new HttpHelper.Callback() {
            @Override
            public void onSuccess(int status, String body) {
                try {
                    JSONObject content = new JSONObject(body);
                    String url = content.optString("url");
                    downloadSection2(sectionsBean,url,holder);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int status, String body) {
                try {
                    JSONObject json = new JSONObject(body);
                    Toast.makeText(SectionAdapter4.this.context, json.toString(), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Builds and queues a new download task for the section, with this holder's listener. The user
     * name falls back to "001" when no account is set. The file name is formatMD5 of
     * "section<id>.mp3", so section 42 gives formatMD5("section42.mp3").
     */
    private void downloadSection2(SectionEntity sectionsBean, String url, Holder holder) {
        String userName = "001";
        if(MyApplication.getAccount() != null){
            userName = MyApplication.getAccount().username;
        }
        String fileName = StringHelper.formatMD5("section" + sectionsBean.getId() + ".mp3");
        MyDownloadListener myDownloadListener = new MyDownloadListener(holder);

        Log.e("加密之后22222", DESUtils.encrypt(url));

        String unencryptedUrl = url;
        // The URL is handed to the manager only in its DESUtils-encrypted form.
        downloadManager.addTask(DESUtils.encrypt(unencryptedUrl),
                myDownloadListener, sectionsBean.getId(),
                bookCover, bookTitle, sectionsBean.getTitle(),userName,
                bookId, bookTotalSize, sectionsBeans.size(),
                fileName, sectionsBean.getNumber(),sectionsBean.is_free() );

    }

    /**
     * Listener for downloads started by a click; it is bound at construction to the clicked row's
     * Holder.
     */
    private class MyDownloadListener extends DownloadListener {
        Holder holder;

        public MyDownloadListener(Holder holder) {
            this.holder = holder;
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            Log.e("点击监听进度条", "。。。" + downloadInfo.getProgress());
            holder.section_download.setVisibility(View.GONE);
            holder.section_progress.setVisibility(View.VISIBLE);
            holder.section_progress.setMax(100);
            // Progress is treated as a fraction scaled to the bar's 0 to 100 range, so 0.375
            // becomes 37.
            holder.section_progress.setProgress((int) (downloadInfo.getProgress() * 100));
            // Re-runs getView for visible rows, which inflates fresh views that read their state
            // from DownloadInfoHelper.
            SectionAdapter4.this.notifyDataSetChanged();
            Log.e("正在监听","。。。通知更新");

        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            // The finished file is moved to the audio store before the row switches to the
            // finished mark.
            DownloadInfoHelper.moveToAudios(downloadManager, downloadInfo);
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download_finish.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // The download button comes back, so a retry finds the record in ERROR state and goes
            // through restartTask.
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download.setVisibility(View.VISIBLE);
        }
    }


    /**
     * One per inflated row. It keeps the row's views and is the click listener for both the
     * download button and the progress bar, reading the section from the clicked view's tag.
     */
    public class Holder implements View.OnClickListener {
        TextView section_title;
        TextView section_price;
        ImageView section_download;
        ImageView section_play;
        RoundProgressBar section_progress;
        ImageView section_download_finish;
        private DownloadInfo downloadInfo;
        int position;

        public Holder(View convertView, int position) {
            section_title = (TextView) convertView.findViewById(R.id.section_title);
            section_price = (TextView) convertView.findViewById(R.id.section_price);
            section_download = (ImageView) convertView.findViewById(R.id.section_download);
            section_play = (ImageView) convertView.findViewById(R.id.section_play);
            section_progress = (RoundProgressBar) convertView.findViewById(R.id.section_progress2);
            section_download_finish = (ImageView) convertView.findViewById(R.id.section_download_finish);
            this.position = position;
        }

        /**
         * The argument is a DownloadInfo. It is kept so the no-argument refresh called by
         * MyDownloadListener2 can read the latest progress.
         */
        public void refresh(DownloadInfo downloadManager) {
            this.downloadInfo = downloadManager;
            refresh();
        }

        /**
         * Requires downloadInfo to be set first, which getView does through refresh(info).
         * Math.abs shows a negative progress value as positive.
         */
        private void refresh() {
            section_progress.setMax(100);
            float progress = Math.abs(downloadInfo.getProgress()*100);
            section_progress.setProgress((int) progress);
        }

        @Override
        public void onClick(View v) {
            // The tag is set in getView only on free or purchased rows, which are the only rows
            // whose views get this listener.
            final SectionEntity sectionsBean = (SectionEntity) v.getTag();
            switch (v.getId()) {
                case R.id.section_download:
                    // Without storage permission the else branch launches PermissionsActivity,
                    // which needs context to be an Activity.
                    if (!permissionsChecker.lacksPermissions(Constant.STORAGES_PERMISSIONS)) {
                        // Confirmation is asked only on a mobile connection while
                        // MyApplication.isOnlinePlay is set; every other case goes straight to the
                        // network check below.
                        if (NetworkHelper.getInstance(context).getStatus() == NetworkHelper.MOBILE && MyApplication.isOnlinePlay) {//wifi判断
                            DialogHelper.showAsk(context, R.string.label_online_download, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    Log.e("----------", which + "");
                                    // Any other button does nothing.
                                    if (which == DialogInterface.BUTTON_POSITIVE) {
                                        // NetWorkStatus shows its own settings dialog when it
                                        // returns false, so nothing more happens here.
                                        if(NetWorkStatus()){
                                            DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, sectionsBean.getId());
                                            // An unfinished record is resumed instead of
                                            // requesting a new URL. ERROR goes through
                                            // restartTask; any other state re-adds the task with
                                            // its stored listener.
                                            if (info != null) {
                                                if(info.getState() == DownloadManager.ERROR){
                                                    downloadManager.restartTask(info.getUrl(),info.getSectionId(),info.getBookCover(),info.getBookTitle(),info.getSectionTitle(),info.getUsername() ,info.getBookId(),info.getTotalfilesize(),info.getCountofsections(),info.getFileName(),info.getNumber(),info.getIsfree());
                                                }else{
                                                    downloadManager.addTask(info.getUrl(),info.getListener(),info.getSectionId(),info.getBookCover(),info.getBookTitle(),info.getSectionTitle(),info.getUsername() ,info.getBookId(),info.getTotalfilesize(),info.getCountofsections(),info.getFileName(),info.getNumber(),info.getIsfree());
                                                }
                                                section_progress.setVisibility(View.VISIBLE);
                                                section_download.setVisibility(View.INVISIBLE);
                                            } else {
                                                // Saves the cover image, then starts the URL
                                                // request. The bar is shown at once, but it only
                                                // advances when MyDownloadListener reports progress.
                                                HttpHelper.saveBookImage(bookCover, bookId);
                                                downloadSection(sectionsBean, Holder.this);
                                                ToastUtil.ToastShow(context, "成功加入下载队列");
                                                section_progress.setVisibility(View.VISIBLE);
                                                section_download.setVisibility(View.INVISIBLE);
                                        }
                                    }
                            }
                        }
                    });
                    } else if (NetWorkStatus()) {
                        // Same resume-or-start logic as the confirmed path above, without the
                        // dialog.
                        DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, sectionsBean.getId());
                        if (info != null) {
                            if(info.getState() == DownloadManager.ERROR){
                                downloadManager.restartTask(info.getUrl(),info.getSectionId(),info.getBookCover(),info.getBookTitle(),info.getSectionTitle() ,info.getUsername() ,info.getBookId(),info.getTotalfilesize(),info.getCountofsections(),info.getFileName(),info.getNumber(),info.getIsfree());
                            }else{
                                downloadManager.addTask(info.getUrl(),info.getListener(),info.getSectionId(),info.getBookCover(),info.getBookTitle(),info.getSectionTitle(),info.getUsername(),info.getBookId(),info.getTotalfilesize(),info.getCountofsections(),info.getFileName(),info.getNumber(),info.getIsfree());
                            }
                            section_progress.setVisibility(View.VISIBLE);
                            section_download.setVisibility(View.INVISIBLE);
                        } else {
                            HttpHelper.saveBookImage(bookCover, bookId);
                            downloadSection(sectionsBean, this);
                            ToastUtil.ToastShow(context, "成功加入下载队列");
                            section_progress.setVisibility(View.VISIBLE);
                            section_download.setVisibility(View.INVISIBLE);
                        }
                    }
                    } else {
                        // The result comes back to the Activity under REQUEST_CODE 0; this adapter
                        // does not handle it.
                        PermissionsActivity.startActivityForResult((Activity) context, REQUEST_CODE, Constant.STORAGES_PERMISSIONS);
                    }
                    break;

                case R.id.section_progress2:
                    // Pauses by the stored task URL. With no unfinished record the tap does
                    // nothing.
                    DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, sectionsBean.getId());
                    if (info != null) {
                        downloadManager.pauseTask(info.getUrl());
                        section_progress.setVisibility(View.INVISIBLE);
                        section_download.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    }

    /**
     * Returns true only when an active network exists and reports itself available. Otherwise it
     * shows a dialog whose positive button opens system settings and returns false, so callers
     * skip the download.
     */
    private boolean NetWorkStatus() {
        boolean flag = false;
        ConnectivityManager cwjManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        cwjManager.getActiveNetworkInfo();
        if (cwjManager.getActiveNetworkInfo() != null) {
            flag = cwjManager.getActiveNetworkInfo().isAvailable();
        }
        if (!flag) {
            AlertDialogUtil.showDialog2(context, context.getString(R.string.dialog_title_go_setting), context.getString(R.string.dialog_no), context.getString(R.string.dialog_net_alert), context.getString(R.string.dialog_msg_go_net_setting), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog,
                                    int whichButton) {
                    // API levels above 10 open the general settings screen; older ones open the
                    // wireless settings.
                    if (Build.VERSION.SDK_INT > 10) {
                        context.startActivity(new Intent(
                                android.provider.Settings.ACTION_SETTINGS));
                    } else {
                        context.startActivity(new Intent(
                                android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                    }
                }
            }, null);

        }
        return flag;

    }

    /**
     * Listener attached in getView to rows already downloading. It has no holder at construction
     * and reads its Holder from the user tag on each callback.
     */
    private class MyDownloadListener2 extends DownloadListener {
        private Holder holder2;

        public MyDownloadListener2() {
        }

        @Override
        public void onProgress(DownloadInfo downloadInfo) {
            // Without a user tag there is no row to update.
            if (getUserTag() == null) return;
            holder2 = (Holder) getUserTag();
            // Redraws from the DownloadInfo the holder stored in getView, not from the callback's
            // argument.
            holder2.refresh();
        }

        @Override
        public void onFinish(DownloadInfo downloadInfo) {
            Log.e("downloadInfo",""+downloadInfo.getTargetPath());
            DownloadInfoHelper.moveToAudios(downloadManager, downloadInfo);
            // the row may end before a progress call has given the listener its holder
            holder2 = (Holder) getUserTag();
            if (holder2 == null) return;
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download_finish.setVisibility(View.VISIBLE);


        }

        @Override
        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            // Restores the download button, as MyDownloadListener does, so a retry can restart the
            // failed task.
            holder2 = (Holder) getUserTag();
            if (holder2 == null) return;
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download.setVisibility(View.VISIBLE);
        }
    }
}
