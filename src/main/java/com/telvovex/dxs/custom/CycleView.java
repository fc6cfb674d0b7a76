package com.telvovex.dxs.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆环进度（0-100）：progress不超过maxdegree
 */
public class CycleView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private int maxdegree;
	private int progress;

	public CycleView(Context context) {
		this(context, null);
	}

	public CycleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setMaxdegree(int maxdegree) {
		this.maxdegree = maxdegree;
		invalidate();
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float stroke = Math.min(getWidth(), getHeight()) / 12f;
		float r = Math.min(getWidth(), getHeight()) / 2f - stroke;
		oval.set(getWidth() / 2f - r, getHeight() / 2f - r, getWidth() / 2f + r, getHeight() / 2f + r);
		paint.setStrokeWidth(stroke);
		paint.setColor(Color.argb(255, 230, 230, 230));
		canvas.drawArc(oval, 0, 360, false, paint);
		int shown = Math.max(0, Math.min(progress, Math.min(maxdegree, 100)));
		paint.setColor(Color.argb(255, 74, 208, 204));
		canvas.drawArc(oval, -90, shown * 3.6f, false, paint);
	}
}
