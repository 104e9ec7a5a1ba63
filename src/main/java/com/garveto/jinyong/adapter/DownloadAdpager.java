/*
 * Shows downloaded books as list rows, each with its cover, title, section count, downloaded count
 * and downloaded versus total size in MiB. The cover comes from a cached bitmap file when one
 * exists and is otherwise loaded from the network through AQuery. getDeleteListener returns a
 * long-click listener: after the user confirms in a dialog, it removes every finished download
 * task for that book from the shared DownloadManager, drops the entry from the data list and
 * refreshes the view. The data list and context come from SuperAdapter.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.download.Download2;
import com.garveto.jinyong.callback.BookBitmapAjaxCallback;
import com.garveto.jinyong.helper.FileHelper;
import com.garveto.jinyong.helper.StringHelper;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.lzy.okhttpserver.download.DownloadInfo;
import com.lzy.okhttpserver.download.DownloadManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载页面的Adapter
 */
public class DownloadAdpager extends SuperAdapter<Download2> {

    /**
     * Download manager obtained from DownloadManager.getInstance with the adapter's context; the
     * delete listener reads and removes tasks through it.
     */
    private DownloadManager manager;

    public DownloadAdpager(Context context){
        super(context);
        manager = DownloadManager.getInstance(context);
    }
    /**
     * Filled with every task from the manager each time a delete is confirmed, then scanned for
     * the tasks to remove.
     */
    private List<DownloadInfo> downloadInfos;
    public DownloadAdpager(Context context, List<Download2> datas) {
        super(context, datas);
        manager = DownloadManager.getInstance(context);
        System.out.println("datas = " + datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_download, null);
            holder = new Holder();
            // xUtils fills each @ViewInject field of the holder by looking up its id in the
            // inflated row.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        Download2 download = getItem(position);
        File file = FileHelper.getBitmapFile(download.coverImage, false, false);

        /**
         * 如果存在直接从文件中取缩略图
         * 否则从 网络上 请求图书封面缩略图
         */
        if (file.exists()) {
            AQuery aQuery = new AQuery(holder.book_cover_image);
            // The whole cached file is decoded into a bitmap and set directly, without going
            // through AQuery's caches.
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            aQuery.image(bitmap);
        } else {
            AQuery aQuery = new AQuery(holder.book_cover_image);
            // AQuery loads the cover URL with memory and file caching, a target width of 300
            // pixels, book_default as the fallback image, and BookBitmapAjaxCallback handling the
            // result.
            aQuery.image(download.coverImage, true, true, 300, R.drawable.book_default, new BookBitmapAjaxCallback(context));
        }

        holder.book_title.setText(download.volumeTitle);
        holder.book_section_count.setText(context.getString(R.string.label_section_count, download.sectionCount));
        holder.download_count.setText(context.getString(R.string.label_download_count, download.downloadCount));
        // Both the downloaded and the total size are formatted by StringHelper.format2MiB before
        // being put into the size label.
        holder.download_file_size.setText(context.getString(R.string.label_download_file_size, StringHelper.format2MiB(download.downloadFileSize), StringHelper.format2MiB(download.totalFileSize)));
        return convertView;
    }



    public AdapterView.OnItemLongClickListener getDeleteListener(){
        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // The row position is shifted down by one, so the row at position 1 maps to datas
                // index 0.
                final Download2 download = datas.get(position - 1);
                // The book id is captured now so the dialog callback matches tasks against this
                // entry even if the list changes before the user confirms.
                final int bookId = download.bookId;

                AlertDialogUtil.showDialog(context, context.getString(R.string.label_delete),
                        context.getString(R.string.dialog_confirm_delete_book),
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The task list is taken when the user confirms, not when the
                                // dialog opens.
                                downloadInfos = manager.getAllTask();
                                List<String> deleteUrl = new ArrayList<String>();

                                for (int i = 0; i < downloadInfos.size(); i++) {
                                    // Only tasks in the FINISH state whose bookId matches are
                                    // picked; this book's unfinished tasks stay with the manager.
                                    if (downloadInfos.get(i).getState() == DownloadManager.FINISH&&downloadInfos.get(i).getBookId()==bookId){

                                        deleteUrl.add(downloadInfos.get(i).getUrl());
                                    }
                                }

                                // URLs are collected first and removed in a second loop, so the
                                // task list is never changed while it is being scanned.
                                for (int i = 0; i < deleteUrl.size(); i++) {
                                    manager.removeTask(deleteUrl.get(i));
                                }
                                // The entry is removed by object rather than by index, then
                                // notifyDataSetChanged redraws the list without it.
                                datas.remove(download);
                                notifyDataSetChanged();

                            }
                        }, null);

                // Returning true consumes the long press, so the list does not also deliver it as
                // a normal item click.
                return true;
            }
        };

        return onItemLongClickListener;
    }
    /**
     * Row views that ViewUtils.inject fills from the ids in view_download.
     */
    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;
        @ViewInject(R.id.book_section_count)
        public TextView book_section_count;
        @ViewInject(R.id.download_count)
        public TextView download_count;
        @ViewInject(R.id.download_file_size)
        public TextView download_file_size;

    }



}
