package com.telvovex.dxs.util;

import com.telvovex.dxs.application.MyApplication;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** Date helpers; dates are "yyyy-MM-dd", weeks run Monday to Sunday. */
public class TimeUtil {

	public TimeUtil() {
	}

	/** Server time "yyyy-MM-ddTHH:mm:ss[.fff]" (or with a space) to epoch ms; 0 if unparseable. */
	public long convertTimeToLong(String serverTime) {
		if (serverTime == null) {
			return 0;
		}
		// Every 'T' becomes a space so ISO and space-separated forms share the patterns. The
		// fraction is dropped below.
		String t = serverTime.trim().replace('T', ' ');
		int dot = t.indexOf('.');
		if (dot > 0) {
			t = t.substring(0, dot);
		}
		String[] patterns = { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" };
		// parse ignores trailing text, so the longest pattern goes first. Otherwise "HH:mm" would
		// match and silently drop the seconds.
		for (String p : patterns) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat(p);
				// Non-lenient parsing makes out-of-range fields such as month 13 fail instead of
				// rolling over.
				sdf.setLenient(false);
				return sdf.parse(t).getTime();
			} catch (Exception e) {
				// try the next pattern
			}
		}
		// 0 also marks failure, so a time exactly at the epoch cannot be told apart from bad
		// input.
		return 0;
	}

	public static String dateToStr(Date date) {
		return new SimpleDateFormat("yyyy-MM-dd").format(date);
	}

	public static String getStringDateShort() {
		return dateToStr(new Date());
	}

	public static String getMondayOfThisWeek(Calendar calendar) {
		// The clone keeps the caller's Calendar unchanged.
		Calendar c = (Calendar) calendar.clone();
		// days back to Monday: Monday 0 ... Sunday 6
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		c.add(Calendar.DAY_OF_MONTH, -back);
		return dateToStr(c.getTime());
	}

	public static String getSundayOfThisWeek(Calendar calendar) {
		Calendar c = (Calendar) calendar.clone();
		int back = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
		// Moving 6 - back days forward reaches Sunday. On a Sunday that is 0 days, so Sunday ends
		// its own week.
		c.add(Calendar.DAY_OF_MONTH, 6 - back);
		return dateToStr(c.getTime());
	}

	public static String getFirstDayOfThisMonth(Calendar calendar) {
		Calendar c = (Calendar) calendar.clone();
		c.set(Calendar.DAY_OF_MONTH, 1);
		return dateToStr(c.getTime());
	}

	public static String getLastDayOfThisMonth(Calendar calendar) {
		Calendar c = (Calendar) calendar.clone();
		// getActualMaximum follows the month and leap year, giving 29 for a leap February and 30
		// for April.
		c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
		return dateToStr(c.getTime());
	}

	/** Weekday name in the app's resource locale ("星期一", "Monday"). */
	public static String getStringWeekTime(Calendar calendar) {
		Locale locale = Locale.getDefault();
		// The app's resource locale is used so the weekday matches the app's language rather than
		// the JVM default.
		if (MyApplication.context != null) {
			locale = MyApplication.context.getResources().getConfiguration().locale;
		}
		return new SimpleDateFormat("EEEE", locale).format(calendar.getTime());
	}

	/** "HH:mm" of an attendance time such as "2017-03-15T08:05:00"; "" for ""/"null"/unparseable. */
	public static String strToHHmmStr(String time) {
		if (time == null || time.length() == 0 || "null".equals(time)) {
			return "";
		}
		long ms = new TimeUtil().convertTimeToLong(time);
		// 0 means the time could not be parsed.
		if (ms == 0) {
			return "";
		}
		return new SimpleDateFormat("HH:mm").format(new Date(ms));
	}

	/** Time left until endTime ("yyyy-MM-dd HH:mm") as "X小时Y分钟"; "" when past or unparseable. */
	public static String getFlyTime(String endTime) {
		long end = new TimeUtil().convertTimeToLong(endTime);
		long left = end - System.currentTimeMillis();
		if (end == 0 || left <= 0) {
			return "";
		}
		// The remainder is rounded up to whole minutes: 61 s left shows "2分钟", and 1 ms left shows
		// "1分钟".
		long minutes = (left + 59999) / 60000;
		long hours = minutes / 60;
		minutes %= 60;
		// Zero parts are omitted: 120 minutes shows "2小时", and 45 minutes shows "45分钟".
		return (hours == 0 ? "" : hours + "小时") + (minutes == 0 ? "" : minutes + "分钟");
	}
}
