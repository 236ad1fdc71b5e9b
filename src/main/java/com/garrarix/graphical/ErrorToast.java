/*
 * Shows a short toast whose text is the message with the part between its first two asterisks
 * drawn in dark grey; the asterisks stay in the shown text.
 */
package com.garrarix.graphical;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;
import android.widget.Toast;

public class ErrorToast extends Toast {

	int[] highlight;

	public ErrorToast(Context context, String message) {
		super(context);
		highlight = new int[] { -1, -1 };

		this.setDuration(Toast.LENGTH_SHORT);

		// Find the first two asterisks, which mark the text to highlight
		for (int i = 0; i < message.length(); i++) {
			if (Character.toString(message.charAt(i)).equals("*")) {
				if (highlight[0] == -1) {
					highlight[0] = i;
				} else if (highlight[1] == -1) {
					highlight[1] = i;
				}
			}
		}

		SpannableString ss = new SpannableString(message);
		// The span runs from the first asterisk up to but not including the second, e.g. "bad *x*
		// here" gives 4 to 6, covering "*x". The message needs two asterisks, or the -1 ends make
		// setSpan throw.
		ss.setSpan(new ForegroundColorSpan(Color.DKGRAY), highlight[0],
				highlight[1], 0);
		TextView tv = new TextView(context);
		tv.setText(ss, TextView.BufferType.SPANNABLE);
		this.setView(tv);

	}

}
