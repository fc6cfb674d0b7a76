/*
 * Draws one tile from a HomeIcon: a filled circle in the top square of the view, an icon-font
 * glyph in that circle, and a label in the strip below. string2Bitmap renders the glyph into a
 * bitmap. setData supplies the content and optionally a fixed size; otherwise onMeasure makes the
 * tile 1.2 times as tall as it is wide. Touches are handled here: a down marks the tile pressed
 * and draws a highlight circle, and the following up calls the listener kept by
 * setOnClickListener.
 */
package com.telvovex.dxs.custom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import com.telvovex.dxs.entity.HomeIcon;
import com.telvovex.dxs.util.DensityUtil;
import com.telvovex.dxs.util.UnicodeUtil;

public class ImageMoreCircle extends View {

	private Context context;
	private Paint paint;
	private String iconBitmapString;
	private String tvBody;
	private Paint textPaint;
	private int backColor;
	private int backPressColor;
	private int backSelectColor;
	/**
	 * Public and static. string2Bitmap reads screenWidth to pick the glyph size, and while it is
	 * still 0 the smallest size applies.
	 */
	public static int screenWidth;
	public static int screenHeight;
	long oldTime;
	/**
	 * True means the size comes from the measure specs; setData with sizes summing above 1
	 * switches to the fixed ExactlyWidth and ExactlyHeight.
	 */
	private boolean isExactlyWidthHeight = true;
	private int ExactlyWidth;
	private int ExactlyHeight;
	private int myWidth;
	private int myHeight;
	private HomeIcon homeIcon;
	private boolean isPress = false;
	private android.view.View.OnClickListener clickListen;
	private int pix;
	
	public ImageMoreCircle(Context context) {

		super(context);
		// The default width is 100 dp in pixels, and the default height is 1.2 times that.
		pix = DensityUtil.dip2px(context,100);
		initView(context);
	}

	public ImageMoreCircle(Context context, AttributeSet attrs) {

		super(context, attrs);
		pix = DensityUtil.dip2px(context,100);
		initView(context);
	}

