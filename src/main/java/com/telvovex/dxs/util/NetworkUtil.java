/*
 * Checks for a connected active network. When there is none, it offers the wireless settings in a
 * dialog if the context is an Activity that is not finishing, and shows a toast otherwise. The
 * dialog lives in one static field shared by all instances, so repeated checks don't stack
 * dialogs, and dismiss() closes it and forgets it.
 */
package com.telvovex.dxs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.telvovex.dxs.R;
import com.telvovex.dxs.custom.MyToast;

/** Connectivity check: offers the network settings in a dialog (Activity) or toasts (other contexts). */
public class NetworkUtil {
	/**
	 * Static, so one disconnect dialog is shared across instances. Through its click listener it
	 * holds the Activity that showed it until dismiss() clears it.
	 */
	private static AlertDialog dialog;

	public NetworkUtil() {
	}

	public boolean checkNetworkState(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		if (info != null && info.isConnected()) {
			return true;
		}
		// A dialog shown on a finishing Activity would go away with it, so the toast is used
		// instead.
		if (context instanceof Activity && !((Activity) context).isFinishing()) {
			showDialog((Activity) context);
		} else {
			MyToast.makeText(R.string.disconnectnet);
		}
		return false;
	}

	private static void showDialog(final Activity activity) {
		// A repeated check while the dialog is still showing adds nothing.
		if (dialog != null && dialog.isShowing()) {
			return;
		}
		dialog = new AlertDialog.Builder(activity)
				.setMessage(R.string.disconnectnet)
				.setPositiveButton(R.string.core_network_settings, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	public static void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
}
