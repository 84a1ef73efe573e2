package com.dralatia.model.devotion;

import java.util.Calendar;
import java.util.Locale;

/**
 * Walks the daily readings, two a day: the morning one, then the evening one, then the next
 * morning's. A reading's key is its raw resource name, e.g. "dec17_am".
 */
public class DateIterator {
	private static final int NOON = 12;

	private final Calendar date;
	private boolean evening;

	/**
	 * Starts at the reading for now: the morning one before noon, the evening one from noon.
	 */
	public DateIterator() {
		date = Calendar.getInstance();
		evening = date.get(Calendar.HOUR_OF_DAY) >= NOON;
	}

	public String current() {
		String month = date.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.US).toLowerCase(Locale.US);
		return String.format(Locale.US, "%s%02d_%s", month, date.get(Calendar.DAY_OF_MONTH), evening ? "pm" : "am");
	}

	public String next() {
		if (evening) {
			date.add(Calendar.DAY_OF_MONTH, 1);
		}
		evening = !evening;
		return current();
	}

	public String previous() {
		if (!evening) {
			date.add(Calendar.DAY_OF_MONTH, -1);
		}
		evening = !evening;
		return current();
	}

	/**
	 * E.g. "December 17".
	 */
	public String getMonthDayLabel() {
		return date.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.US) + " " + date.get(Calendar.DAY_OF_MONTH);
	}

	public boolean isEvening() {
		return evening;
	}
}
