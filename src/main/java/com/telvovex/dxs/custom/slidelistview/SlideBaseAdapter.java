/*
 * Adapter base that builds each list row as a FrameLayout holding optional left and right back
 * views under a front view, for SlideListView to slide. Subclasses give the three layout ids per
 * position, createConvertView inflates them, and SlideItem reports how far the front may move in
 * each direction.
 */
package com.telvovex.dxs.custom.slidelistview;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;

/**
 * SlideListView的Adapter：每行由前视图和可选的左/右背后视图组成（布局id，0表示没有）
 */
public abstract class SlideBaseAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    public SlideBaseAdapter(Context context) {
        inflater = LayoutInflater.from(context);
    }

    public abstract int getFrontViewId(int position);

    public abstract int getLeftBackViewId(int position);

    public abstract int getRightBackViewId(int position);

    /** 创建一行：背后视图在下，前视图在上 */
    protected View createConvertView(int position) {
        SlideItem item = new SlideItem(inflater.getContext());
        // Backs are added before the front, so the front, as the last FrameLayout child, is drawn
        // over them.
        item.leftBack = addBack(item, getLeftBackViewId(position), Gravity.LEFT);
        item.rightBack = addBack(item, getRightBackViewId(position), Gravity.RIGHT);
        item.front = inflater.inflate(getFrontViewId(position), item, false);
        if (item.front.getBackground() == null) {
            // 前视图须遮住背后视图
            item.front.setBackgroundColor(Color.WHITE);
        }
        item.addView(item.front);
        return item;
    }

    private View addBack(SlideItem item, int layoutId, int gravity) {
        if (layoutId == 0) {
            return null;
        }
        View back = inflater.inflate(layoutId, item, false);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(back.getLayoutParams());
        lp.gravity = gravity;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        // INVISIBLE rather than GONE keeps the back laid out, so maxOffset can read its width
        // before it is first shown.
        back.setVisibility(View.INVISIBLE);
        item.addView(back, lp);
        return back;
    }

    /** 一行的容器 */
    static class SlideItem extends FrameLayout {
        View front, leftBack, rightBack;

        SlideItem(Context context) {
            super(context);
        }

        /** 前视图当前可移动的范围：正为向右（露出左背后视图） */
        int maxOffset(boolean toRight) {
            View back = toRight ? leftBack : rightBack;
            // A missing back gives 0, which SlideListView reads as that direction not being
            // slideable.
            return back == null ? 0 : back.getWidth();
        }
    }
}
