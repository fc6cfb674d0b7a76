/*
 * Chooses the main activity class and, when the running main activity is of a different class,
 * replaces it with the chosen one.
 */
package com.telvovex.dxs.biz;

import android.content.Intent;

import com.telvovex.dxs.application.MyApplication;
import com.telvovex.dxs.base.BaseActivity;
import com.telvovex.dxs.view.mainsportshoe.MainActivityForSportShoe;
import com.telvovex.dxs.view.mainytmb.MainActivity;

public class MultiInterfaceBiz {
    public static Class<? extends BaseActivity> getMainActivityClass() {
        try {
            // MainActivityForSportShoe is returned here; the MainActivity fallback below is
            // reached only through the catch.
            return MainActivityForSportShoe.class;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return MainActivity.class;
    }

    public static void startActivityForDevice() {
        try {
            BaseActivity mainActivityS = MyApplication.currentMainActivity;
            // Does nothing when no main activity is registered. Otherwise it starts the target and
            // finishes the current one so it leaves the back stack.
            if(mainActivityS != null) {
                Class<? extends BaseActivity> mainActivityClass = getMainActivityClass();
                if (mainActivityS.getClass() != mainActivityClass) {
                    Intent intent = new Intent(mainActivityS, mainActivityClass);
                    mainActivityS.startActivity(intent);
                    mainActivityS.finish();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static String getIconFontInAssets() {
        return "iconfont.ttf";
    }
}
