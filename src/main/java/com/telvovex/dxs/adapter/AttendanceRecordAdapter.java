/*
 * Binds attendance records to list rows, one row per entity with a title and eight scheduled and
 * eight actual clock times grouped into morning, am, pm and night in/out slots. getView inflates a
 * row only when no recycled view is given, and caches its child views in a ViewHolder stored as
 * the row's tag so later binds skip the lookups. A record whose first scheduled time is null shows
 * only its title with the detail block collapsed. Otherwise every time is copied in, and the
 * morning and night rows are shown or hidden from their text.
 */
package com.telvovex.dxs.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.entity.AttendanceRecordEntity;

import java.util.ArrayList;
import java.util.List;

public class AttendanceRecordAdapter extends MyBaseAdapter<AttendanceRecordEntity> {
    /**
     * The constructor replaces this empty default with the caller's list itself, not a copy, so
     * items the caller adds or removes show up the next time the list is redrawn; a null list
     * passed in makes getCount throw.
     */
    private List<AttendanceRecordEntity> mDatas = new ArrayList<>();
    private Context mContext;

    public AttendanceRecordAdapter(Context context, ArrayList<AttendanceRecordEntity> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    /**
     * The size of the backing list decides how many rows are asked for, so getView only sees
     * positions from 0 to size minus one.
     */
    public int getCount() {
        return this.mDatas.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no row is available to reuse, so a new one is inflated without
        // a parent and all twenty-two child views are looked up once; a recycled row brings its
        // ViewHolder back through the tag instead.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_attendance_record, null);
            holder.ll_all_data = (LinearLayout) convertView.findViewById(R.id.ll_all_data);
            holder.tv_item_title = (TextView) convertView.findViewById(R.id.tv_item_title);
            holder.rl_class_morning_in = (RelativeLayout) convertView.findViewById(R.id.rl_class_morning_in);
            holder.rl_class_morning_out = (RelativeLayout) convertView.findViewById(R.id.rl_class_morning_out);
            holder.rl_class_night_in= (RelativeLayout) convertView.findViewById(R.id.rl_class_night_in);
            holder.rl_class_night_out= (RelativeLayout) convertView.findViewById(R.id.rl_class_night_out);
            holder.tv_class_morning_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_morning_in_should_time);
            holder.tv_class_morning_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_morning_out_should_time);
            holder.tv_class_am_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_am_in_should_time);
            holder.tv_class_am_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_am_out_should_time);
            holder.tv_class_pm_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_pm_in_should_time);
            holder.tv_class_pm_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_pm_out_should_time);
            holder.tv_class_night_in_should_time = (TextView) convertView.findViewById(R.id.tv_class_night_in_should_time);
            holder.tv_class_night_out_should_time = (TextView) convertView.findViewById(R.id.tv_class_night_out_should_time);
            holder.tv_class_morning_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_morning_in_real_time);
            holder.tv_class_morning_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_morning_out_real_time);
            holder.tv_class_am_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_am_in_real_time);
            holder.tv_class_am_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_am_out_real_time);
            holder.tv_class_pm_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_pm_in_real_time);
            holder.tv_class_pm_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_pm_out_real_time);
            holder.tv_class_night_in_real_time = (TextView) convertView.findViewById(R.id.tv_class_night_in_real_time);
            holder.tv_class_night_out_real_time = (TextView) convertView.findViewById(R.id.tv_class_night_out_real_time);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        AttendanceRecordEntity msgEntity = this.mDatas.get(position);
        // The first scheduled time is the marker that the record has attendance detail; only it is
        // tested for null, so the other fifteen times may still be null here.
        if(msgEntity.getShouldTime1()!=null){
            // Setting VISIBLE is needed because a recycled row may have been collapsed by the else
            // branch for an earlier record.
            holder.ll_all_data.setVisibility(View.VISIBLE);
            holder.tv_item_title.setText(msgEntity.getTitle());
            holder.tv_class_morning_in_should_time.setText(msgEntity.getShouldTime1());
            holder.tv_class_morning_out_should_time.setText(msgEntity.getShouldTime2());
            holder.tv_class_am_in_should_time.setText(msgEntity.getShouldTime3());
            holder.tv_class_am_out_should_time.setText(msgEntity.getShouldTime4());
            holder.tv_class_pm_in_should_time.setText(msgEntity.getShouldTime5());
            holder.tv_class_pm_out_should_time.setText(msgEntity.getShouldTime6());
            holder.tv_class_night_in_should_time.setText(msgEntity.getShouldTime7());
            holder.tv_class_night_out_should_time.setText(msgEntity.getShouldTime8());

            holder.tv_class_morning_in_real_time.setText(msgEntity.getRealTime1());
            holder.tv_class_morning_out_real_time.setText(msgEntity.getRealTime2());
            holder.tv_class_am_in_real_time.setText(msgEntity.getRealTime3());
            holder.tv_class_am_out_real_time.setText(msgEntity.getRealTime4());
            holder.tv_class_pm_in_real_time.setText(msgEntity.getRealTime5());
            holder.tv_class_pm_out_real_time.setText(msgEntity.getRealTime6());
            holder.tv_class_night_in_real_time.setText(msgEntity.getRealTime7());
            holder.tv_class_night_out_real_time.setText(msgEntity.getRealTime8());

            // A slot row is made visible when its scheduled text is not the literal string "null",
            // and hidden when it is. Only the morning and night rows are toggled here, while the am
            // and pm rows keep whatever visibility the layout gives them.
            if(!holder.tv_class_morning_in_should_time.getText().toString().equals("null")){
                holder.rl_class_morning_in.setVisibility(View.VISIBLE);
            }else{
                holder.rl_class_morning_in.setVisibility(View.GONE);
            }
            if(!holder.tv_class_morning_out_should_time.getText().toString().equals("null")){
                holder.rl_class_morning_out.setVisibility(View.VISIBLE);
            }else{
                holder.rl_class_morning_out.setVisibility(View.GONE);
            }
            if(!holder.tv_class_night_in_should_time.getText().toString().equals("null")){
                holder.rl_class_night_in.setVisibility(View.VISIBLE);
            }else{
                holder.rl_class_night_in.setVisibility(View.GONE);
            }
            if(!holder.tv_class_night_out_should_time.getText().toString().equals("null")){
                holder.rl_class_night_out.setVisibility(View.VISIBLE);
            }else{
                holder.rl_class_night_out.setVisibility(View.GONE);
            }
        }else{
            // Records without detail still show their title, and the block is set to GONE so the
            // row shrinks to the title instead of keeping blank space; stale times from a reused
            // row stay in the hidden views but are not seen.
            holder.tv_item_title.setText(msgEntity.getTitle());
            holder.ll_all_data.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Caches the child views of one inflated row, each field filled from the layout id of the same
     * name. It is read back from the view tag with a cast, so only rows inflated by this adapter
     * may come back as convertView.
     */
    private class ViewHolder{
        private LinearLayout ll_all_data;
        private TextView tv_item_title;
        private RelativeLayout rl_class_morning_in;
        private RelativeLayout rl_class_morning_out;
        private RelativeLayout rl_class_night_in;
        private RelativeLayout rl_class_night_out;
        private TextView tv_class_morning_in_should_time;
        private TextView tv_class_morning_out_should_time;
        private TextView tv_class_am_in_should_time;
        private TextView tv_class_am_out_should_time;
        private TextView tv_class_pm_in_should_time;
        private TextView tv_class_pm_out_should_time;
        private TextView tv_class_night_in_should_time;
        private TextView tv_class_night_out_should_time;
        private TextView tv_class_morning_in_real_time;
        private TextView tv_class_morning_out_real_time;
        private TextView tv_class_am_in_real_time;
        private TextView tv_class_am_out_real_time;
        private TextView tv_class_pm_in_real_time;
        private TextView tv_class_pm_out_real_time;
        private TextView tv_class_night_in_real_time;
        private TextView tv_class_night_out_real_time;
    }
}