	public ImageMoreCircle(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);

	}

	public void initView(Context context) {
		this.context = context;
		paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeWidth(7);
		paint.setColor(Color.rgb(240, 240, 240));
		paint.setAntiAlias(true);
		textPaint = new Paint();
		textPaint.setAntiAlias(true);
		textPaint.setTextSize(DensityUtil.sp2px(context, 20));
		textPaint.setColor(Color.rgb(139, 139, 139));
		textPaint.setTextAlign(Paint.Align.LEFT);
		this.setWillNotDraw(false);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int desiredWidth = pix;
		int desiredHeight = (int) (pix * 1.2);
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		int width;
		int height;
		// Height always follows width at 1.2 times, whatever the height spec says: an AT_MOST
		// width of 80 with a larger pix gives an 80 by 96 tile.
		if (isExactlyWidthHeight) {

			// Measure Width
			if (widthMode == MeasureSpec.EXACTLY) {
				// Must be this size
				width = widthSize;
			} else if (widthMode == MeasureSpec.AT_MOST) {
				// Can't be bigger than...
				width = Math.min(desiredWidth, widthSize);
			} else {
				// Be whatever you want
				width = desiredWidth;
			}

			// Measure Height
			if (heightMode == MeasureSpec.AT_MOST) {
				Math.min(desiredHeight, heightSize);
			}
			height =(int)( width*1.2);

		} else {
			width = ExactlyWidth;
			height = ExactlyHeight;

		}
		myWidth = width;
		// The label size starts at a sixth of the width, e.g. 20 px for a 120 px tile; onDraw
		// replaces it for labels over 9 characters.
		textPaint.setTextSize(width / 6);
		myHeight = height;
		// MUST CALL THIS
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {

	}

	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);
		int displayWidth = getWidth();
		int displayHeight = getHeight();

		// A colour of 0 means none, so no background circle is drawn.
		if (backColor != 0) {
			paint.setColor(backColor);

			// All four bounds use the width, so the circle sits in the top square: a width of 100
			// gives a box from 10 to 90, an 80 px circle.
			float left = (float) (displayWidth * 0.1);
			float top = (float) (displayWidth * 0.1);
			float right = (float) (displayWidth * 0.9);
			float bottom = (float) (displayWidth * 0.9);
			RectF rectF = new RectF(left, top, right, bottom);

			// A 360 degree sweep with the FILL paint draws a full disc.
			canvas.drawArc(rectF, 0, 360, false, paint);

		}
		// The press highlight is drawn over the background, in gray when no press colour is set.
		if (isPress) {
			if (backPressColor != 0) {
				paint.setColor(backPressColor);

			} else {
				paint.setColor(Color.GRAY);
			}
			float left = (float) (displayWidth * 0.1);
			float top = (float) (displayWidth * 0.1);
			float right = (float) (displayWidth * 0.9);
			float bottom = (float) (displayWidth * 0.9);
			RectF rectF = new RectF(left, top, right, bottom);

			canvas.drawArc(rectF, 0, 360, false, paint);
		}
		if (iconBitmapString != null) {

			// iconBitmapString is only set by setData, which also sets homeIcon, so its text
			// colour is available here.
			Bitmap iconBitmap = string2Bitmap(context, iconBitmapString,
					displayWidth, homeIcon.getTextColor());
			int iconWidth = iconBitmap.getWidth();

			int left = (displayWidth - iconWidth) / 2;

			// The glyph is centred in the top square, using its width for both axes, then moved
			// down by 5% of the width: width 200 and glyph 80 give left 60 and top 70.
			int top = (int) (((displayWidth - iconWidth) / 2) + displayWidth
					* 0.1 / 2);
			int offsetLeft =0;
			int offsetTop =0;
			String offsetString = homeIcon.getOffset();
			// The offset is an "x,y" pair in dp, each part converted to pixels, e.g. "2,-4" shifts
			// the glyph 2 dp right and 4 dp up.
			if(offsetString != null){
				String[] offset =offsetString.split(",");
				offsetLeft = DensityUtil.dip2px(context, Integer.valueOf(offset[0]));
				offsetTop = DensityUtil.dip2px(context, Integer.valueOf(offset[1]));
			}
			
			canvas.drawBitmap(iconBitmap, left+offsetLeft, top+offsetTop, paint);
		}

		if (tvBody != null) {
			// The marker is removed from the stored label, so this check runs once while the paint
			// stays white.
			if (tvBody.contains("white")) {
				textPaint.setColor(Color.WHITE);
				tvBody = tvBody.replace("white", "");
			}
			float textWidth = textPaint.measureText(tvBody);
			// Labels over 9 characters are refitted starting from 30 px, dropping one pixel at a
			// time until they fit the view width or reach the floor of 3 px. Shorter labels keep
			// the width-based size.
			if (tvBody.length() > 9) {
				if (textWidth > 0) {
					int size = 30;
					int stopWidth = 3;
					int rectWidth = displayWidth;
					float textSize = size;
					textPaint.setTextSize(textSize);
					while (textSize > stopWidth) {
						if (textPaint.measureText(tvBody) > rectWidth)// 测量字符串宽度
																		// 然后缩小字号
																		// 直到不大于文本框的宽度为止
						{
							textSize--;
							if (textSize <= stopWidth) {
								textSize = stopWidth;
								break;
							}
							textPaint.setTextSize(textSize);
						} else {
							break;
						}
					}
				}
			}

			float width = textPaint.measureText(tvBody);
			float startX = (displayWidth - width) / 2;
			Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
			// Worked example: width 100, height 120, font top -20 and bottom 5 give marginFoot
			// 17.5 and a baseline at 112.5, inside the 20 px strip below the square.
			float marginFoot = (displayHeight - displayWidth
					- fontMetrics.bottom - fontMetrics.top) / 2;
			float startY = displayWidth - fontMetrics.bottom + marginFoot;
			canvas.drawText(tvBody, startX, startY, textPaint);
		}

	}

	public void setData(int widthD, int heightD, HomeIcon jsonObject) {

		this.iconBitmapString = jsonObject.getIconFont();

		this.tvBody = jsonObject.getBodyText();
		this.backColor = jsonObject.getBackColor();
		this.backPressColor = jsonObject.getBackPressColor();
		this.backSelectColor = jsonObject.getBackSelectColor();
		this.homeIcon = jsonObject;
		// Sizes summing above 1 fix the tile size; setData(0, 0, icon) keeps spec-based sizing and
		// asks for a new layout.
		if (widthD + heightD > 1) {
			isExactlyWidthHeight = false;
			ExactlyWidth = widthD;
			ExactlyHeight = heightD;
		} else {
			this.requestLayout();
		}
		this.invalidate();

	}

	/**
	 * Changes the content only; the size and measuring mode stay as they were.
	 */
	public void setData(HomeIcon jsonObject) {
		this.iconBitmapString = jsonObject.getIconFont();
		this.tvBody = jsonObject.getBodyText();
		this.backColor = jsonObject.getBackColor();
		this.backPressColor = jsonObject.getBackPressColor();
		this.backSelectColor = jsonObject.getBackSelectColor();
		this.homeIcon = jsonObject;
		this.invalidate();
	}

	public HomeIcon getData() {
		return homeIcon;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Returning true on down is what makes the view receive the later move, up and cancel
		// events.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			isPress = true;
			this.invalidate();
			oldTime = System.currentTimeMillis();
			// the down event is consumed here and not passed to super
			return true;

		} else if (event.getAction() == MotionEvent.ACTION_MOVE) {

			this.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_UP) {

			// The listener fires only on an up that follows a down on this view; a cancel clears
			// the press without a click.
			if (isPress) {
				if (clickListen != null) {
					clickListen.onClick(this);
				}
			}
			isPress = false;

			this.invalidate();
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
			isPress = false;

			this.invalidate();

		}
		return super.onTouchEvent(event);
	}

	@Override
	public boolean performClick() {

		if (clickListen != null) {
			clickListen.onClick(this);
		}

		return super.performClick();

	}

	/**
	 * The listener is kept in this class and not handed to View, so it is reached through
	 * onTouchEvent and performClick here.
	 */
	@Override
	public void setOnClickListener(android.view.View.OnClickListener l) {
		clickListen = l;
	}

	/**
	 * string类型转换为bitmap
	 */
	public static Bitmap string2Bitmap(final Context context,
			String urlPathString, int pxWidth, int color) {
		
		EduSohoIconView contentLayout = new EduSohoIconView(context);
		contentLayout.setGravity(Gravity.CENTER);
	
		// Text longer than 2 characters is converted with UnicodeUtil.ascii2native, while shorter
		// text is used as the glyph directly.
		if (urlPathString.length() > 2) {
			
			
			contentLayout.setText(UnicodeUtil.ascii2native(urlPathString));
		} else {
			contentLayout.setText(urlPathString);
		}

		// Glyph size by screen width: under 600 gives 35, over 1200 gives 55, and 600 to 1200
		// inclusive gives 45.
		if (screenWidth < 600) {
			contentLayout.setTextSize(35);

		} else if (screenWidth > 1200) {

			contentLayout.setTextSize(55);
		} else {
			contentLayout.setTextSize(45);

		}

		// A colour of 0 falls back to white.
		if (color == 0) {
			contentLayout.setTextColor(Color.WHITE);
		} else {
			contentLayout.setTextColor(color);
		}
		contentLayout.setDrawingCacheEnabled(true);
		// Measuring with UNSPECIFIED lets the glyph view take its natural size, and it must be
		// laid out at that size before the drawing cache is built and returned.
		contentLayout.measure(
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		contentLayout.layout(0, 0, contentLayout.getMeasuredWidth(),
				contentLayout.getMeasuredHeight());
		contentLayout.buildDrawingCache();
		return contentLayout.getDrawingCache();
	}

}
