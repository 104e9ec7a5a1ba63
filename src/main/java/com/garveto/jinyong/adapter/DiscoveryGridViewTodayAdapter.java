/*
 * Lists today's programs, each row showing the book title, recorder, a time range and a cover,
 * plus a nested ListView of up to four scheduled sections. setToday replaces the program list and
 * notifies the view. Each row's ViewHolder owns a MyListAdapter that reads schedules from the
 * outer programsBeens. When a row is reused, getView swaps that inner list in and notifies it.
 * Every row is shown in the finished state, with the play icon hidden and play_status set to
 * lable_finish.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.R;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.SchedulesTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class DiscoveryGridViewTodayAdapter extends BaseAdapter {
    private Context context;
    private List<ProgramsTo> programsBeens;

    public DiscoveryGridViewTodayAdapter(Context context) {
        this.context = context;
    }

    public void setToday(List<ProgramsTo> programsBeens) {
        this.programsBeens = programsBeens;
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        // A null list before setToday counts as empty.
        return programsBeens != null ? programsBeens.size() : 0;
    }

    @Override
    public Object getItem(int i) {
        return programsBeens.get(i);
    }

    @Override
    public long getItemId(int i) {

        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_worthlistening2, viewGroup, false);
            viewHolder = new ViewHolder(view, i);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
            viewHolder.myListAdapter.schedulesBeen = programsBeens.get(i).getSchedules();
            // Without this notify, the nested list would keep drawing the previous program's
            // sections.
            viewHolder.myListAdapter.notifyDataSetChanged();
        }
        // These three views are reset on every bind, so a recycled row never keeps another state.
        viewHolder.play.setVisibility(View.GONE);
        viewHolder.play_status.setVisibility(View.VISIBLE);
        viewHolder.play_status.setText(R.string.lable_finish);

        Log.e("holder",programsBeens.get(i).getBook().getTitle());
        viewHolder.tv_bookname.setText(programsBeens.get(i).getBook().getTitle());
        viewHolder.tv_boyin.setText(programsBeens.get(i).getBook().getRecorder());
        // substring(10) keeps each timestamp from its eleventh character on, and the two parts are
        // joined with "--". A start or end shorter than 10 characters throws
        // StringIndexOutOfBoundsException.
        viewHolder.tv_boyin_time.setText(programsBeens.get(i).getStart().substring(10) + "--" + programsBeens.get(i).getEnd().substring(10));

        ImageLoaderUtils.display(context, viewHolder.iv_book, programsBeens.get(i).getBook().getCover());
        return view;
    }


    /**
     * Holds one row's views and its nested adapter; one is created per inflated row.
     */
    private class ViewHolder implements View.OnClickListener {
        private TextView tv_bookname;
        private TextView tv_boyin;
        private TextView tv_boyin_time;
        private TextView play_status;
        private ListView lv_sections;
        private ImageView play;
        private ImageView iv_book;
        private MyListAdapter myListAdapter;


        public ViewHolder(View view, int position) {
            tv_bookname = (TextView) view.findViewById(R.id.tv_bookname);
            tv_boyin = (TextView) view.findViewById(R.id.tv_boyin);
            tv_boyin_time = (TextView) view.findViewById(R.id.tv_boyin_time);
            lv_sections = (ListView) view.findViewById(R.id.lv_sections);
            play_status = (TextView) view.findViewById(R.id.play_status);
            play = (ImageView) view.findViewById(R.id.play);
            iv_book = (ImageView) view.findViewById(R.id.iv_book);
            // The nested adapter is built from the position at inflation time. getView gives a
            // recycled row the schedule list of the position it shows.
            myListAdapter = new MyListAdapter(position);
            lv_sections.setAdapter(myListAdapter);

        }

        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.lv_sections) {
                Log.e("=========", "lv_sections");

            }
        }
    }

    /**
     * Feeds the nested sections list of one row, and its schedule list is replaced in place when
     * the row is recycled.
     */
    private class MyListAdapter extends BaseAdapter {
        private List<SchedulesTo> schedulesBeen;

        public MyListAdapter(int position) {
            // Reads the outer adapter's list, so it can only be built after setToday has supplied
            // programs.
            this.schedulesBeen = programsBeens.get(position).getSchedules();
        }

        @Override
        public int getCount() {
            if (schedulesBeen != null) {
                // Caps the nested list at four rows: 6 schedules show 4, 2 schedules show 2, and a
                // null list shows none.
                if (schedulesBeen.size() > 4) {
                    return 4;
                } else {
                    return schedulesBeen.size();
                }

            } else {
                return 0;
            }
        }

        @Override
        public Object getItem(int i) {
            return schedulesBeen.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LvViewHolder lvViewHolder;
            if (view == null) {
                view = LayoutInflater.from(context).inflate(R.layout.item_section, viewGroup, false);
                lvViewHolder = new LvViewHolder(view);
                view.setTag(lvViewHolder);

            } else {
                lvViewHolder = (LvViewHolder) view.getTag();

            }
            // %02d zero-pads the section number to two digits, so section 7 prints as 07, followed
            // by the section title.
            lvViewHolder.tv_section.setText(String.format("第%02d章  %s", schedulesBeen.get(i).getSection().getNumber(), schedulesBeen.get(i).getSection().getTitle()));

            return view;
        }

        private class LvViewHolder {
            private TextView tv_section;

            public LvViewHolder(View view) {
                tv_section = (TextView) view.findViewById(R.id.tv_section);

            }
        }
    }
}
