/*
 * Text helpers for concatenation, delimiter joining, compacting verse numbers into ranges, blank
 * checks, and sending text to the Android share chooser or clipboard.
 */
package com.dralatia.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.ClipboardManager;

import com.dralatia.model.VersesActionBean;

import java.util.ArrayList;
import java.util.List;

public class StringUtils {

	/**
	 * Collapses runs that rise by exactly one into first-last ranges and joins the parts with
	 * commas; a run of one stays a single number. For 1,2,3,5,7,8: 1 to 3 form a run, 5 stands
	 * alone, and 7 and 8 form a run, giving 1-3,5,7-8. An empty list gives an empty string.
	 */
	public static String joinVerseNumbers(List<Integer> verseList) {
		if (verseList.size() == 1) {
			return String.valueOf(verseList.get(0));
		} else {
			List<String> parts = new ArrayList<String>();

			Integer first = null;
			Integer last = null;
			int i = 0;
			for (int j = 0; j < verseList.size(); j++) {
				if (i == 0) {
					first = verseList.get(j);
				} else if (first + i == verseList.get(j)) {
					last = verseList.get(j);
				} else {
					if (last == null) {
						parts.add(String.valueOf(first));
					} else {
						parts.add(join(first, "-", last));
					}
					first = verseList.get(j);
					last = null;
					i = 1;
					continue;
				}
				i++;
			}
			// Flushes the last run: a range if it grew past one element, otherwise the lone first
			// value when the loop saw any element.
			if (last != null) {
				parts.add(join(first, "-", last));
			} else if (i == 1) {
				parts.add(String.valueOf(first));
			}

			return joinByDelimiter(parts, ",");
		}
	}

	/**
	 * Each element is appended in its string form, so a null element appears as the text null.
	 */
	public static String join(Object... array) {
		StringBuilder b = new StringBuilder();

		for (Object o : array) {
			b.append(o);
		}

		return b.toString();
	}

	public static String joinByDelimiter(List<? extends Object> list, String delimiter) {
		StringBuilder b = new StringBuilder();

		int size = list.size();
		for (int i = 0; i < size; i++) {
			b.append(list.get(i).toString());
			if (i < size - 1) {
				b.append(delimiter);
			}
		}

		return b.toString();
	}


	public static void performShare(final String title, final String content, final Activity activity) {
		final Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");

		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		activity.startActivity(Intent.createChooser(intent, "Share using"));
	}

	public static void performShare(final VersesActionBean verse, final Activity activity) {
		performShare(verse.getTitle(), verse.getContent(), activity);
	}

	@SuppressWarnings("deprecation")
	public static void toClipboard(String content, Activity activity) {
		ClipboardManager clipboard =
				(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setText(content);
		UiUtil.showQuickMessage("Verse copied. You may now paste it elsewhere.", activity);
	}

	public static boolean isBlank(String s) {
		return s == null || s.trim().length() < 1;
	}

}
