/*
 * Draws the scan overlay: a square frame, 3/5 of the shorter side, centred in the view, with a
 * mask around it, corner marks, and a laser line moving down 5 px per redraw. Each onDraw
 * schedules the next redraw over the frame area only, so the animation runs for as long as the
 * view is drawn.
 */
package com.zalvotec.zxing.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalvotec.caputure.R;

/**
 * Scan frame over the camera preview: dimmed mask around a centred square, corner marks and a
 * moving laser line.
 */
public final class ViewfinderView extends View {

    /**
     * 20 ms between redraws, about 50 per second.
     */
    private static final long ANIMATION_DELAY = 20L;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int maskColor;
    private final int laserColor;
    private final Rect frame = new Rect();
    private int laserTop;

    public ViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskColor = getResources().getColor(R.color.viewfinder_mask);
        laserColor = getResources().getColor(R.color.viewfinder_laser);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 1080×1920 view: size 648, left 216, top 636.
        int size = Math.min(w, h) * 3 / 5;
        int left = (w - size) / 2;
        int top = (h - size) / 2;
        frame.set(left, top, left + size, top + size);
        laserTop = top;
    }

    @Override
    public void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setColor(maskColor);
        // Four rectangles cover everything outside the frame: above, left, right and below.
        canvas.drawRect(0, 0, width, frame.top, paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
        canvas.drawRect(0, frame.bottom, width, height, paint);

        // For a 648 px frame: corner 64 and thick 10; the minimum of 4 keeps marks visible on
        // small frames.
        int corner = frame.width() / 10;
        int thick = Math.max(4, corner / 6);
        paint.setColor(laserColor);
        canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
        canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
        canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
        canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
        canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
        canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
        canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
        canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

        // laser line sweeping down the frame
        laserTop += 5;
        // The line wraps to the top once it is within 2 px of the bottom, so its 2 px height never
        // leaves the frame.
        if (laserTop >= frame.bottom - 2) {
            laserTop = frame.top;
        }
        canvas.drawRect(frame.left + thick, laserTop, frame.right - thick, laserTop + 2, paint);
        // Only the frame is invalidated; the mask and the area outside it are not redrawn by the
        // animation.
        postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
    }
}
