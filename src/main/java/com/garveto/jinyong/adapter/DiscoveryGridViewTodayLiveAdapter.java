/*
 * Binds a list of broadcast programs into rows showing the book title, the recorder, the time
 * range, the cover and a nested list of up to four chapter entries. setToday supplies the programs
 * and a reference time in milliseconds; each row's status is chosen by comparing the program's
 * start and end, converted to milliseconds, against that time. Each ViewHolder owns a nested
 * MyListAdapter built for its row and, on reuse, is given the new row's position and schedule
 * list. Tapping a chapter entry fetches the network time, then opens the live player if the
 * program is on at that moment, or otherwise opens WorthListeningActivity when mode is 0.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garveto.jinyong.MyApplication;
import com.garveto.jinyong.R;
import com.garveto.jinyong.activity.discovery.PlayerActivity5;
import com.garveto.jinyong.activity.discovery.WorthListeningActivity;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.to.ProgramsTo;
import com.garveto.jinyong.to.SchedulesTo;
import com.garveto.jinyong.utils.ImageLoaderUtils;
import com.garveto.jinyong.utils.NotShakeUtils;

import java.util.List;

/**
 * 今日直播和精彩预告的适配器
 */
public class DiscoveryGridViewTodayLiveAdapter extends BaseAdapter {

    private Context context;
    private List<ProgramsTo> programsBeens;
    /**
     * Reference time in milliseconds that each row's start and end are compared against; it is set
     * only through setToday, so it stays 0 until then.
     */
    private long time;
    /**
     * Mode 0 caps the list at two rows and lets a tap on a program that is not live open
     * WorthListeningActivity; any other value shows every program, and such taps do nothing.
     */
    private int mode;

    private MyApplication application;

    /**
     * The program list is left null here, so getCount returns 0 until setToday is called.
     */
    public DiscoveryGridViewTodayLiveAdapter(Context context, int mode, MyApplication application) {

        this.context = context;
        this.mode = mode;
        this.application = application;
    }

    /**
     * @param programsBeen 当天需要直播的节目的列表数据
     */
    public void setToday(List<ProgramsTo> programsBeen, long time) {

        // Keeps the given list and time, then notifyDataSetChanged makes the list call getCount
        // and getView again with them.
        this.programsBeens = programsBeen;
        this.time = time;
        notifyDataSetChanged();

    }

    @Override
    public int getCount() {

        // In mode 0 the count is capped at two: five programs give 2, one program gives 1, and a
        // null list gives 0.
        if (mode == 0) {
            if (programsBeens != null) {
                if (programsBeens.size() >= 2) {
                    return 2;
                } else {
                    return programsBeens.size();
                }
            } else {
                return 0;
            }

        } else {
            return programsBeens != null ? programsBeens.size() : 0;
        }

    }

    @Override
    public Object getItem(int position) {
        return programsBeens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;

        // An inflated row view is reused together with its ViewHolder, which then takes the
        // position it shows and that program's section list.
        if (convertView == null) {
            convertView = LayoutInflater.from(context)
                    .inflate(R.layout.item_worthlistening2, parent, false);

            viewHolder = new ViewHolder(convertView, position);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            viewHolder.position = position;
            // Only the schedule list is swapped; the nested adapter keeps the parentPosition it
            // was built with.
            viewHolder.myListAdapter.schedulesBeen = programsBeens.get(position).getSchedules();
        }

        viewHolder.tv_bookname.setText(programsBeens.get(position).getBook().getTitle());
        viewHolder.tv_boyin.setText(programsBeens.get(position).getBook().getRecorder());
        // substring(10) keeps everything from index 10 on, so start and end must each be at least
        // ten characters long or substring throws.
        viewHolder.tv_boyin_time.setText(programsBeens.get(position).getStart().substring(10) + "--" + programsBeens.get(position).getEnd().substring(10));
        long startTime = TimeHelper.timeToMillis(programsBeens.get(position).getStart());
        long endTime = TimeHelper.timeToMillis(programsBeens.get(position).getEnd());
        // Strict comparisons choose the state: with start 1000, end 2000 and time 1500 the row is
        // live; with time 2500 it is finished; with time 500, or exactly 1000 or 2000, it falls to
        // the foreshow branch.
        if (startTime < time && endTime > time) {
            viewHolder.play.setVisibility(View.VISIBLE);
            viewHolder.tv_boyin_time.setTextColor(Color.rgb(237, 130, 111));
            viewHolder.play_status.setVisibility(View.GONE);
        } else if (endTime < time) {
            viewHolder.play.setVisibility(View.GONE);
            viewHolder.play_status.setTextColor(Color.GRAY);
            viewHolder.play_status.setText(R.string.lable_finish);
            viewHolder.play_status.setVisibility(View.VISIBLE);
        } else {
            viewHolder.play.setVisibility(View.GONE);
            viewHolder.play_status.setTextColor(Color.rgb(237, 130, 111));
            viewHolder.play_status.setText(R.string.label_foreshow);
            viewHolder.play_status.setVisibility(View.VISIBLE);
        }

        ImageLoaderUtils.display(context, viewHolder.iv_book, programsBeens.get(position).getBook().getCover());
        //当前listview中的ItemView逻辑处理
        viewHolder.lv_sections.setAdapter(viewHolder.myListAdapter);
        viewHolder.lv_sections.setOnItemClickListener(viewHolder);
        // The play icon opens the live player directly, with no time check of its own; it is
        // visible only when the row was judged live.
        viewHolder.play.setOnClickListener(new MyOnclickListener());
        ImageLoaderUtils.display(context, viewHolder.iv_book, programsBeens.get(position).getBook().getCover());
        return convertView;
    }

