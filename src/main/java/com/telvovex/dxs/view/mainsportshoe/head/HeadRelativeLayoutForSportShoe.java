/*
 * Builds a header bar by inflating the message_head layout into this RelativeLayout at full width
 * and the head_height dimension. It then paints the bar one fixed colour and turns its return,
 * title and clear texts white. Tapping the return text finishes the hosting activity, but only
 * when the view was created with an Activity context.
 */
package com.telvovex.dxs.view.mainsportshoe.head;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvovex.dxs.R;

public class HeadRelativeLayoutForSportShoe extends RelativeLayout {
    /*views*/
    private ViewGroup view;
    private TextView tv_return;
    private TextView tv_title;
    private TextView tv_clear;

    public HeadRelativeLayoutForSportShoe(Context context) {
        // Passes no attributes, so headers created in code and headers inflated from XML go
        // through the same setup.
        this(context,null);
    }

    public HeadRelativeLayoutForSportShoe(final Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        // Inflated with a null parent, so the layout's own root parameters are dropped and
        // replaced by the ones built below.
        view = (ViewGroup)View.inflate(context, R.layout.message_head,null);
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT,
                context.getResources().getDimensionPixelSize(R.dimen.head_height));
        view.setLayoutParams(params);
        addView(view);

        view.setBackgroundColor(Color.parseColor("#42C277"));
        tv_return = (TextView) view.findViewById(R.id.tv_return);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        // The inner head view gets the same colour as the root.
        view.findViewById(R.id.head).setBackgroundColor(Color.parseColor("#42C277"));
        tv_title.setTextColor(0xFFFFFFFF);
        tv_clear=(TextView)view.findViewById(R.id.tv_clear);
        tv_clear.setTextColor(0xFFFFFFFF);
        tv_return.setTextColor(0xFFFFFFFF);
        initListen(context);
    }

    private void initListen(final Context context) {
        // With any other context the return text gets no click listener here.
        if(context instanceof Activity)
            tv_return.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((Activity) context).finish();
                }
            });
    }


}
