package com.telvovex.dxs.base;

import android.widget.BaseAdapter;

/**
 * 列表Adapter基类：子类保存自己的数据，只需实现getCount和getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {

    public MyBaseAdapter() {
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
