/*
 * Lists today's programs against a given current time, marking each one as playing, finished or
 * upcoming, each with a nested list of up to four sections. setToday supplies the programs and a
 * reference time in milliseconds, and getView compares each program's start and end with that time
 * to pick the row's look. Tapping a section fetches a fresh network time through TimeHelper and
 * opens the live player if the program is live at that moment. The type field decides whether only
 * the first two programs are listed and whether a tap outside the live window opens the listing
 * screen.
 */
package com.garveto.jinyong.activity.discovery;

import com.garveto.jinyong.utils.NotShakeUtils;
import com.garveto.jinyong.callback.GetNetTimeCallBack;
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
import com.garveto.jinyong.helper.TimeHelper;
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class DiscoveryGridViewTodayAdapter3 extends BaseAdapter {

    private Context context;
    private List<Today.ProgramsBean> programsBeens;
    /**
     * Reference time used only for drawing row status; clicks fetch their own time.
     */
    private long time;
    private MyApplication application;
    private int type;//0: at most two programs are shown
    public DiscoveryGridViewTodayAdapter3(Context context,int type, MyApplication application) {
        this.context = context;
        this.type= type;
        this.application=application;
    }
    public void setToday(List<Today.ProgramsBean> programsBeens,long time){
        this.programsBeens = programsBeens;
        this.time= time;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        if(type==0){
            // With type 0 the list is capped at two rows, so five programs give 2 and one gives 1;
            // any other type shows them all.
            return programsBeens!=null?(programsBeens.size()>=2?2:programsBeens.size()):0;
        }else {
            return programsBeens!=null?programsBeens.size():0;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if(convertView==null){
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_worthlistening2,parent,false);
            holder = new ViewHolder(convertView,position);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
            // The recycled holder is pointed at the new position so its click handler reads the
            // right program, and its section adapter gets this program's schedules.
            holder.po = position;
            holder.myListAdapter.schedulesBeen = programsBeens.get(position).getSchedules();
        }
        holder.tv_bookname.setText(programsBeens.get(position).getBook().getTitle());
        holder.tv_boyin.setText(programsBeens.get(position).getBook().getRecorder());
        holder.tv_boyin_time.setText(programsBeens.get(position).getStart().substring(10)+"--"+programsBeens.get(position).getEnd().substring(10));
        // Start and end are converted with TimeHelper.timeToMillis so they can be compared with
        // the time from setToday.
        long startTime = TimeHelper.timeToMillis(programsBeens.get(position).getStart());
        long endtTime = TimeHelper.timeToMillis(programsBeens.get(position).getEnd());
        // A program is live only when the time is strictly between start and end. With start 1000
        // and end 2000, time 1500 shows the play icon and 2500 shows the finished label in gray.
        // Time 500, or exactly 1000 or 2000, falls through to the upcoming label.
        if(startTime<time&&endtTime>time) {
            holder.play.setVisibility(View.VISIBLE);
            holder.tv_boyin_time.setTextColor(Color.rgb(237,130,111));
            holder.play_status.setVisibility(View.GONE);
        }
        else {
            if(endtTime<time){
                holder.play.setVisibility(View.GONE);
                holder.play_status.setTextColor(Color.GRAY);
                holder.play_status.setText(R.string.lable_finish);
                holder.play_status.setVisibility(View.VISIBLE);
            }else{
                holder.play.setVisibility(View.GONE);
                holder.play_status.setTextColor(Color.rgb(237,130,111));
                holder.play_status.setText(R.string.label_foreshow);
                holder.play_status.setVisibility(View.VISIBLE);
            }
        }
        ImageLoaderUtils.display(context, holder.iv_book,programsBeens.get(position).getBook().getCover());
        // Setting the adapter again on every bind resets the nested list, so it draws the
        // schedules swapped in above.
        holder.lv_sections.setAdapter(holder.myListAdapter);
        holder.lv_sections.setOnItemClickListener(holder);
        // A new listener is made on each bind. It does not check the program's time, but the icon
        // is visible only on live rows.
        holder.play.setOnClickListener(new MyOnclickListener());
        ImageLoaderUtils.display(context, holder.iv_book,programsBeens.get(position).getBook().getCover());


        return convertView;
    }

    class ViewHolder implements   android.widget.AdapterView.OnItemClickListener {
        private TextView tv_bookname;
        private TextView play_status;
        private TextView tv_boyin;
        private ListView lv_sections;
        private ImageView iv_book;
        private TextView tv_boyin_time;
        private ImageView play;
        /**
         * Position of the program this row currently shows, updated on recycle. onItemClick reads
         * it instead of the clicked section's position.
         */
        private int po;

        public ViewHolder(View convertView, int position) {
            myListAdapter = new MyListAdapter(position);
            po = position;

            tv_bookname = (TextView) convertView.findViewById(R.id.tv_bookname);
            play_status = (TextView) convertView.findViewById(R.id.play_status);
            tv_boyin = (TextView) convertView.findViewById(R.id.tv_boyin);
            tv_boyin_time = (TextView) convertView.findViewById(R.id.tv_boyin_time);
            lv_sections = (ListView) convertView.findViewById(R.id.lv_sections);
            iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
            play = (ImageView) convertView.findViewById(R.id.play);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // NotShakeUtils drops a tap that comes within a second of the last accepted one.
            if(NotShakeUtils.isNotFastClick()) {
                // The live check runs in the callback against the network time, so its result can
                // differ from the status drawn from the time given to setToday.
                TimeHelper.getNetTime(new GetNetTimeCallBack() {
                    @Override
                    public void setTime(long curentTime) {
                        Intent intent = new Intent();
                        long startTime = TimeHelper.timeToMillis(programsBeens.get(po).getStart());
                        long endtTime = TimeHelper.timeToMillis(programsBeens.get(po).getEnd());
                        if (startTime < curentTime && endtTime > curentTime) {
                            intent.setClass(context, PlayerActivity5.class);
                            intent.putExtra("action", "live");
                            // FLAG_ACTIVITY_CLEAR_TOP brings an existing player on the back stack
                            // forward and closes the activities above it, instead of stacking a
                            // new one.
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            context.startActivity(intent);
                        } else {
                            if(type==0) {
                                intent.setClass(context, WorthListeningActivity.class);
                                context.startActivity(intent);
                            }
                        }

                    }
                });
            }

        }

        class MyListAdapter extends BaseAdapter {

            private List<Today.ProgramsBean.SchedulesBean> schedulesBeen;
            private int parentPosition;

            public MyListAdapter(int position) {
                // Reads the program at the given position as soon as it is built, so programsBeens
                // must already be set.
                schedulesBeen = programsBeens.get(position).getSchedules();
                parentPosition = position;
            }

            @Override
            public int getCount() {
                // At most four sections are listed, for example 4 out of a schedule of 7.
                return schedulesBeen != null ? (schedulesBeen.size() > 4 ? 4 : schedulesBeen.size()) : 0;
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
                LvViewHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.item_section, parent, false);
                    holder = new LvViewHolder(convertView);
                    convertView.setTag(holder);
                } else {
                    holder = (LvViewHolder) convertView.getTag();
                }

                // The section number is padded to two digits, so 7 prints as 07, followed by the
                // title.
                holder.tv_section.setText(String.format("第%02d章  %s", schedulesBeen.get(position).getSection().getNumber(), schedulesBeen.get(position).getSection().getTitle()));

                return convertView;
            }

            private class LvViewHolder {

                private TextView tv_section;

                public LvViewHolder(View convertView) {
                    tv_section = (TextView) convertView.findViewById(R.id.tv_section);
                }
            }
        }

        private MyListAdapter myListAdapter;

    }

/**
 * Opens the live player with action "live" and no launch flags.
 */
private class  MyOnclickListener implements View.OnClickListener{

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        intent.setClass(context, PlayerActivity5.class);
        intent.putExtra("action", "live");
        context.startActivity(intent);
    }
}

    /**
     * Same as MyOnclickListener but adds FLAG_ACTIVITY_CLEAR_TOP.
     */
    private class MyOnclickListener2 implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(context, PlayerActivity5.class);
            intent.putExtra("action", "live");
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }

}
