package com.telvovex.dxs.biz;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.telvovex.dxs.R;
import com.telvovex.dxs.entity.AppUpdateEntity;
import com.telvovex.dxs.util.HttpUtil;
import com.telvovex.dxs.util.LogUtil;
import com.telvovex.dxs.util.SPUtils;
import com.telvovex.dxs.util.Tools;

/** Update check against the newest version the server holds for this build (sysId). */
public class AppUpdateBiz {

    /** Blocking. The newest version (appversion/getlast), or null on failure. */
    public static AppUpdateEntity getLastAppVersion(Context context, HttpUtil http) {
        try {
            String sysId = Tools.getConfigProperties().getProperty(context.getPackageName(), "67");
            String result = http.executeVolley("get", "appversion/getlast?sysId=" + sysId + "&key=YOUR_API_KEY", null);
            if (result == null) {
                return null;
            }
            AppUpdateEntity entity = new Gson().fromJson(result, AppUpdateEntity.class);
            return entity != null && entity.getVersionName() != null ? entity : null;
        } catch (Exception e) {
            LogUtil.e("AppUpdateBiz", "last version: " + e);
            return null;
        }
    }

    /**
     * Stores the check time and the server version (SP checkUpdateTime, web_update_version); when
     * the server version is newer than this app's, offers the download and returns true.
     */
    public static boolean handleResult(final Activity activity, final AppUpdateEntity entity) {
        int serverVersion = versionDigits(entity.getVersionName());
        int localVersion = versionDigits(Tools.getCurrentVersion(activity));
        SPUtils.putLong(activity, "checkUpdateTime", System.currentTimeMillis());
        SPUtils.putInt(activity, "web_update_version", serverVersion);
        if (serverVersion <= localVersion) {
            return false;
        }
        String message = activity.getString(R.string.has_update);
        if (!TextUtils.isEmpty(entity.getContent())) {
            message += "\n" + activity.getString(R.string.core_update_content) + entity.getContent();
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getUrl())));
                    }
                })
                .show();
        return true;
    }

    /** "V1.2.3" gives 123 (same rule as AboutActivity); 0 when not a number. */
    private static int versionDigits(String versionName) {
        try {
            return Integer.parseInt(versionName.trim().replaceAll("[.。]", "").replace("V", ""));
        } catch (Exception e) {
            return 0;
        }
    }
}
