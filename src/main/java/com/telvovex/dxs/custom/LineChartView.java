package com.telvovex.dxs.custom;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.telvovex.dxs.entity.PageViewData;

import java.util.HashMap;

/**
 * 折线图：数据的key为1..n（横轴顺序），PageViewData.data为横轴文字，pageViewValue为纵轴值
 */
public class LineChartView extends View {

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int bgColor1, bgColor2, lineColor, pointColor, gridColor, pointInnerColor, labelColor, valueColor;
	private int maxValue = 1;
	private HashMap<Integer, PageViewData> data = new HashMap<Integer, PageViewData>();

	public LineChartView(Context context) {
		this(context, null);
	}

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 依次为：两种背景条纹色、折线色、点色、网格线色、点内圈色、横轴文字色、数值文字色 */
	public void setPaints(int bgColor1, int bgColor2, int lineColor, int pointColor, int gridColor,
			int pointInnerColor, int labelColor, int valueColor) {
		this.bgColor1 = bgColor1;
		this.bgColor2 = bgColor2;
		this.lineColor = lineColor;
		this.pointColor = pointColor;
		this.gridColor = gridColor;
		this.pointInnerColor = pointInnerColor;
		this.labelColor = labelColor;
		this.valueColor = valueColor;
		invalidate();
	}

	public void setMaxValue(int maxValue) {
		this.maxValue = Math.max(1, maxValue);
		invalidate();
	}

	public void setDataTotal(HashMap<Integer, PageViewData> data) {
		this.data = data;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = data.size();
		float w = getWidth(), h = getHeight();
		float text = h / 14f;
		float top = text * 2, bottom = h - text * 2;
		// 背景条纹和网格线
		for (int i = 0; i < 4; i++) {
			float y0 = top + (bottom - top) * i / 4, y1 = top + (bottom - top) * (i + 1) / 4;
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(i % 2 == 0 ? bgColor1 : bgColor2);
			canvas.drawRect(0, y0, w, y1, paint);
			paint.setColor(gridColor);
			canvas.drawLine(0, y1, w, y1, paint);
		}
		if (n == 0) {
			return;
		}
		float step = w / n;
		float[] xs = new float[n], ys = new float[n];
		for (int i = 0; i < n; i++) {
			PageViewData d = data.get(i + 1);
			int v = d == null ? 0 : Math.min(d.getPageViewValue(), maxValue);
			xs[i] = step * i + step / 2;
			ys[i] = bottom - (bottom - top) * v / maxValue;
		}
		paint.setColor(lineColor);
		paint.setStrokeWidth(text / 5);
		for (int i = 1; i < n; i++) {
			canvas.drawLine(xs[i - 1], ys[i - 1], xs[i], ys[i], paint);
		}
		paint.setTextSize(text);
		paint.setTextAlign(Paint.Align.CENTER);
		for (int i = 0; i < n; i++) {
			PageViewData d = data.get(i + 1);
			paint.setColor(pointColor);
			canvas.drawCircle(xs[i], ys[i], text / 2, paint);
			paint.setColor(pointInnerColor);
			canvas.drawCircle(xs[i], ys[i], text / 4, paint);
			if (d != null) {
				paint.setColor(valueColor);
				canvas.drawText(String.valueOf(d.getPageViewValue()), xs[i], ys[i] - text, paint);
				paint.setColor(labelColor);
				canvas.drawText(String.valueOf(d.getData()), xs[i], h - text / 2, paint);
			}
		}
	}
}
