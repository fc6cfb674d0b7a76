/*
 * Shows notices in a list, one row per NoticeType with read or unread styling and its content
 * text, reusing recycled rows through a ViewHolder kept in the view tag. Tapping a row opens
 * WarnInfoActivity with that notice passed as the "warnInfo" extra, but only while
 * MyApplication.isRelease is false.
 */
package com.telvovex.dxs.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.entity.NoticeType;
import com.telvovex.dxs.view.mainsportshoe.WarnInfoActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表适配器
 */
public class DetailsAdapter extends MyBaseAdapter<NoticeType> {
    /**
     * The constructor swaps in the caller's list, so the adapter reads it directly rather than a
     * copy.
     */
    private List<NoticeType> mDatas = new ArrayList();
    private Context mContext;

    public DetailsAdapter(Context context, ArrayList<NoticeType> datas) {
        this.mContext = context;
        this.mDatas = datas;
    }

    public int getCount() {
        return this.mDatas.size();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_msg, null);
            holder.iv_pushIcon = (ImageView) convertView.findViewById(R.id.iv_pushicon);
            holder.tv_pushDesc = (TextView) convertView.findViewById(R.id.tv_pushdesc);
            holder.msg_item = (LinearLayout) convertView.findViewById(R.id.msg_item);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final NoticeType msgEntity = this.mDatas.get(position);
        // Only a value of exactly 1 counts as read; any other value, such as 0 or -1, gets the
        // unread icon and text color.
        if (msgEntity.getIsRead() == 1) {
            holder.iv_pushIcon.setImageResource(R.drawable.read);
            holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_read));
        } else {
            holder.iv_pushIcon.setImageResource(R.drawable.unread);
            holder.tv_pushDesc.setTextColor(mContext.getResources().getColor(R.color.text_unread));
        }
        holder.tv_pushDesc.setText(msgEntity.getCotent());
        // The listener is replaced on every bind because rows are recycled, so a reused row opens
        // the notice now at its position; msgEntity is final so the anonymous class can capture
        // it.
        holder.msg_item.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if(!MyApplication.isRelease){
                    Intent intent = new Intent(DetailsAdapter.this.mContext, WarnInfoActivity.class);
                    intent.putExtra("warnInfo", msgEntity);
                    DetailsAdapter.this.mContext.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView iv_pushIcon;
        LinearLayout msg_item;
        TextView tv_pushDesc;
    }
}
