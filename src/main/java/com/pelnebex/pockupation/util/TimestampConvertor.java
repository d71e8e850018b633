/*
 * Converts millisecond durations to and from fixed-size units, formats durations as text, and
 * reads calendar fields from epoch instants. The unit helpers (ymdToTimestamp, hmsToTimestamp,
 * timeStampTo*) are plain arithmetic on the constants below and never consult a calendar. The
 * Calendar-based getters treat the value as an instant in the device's default time zone.
 * timestampToText splits through timeStampToDHMS, zero-pads the parts and passes the result to
 * Logg.v. All members are static and no state is shared between calls.
 */
package com.pelnebex.pockupation.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimestampConvertor {

	private static final String	TAG					= "TimestampConvertor";

	/**
	 * Each unit is built from the one before, in milliseconds, e.g. DAY_TIMESTAMP = 24 * 60 * 60 *
	 * 1000 = 86,400,000.
	 */
	public static final long	SECONDS_TIMESTAMP	= 1000;
	public static final long	MINUTES_TIMESTAMP	= 60 * SECONDS_TIMESTAMP;
	public static final long	HOURS_TIMESTAMP		= 60 * MINUTES_TIMESTAMP;
	public static final long	DAY_TIMESTAMP		= 24 * HOURS_TIMESTAMP;

	// not an accurate conversion
	public static final long	MONTH_TIMESTAMP		= 30 * DAY_TIMESTAMP;
	/**
	 * 365 days is 31,536,000,000 ms with no leap days, while 12 months of 30 days make only 360
	 * days, so a year is not 12 months here.
	 */
	public static final long	YEAR_TIMESTAMP		= 365 * DAY_TIMESTAMP;

	public static long getDaysInMillis(long days) {
		return days * DAY_TIMESTAMP;
	}

	// computes timestamp
	public static long ymdToTimestamp(long year, long month, long day) {
		// Result is a duration, not an epoch instant, and month and day count from zero, e.g. (1,
		// 2, 3) gives 365 + 60 + 3 = 428 days of milliseconds.
		long timestamp;
		timestamp = YEAR_TIMESTAMP * year;
		timestamp += MONTH_TIMESTAMP * month;
		timestamp += DAY_TIMESTAMP * day;
		return timestamp;
	}

	// computes timestamp
	public static long hmsToTimestamp(long hour, long minute, long second) {
		// Example: (1, 30, 15) gives 3,600,000 + 1,800,000 + 15,000 = 5,415,000 ms.
		long timestamp;
		timestamp = HOURS_TIMESTAMP * hour;
		timestamp += MINUTES_TIMESTAMP * minute;
		timestamp += SECONDS_TIMESTAMP * second;
		return timestamp;
	}

	// Returns an array of long [ days,hours,minutes,seconds ] which represents
	// the corresponding time
	public static long[] timeStampToDHMS(long timestamp) {
		// Each step takes the whole count of a unit and keeps the remainder, so milliseconds below
		// one second are dropped, e.g. 93,784,000 gives 1 day, 2 h, 3 min, 4 s; negative input
		// yields zero or negative parts because Java division truncates toward zero.
		long days = timestamp / DAY_TIMESTAMP;
		timestamp %= DAY_TIMESTAMP;
		long hours = timestamp / HOURS_TIMESTAMP;
		timestamp %= HOURS_TIMESTAMP;
		long minutes = timestamp / MINUTES_TIMESTAMP;
		timestamp %= MINUTES_TIMESTAMP;
		long seconds = timestamp / SECONDS_TIMESTAMP;
		long[] array = { days, hours, minutes, seconds };
		return array;
	}

	// Returns an array of long [ hours,minutes,seconds ] which represents
	// the corresponding time
	public static long[] timeStampToHMS(long timestamp) {
		// Hours are not capped at 24, e.g. 90,000,000 ms gives { 25, 0, 0 }.
		long hours = timestamp / HOURS_TIMESTAMP;
		timestamp %= HOURS_TIMESTAMP;
		long minutes = timestamp / MINUTES_TIMESTAMP;
		timestamp %= MINUTES_TIMESTAMP;
		long seconds = timestamp / SECONDS_TIMESTAMP;
		long[] array = { hours, minutes, seconds };
		return array;
	}

	// Returns an array of long [ year,month,day ] which represents the
	// corresponding time
	public static long[] timeStampToYMD(long timestamp) {
		// Inverse of ymdToTimestamp with the same units, e.g. 428 days gives year 1, then 63 days
		// gives month 2, then day 3; a remainder of 360 to 364 days yields month 12.
		long year = timestamp / YEAR_TIMESTAMP;
		timestamp %= YEAR_TIMESTAMP;
		long month = timestamp / MONTH_TIMESTAMP;
		timestamp %= MONTH_TIMESTAMP;
		long day = timestamp / DAY_TIMESTAMP;
		long[] array = { year, month, day };
		return array;
	}

	public static String timestampToText(long timestamp) {
		return timestampToText(timestamp, ":");
	}

	// converts a timestamp to text: hours, minutes and seconds separated by
	// the divider, Example: 03:54:47 , or if time is 24 hours or more then it
	// is presented as 3d 03:54:47
	public static String timestampToText(long timestamp, String divider) {

		long[] timeRep = timeStampToDHMS(timestamp);
		String text = "";

		// Only logs the value read as a date; the returned text does not depend on it.
		showDebugTime(timestamp);

		// Padding tests string length, so only 0 to 9 gain a leading zero; hours stay 0 to 23
		// because whole days are split off first.
		String hour = Long.toString(timeRep[1]);
		// 1 digit values are preceded with zero for ex. 01, 02, 04 ...
		if (hour.length() < 2)
			hour = "0" + hour;
		String minutes = Long.toString(timeRep[2]);
		if (minutes.length() < 2)
			minutes = "0" + minutes;
		String seconds = Long.toString(timeRep[3]);
		if (seconds.length() < 2)
			seconds = "0" + seconds;

		text = hour + divider + minutes + divider + seconds;

		// With 93,784,000 ms the result is "1d 02:03:04"; under one day there is no prefix.
		if (timeRep[0] > 0) {
			text = Long.toString(timeRep[0]) + "d " + text;
		}
		Logg.v(TAG, "converted text =" + text);
		return text;
	}

	public static void showDebugTime(long timestamp) {
		// The value is read as an instant since the epoch, so a short duration shows as a time
		// near 1970-01-01, shifted by the default time zone.
		Date date = new Date(timestamp);
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String time = sdf.format(date);
		Logg.v(TAG, "DEBUG TIME " + time);
	}

	public static int getDayFromTimestamp(long timestamp) {
		// Calendar.getInstance uses the default time zone, so the returned day (1 to 31) depends
		// on the device's zone.
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar.get(Calendar.DAY_OF_MONTH);
	}

	public static String getShortMonthFromTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		// Locale.UK fixes English month names whatever the device language is.
		return calendar.getDisplayName(Calendar.MONTH, Calendar.SHORT, Locale.UK);
	}

	public static String getLongMonthFromTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return calendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK);
	}

	public static String getYearFromTimestamp(long timestamp) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(timestamp);
		return String.valueOf(calendar.get(Calendar.YEAR));
	}

	public static long getBeginningOfMonthTimestamp(long inputTimestamp) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(inputTimestamp);
		// Time-of-day fields are reset before the day is moved to 1, so the result is midnight
		// starting that month in the default zone.
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		// first day of the month
		cal.set(Calendar.DAY_OF_MONTH, 1);

		return cal.getTimeInMillis();
	}

	public static long getEndOfMonthTimestamp(long inputTimestamp) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(inputTimestamp);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.clear(Calendar.MINUTE);
		cal.clear(Calendar.SECOND);
		cal.clear(Calendar.MILLISECOND);
		cal.set(Calendar.DAY_OF_MONTH, 1); // first day of the month
		// start of the following month
		cal.add(Calendar.MONTH, 1);

		return cal.getTimeInMillis();
	}

	public static String getMonthAndYearFromTimestamp(long timestamp) {

		Calendar mCalendar = Calendar.getInstance();
		mCalendar.setTimeInMillis(timestamp);

		// Gives the full UK English month name, a space, then the year.
		String s = mCalendar.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.UK) + " "
				+ mCalendar.get(Calendar.YEAR);

		return s;
	}

}