    /**
     * Opens PlayerActivity5 with the "live" action extra, leaving the existing back stack as it
     * is.
     */
    private class MyOnclickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            Intent intent = new Intent(context, PlayerActivity5.class);
            intent.putExtra("action", "live");
            context.startActivity(intent);
        }
    }

    /**
     * Same as MyOnclickListener, but adds FLAG_ACTIVITY_CLEAR_TOP so that an existing
     * PlayerActivity5 in the task is brought forward and the activities above it are cleared.
     */
    private class MyOnclickListener2 implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            Intent intent = new Intent(context, PlayerActivity5.class);
            intent.putExtra("action", "live");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

    /**
     * Caches one row's views and also acts as the click listener for that row's chapter list, so
     * every chapter tap is judged by the program of the row, not by the tapped chapter.
     */
    class ViewHolder implements AdapterView.OnItemClickListener {

        private TextView tv_bookname;
        private TextView tv_boyin;
        private TextView tv_boyin_time;
        private MyListAdapter myListAdapter;
        private ListView lv_sections;
        private ImageView iv_book;
        private ImageView play;
        private TextView play_status;

        /**
         * Row currently bound to this holder; getView updates it on reuse, and onItemClick reads
         * it when the click happens.
         */
        private int position;

        public ViewHolder(View convertView, int position) {

            myListAdapter = new MyListAdapter(position);
            this.position = position;
            tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
            play_status = (TextView) convertView.findViewById(R.id.play_status);
            tv_boyin = (TextView) convertView.findViewById(R.id.tv_boyin);
            tv_boyin_time = (TextView) convertView.findViewById(R.id.tv_boyin_time);
            lv_sections = (ListView) convertView.findViewById(R.id.lv_sections);
            iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
            play = (ImageView) convertView.findViewById(R.id.play);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            if (NotShakeUtils.isNotFastClick()) {
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long time) {
                        Intent intent = new Intent();
                        long startTime = TimeHelper.timeToMillis(programsBeens.get(ViewHolder.this.position).getStart());
                        long endTime = TimeHelper.timeToMillis(programsBeens.get(ViewHolder.this.position).getEnd());
                        if (startTime < time && endTime > time) {
                            intent.setClass(context, PlayerActivity5.class);
                            intent.putExtra("action", "live");
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            // When the program is not live and mode is not 0, the intent is built
                            // but never started, so the tap has no effect.
                            if (mode == 0) {
                                intent.setClass(context, WorthListeningActivity.class);
                                context.startActivity(intent);
                            }
                        }
                    }
                });
            }

        }

        /**
         * Lists a program's chapter schedule inside its row, showing at most four entries.
         */
        class MyListAdapter extends BaseAdapter {

            private List<SchedulesTo> schedulesBeen;
            private int parentPosition;

            /**
             * Reads the schedule list of the program at the given position when it is built; the
             * outer getView replaces it when a row is reused.
             */
            public MyListAdapter(int position) {
                schedulesBeen = programsBeens.get(position).getSchedules();
                this.parentPosition = position;
            }

            @Override
            public int getCount() {

                // Caps the count at four, so six schedules show 4, three show 3, and a null list
                // shows none.
                if (schedulesBeen != null) {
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
            public Object getItem(int position) {

                return schedulesBeen.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                LvViewHolder viewHolder;

                if (convertView == null) {
                    convertView = LayoutInflater.from(context)
                            .inflate(R.layout.item_section, parent, false);
                    viewHolder = new LvViewHolder(convertView);
                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (LvViewHolder) convertView.getTag();
                }
                // %02d zero-pads the chapter number to two digits, so chapter 3 titled X shows as
                // "第03章  X"; getNumber must return an integral type or format throws.
                viewHolder.tv_section.setText(String.format("第%02d章  %s", schedulesBeen.get(position).getSection().getNumber(), schedulesBeen.get(position).getSection().getTitle()));
                return convertView;
            }

            private class LvViewHolder {

                /**
                 * Only the chapter label is cached for each nested row.
                 */
                private TextView tv_section;

                public LvViewHolder(View convertView) {
                    tv_section = (TextView) convertView.findViewById(R.id.tv_section);
                }
            }
        }

    }
}
