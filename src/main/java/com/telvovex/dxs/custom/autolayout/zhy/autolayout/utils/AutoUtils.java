/*
 * Scales pixel sizes from a design draft to this screen, using the draft size given in the app's
 * manifest meta-data. load reads that meta-data once and reports whether both sizes are positive.
 * Every public method calls it first and leaves input unchanged when it is not. Scaling multiplies
 * by the screen-to-draft ratio of the system display metrics and rounds up.
 */
package com.telvovex.dxs.custom.autolayout.zhy.autolayout.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import com.telvovex.dxs.application.MyApplication;

/**
 * 按设计稿尺寸缩放：设计稿宽高取自manifest的meta-data design_width/design_height，
 * 没有配置时不缩放
 */
public class AutoUtils
{
    private static int designWidth, designHeight;
    private static boolean loaded;

    /** 把view的LayoutParams中以设计稿像素写的宽高换算成本屏幕的像素 */
    public static void autoSize(View view)
    {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        if (lp == null || !load(view.getContext()))
        {
            return;
        }
        // Only positive sizes are scaled, so MATCH_PARENT, WRAP_CONTENT and 0 keep their meaning.
        if (lp.width > 0)
        {
            lp.width = getPercentWidthSizeBigger(lp.width);
        }
        if (lp.height > 0)
        {
            lp.height = getPercentHeightSizeBigger(lp.height);
        }
        view.setLayoutParams(lp);
    }

    public static int getPercentWidthSizeBigger(int val)
    {
        if (!load(MyApplication.context))
        {
            return val;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        // E.g. design_width 750 on a 1080-pixel-wide screen: 100 becomes ceil(144.0) = 144 and 10
        // becomes ceil(14.4) = 15.
        return (int) Math.ceil((double) val * dm.widthPixels / designWidth);
    }

    public static int getPercentHeightSizeBigger(int val)
    {
        if (!load(MyApplication.context))
        {
            return val;
        }
        DisplayMetrics dm = Resources.getSystem().getDisplayMetrics();
        return (int) Math.ceil((double) val * dm.heightPixels / designHeight);
    }

    private static synchronized boolean load(Context context)
    {
        // The lookup runs once, and only after a non-null context arrives; a missing key or
        // package leaves a size at 0, which turns scaling off for the process.
        if (!loaded && context != null)
        {
            loaded = true;
            try
            {
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA);
                Bundle meta = info.metaData;
                if (meta != null)
                {
                    designWidth = meta.getInt("design_width");
                    designHeight = meta.getInt("design_height");
                }
            } catch (PackageManager.NameNotFoundException ignore)
            {
            }
        }
        return designWidth > 0 && designHeight > 0;
    }
}
