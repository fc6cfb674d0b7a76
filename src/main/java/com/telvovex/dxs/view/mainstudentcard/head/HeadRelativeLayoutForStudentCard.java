/*
 * Builds a fixed-height title bar by inflating message_head into this RelativeLayout, giving the
 * root and its head view the same background color, whitening the title, clear and return texts,
 * then wiring return to close the hosting Activity. initView must run before initListen because
 * the listener is set on the tv_return found during inflation.
 */
package com.telvovex.dxs.view.mainstudentcard.head;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;

public class HeadRelativeLayoutForStudentCard extends RelativeLayout {
	private ViewGroup view;
	private TextView tv_title;
	private TextView tv_return;
	private TextView tv_clear;

	public HeadRelativeLayoutForStudentCard(Context context) {
		this(context, null);
	}

	public HeadRelativeLayoutForStudentCard(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(final Context context) {
		// Inflated with a null parent so the LayoutParams set below decide the size: full width,
		// and the head_height dimension in pixels for height.
		view = (ViewGroup) View.inflate(context, R.layout.message_head, null);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
				context.getResources()
						.getDimensionPixelSize(R.dimen.head_height));
		view.setLayoutParams(params);
		addView(view);
		view.setBackgroundColor(Color.parseColor("#42C277"));
		tv_return = (TextView) view.findViewById(R.id.tv_return);
		tv_title = (TextView) view.findViewById(R.id.tv_title);
		view.findViewById(R.id.head).setBackgroundColor(
				Color.parseColor("#42C277"));
		tv_title.setTextColor(Color.WHITE);
		tv_clear = (TextView) view.findViewById(R.id.tv_clear);
		tv_clear.setTextColor(Color.WHITE);
		tv_return.setTextColor(Color.WHITE);
		initListen(context);
	}

	private void initListen(final Context context) {
		// When the view is built with a non-Activity context, return gets no click handler and
		// tapping it does nothing.
		if (context instanceof Activity) {
			tv_return.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((Activity) context).finish();
				}
			});
		}
	}

}
