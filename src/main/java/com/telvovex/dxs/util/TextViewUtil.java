package com.telvovex.dxs.util;

import android.graphics.Paint;
import android.widget.TextView;

public class TextViewUtil {

	/** Inserts line breaks so that each line of text fits the width of tv. */
	public static String autoSplitText(TextView tv, String text) {
		Paint paint = tv.getPaint();
		float width = tv.getWidth() - tv.getPaddingLeft() - tv.getPaddingRight();
		if (width <= 0) {
			return text; // not laid out yet
		}
		StringBuilder sb = new StringBuilder();
		// '\r' is removed so CRLF splits like LF. Limit -1 keeps trailing empty lines.
		String[] lines = text.replace("\r", "").split("\n", -1);
		for (int i = 0; i < lines.length; i++) {
			if (i > 0) {
				sb.append('\n');
			}
			float lineWidth = 0;
			String line = lines[i];
			for (int j = 0; j < line.length(); j++) {
				char ch = line.charAt(j);
				// Each character is measured alone, so pairs that render narrower together are
				// counted at full width.
				float w = paint.measureText(String.valueOf(ch));
				// The lineWidth > 0 test places a character wider than the whole line on its own
				// line rather than breaking before every character.
				if (lineWidth > 0 && lineWidth + w > width) {
					sb.append('\n');
					lineWidth = 0;
				}
				sb.append(ch);
				lineWidth += w;
			}
		}
		return sb.toString();
	}
}
