/*
 * Sends error messages to logcat. Once initLogToFile has set the file and the tag list, messages
 * with those tags are also appended to log.txt in the app's files directory, and openFile shows
 * that file in a dialog. appendToFile and the read in openFile both lock on LogUtil.class, so a
 * read never overlaps a write.
 */
package com.telvovex.dxs.util;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/** Logcat wrapper; debug builds also append chosen tags to a small file in the app's files dir. */
public class LogUtil {
	/**
	 * Size limit in bytes. When the file is over it, the next append deletes the file and starts a
	 * new one.
	 */
	private static final long MAX_FILE = 256 * 1024;
	private static File logFile;
	private static List<String> fileTags;

	public static void e(String tag, Object msg) {
		String text = String.valueOf(msg);
		Log.e(tag, text);
		// initLogToFile sets logFile and fileTags together, so a non-null logFile means fileTags
		// is set too. Before that call, messages go to logcat only.
		if (logFile != null && fileTags.contains(tag)) {
			appendToFile(tag, text);
		}
	}

	public static void initLogToFile(Context context, String[] tags) {
		fileTags = Arrays.asList(tags);
		logFile = new File(context.getFilesDir(), "log.txt");
	}

	/** Shows the log file's text in a dialog. */
	public static void openFile(Context context) {
		String text = "";
		// Falls back to the default path, so the file can still be shown when initLogToFile was
		// not called in this process.
		File file = logFile != null ? logFile : new File(context.getFilesDir(), "log.txt");
		synchronized (LogUtil.class) {
			if (file.exists()) {
				try {
					FileInputStream in = new FileInputStream(file);
					byte[] data = new byte[(int) file.length()];
					int n = 0;
					// read may return fewer bytes than asked for, so the loop repeats until the
					// buffer is full or the stream ends.
					while (n < data.length) {
						int r = in.read(data, n, data.length - n);
						if (r < 0) break;
						n += r;
					}
					in.close();
					text = new String(data, 0, n, "UTF-8");
				} catch (Exception e) {
					// A read error is shown in the dialog in place of the file text.
					text = e.toString();
				}
			}
		}
		TextView tv = new TextView(context);
		tv.setText(text);
		ScrollView sv = new ScrollView(context);
		sv.addView(tv);
		new AlertDialog.Builder(context).setTitle(file.getName()).setView(sv)
				.setPositiveButton(android.R.string.ok, null).show();
	}

	private static synchronized void appendToFile(String tag, String text) {
		try {
			if (logFile.length() > MAX_FILE) {
				logFile.delete();
			}
			FileWriter w = new FileWriter(logFile, true);
			w.write(new SimpleDateFormat("MM-dd HH:mm:ss").format(new Date()) + " " + tag + ": " + text + "\n");
			w.close();
		} catch (Exception e) {
			Log.e("LogUtil", "log file: " + e);
		}
	}
}
