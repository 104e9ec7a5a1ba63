/*
 * Shows a list of BookSimpleEntity bundles, each row holding a cover image, recorder and title
 * from item_view_editor_picks. setDatas replaces the list and notifies the view, and getCount
 * treats a missing list as empty. Row views are bound into Holder fields by xUtils annotation
 * injection and kept in the row's tag for reuse.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.entity.BookSimpleEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class BundleAdapter extends BaseAdapter {

    private List<BookSimpleEntity> bundles;
    private Context context;

    public BundleAdapter(Context context) {
        this.context = context;
    }

    public void setDatas(List<BookSimpleEntity> bundles) {
        this.bundles = bundles;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return bundles != null ? bundles.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Positions come from getCount, so this is only reached after setDatas has supplied a
        // list.
        return bundles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_view_editor_picks, null);
            holder = new Holder();
            // ViewUtils.inject fills each @ViewInject field of the holder with the view of that id
            // inside convertView, so the fields stay null until this runs.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        ImageLoaderUtils.display(context, holder.book_cover_image, bundles.get(position).getCover());
        // This is set on every bind, so a recycled row shows boyin whatever its earlier state.
        holder.boyin.setVisibility(View.VISIBLE);
        holder.book_recorder.setText(bundles.get(position).getRecorder());
        holder.book_title.setText(bundles.get(position).getTitle());
        return convertView;
    }

    /**
     * The public fields are what the injection writes to, and each annotation names the layout id
     * that fills its field.
     */
    public class Holder {
        @ViewInject(value = R.id.book_cover_image)
        public ImageView book_cover_image;

        @ViewInject(value = R.id.book_editor_recommend)
        public TextView book_editor_recommend;

        @ViewInject(value = R.id.book_recorder)
        public TextView book_recorder;

        @ViewInject(value = R.id.book_title)
        public TextView book_title;

        @ViewInject(value = R.id.boyin)
        public TextView boyin;
    }
}
