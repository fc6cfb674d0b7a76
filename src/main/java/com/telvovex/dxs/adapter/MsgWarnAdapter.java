/*
 * Lists message types with an unread-count badge and an on/off checkbox, and tracks the enabled
 * type codes in mKeys. mKeys is seeded from each item's isOpen flag at construction, then updated
 * by checkbox taps and read back through getKeys. An entry with empty text is shown as company
 * news and never shows a checkbox, while other rows show one only when isShow was true.
 */
package com.telvovex.dxs.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.telvovex.dxs.R;
import com.telvovex.dxs.base.MyBaseAdapter;
import com.telvovex.dxs.entity.MsgWarn;

import java.util.ArrayList;

public class MsgWarnAdapter extends MyBaseAdapter<MsgWarn> {

    private ArrayList<MsgWarn> mDatas = new ArrayList<MsgWarn>();
    /**
     * Codes of the enabled message types; seeded from isOpen and then edited by checkbox taps.
     */
    private ArrayList<String> mKeys = new ArrayList<String>();

    private Context mContext;
    private boolean mIsShow;

    public MsgWarnAdapter(Context context, ArrayList<MsgWarn> datas, boolean isShow) {
        mContext = context;
        mDatas = datas;
        mIsShow = isShow;

        initKeys();
    }


    /**
     * Adds the code of every item whose isOpen is 1, in list order.
     */
    private void initKeys() {
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).getIsOpen() == 1) {    //开启
                mKeys.add(mDatas.get(i).getCode());
            }
        }
    }

    /**
     * Returns the live list, so callers see later checkbox changes without calling again.
     */
    public ArrayList<String> getKeys() {
        return mKeys;
    }

    private class ViewHolder {
        TextView tv_msg;
        TextView tv_num;
        TextView tv_msgCount;    //消息条数
        CheckBox cb_onoff;
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.item_msgtype, null);
            holder.tv_msg = (TextView) convertView.findViewById(R.id.tv_msg);
            holder.tv_msgCount = (TextView) convertView.findViewById(R.id.tv_msgcount);
            holder.cb_onoff = (CheckBox) convertView.findViewById(R.id.cb_onoff);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        final MsgWarn warn = mDatas.get(position);
        String name = warn.getText();
        // Empty text marks the company news entry, which gets a fixed label.
        holder.tv_msg.setText(name.equals("") ? mContext.getResources().getString(R.string.text_company_news) : name);
        holder.tv_msgCount.setText(warn.getCount());
        // The badge is hidden when the count text is empty or "0".
        if (!TextUtils.isEmpty(holder.tv_msgCount.getText()) && !holder.tv_msgCount.getText().equals("0")) {
            holder.tv_msgCount.setVisibility(View.VISIBLE);
        } else {
            holder.tv_msgCount.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the checkbox's space so that rows stay aligned.
        if (name.equals("")) {    //企业消息没复选框
            holder.cb_onoff.setVisibility(View.INVISIBLE);
        } else {
            if (mIsShow) {    //按标志显示复选框
                holder.cb_onoff.setVisibility(View.VISIBLE);
            } else {
                holder.cb_onoff.setVisibility(View.INVISIBLE);
            }
        }

        // The checked state is reset from mKeys on each bind because rows are recycled.
        if (!mKeys.contains(warn.getCode())) {
            holder.cb_onoff.setChecked(false);
        } else {
            holder.cb_onoff.setChecked(true);
        }

        final ViewHolder hold = holder;
        holder.cb_onoff.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // isChecked already reflects the new state when the click arrives, and the
                // contains checks keep each code in mKeys at most once.
                if (hold.cb_onoff.isChecked()) {
                    if (!mKeys.contains(warn.getCode())) {
                        mKeys.add(warn.getCode());
                    }
                }else{
                    if (mKeys.contains(warn.getCode())) {
                        mKeys.remove(warn.getCode());
                    }
                }
            }
        });
        return convertView;
    }

}
