/*
 * Shows an AlertDialog holding a DatePicker and, optionally, a 24-hour TimePicker, both preset
 * from a "yyyy-MM-dd HH:mm" string. On confirm it builds a Calendar from the pickers, writes it
 * into the given TextView in the chosen pattern and passes it to the listener. The listener is
 * read at click time, so it can be set after the dialog is shown.
 */
package com.telvovex.dxs.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.telvovex.dxs.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/** Date (and optionally time) picker dialog; the picked Calendar goes to the listener on confirm. */
public class DateTimePickDialogUtil {
	private final Activity activity;
	private final String initDateTime;
	private final boolean showTime;
	/**
	 * May stay null; confirm then only fills the TextView.
	 */
	private OnAffirmListener listener;

	public interface OnAffirmListener {
		void onAffirm(Calendar calendar);
	}

	/** initDateTime: "yyyy-MM-dd HH:mm" (now if unparseable). */
	public DateTimePickDialogUtil(Activity activity, String initDateTime, boolean showTime) {
		this.activity = activity;
		this.initDateTime = initDateTime;
		this.showTime = showTime;
	}

	public void setOnAffirmListener(OnAffirmListener listener) {
		this.listener = listener;
	}

	/** On confirm writes "yyyy-MM-dd" (with " HH:mm" when showing the time) into tv if not null. */
	public AlertDialog dateTimePicKDialog(TextView tv) {
		// Here the pattern and the presence of the time picker both follow the showTime flag given
		// to the constructor.
		return show(tv, showTime, showTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd");
	}

	/** Date and time; on confirm writes "yyyy-MM-dd HH:mm" into tv. */
	public AlertDialog dateTimePicKDialogForLeave(TextView tv) {
		return show(tv, true, "yyyy-MM-dd HH:mm");
	}

	private AlertDialog show(final TextView tv, boolean withTime, final String pattern) {
		Calendar init = Calendar.getInstance();
		try {
			// A null or malformed initDateTime throws and is caught, so init keeps the current
			// time.
			init.setTime(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(initDateTime));
		} catch (Exception e) {
			// keep now
		}
		LinearLayout layout = new LinearLayout(activity);
		layout.setOrientation(LinearLayout.VERTICAL);
		final DatePicker datePicker = new DatePicker(activity);
		datePicker.updateDate(init.get(Calendar.YEAR), init.get(Calendar.MONTH), init.get(Calendar.DAY_OF_MONTH));
		layout.addView(datePicker);
		final TimePicker timePicker = withTime ? new TimePicker(activity) : null;
		if (timePicker != null) {
			timePicker.setIs24HourView(true);
			timePicker.setHour(init.get(Calendar.HOUR_OF_DAY));
			timePicker.setMinute(init.get(Calendar.MINUTE));
			layout.addView(timePicker);
		}
		// The ScrollView lets the stacked pickers scroll when together they are taller than the
		// dialog.
		ScrollView sv = new ScrollView(activity);
		sv.addView(layout);
		// Without a time picker, these initial values are carried into the result. For example, an
		// initial time of 08:05 with a new day picked still gives 08:05 on that day.
		final int hour = init.get(Calendar.HOUR_OF_DAY);
		final int minute = init.get(Calendar.MINUTE);
		return new AlertDialog.Builder(activity)
				.setView(sv)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Calendar c = Calendar.getInstance();
						// clear() drops the seconds and milliseconds that getInstance() takes from
						// now, so the result is exactly the picked minute.
						c.clear();
						c.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
								timePicker != null ? timePicker.getHour() : hour,
								timePicker != null ? timePicker.getMinute() : minute);
						if (tv != null) {
							tv.setText(new SimpleDateFormat(pattern).format(c.getTime()));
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
