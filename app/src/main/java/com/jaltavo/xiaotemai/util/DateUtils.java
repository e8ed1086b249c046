/*
 * Static date helpers: whole-day differences, hour:minute:second durations, and formatting or
 * parsing with SimpleDateFormat patterns. formatDate and parseDate turn failures into an empty
 * string or null instead of throwing.
 */
package com.jaltavo.xiaotemai.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
	public static int daysBetween(Date smdate, Date bdate) {
		// Truncates toward zero and is positive when smdate is later; 36 hours later gives 1, and
		// 36 hours earlier gives -1.
		long between_days=(toMillis(smdate) - toMillis(bdate)) / (1000 * 60 * 60 * 24);

		return (int)between_days;
	}
	
	public static long toMillis(Date dateTime){
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateTime);
		return calendar.getTimeInMillis();
	}
	
	public static String formatDuration(int durationInSeconds) {

		if (durationInSeconds <= 0){
			return "00:00:00";
		}

		StringBuilder sb = new StringBuilder();
		int seconds = 0;
		int minutes = 0;
		int hours = 0;
		// Example: 3725 seconds gives 62 minutes, so hours 1, minutes 2 and seconds 5, for the
		// result 01:02:05. Hours have no cap, so 360000 seconds gives 100:00:00.
		int minutesLeft = (durationInSeconds / 60);

		if (minutesLeft < 60) {
			hours = minutesLeft / 60;
			minutes = minutesLeft % 60;
			seconds = durationInSeconds - (hours * 3600) - (minutes * 60);
		} else {
			hours = minutesLeft / 60;
			minutes = minutesLeft % 60;
			seconds = durationInSeconds - (hours * 3600) - (minutes * 60);
		}

		sb.append(DateUtils.padTwoDigits(hours));
		sb.append(":");
		sb.append(DateUtils.padTwoDigits(minutes));
		sb.append(":");
		sb.append(DateUtils.padTwoDigits(seconds));

		return sb.toString();
	}

	public static String formatMillis(long millis, String format) {
		// Uses the device's default locale, unlike formatDate and parseDate, which fix it to US.
		SimpleDateFormat sdf = new SimpleDateFormat(format);
		return sdf.format(millis);
	}

	/**
	 * 按指定格式格式化日期
	 * @param format 日期格式
	 * */
	public static String formatDate(Date date,String format){
		// A null date, or a pattern that SimpleDateFormat rejects, gives an empty string.
		if (date == null)
			return "";
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.US);
			return formatter.format(date);
		}catch (Exception ex){}

		return "";
	}
	/**
	 * 按指定格式解析日期字符串
	 * @param dateStr 日期字符创串
	 * @param format 日期格式
	 * */
	public static Date parseDate(String dateStr,String format){
		try
		{
			SimpleDateFormat formatter = new SimpleDateFormat(format,Locale.US);
			return formatter.parse(dateStr);
		}catch (Exception ex){
			ex.printStackTrace();
		}

		// Reached when the text or the pattern cannot be parsed.
		return null;
	}

	public static String padTwoDigits(int n) {
		// Only 0 through 9 gain a leading zero: 7 becomes 07, while 12 and -5 come back unchanged.
		return n >= 0 && n < 10 ? new StringBuilder().append("0").append(Integer.toString(n)).toString() : new StringBuilder().append("").append(n).toString();
	}
}
