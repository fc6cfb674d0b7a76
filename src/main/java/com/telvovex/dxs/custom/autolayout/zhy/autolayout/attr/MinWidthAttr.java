/*
 * Applies a scaled minimum width to a View as an AutoAttr kind, marked by the flag 8192 and scaled
 * against width by default. generate builds instances from a base flag, and getMinWidth reads the
 * current minimum back.
 */
package com.telvovex.dxs.custom.autolayout.zhy.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinWidthAttr extends AutoAttr
{
    public MinWidthAttr(int pxVal, int baseWidth, int baseHeight)
    {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal()
    {
        return 8192;
    }

    @Override
    protected boolean defaultBaseWidth()
    {
        return true;
    }

    @Override
    protected void execute(View view, int val)
    {
        view.setMinimumWidth(val);
    }

    /**
     * On Jelly Bean and later the platform getter answers. Older versions try a reflective
     * public-field lookup and return 0 if any step throws.
     */
    public static int getMinWidth(View view)
    {
        int minWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            minWidth = view.getMinimumWidth();
        } else
        {
            Field field = null;
            try
            {
                field = view.getClass().getField("mMinWidth");
                field.setAccessible(true);
                minWidth = (Integer) field.get(view);
            } catch (Exception ignore)
            {

            }
        }
        return minWidth;
    }

    /**
     * baseFlag 1 stores 8192 as baseWidth, 2 stores it as baseHeight and 3 stores neither. Other
     * values yield null.
     */
    public static MinWidthAttr generate(int val, int baseFlag)
    {
        MinWidthAttr widthAttr = null;
        switch (baseFlag)
        {
            case 1:
                widthAttr = new MinWidthAttr(val, 8192, 0);
                break;
            case 2:
                widthAttr = new MinWidthAttr(val, 0, 8192);
                break;
            case 3:
                widthAttr = new MinWidthAttr(val, 0, 0);
                break;
            default:
                break;
        }
        return widthAttr;
    }
}
