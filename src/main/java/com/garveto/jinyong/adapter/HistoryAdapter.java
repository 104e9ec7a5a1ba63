/*
 * Binds listening-history entries (HistoryTo) to list rows and supplies a long-press listener that
 * deletes an entry after the user confirms. getView reuses inflated rows through a Holder kept in
 * the view tag, and fills in cover, title, progress and date from the entry at that position in
 * the inherited datas list. The listener removes the entry from datas before calling
 * HttpHelper.deleteHistory. If the server reports failure, it puts the entry back at the same
 * index, so the list and the server record stay in step.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.helper.HttpHelper;
import com.garveto.jinyong.to.HistoryTo;
import com.garveto.jinyong.utils.AlertDialogUtil;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

/**
 * 收听历史记录Adapter
 */
public class HistoryAdapter extends SuperAdapter<HistoryTo> {

    public HistoryAdapter(Context context) {
        super(context);
    }

    public HistoryAdapter(Context context, List<HistoryTo> datas) {
        super(context, datas);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A Holder is created and injected only when a new row is inflated. Recycled rows carry
        // theirs in the tag, so the cast in the else branch relies on every row coming from this
        // method.
        final Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_hostory, null);
            holder = new Holder();
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        // Any exception while binding, such as a missing book or a short date string, is printed
        // and the row is still returned. Fields set before the failure show new values, and the
        // rest keep what the recycled row showed.
        try {
            final HistoryTo pojo = datas.get(position);
            ImageLoaderUtils.display(context, holder.book_cover_image, pojo.getBook().getCover());
            holder.book_title.setText(pojo.getBook().getTitle());

            // Progress is treated as a fraction, so 0.4567 is shown as "45.67%".
            holder.book_play_progress.setText(String.format("%.2f%%", pojo.getProgress() * 100.0));
            String last_modified = pojo.getLast_modified();
            // Only the first ten characters of the timestamp string are shown.
            holder.book_last_modified.setText(last_modified.substring(0, 10));
        } catch (Exception e) {
            e.printStackTrace();

        }

        return convertView;
    }

    public class Holder {
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.book_title)
        public TextView book_title;// 书名
        @ViewInject(R.id.book_play_progress)
        public TextView book_play_progress;// 播放进度
        @ViewInject(R.id.book_last_modified)
        public TextView book_last_modified;// 上次播放时间
        @ViewInject(R.id.delete)
        public TextView delete;// 删除记录

    }

    /*
     * 删除播放记录
     */
    public AdapterView.OnItemLongClickListener getLongClickListener() {
        return new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                AlertDialogUtil.showDialog(context, "删除", "确定删除么", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list position is shifted by 2 to index datas, so list position 5
                        // refers to datas index 3. The same offset is used to restore the entry on
                        // failure.
                        HistoryTo to = datas.get(position - 2);
                        int book_id = to.getBook().getId();

                        // The entry leaves the list before the request is sent, and comes back
                        // to it if the request fails.
                        datas.remove(to);
                        notifyDataSetChanged();
                        HttpHelper.deleteHistory(book_id, new HttpHelper.Callback() {

                            @Override
                            public void onSuccess(int code, String result) {
                                Toast.makeText(context, "删除成功", Toast.LENGTH_SHORT).show();
                                notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(int code, String result) {
                                // On failure the entry is reinserted at the index it was removed
                                // from, and the rows are redrawn.
                                datas.add(position - 2, to);
                                notifyDataSetChanged();
                            }
                        });
                    }
                }, null);
                // Returning true consumes the long press, so no item click follows it.
                return true;
            }
        };
    }
}
