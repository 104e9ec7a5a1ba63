/*
 * Shows favorites as list rows with an image, title, recorder and a one-line description. The
 * image comes from a cached bitmap file when one exists and is otherwise fetched through AQuery
 * with the default book drawable as fallback. Rows reuse an xUtils-injected holder kept in the
 * view's tag.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.androidquery.AQuery;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.garveto.jinyong.R;
import com.garveto.jinyong.callback.BookBitmapAjaxCallback;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.helper.FileHelper;

import java.io.File;
import java.util.ArrayList;

public class EventFavoriteAdapter extends SuperAdapter<Favorite> {

    public EventFavoriteAdapter(Context context) {
        super(context);
    }

    public EventFavoriteAdapter(Context context, ArrayList<Favorite> datas) {
        super(context, datas);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.view_event_favorite, null);
            holder = new Holder();
            // xUtils fills each @ViewInject field of the holder by looking up its id in the
            // inflated row.
            ViewUtils.inject(holder, convertView);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        Favorite favorite = getItem(position);

        File file = FileHelper.getBitmapFile(favorite.image, false, false);
        if (file.exists()) {
            AQuery aQuery = new AQuery(holder.event_image);
            Bitmap bitmap = BitmapFactory.decodeFile(file.toString());
            aQuery.image(bitmap);
        } else {
            AQuery aQuery = new AQuery(holder.event_image);
            // AQuery loads the image URL with memory and file caching, a 300-pixel target width,
            // book_default as the fallback, and BookBitmapAjaxCallback handling the result.
            aQuery.image(favorite.image, true, true, 300, R.drawable.book_default, new BookBitmapAjaxCallback(context));
        }
        holder.event_title.setText(favorite.title);
        holder.event_creator.setText(favorite.recorder);
        // Each regex matches a backslash followed by r or n as literal text, not a real line
        // break, so a description reading a\nb in that escaped form shows as "a b".
        holder.event_detail.setText(favorite.descriptor.replaceAll("\\\\r", " ").replaceAll("\\\\n", " "));
        return convertView;
    }

    /**
     * Row views that ViewUtils.inject fills from the ids in view_event_favorite.
     */
    public class Holder {
        @ViewInject(R.id.event_image)
        public ImageView event_image;
        @ViewInject(R.id.event_title)
        public TextView event_title;
        @ViewInject(R.id.event_creator)
        public TextView event_creator;
        @ViewInject(R.id.event_detail)
        public TextView event_detail;
    }
}
