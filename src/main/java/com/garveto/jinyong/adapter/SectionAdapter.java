/*
 * Lists the sections of one book as rows and starts, resumes or pauses each section's audio
 * download from those rows. setDatas stores the book's sections, id, cover, title and total size,
 * which getView and downloadSection2 use later. setDatas gets the download manager with the
 * adapter's context, so the two-argument constructor must have set that context first. getView
 * shows either a price label or download controls, depending on whether the section is free or
 * bought, and reattaches a progress listener to any section still downloading. Tapping download
 * checks storage permission and the network, and asks first on mobile data. It then either
 * re-queues an unfinished record or fetches a URL and queues a new task.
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
import com.garveto.jinyong.to.BookDetialTo;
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

public class SectionAdapter extends BaseAdapter {

    private static final int REQUEST_CODE = 0;

    /**
     * Static, so every adapter instance shares it; getView shows the play icon only on the row at
     * this index.
     */
    public static int mSectionPosition;

    private Context context;
    private DownloadManager downloadManager;

    private String bookTitle;

    private Map<Integer, View> views;

    private String bookCover;

    private BookDetialTo bookDetails;

    private long bookTotalSize;

    private List<SectionEntity> sectionsBeans;
    /**
     * Static and overwritten by each setDatas call; getView compares it with PlayerService.mBookId
     * to decide whether the play marker applies to this book.
     */
    public static int bookId;
    private MyApplication application;
    /**
     * Only the two-argument constructor creates this checker, and Holder.onClick uses it before
     * every download.
     */
    PermissionsChecker permissionsChecker;

    public SectionAdapter() {
    }

    /**
     * Replaces the section list and book fields, then redraws the list; the context must already
     * be set because the download manager is fetched with it.
     */
    public void setDatas(BookDetialTo bookDetails) {
        this.bookDetails = bookDetails;
        this.sectionsBeans = bookDetails.getSections();
        bookId = bookDetails.getId();
        bookCover = bookDetails.getCover();
        bookTitle = bookDetails.getTitle();
        bookTotalSize = bookDetails.getTotal_file_size();
        downloadManager = DownloadService.getDownloadManager(context);
        notifyDataSetChanged();
    }

    public SectionAdapter(Context context, int poistion) {
        this.context = context;
        views = new HashMap<>();
        mSectionPosition = poistion;
        downloadManager = DownloadService.getDownloadManager(context);
        permissionsChecker = new PermissionsChecker(context);
    }

    @Override
    public int getCount() {
        // The list stays empty until setDatas supplies sections.
        return this.sectionsBeans != null ? sectionsBeans.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return sectionsBeans.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when the section list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so each call also
        // creates a new Holder and, for downloading sections, a new listener.
        View view = LayoutInflater.from(context)
                .inflate(R.layout.view_section2, parent, false);
        Holder holder = new Holder(view, position);

        SectionEntity section = sectionsBeans.get(position);
        holder.section_title.setText(section.getTitle());

        // Only free or purchased sections get download controls. The section is stored as the tag
        // on these views so onClick can tell which section was tapped.
        if (section.isIs_free() || section.isHas_purchased()) {
            holder.section_download.setVisibility(View.VISIBLE);
            holder.section_download.setOnClickListener(holder);
            holder.section_download.setTag(section);
            holder.section_progress.setOnClickListener(holder);
            holder.section_progress.setTag(section);
            holder.section_price.setVisibility(View.INVISIBLE);
            holder.section_price.setTag(section);


            // If the player holds a different book, section_play keeps the visibility it has in
            // the layout.
            if (PlayerService.mBookId == -1 || PlayerService.mBookId == bookId) {
                if (mSectionPosition == position) {
                    holder.section_play.setVisibility(View.VISIBLE);
                } else {
                    holder.section_play.setVisibility(View.GONE);
                }
            }


            // A finished download takes priority over an active one. If neither applies, the
            // download button made visible above stays shown.
            if (DownloadInfoHelper.getSectionIsDownloaded(context, section.getId())) {
                holder.section_download_finish.setVisibility(View.VISIBLE);
                holder.section_progress.setVisibility(View.INVISIBLE);
                holder.section_download.setVisibility(View.INVISIBLE);
            } else {
                if (DownloadInfoHelper.getSectionIsDownloading(context, section.getId())) {
                    holder.section_progress.setVisibility(View.VISIBLE);
                    holder.section_download_finish.setVisibility(View.INVISIBLE);
                    holder.section_download.setVisibility(View.INVISIBLE);
                    // The downloading check above implies an unfinished record exists. Setting a
                    // new listener tagged with this row's holder sends later progress to the row
                    // view built most recently.
                    DownloadInfo downloadInfo = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                    MyDownloadListener2 listener = new MyDownloadListener2();
                    listener.setUserTag(holder);
                    // The ring is filled before the listener is attached, so it shows the current
                    // progress without waiting for the next callback.
                    holder.refresh(downloadInfo);
                    downloadInfo.setListener(listener);
                }

            }
        } else {
            holder.section_download.setVisibility(View.INVISIBLE);
            holder.section_price.setVisibility(View.VISIBLE);
            // Every flavor except DM formats the price through label_price; DM shows a fixed
            // not-purchased label instead.
            if(!FlavorUtil.isDM()){
                holder.section_price.setText(String.format(context.getString(R.string.label_price), section.getPrice()));
            }else{
                holder.section_price.setText("未购买");
            }

        }
        return view;
    }

    /**
     * 下载监听，通知视更新加载进度
     */
    private class MyDownloadListener extends DownloadListener {
        /**
         * Attached only to tasks that downloadSection2 creates. It keeps the holder it was built
         * with, not a user tag.
         */
        Holder holder;

        public MyDownloadListener(Holder holder) {
            this.holder = holder;
        }

        public void onProgress(DownloadInfo downloadInfo) {
            Log.e("点击监听进度条", "。。。" + downloadInfo.getProgress());
            holder.section_download.setVisibility(View.GONE);
            holder.section_progress.setVisibility(View.VISIBLE);
            holder.section_progress.setMax(100);
            // Progress arrives as a fraction; for example 0.42 times 100 gives 42 out of a maximum
            // of 100.
            holder.section_progress.setProgress((int) (downloadInfo.getProgress() * 100));

            // Redrawing the list runs getView again, which puts a MyDownloadListener2 on the info
            // of each row still downloading.
            notifyDataSetChanged();
            Log.e("正在监听", "。。。通知更新");

        }

        public void onFinish(DownloadInfo downloadInfo) {
            // The finished file is handed to moveToAudios before the row switches to its finished
            // icon.
            DownloadInfoHelper.moveToAudios(downloadManager, downloadInfo);
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download_finish.setVisibility(View.VISIBLE);
        }

        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            holder.section_progress.setVisibility(View.INVISIBLE);
            holder.section_download.setVisibility(View.VISIBLE);
        }
    }


    private class MyDownloadListener2 extends DownloadListener {
        private Holder holder2;

        public void onProgress(DownloadInfo downloadInfo) {
            // The user tag is the Holder set in getView; with no tag there is no row to update.
            if (getUserTag() == null)
                return;
            holder2 = (Holder) getUserTag();
            // refresh() reads the DownloadInfo that getView stored through refresh(info).
            holder2.refresh();
        }

        public void onFinish(final DownloadInfo downloadInfo) {
            Log.e("downloadInfo", downloadInfo.getTargetPath() + "");

            // The file is moved even when no row holder is available to update.
            DownloadInfoHelper.moveToAudios(downloadManager, downloadInfo);


            // the row may end before a progress call has given the listener its holder
            holder2 = (Holder) getUserTag();
            if (holder2 == null) return;
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download_finish.setVisibility(View.VISIBLE);
        }

        public void onError(DownloadInfo downloadInfo, String errorMsg, Exception e) {
            holder2 = (Holder) getUserTag();
            if (holder2 == null) return;
            holder2.section_progress.setVisibility(View.INVISIBLE);
            holder2.section_download.setVisibility(View.VISIBLE);

        }
    }


    public class Holder implements View.OnClickListener {
        private DownloadInfo downloadInfo;
        TextView section_title;
        TextView section_price;
        ImageView section_download;
        ImageView section_play;
        RoundProgressBar section_progress;
        ImageView section_download_finish;
        int position;

        public Holder(View view, int position) {
            section_title = (TextView) view.findViewById(R.id.section_title);
            section_price = (TextView) view.findViewById(R.id.section_price);
            section_download = (ImageView) view.findViewById(R.id.section_download);
            section_play = (ImageView) view.findViewById(R.id.section_play);
            section_progress = (RoundProgressBar) view.findViewById(R.id.section_progress2);
            section_download_finish = (ImageView) view.findViewById(R.id.section_download_finish);

            this.position = position;
        }

        public void refresh(DownloadInfo downloadInfo) {
            this.downloadInfo = downloadInfo;
            refresh();
        }

        /**
         * Reads the info stored by refresh(DownloadInfo), so that overload must run first.
         */
        private void refresh() {

            section_progress.setMax(100);
            // Math.abs turns a negative fraction into a positive one, so -0.3 would show as 30.
            section_progress.setProgress((int) Math.abs(downloadInfo.getProgress() * 100));

        }

        @Override
        public void onClick(View v) {
            // Both the download icon and the progress ring carry the section as their tag, set in
            // getView.
            final SectionEntity section = (SectionEntity) v.getTag();
            switch (v.getId()) {
                // 下载按钮
                case R.id.section_download: {

                    // Without storage permission the permission screen opens with request code 0,
                    // and nothing is downloaded on this tap.
                    if(permissionsChecker.lacksPermissions(Constant.STORAGES_PERMISSIONS)){
                        PermissionsActivity.startActivityForResult((Activity)context,0,Constant.STORAGES_PERMISSIONS);
                    }else{
                        // The confirmation dialog appears only when on mobile data with online
                        // play enabled; in every other case the download goes ahead directly.
                        if (NetworkHelper.getInstance(context).getStatus() == NetworkHelper.MOBILE && MyApplication.isOnlinePlay) {
                            DialogHelper.showAsk(context, R.string.label_online_download,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Log.e("----------",which+"");
                                            // Any other button does nothing.
                                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                                // NetWorkStatus itself shows the go-to-settings
                                                // dialog when there is no usable network.
                                                if(NetWorkStatus()){
                                                    final DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                                                    if (info != null) {
                                                        // An unfinished ERROR record is restarted. Any
                                                        // other unfinished record is enqueued again with its
                                                        // saved fields.
                                                        if (info.getState() == DownloadManager.ERROR) {
                                                            // restartTask takes no listener, while the addTask
                                                            // branch passes back the listener stored on the
                                                            // record.
                                                            downloadManager.restartTask(info.getUrl(), info.getSectionId(), info.getBookCover(), info.getBookTitle(), info.getSectionTitle(), info.getUsername(), info.getBookId(), info.getTotalfilesize(), info.getCountofsections(), info.getFileName(), info.getNumber(), info.getIsfree());
                                                        } else {
                                                            downloadManager.addTask(info.getUrl(), info.getListener(), info.getSectionId(), info.getBookCover(), info.getBookTitle(), info.getSectionTitle(), info.getUsername(), info.getBookId(), info.getTotalfilesize(), info.getCountofsections(), info.getFileName(), info.getNumber(), info.getIsfree());
                                                        }
                                                        section_progress.setVisibility(View.VISIBLE);
                                                        section_download.setVisibility(View.INVISIBLE);
                                                    } else {
                                                        // With no stored record, the cover is saved and a
                                                        // URL is requested asynchronously. The row switches
                                                        // to the progress ring before that URL arrives.
                                                        HttpHelper.saveBookImage(bookCover,bookId);
                                                        // Holder.this is needed because inside the dialog
                                                        // callback, this refers to the anonymous listener.
                                                        downloadSection(section, Holder.this);
                                                        ToastUtil.ToastShow(context, "成功加入下载队列");
                                                        section_progress.setVisibility(View.VISIBLE);
                                                        section_download.setVisibility(View.INVISIBLE);
                                                    }
                                                }

                                            }
                                        }
                                    });

                        } else {
                            // Same resume-or-new logic as the confirmed branch above, without
                            // asking first.
                            if( NetWorkStatus()){
                                final DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                                if (info != null) {
                                    if (info.getState() == DownloadManager.ERROR) {
                                        downloadManager.restartTask(info.getUrl(), info.getSectionId(), info.getBookCover(), info.getBookTitle(), info.getSectionTitle(), info.getUsername(), info.getBookId(), info.getTotalfilesize(), info.getCountofsections(), info.getFileName(), info.getNumber(), info.getIsfree());
                                    } else {
                                        downloadManager.addTask(info.getUrl(), info.getListener(), info.getSectionId(), info.getBookCover(), info.getBookTitle(), info.getSectionTitle(), info.getUsername(), info.getBookId(), info.getTotalfilesize(), info.getCountofsections(), info.getFileName(), info.getNumber(), info.getIsfree());
                                    }
                                    section_progress.setVisibility(View.VISIBLE);
                                    section_download.setVisibility(View.INVISIBLE);
                                } else {
                                    HttpHelper.saveBookImage(bookCover,bookId);
                                    downloadSection(section, this);
                                    ToastUtil.ToastShow(context, "成功加入下载队列");
                                    section_progress.setVisibility(View.VISIBLE);
                                    section_download.setVisibility(View.INVISIBLE);
                                }
                            }

                        }
                    }

                    break;

                }

                // 进度条
                
                case R.id.section_progress2: {
                    // Pauses by the stored URL, which is the same key that addTask received. With
                    // no unfinished record the tap does nothing.
                    DownloadInfo info = DownloadInfoHelper.getSectionUnFinshInfo(context, section.getId());
                    if (info != null) {
                        downloadManager.pauseTask(info.getUrl());
                        section_progress.setVisibility(View.INVISIBLE);
                        section_download.setVisibility(View.VISIBLE);
                    }
                    break;

                }
            }
        }
    }

    /**
     * Asks the server for the section's download address. The "url" field of the JSON reply goes
     * to downloadSection2, and optString yields an empty string when that field is absent.
     */
    private void downloadSection(final SectionEntity section, final Holder holder) {

        HttpHelper.getDownload3(section.getId(), new HttpHelper.Callback() {

            @Override
            public void onSuccess(int statesCode, String content) {
                try {
                    JSONObject jsonObject = new JSONObject(content);
                    String str = jsonObject.optString("url");

                    downloadSection2(section, str, holder);
                } catch (Exception e) {
                    // A reply that is not valid JSON is only logged, and no task is queued.
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statesCode, String content) {
                try {
                    // The failure body is parsed as JSON and shown as a toast; a body that is not
                    // JSON is only logged.
                    Toast.makeText(context, new JSONObject(content).toString(), Toast.LENGTH_SHORT).show();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void downloadSection2(SectionEntity section, String url, Holder holder) {
        String username;
        // Downloads are tagged with the signed-in account's username, or "001" when no account is
        // present.
        if (MyApplication.getAccount() != null) {
            username = MyApplication.getAccount().username;
        } else {
            username = "001";
        }
        // The name depends only on the section id; id 17, for example, always formats
        // "section17.mp3", so repeated downloads of one section map to the same file.
        String fileName = StringHelper.formatMD5("section" + section.getId() + ".mp3");

        MyDownloadListener listener = new MyDownloadListener(holder);

        Log.e("加密之后22222",DESUtils.encrypt(url));

        // The encrypted URL is the task key, so pauseTask later gets this encrypted form back from
        // info.getUrl(). The section count comes from the current list size.
        downloadManager.addTask(DESUtils.encrypt(url), listener, section.getId(), bookCover, bookTitle, section.getTitle(), username,
                bookId, bookTotalSize, sectionsBeans.size(), fileName, section.getNumber(), section.is_free());
    }

    /**
     * Returns whether the active network reports itself available. When it does not, a dialog
     * offers to open system settings before false is returned.
     */
    private boolean NetWorkStatus() {
        boolean netstate=false;
        ConnectivityManager conn = (ConnectivityManager) this.context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        conn.getActiveNetworkInfo();

        if (conn.getActiveNetworkInfo() != null) {

            netstate = conn.getActiveNetworkInfo().isAvailable();

        }

        if (netstate == false) {
            AlertDialogUtil.showDialog2(
                    context,
                    context.getString(R.string.dialog_title_go_setting),
                    context.getString(R.string.dialog_no),  context.getString(R.string.dialog_net_alert) , context.getString(R.string.dialog_msg_go_net_setting),new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // API levels above 10 open the general settings screen; older ones
                            // open the wireless settings screen.
                            if (Build.VERSION.SDK_INT > 10) {
                                context.startActivity(new Intent(android.provider.Settings.ACTION_SETTINGS));
                            } else {
                                context.startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
                            }
                        }
                    },null);
        }

        return netstate;

    }

}
