/*
 * Shows a dialog with a message and a single confirm button. Confirm dismisses the dialog and,
 * when asked, finishes the calling Activity.
 */
package com.telvovex.dxs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.telvovex.dxs.R;

public class DialogUtil {

	/** Message dialog with one confirm button; finishOnConfirm closes the calling Activity. */
	public static void showNormalDialog(final Context context, String title, String message, final boolean finishOnConfirm) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// A null title leaves the dialog without a title.
		if (title != null) {
			builder.setTitle(title);
		}
		builder.setMessage(message);
		builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The finish happens only when the context really is an Activity; with any other
				// context the flag has no effect.
				if (finishOnConfirm && context instanceof Activity) {
					((Activity) context).finish();
				}
			}
		});
		builder.show();
	}
}
