/*
 * Binds a list of bundle book entries to list rows, one row per entry showing its cover image,
 * recorder and title. setDatas replaces the list and asks the widget to redraw. Rows are recycled
 * through a holder stored in the view's tag, and xUtils annotation injection fills the holder's
 * fields.
 */
package com.garveto.jinyong.activity.discovery;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.dao.Bundle;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class BundleAdapter extends BaseAdapter {

    private Context context;
    private List<Bundle.BooksBean> bundles;

    public BundleAdapter(Context context){
        this.context = context;
    }
    public void setDatas(List<Bundle.BooksBean> bundles){
        this.bundles= bundles;
        notifyDataSetChanged();
    }
    @Override
    public int getCount() {
        // A null list, as before setDatas is first called, counts as zero rows, so no row is ever
        // requested.
        return bundles!=null?bundles.size():0;
    }

    @Override
    public Object getItem(int i) {
        return bundles.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view==null){
            view = View.inflate(context, R.layout.item_view_editor_picks,null);
            holder = new Holder();
            // ViewUtils.inject fills each @ViewInject field of the holder from the inflated row,
            // so it must run before the holder is tagged and reused.
            ViewUtils.inject(holder,view);
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }

        ImageLoaderUtils.display(context, holder.book_cover_image,bundles.get(i).getCover());
        // Forced visible on every bind, not only when the row is first inflated.
        holder.boyin.setVisibility(View.VISIBLE);
        holder.book_recorder.setText(bundles.get(i).getRecorder());
        holder.book_title.setText(bundles.get(i).getTitle());
        return view;
    }


    public class Holder{
        @ViewInject(R.id.book_cover_image)
        public ImageView book_cover_image;
        @ViewInject(R.id.boyin)
        public TextView boyin;
        @ViewInject(R.id.book_recorder)
        public TextView book_recorder;
        @ViewInject(R.id.book_title)
        public TextView book_title;
        @ViewInject(R.id.book_editor_recommend)
        public TextView book_editor_recommend;


    }
}
