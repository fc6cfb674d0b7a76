// Stands in for the Umeng analytics SDK (a remote service, not rebuilt here): no network; what it is told is kept in
// static state so that it can be observed.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public enum EScenarioType { E_UM_NORMAL }

    public static boolean catchUncaughtExceptions = true;
    public static EScenarioType scenarioType;
    /** Class name of the page that is resumed now, null after its onPause. */
    public static String resumedPage;
    public static int resumeCount, pauseCount;

    public static void setCatchUncaughtExceptions(boolean enabled) {
        catchUncaughtExceptions = enabled;
    }

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void onResume(Context context) {
        resumedPage = context.getClass().getName();
        resumeCount++;
    }

    public static void onPause(Context context) {
        if (context.getClass().getName().equals(resumedPage)) {
            resumedPage = null;
        }
        pauseCount++;
    }
}
