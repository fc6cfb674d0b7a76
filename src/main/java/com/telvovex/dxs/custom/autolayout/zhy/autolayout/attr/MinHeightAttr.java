/*
 * Applies a scaled minimum height to a View as one kind of AutoAttr, marked by the flag 32768 and
 * scaled against height unless told otherwise. The generate factory chooses which base slot holds
 * that flag from baseFlag. getMinHeight reads the current value back: it uses the platform getter
 * on Jelly Bean and later, and before that a reflective public-field lookup that leaves 0 if it
 * throws.
 */
package com.telvovex.dxs.custom.autolayout.zhy.autolayout.attr;

import android.os.Build;
import android.view.View;

import java.lang.reflect.Field;

public class MinHeightAttr extends AutoAttr
{
    public MinHeightAttr(int pxVal, int baseWidth, int baseHeight)
    {
        super(pxVal, baseWidth, baseHeight);
    }

    @Override
    protected int attrVal()
    {
        return 32768;
    }

    @Override
    protected boolean defaultBaseWidth()
    {
        return false;
    }

    @Override
    protected void execute(View view, int val)
    {
        try
        {
            view.setMinimumHeight(val);
        } catch (Exception ignore)
        {
        }
    }

    /**
     * baseFlag 1 puts 32768 in baseWidth, 2 puts it in baseHeight and 3 leaves both at 0. Any
     * other value returns null, so callers must check the result.
     */
    public static MinHeightAttr generate(int val, int baseFlag)
    {
        MinHeightAttr heightAttr = null;
        switch (baseFlag)
        {
            case 1:
                heightAttr = new MinHeightAttr(val, 32768, 0);
                break;
            case 2:
                heightAttr = new MinHeightAttr(val, 0, 32768);
                break;
            case 3:
                heightAttr = new MinHeightAttr(val, 0, 0);
                break;
            default:
                break;
        }
        return heightAttr;
    }

    public static int getMinHeight(View view)
    {
        int minHeigth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            minHeigth = view.getMinimumHeight();
        } else
        {
            Field field = null;
            try
            {
                field = view.getClass().getField("mMinHeight");
                field.setAccessible(true);
                minHeigth = (Integer) field.get(view);
            } catch (Exception ignore)
            {

            }
        }
        return minHeigth;
    }
}
