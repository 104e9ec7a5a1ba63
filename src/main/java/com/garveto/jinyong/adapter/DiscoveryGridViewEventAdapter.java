/*
 * Shows events as rows with a thumbnail, title and subtitle, and each row's details icon opens
 * UnderwordDetails2Activity for that event. setEvents replaces the list and notifies the view, and
 * getView binds the rows. The ViewHolder doubles as the icon's click listener and keeps the
 * position it was last bound to, so a recycled row opens the event it currently shows.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.underworld.UnderwordDetails2Activity;
import com.garveto.jinyong.entity.EventEntity;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class DiscoveryGridViewEventAdapter extends BaseAdapter {
    private Context context;
    private List<EventEntity> events;

    public DiscoveryGridViewEventAdapter(Context context) {
        this.context = context;
    }

    public void setEvents(List<EventEntity> events){
        this.events = events;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list before setEvents counts as no rows.
        return events != null ? events.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return events.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            // Inflating against the parent with attachToRoot false lets the row take the parent's
            // layout params without being added to the parent here.
            view = LayoutInflater.from(context).inflate(R.layout.item_event, viewGroup, false);
            viewHolder = new ViewHolder(view, i);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            // Updating the position on reuse keeps clicks pointing at the right event; without it,
            // a recycled row would open the event it showed first.
            viewHolder.position = i;
        }
        ImageLoaderUtils.display(context, viewHolder.iv_event_thumbnail, events.get(i).getThumbnail());

        viewHolder.tv_event_title.setText(events.get(i).getTitle());
        viewHolder.tv_event_subtitle.setText(events.get(i).getSubtitle());
        return view;
    }

    private class ViewHolder implements View.OnClickListener {
        private ImageView iv_event_thumbnail;
        private TextView tv_event_title;
        private TextView tv_event_subtitle;
        private ImageView iv_event_details;
        private int position;

        public ViewHolder(View view, int position) {
            this.iv_event_thumbnail = (ImageView) view.findViewById(R.id.iv_event_thumbnail);
            this.tv_event_title = (TextView) view.findViewById(R.id.tv_event_title);
            this.tv_event_subtitle = (TextView) view.findViewById(R.id.tv_event_subtitle);
            this.iv_event_details = (ImageView) view.findViewById(R.id.iv_event_details);
            // The listener is registered once per inflated row, and the handler reads position at
            // click time instead of capturing it.
            this.iv_event_details.setOnClickListener(this);

            this.position = position;
        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.iv_event_details) {
                Intent intent = new Intent();
                // The details screen receives the event's id and title as extras named eventId and
                // title.
                intent.putExtra("eventId", events.get(position).getId());
                intent.putExtra("title", events.get(position).getTitle());
                intent.setClass(context, UnderwordDetails2Activity.class);
                context.startActivity(intent);
            }
        }
    }
}
