/*
 * Shows a 24-hour TimePicker dialog preset from the last five characters of a time string. On
 * confirm it writes the picked time into the TextView and gives the listener a Calendar set to
 * today at that hour and minute. The listener is read at click time, so it may be set after the
 * dialog is shown.
 */
package com.telvovex.dxs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvovex.dxs.R;

import java.util.Calendar;

/** Time picker dialog; the listener is read when the user confirms. */
public class TimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;
	private OnAffirmListener listener;

	public interface OnAffirmListener {
		void onAffirm(Calendar calendar);
	}

	/** initDateTime ends with "HH:mm" (e.g. "0000-00-00 22:30"); the flags are kept for callers. */
	public TimePickDialogUtil(Activity activity, String initDateTime, boolean showTime, boolean showDate) {
		this.activity = activity;
		this.initDateTime = initDateTime;
	}

	public void setOnAffirmListener(OnAffirmListener listener) {
		this.listener = listener;
	}

	/** On confirm writes "HH:mm" into tv, then calls the listener. */
	public AlertDialog dateTimePicKDialog(final TextView tv) {
		int hour = 0;
		int minute = 0;
		try {
			// The last five characters are read as "HH:mm". For example, "0000-00-00 22:30" gives
			// hour 22 and minute 30. A null string, one shorter than five characters, or
			// non-digits throws and leaves 00:00.
			String hm = initDateTime.substring(initDateTime.length() - 5);
			hour = Integer.parseInt(hm.substring(0, 2));
			minute = Integer.parseInt(hm.substring(3, 5));
		} catch (Exception e) {
			// start at 00:00
		}
		final TimePicker timePicker = new TimePicker(activity);
		timePicker.setIs24HourView(true);
		timePicker.setHour(hour);
		timePicker.setMinute(minute);
		return new AlertDialog.Builder(activity)
				.setView(timePicker)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Starts from now, so the date part is today. Only the time fields are
						// replaced, with seconds and milliseconds zeroed.
						Calendar c = Calendar.getInstance();
						c.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
						c.set(Calendar.MINUTE, timePicker.getMinute());
						c.set(Calendar.SECOND, 0);
						c.set(Calendar.MILLISECOND, 0);
						if (tv != null) {
							// %02d pads each part to two digits; for example, hour 8 and minute 5
							// give "08:05".
							tv.setText(String.format("%02d:%02d", timePicker.getHour(), timePicker.getMinute()));
						}
						if (listener != null) {
							listener.onAffirm(c);
						}
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}
}
