/*
 * Base for one layout attribute whose design value is scaled to the screen and then written to a
 * view. apply picks the axis, converts pxVal through AutoUtils and hands the result to execute,
 * which each subclass implements with its flag and default axis.
 */
package com.telvovex.dxs.custom.autolayout.zhy.autolayout.attr;

import android.view.View;

import com.telvovex.dxs.custom.autolayout.zhy.autolayout.utils.AutoUtils;

/**
 * 一个按设计稿尺寸缩放的属性：pxVal是设计稿上的像素值，baseWidth/baseHeight中含本属性的标志位时
 * 分别按屏幕宽/高缩放，都不含时按defaultBaseWidth()决定
 */
public abstract class AutoAttr
{
    protected int pxVal;
    protected int baseWidth;
    protected int baseHeight;

    public AutoAttr(int pxVal, int baseWidth, int baseHeight)
    {
        this.pxVal = pxVal;
        this.baseWidth = baseWidth;
        this.baseHeight = baseHeight;
    }

    public void apply(View view)
    {
        boolean byWidth;
        // The width mask is checked first, so a flag set in both masks scales by width.
        if ((baseWidth & attrVal()) != 0)
        {
            byWidth = true;
        } else if ((baseHeight & attrVal()) != 0)
        {
            byWidth = false;
        } else
        {
            byWidth = defaultBaseWidth();
        }
        int val = byWidth ? AutoUtils.getPercentWidthSizeBigger(pxVal) : AutoUtils.getPercentHeightSizeBigger(pxVal);
        if (val > 0)
        {
            val = Math.max(val, 1);
        }
        execute(view, val);
    }

    /** 本属性的标志位 */
    protected abstract int attrVal();

    protected abstract boolean defaultBaseWidth();

    protected abstract void execute(View view, int val);
}
