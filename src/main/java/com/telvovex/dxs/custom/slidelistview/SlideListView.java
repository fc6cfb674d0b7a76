/*
 * ListView whose row fronts can be dragged sideways to uncover a back view, with at most one row
 * open. onInterceptTouchEvent picks on ACTION_DOWN the row that may slide, or decides the touch
 * only closes the open row, and takes the gesture once a move is clearly horizontal. onTouchEvent
 * then moves the front and on release snaps it open or back to 0, the fields carrying this state
 * through one gesture.
 */
package com.telvovex.dxs.custom.slidelistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * 行可横向滑动的ListView：左右滑动前视图露出背后视图（见SlideBaseAdapter），同一时间只打开一行
 */
public class SlideListView extends ListView {

    private final int touchSlop;
    private float downX, downY;
    /** 正在滑动的行 */
    private SlideBaseAdapter.SlideItem sliding;
    /** 已打开的行 */
    private SlideBaseAdapter.SlideItem opened;
    /** 本次手势只用来关闭已打开的行 */
    private boolean consumeGesture;

    public SlideListView(Context context) {
        this(context, null);
    }

    public SlideListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** 立即关闭打开的行（无动画） */
    public void closeDirect() {
        if (opened != null) {
            setOffset(opened, 0);
            opened = null;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
        case MotionEvent.ACTION_DOWN:
            downX = ev.getX();
            downY = ev.getY();
            sliding = null;
            consumeGesture = false;
            // Outside any row pointToPosition gives INVALID_POSITION, the index turns negative and
            // getChildAt returns null.
            View row = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
            if (opened != null) {
                // 点在打开行的背后视图上时交给它处理，否则关闭该行
                if (row == opened && !isOnFront(opened, downX)) {
                    return super.onInterceptTouchEvent(ev);
                }
                // Any other touch closes the open row and returns true, so the rest of the gesture
                // reaches onTouchEvent, where consumeGesture swallows it.
                slideTo(opened, 0);
                opened = null;
                consumeGesture = true;
                return true;
            }
            if (row instanceof SlideBaseAdapter.SlideItem) {
                sliding = (SlideBaseAdapter.SlideItem) row;
            }
            break;
        case MotionEvent.ACTION_MOVE:
            if (sliding != null && isHorizontalSlide(ev)) {
                return true;
            }
            break;
        default:
            break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (consumeGesture) {
            return true;
        }
        if (sliding != null) {
            int action = ev.getActionMasked();
            float dx = ev.getX() - downX;
            // Once the front is off 0, every move keeps sliding, even if it turns vertical.
            if (action == MotionEvent.ACTION_MOVE && (sliding.front.getTranslationX() != 0 || isHorizontalSlide(ev))) {
                if (sliding.front.getTranslationX() == 0) {
                    // 开始滑动：取消列表自己的点击/滚动处理
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // The offset is clamped to the back's width in the drag direction; e.g. a
                // 200-pixel right back with dx -350 gives -200.
                int max = sliding.maxOffset(dx > 0);
                setOffset(sliding, dx > 0 ? Math.min(dx, max) : Math.max(dx, -max));
                return true;
            }
            if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                    && sliding.front.getTranslationX() != 0) {
                float offset = sliding.front.getTranslationX();
                int max = sliding.maxOffset(offset > 0);
                // 超过背后视图一半宽度则打开
                if (Math.abs(offset) > max / 2f) {
                    // E.g. with max 200, offset -120 passes 100 and snaps to -200, while -80
                    // slides back to 0.
                    slideTo(sliding, offset > 0 ? max : -max);
                    opened = sliding;
                } else {
                    slideTo(sliding, 0);
                }
                sliding = null;
                return true;
            }
        }
        return super.onTouchEvent(ev);
    }

    private boolean isHorizontalSlide(MotionEvent ev) {
        float dx = ev.getX() - downX;
        // Needs a move beyond the touch slop, more horizontal than vertical, and a back on the
        // side the drag uncovers.
        return Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)
                && sliding.maxOffset(dx > 0) > 0;
    }

    private boolean isOnFront(SlideBaseAdapter.SlideItem item, float x) {
        View front = item.front;
        float left = front.getLeft() + front.getTranslationX();
        return x >= left && x < left + front.getWidth();
    }

    private void setOffset(SlideBaseAdapter.SlideItem item, float offset) {
        // Cancelling first stops a running slideTo animation from overwriting the offset set here.
        item.front.animate().cancel();
        item.front.setTranslationX(offset);
        showBacks(item, offset);
    }

    private void slideTo(final SlideBaseAdapter.SlideItem item, final float offset) {
        // When opening, the back shows at once so it appears as the front moves away; when
        // closing, it stays visible until the end action hides it.
        if (offset != 0) {
            showBacks(item, offset);
        }
        item.front.animate().translationX(offset).setDuration(200).withEndAction(new Runnable() {
            @Override
            public void run() {
                showBacks(item, item.front.getTranslationX());
            }
        });
    }

    /** 只显示前视图移开后露出的背后视图 */
    private void showBacks(SlideBaseAdapter.SlideItem item, float offset) {
        if (item.leftBack != null) {
            item.leftBack.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
        if (item.rightBack != null) {
            item.rightBack.setVisibility(offset < 0 ? VISIBLE : INVISIBLE);
        }
    }
}
