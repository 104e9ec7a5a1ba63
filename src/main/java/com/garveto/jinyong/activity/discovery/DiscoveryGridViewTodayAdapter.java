/*
 * Shows today's programs, one row per program with the book title, recorder, a start--end time
 * range, the cover and a nested list of up to four section names. setToday stores the program list
 * and triggers a redraw. Each row's holder owns a nested section adapter, built from the program
 * at the row's first position and repointed at the current program's schedules whenever the row is
 * recycled. Every row is drawn in the finished state, with the play icon hidden.
 */
package com.garveto.jinyong.activity.discovery;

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
import com.garveto.jinyong.utils.ImageLoaderUtils;

import java.util.List;

public class DiscoveryGridViewTodayAdapter extends BaseAdapter {

    private Context context;
    /**
     * Read by position both by the outer rows and by the nested section adapters.
     */
    private List<Today.ProgramsBean> programsBeens;

    public DiscoveryGridViewTodayAdapter(Context context) {
        this.context = context;
    }
    public void setToday(List<Today.ProgramsBean> programsBeens){
        this.programsBeens = programsBeens;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return programsBeens!=null?programsBeens.size():0;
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
            // A recycled row still holds the nested adapter of its earlier program, so its
            // schedule list is swapped for this position's and the nested list is told to redraw.
            holder.myListAdapter.schedulesBeen = programsBeens.get(position).getSchedules();
            holder.myListAdapter.notifyDataSetChanged();
        }
        // The play icon is hidden and the finished label shown for every program, with no time
        // check made here.
        holder.play.setVisibility(View.GONE);
            holder.play_status.setVisibility(View.VISIBLE);
            holder.play_status.setText(R.string.lable_finish);

        Log.e("holder",programsBeens.get(position).getBook().getTitle());
        holder.tv_bookname.setText(programsBeens.get(position).getBook().getTitle());
        holder.tv_boyin.setText(programsBeens.get(position).getBook().getRecorder());
        // Drops the first ten characters of start and end and joins what remains with "--". Each
        // string must be at least ten characters long or substring throws.
        holder.tv_boyin_time.setText(programsBeens.get(position).getStart().substring(10)+"--"+programsBeens.get(position).getEnd().substring(10));


        ImageLoaderUtils.display(context, holder.iv_book,programsBeens.get(position).getBook().getCover());
        return convertView;
    }


    private class ViewHolder implements View.OnClickListener{
        private TextView tv_bookname;
        private TextView play_status;
        private TextView tv_boyin;
        private ListView lv_sections;
        private ImageView iv_book;
        private TextView tv_boyin_time;
        private ImageView play;

        public ViewHolder(View convertView,int position) {
            tv_bookname = (TextView)convertView.findViewById(R.id.tv_bookname);
            tv_boyin = (TextView)convertView.findViewById(R.id.tv_boyin);
            tv_boyin_time = (TextView)convertView.findViewById(R.id.tv_boyin_time);
            lv_sections = (ListView)convertView.findViewById(R.id.lv_sections);
            play_status = (TextView) convertView.findViewById(R.id.play_status);
            play = (ImageView) convertView.findViewById(R.id.play);
            iv_book = (ImageView) convertView.findViewById(R.id.iv_book);
            // The nested adapter reads the program at this position when it is built, so
            // programsBeens must already hold it.
            myListAdapter = new MyListAdapter(position);
            lv_sections.setAdapter(myListAdapter);
        }

        @Override
        public void onClick(View v) {
            // Only a click from the view with the lv_sections id is handled, and it is only
            // logged.
            switch (v.getId()){
                case R.id.lv_sections:
                    Log.e("=========","lv_sections");
                    break;
            }
        }


        private MyListAdapter myListAdapter;

    }

    private class MyListAdapter extends BaseAdapter {

        private List<Today.ProgramsBean.SchedulesBean> schedulesBeen;

        public  MyListAdapter(int position){
            schedulesBeen = programsBeens.get(position).getSchedules();
        }
        @Override
        public int getCount() {
            // Shows at most four sections: a schedule of 6 gives 4 rows, one of 3 gives 3, and a
            // null schedule gives none.
            return schedulesBeen!=null?(schedulesBeen.size()>4?4:schedulesBeen.size()):0;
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
            if(convertView==null){
                convertView =  LayoutInflater.from(context).inflate(R.layout.item_section,parent,false);
                holder = new LvViewHolder(convertView);
                convertView.setTag(holder);
            }else{
                holder = (LvViewHolder) convertView.getTag();
            }

            // %02d pads the section number to two digits, so section 3 prints as 03, followed by
            // the section title.
            holder.tv_section.setText(String.format("第%02d章  %s",schedulesBeen.get(position).getSection().getNumber(),schedulesBeen.get(position).getSection().getTitle()));

            return convertView;
        }

        private class LvViewHolder{

            private TextView tv_section;

            public LvViewHolder(View convertView) {
                tv_section = (TextView)convertView.findViewById(R.id.tv_section);
            }
        }
    }
}
