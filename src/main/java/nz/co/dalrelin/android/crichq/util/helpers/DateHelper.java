package nz.co.dalrelin.android.crichq.util.helpers;

import android.content.Context;
import android.text.format.DateFormat;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import nz.co.dalrelin.android.crichq.R;
import nz.co.dalrelin.android.crichq.account.AppManager;
import nz.co.dalrelin.android.crichq.util.UncheckedThrow;

import org.jetbrains.annotations.NotNull;

public class DateHelper {
	public static final String ISO8601_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ss'Z'";

	/**
	 * Parses a UTC timestamp with a literal trailing Z, for example "2015-03-04T10:20:30Z". A
	 * string that does not match rethrows the ParseException unchecked.
	 */
	public static Date iso8601StringToDate(String pDbTime) {
		try {
			SimpleDateFormat sdf;
			sdf = new SimpleDateFormat(ISO8601_DATE_FORMAT, Locale.US);
			// Set time zone to UTC
			sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

			return sdf.parse(pDbTime);
		} catch (ParseException e) {
			throw UncheckedThrow.throwUnchecked(e);
		}
	}

	/**
	 * Converts a date object to an ISO8601 compliant date string
	 * 
	 * @param pDate
	 *            Date to convert into a string. Cannot be null
	 * @return An ISO8601 compliant date string e.g. yyyy-MM-dd'T'HH:mm:ss'Z'
	 */
	public static String dateToIso8601String(Date pDate) {
		// This formatter uses UTC, matching the literal Z that the pattern appends.
		SimpleDateFormat format = new SimpleDateFormat(ISO8601_DATE_FORMAT, Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(pDate);
	}

	/**
	 * Parses a server date string
	 * 
	 * @param pDateString
	 *            date string to parse that is in the format yyyy-MM-dd
	 * @return a {@link Date} representing the date in the string
	 */
	public static Date parseShortServerDate(String pDateString) {
		try {
			// This uses the device time zone, so the Date is local midnight of that day.
			SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
			return format.parse(pDateString);
		} catch (ParseException e) {
			throw UncheckedThrow.throwUncheckedWithLog(DateHelper.class, e);
		}
	}

	// format dates
	public static String getShortDate(Date pDate) {
		Context context = AppManager.getInstance().getApplicationContext();
		// Follows the user's system date order and separators, so the output varies by device.
		return DateFormat.getDateFormat(context).format(pDate);
	}

	// format dates
	public static String getMediumDate(Date pDate) {
		// Create a year for this date
		Calendar date = Calendar.getInstance();
		date.setTime(pDate);

		// The year is omitted only when the date falls in the current calendar year in the device
		// time zone.
		Calendar thisYear = Calendar.getInstance();
		int year = thisYear.get(Calendar.YEAR);
		int dateYear = date.get(Calendar.YEAR);

		// Format date according to when it occurred
		SimpleDateFormat format;
		if (year == dateYear) {
			format = new SimpleDateFormat("d MMM", Locale.US);
		} else {
			format = new SimpleDateFormat("d MMM yyyy", Locale.US);
		}

		return format.format(pDate);
	}

	/**
	 * Creates a short date string in the format yyyy-MM-dd
	 * 
	 * @param pDate
	 *            date to format
	 * @return short date string
	 */
	public static String createShortServerDate(Date pDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		return format.format(pDate);
	}

	/**
	 * Creates a long date string in the format yyyy-MM-dd HH:mm:ss
	 * 
	 * @param pDate
	 *            date to format
	 * @return long date string
	 */
	public static String createLongServerDate(Date pDate) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
		return format.format(pDate);
	}

	public static String getCricHQDateString(Date date) {
		// Uses the default locale, so month names and digits follow the device language.
		SimpleDateFormat localDateFormat = new SimpleDateFormat("MMM dd, yyyy", Locale.getDefault());
		return localDateFormat.format(date);
	}

	public static String getCricHQTimeString(Date date) {
		SimpleDateFormat localTimeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
		return localTimeFormat.format(date);
	}

	public static Date getUTCServerDate(String serverDateString) {
		// kk is the 1-24 hour field, and the milliseconds must be exactly ".000Z" or parsing
		// fails.
		SimpleDateFormat serverDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'kk:mm:ss'.000Z'", Locale.US);
		serverDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date serverDate = null;
		try {
			serverDate = serverDateFormat.parse(serverDateString);
		} catch (ParseException e) {
			throw UncheckedThrow.throwUncheckedWithLog(DateHelper.class, e);
		}
		return serverDate;
	}

	public static String getDateDifference(String createdDate) {
		Context context = AppManager.getInstance().getApplicationContext();
		final Date dateNow = new Date();
		final Date serverDate = getUTCServerDate(createdDate);

		// Milliseconds since the UTC server time, held as a float. A future server time gives a
		// negative value and falls through to the seconds text.
		final float difference = dateNow.getTime() - serverDate.getTime();
		final float millisPerSecond = (float) 1000.0;
		final double secondsPerMinute = 60.0;

		double time = difference / millisPerSecond / secondsPerMinute;
		double minutes = time;

		time /= 60.0;
		double hours = time;

		time /= 24.0;
		double days = time;

		time /= 7.0;
		double weeks = time;

		// A month is treated as 4 weeks (28 days) and a year as 48 weeks. For example, 30 days
		// gives 1.07 months and shows as "1 month".
		time /= 4.0;
		double months = time;

		time /= 12.0;
		double years = time;

		// Order is important here since we want to capture the largest time period, then work down to smaller time
		// periods in a chain of if-elses

		String timeString;
		if (years >= 1) {
			timeString = getTimeString(years, R.string.text_year_singular, R.string.text_year_plural, context);
		} else if (months >= 1) {
			timeString = getTimeString(months, R.string.text_month_singular, R.string.text_month_plural, context);
		} else if (weeks >= 1) {
			timeString = getTimeString(weeks, R.string.text_week_singular, R.string.text_week_plural, context);
		} else if (days >= 1) {
			timeString = getTimeString(days, R.string.text_day_singular, R.string.text_day_plural, context);
		} else if (hours >= 1) {
			timeString = getTimeString(hours, R.string.text_hour_singular, R.string.text_hour_plural, context);
		} else if (minutes >= 1) {
			timeString = getTimeString(minutes, R.string.text_minute_singular, R.string.text_minute_plural, context);
		} else {
			timeString = context.getString(R.string.text_created_time_in_seconds);
		}

		return timeString;
	}

	@NotNull
	private static String getTimeString(double pTime, int pSingularStringRes, int pPluralStringRes, @NotNull Context pContext) {
		// Rounds to the nearest whole unit, so 1.6 years prints as 2. A value of 1.5 or more uses
		// the plural text.
		int timeInt = (int) Math.round(pTime);
		String s = " ";

		if (timeInt == 1) {
			s += pContext.getString(pSingularStringRes);
		} else {
			s += pContext.getString(pPluralStringRes);
		}

		return timeInt + s;
	}
}
