/*
 * Date and time helpers: formatting and parsing between Date and the dashed (yyyy-MM-dd,
 * yyyy-MM-dd HH:mm:ss) and compact (yyyyMMdd, yyyyMMddHHmmss) text forms, conversion between
 * instants and seconds or milliseconds counted from local midnight of 1 January 2000, day
 * arithmetic, age and month-length helpers. Every method is static and builds a fresh Calendar or
 * SimpleDateFormat per call, so no state is shared between calls. The Y2K conversions all rest on
 * getMillisOfY2k, which uses the default time zone, so their results depend on the device's zone.
 */
package com.jaltatec.blesports.util;

import android.content.Intent;
import android.util.Log;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateUtil
{
	private static final String TAG = "DateUtil";

	/**
	 * 从2000年1月1日0点0分0秒到1970年1月1日0点0分0秒过去的秒数
	 */
	public static final int SECOND_BETWEEN_Y2K_AND_Y1970 = 946684800;

	public static final String PATTERN_DATE = "yyyy-MM-dd";
	public static final String PATTERN_DATETIME = "yyyy-MM-dd HH:mm:ss";
	/**
	 * Compact forms drop every separator; toCompatDateString and toDateString convert between the
	 * two families by string edits rather than by parsing.
	 */
	public static final String PATTERN_COMPAT_DATE = "yyyyMMdd";
	public static final String PATTERN_COMPAT_DATETIME = "yyyyMMddHHmmss";
	/**
	 * getSecondFromTimeString splits on this exact text, so a time written as 01:02:03 without the
	 * spaces does not split into three parts.
	 */
	private static final String TIME_SEPERATOR = " : ";

	public static final int ONE_DAY_SECOND = 24 * 60 * 60;

	public static void main( String[] args ) {
		System.out.println(getDateStringFromSecondOverY2k((int)Math.pow(2, 31)));
	}

	/**
	 * Get today's range<br/>
	 * [0]: yyyy-MM-dd 00:00:00<br/>
	 * [1]: yyyy-MM-dd(+1) 00:00:00
	 * 
	 * @return
	 */
	public static String []getTodayRange() {
		// Both Calendars read the current time; the first is cut back to today's midnight, the
		// second is moved one day ahead before being cut back, so month and year roll over, e.g.
		// on 31 December the end is 1 January of the next year at 00:00:00.
		String []ret = new String[2];

		Calendar cal = Calendar.getInstance();
		Calendar cal2 = Calendar.getInstance();

		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		// clear() zeroes the milliseconds, which set(year, month, day, h, m, s) would otherwise
		// keep from the current time.
		cal.clear();
		cal.set(year, month, day, 0, 0, 0);
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATETIME);
		ret[0] = sdf.format(cal.getTime());
		cal2.add(Calendar.DAY_OF_MONTH, 1);

		year = cal2.get(Calendar.YEAR);
		month = cal2.get(Calendar.MONTH);
		day = cal2.get(Calendar.DAY_OF_MONTH);
		cal2.clear();
		cal2.set(year, month, day, 0, 0, 0);
		ret[1] = sdf.format(cal2.getTime());

		return ret;
	}

	/**
	 * 
	 * @param date
	 * @return yyyy-MM-dd
	 */
	public static String formatDateString( Date date ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE);
		return sdf.format(date);
	}

	/**
	 * 
	 * @param date
	 * @return yyyyMMdd
	 */
	public static String formatCompatDateString( Date date ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_COMPAT_DATE);
		return sdf.format(date);
	}

	/**
	 * 
	 * @param date
	 * @return yyyyMMddHHmmss
	 */
	public static String formatCompatDateTimeString( Date date ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_COMPAT_DATETIME);
		return sdf.format(date);
	}

	/**
	 * 
	 * @param date
	 * @return yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDateTimeString( Date date ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATETIME);
		return sdf.format(date);
	}

	/**
	 * 
	 * @param totalSecond
	 * @return HH : mm : ss
	 */
	public static String formatTimeFromSecond( int totalSecond ) {
		// Hours are not wrapped at 24: 90061 seconds gives 25 hours, 61 % 60 minutes... that is
		// "25 : 01 : 01".
		String hour = String.format("%1$02d", totalSecond / 3600);
		String minute = String.format("%1$02d", totalSecond % 3600 / 60);
		String second = String.format("%1$02d", totalSecond % 3600 % 60);
		return hour + TIME_SEPERATOR + minute + TIME_SEPERATOR + second;
	}

	/**
	 * 
	 * @param timeString
	 *            HH : mm : ss
	 * @return
	 */
	public static int getSecondFromTimeString( String timeString ) {
		// Inverse of formatTimeFromSecond: "01 : 02 : 03" gives 3600 + 120 + 3 = 3723; fewer than
		// three parts throws ArrayIndexOutOfBoundsException and non-digit parts throw
		// NumberFormatException.
		String []arr = timeString.split(TIME_SEPERATOR);
		int hour = Integer.parseInt(arr[0].trim());
		int minute = Integer.parseInt(arr[1].trim());
		int second = Integer.parseInt(arr[2].trim());

		return hour * 3600 + minute * 60 + second;
	}

	/**
	 * 当前日期字符串 yyyy-mm-dd hh:mm:ss
	 * 
	 * @return
	 */
	public static String getCurrentDateTimeString() {
		Calendar now = Calendar.getInstance();

		return formatDateTimeString(now.getTime());

	}

	/**
	 * 当前日期字符串 yyyy-mm-dd
	 * 
	 * @return
	 */
	public static String getCurrentDateString() {
		Calendar now = Calendar.getInstance();

		return formatDateString(now.getTime());

	}

	/**
	 * 
	 * 
	 * @return
	 */
	public static Date getCurrentDate() {
		Calendar now = Calendar.getInstance();

		return now.getTime();
	}

	/**
	 * Compares yyyyMMdd renderings in the default time zone, so any time within the same local
	 * calendar day matches.
	 */
	public static boolean isToday( Date date ) {
		return formatCompatDateString(getCurrentDate()).equals(
			formatCompatDateString(date));
	}

	/**
	 * 获取当前时间到2000年1月1日0点0分0秒之间的秒数
	 * 
	 * @return
	 */
	public static long getCurrentSecondOverY2k() {
		long millisCurr = Calendar.getInstance().getTimeInMillis();
		// When the default zone is in daylight time the DST saving is added to the current
		// instant; the String overload below returns the count without this adjustment.
		if ( TimeZone.getDefault().inDaylightTime(new Date(millisCurr)) ) {
			millisCurr += TimeZone.getDefault().getDSTSavings();
		}
		long millisY2k = getMillisOfY2k();
		return ( millisCurr - millisY2k ) / 1000;
	}

	/**
	 * 获取当前时间到2000年1月1日0点0分0秒之间的秒数(参数未使用)
	 * 
	 * @return
	 */
	public static long getCurrentSecondOverY2k( String data ) {

		// The argument is never read; the result is the plain difference from the Y2K midnight,
		// truncated to whole seconds.
		long millisCurr = Calendar.getInstance().getTimeInMillis();
		long millisY2k = getMillisOfY2k();
		return ( millisCurr - millisY2k ) / 1000;
	}

	/**
	 * 获取日期0点到2000年1月1日0点0分0秒之间的毫秒数
	 * 
	 * @param date
	 * @return
	 */
	public static long getZeroMillisOverY2k( String date ) {
		Calendar cal = Calendar.getInstance();
		cal.clear();
		// Expects dash-separated year, month and day; "2000-01-02" gives 86400000 with no daylight
		// change in between.
		String []arr = date.split("-");
		int year = Integer.parseInt(arr[0].trim());
		int month = Integer.parseInt(arr[1].trim());
		int day = Integer.parseInt(arr[2].trim());
		// The text month is one-based, Calendar's is zero-based, hence month - 1.
		cal.set(year, month - 1, day, 0, 0, 0);

		long millisCurr = cal.getTimeInMillis();
		long millisY2k = getMillisOfY2k();
		return millisCurr - millisY2k;
	}

	/**
	 * 获取指定日期0点到2000年1月1日0点0分0秒之间的毫秒数
	 * 
	 * @param date
	 * @return
	 */
	public static long getZeroMillisOverY2k( Date date ) {
		Calendar cal = Calendar.getInstance();
		// Only the local calendar day of date is kept, so any time on that day yields the same
		// value.
		cal.setTime(date);
		int year = cal.get(Calendar.YEAR);
		int month = cal.get(Calendar.MONTH);
		int day = cal.get(Calendar.DAY_OF_MONTH);
		cal.clear();
		cal.set(year, month, day, 0, 0, 0);

		long millisCurr = cal.getTimeInMillis();
		long millisY2k = getMillisOfY2k();
		return millisCurr - millisY2k;
	}

	public static long getMillisOverY2k( String date, int hour ) {
		long millisDate = getZeroMillisOverY2k(date);
		// hour * 3600 * 1000 is evaluated in int before being added to the long, which stays exact
		// up to hour 596; hour 6 on "2000-01-01" gives 21600000.
		return millisDate + hour * 3600 * 1000;
	}

	public static long getMillisOverY2k( Date date, int hour ) {
		long millisDate = getZeroMillisOverY2k(date);
		return millisDate + hour * 3600 * 1000;
	}

	public static long getSecondOverY2k( Date date, int hour ) {
		// The day's milliseconds are truncated to seconds first, then hour * 3600 is added.
		return getZeroMillisOverY2k(date) / 1000 + hour * 3600;
	}

	/**
	 * 获得2000年1月1日0点0分0秒的毫秒时间戳
	 * 
	 * @return
	 */
	private static long getMillisOfY2k() {
		// Local midnight of 1 January 2000 in the default zone; clear() beforehand makes the
		// milliseconds zero so every count built on it is whole.
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.set(2000, 0, 1, 0, 0, 0);

		return cal.getTimeInMillis();
	}

	/**
	 * 获取从2000年1月1日0点0分0秒开始(不包括2000年1月1日0点0分0秒)的second秒过后的日期
	 * 
	 * @param second
	 * @return
	 */
	public static Date getDateFromSecondOverY2k( long second ) {
		// Inverse of the Y2K counts: second 0 is 2000-01-01 00:00:00 local and 86400 is 2000-01-02
		// 00:00:00 when no daylight change falls between.
		long millisDate = getMillisOfY2k() + second * 1000;
		Calendar cal = Calendar.getInstance();
		cal.clear();
		cal.setTimeInMillis(millisDate);

		return cal.getTime();
	}

	public static String getDateStringFromSecondOverY2k( long second ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATE);
		return sdf.format(getDateFromSecondOverY2k(second));
	}

	public static String getCompatDateStringFromSecondOverY2k( long second ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_COMPAT_DATE);
		return sdf.format(getDateFromSecondOverY2k(second));
	}

	public static String getCompatDateTimeStringFromSecondOverY2k( long second ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_COMPAT_DATETIME);
		return sdf.format(getDateFromSecondOverY2k(second));
	}

	public static String getDateTimeStringFromSecondOverY2k( long second ) {
		SimpleDateFormat sdf = new SimpleDateFormat(PATTERN_DATETIME);
		return sdf.format(getDateFromSecondOverY2k(second));
	}

	public static Date parse( String date ) {
		return parse(date, PATTERN_DATE);
	}

	/**
	 * A ParseException is logged and null is returned instead of being thrown, so callers receive
	 * null for text that does not match pattern.
	 */
	public static Date parse( String date, String pattern ) {
		Date ret = null;
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		try {
			ret = sdf.parse(date);
		} catch ( ParseException e ) {
			Log.e(TAG, "parse()", e);
		}

		return ret;
	}

	public static Date addDay( Date date, int amount ) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.add(Calendar.DAY_OF_MONTH, amount);

		return cal.getTime();
	}

	/**
	 * A null date returns null; otherwise the text is read as yyyy-MM-dd, moved by amount calendar
	 * days and reformatted, e.g. "2012-02-28" plus 1 gives "2012-02-29".
	 */
	public static String addDay( String date, int amount ) {
		String s = null;
		if ( date == null ) {
			s = null;
		} else {
			Date aDate = parse(date);
			s = formatDateString(addDay(aDate, amount));
		}
		return s;
	}

	public static String addOneDay( String date ) {
		return addDay(date, 1);
	}

	public static int subtractDay( Date dataDate, Date startDate ) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(dataDate);
		// getOffset at each instant includes any daylight saving then in force, putting both
		// values on the local wall-clock scale before they are subtracted.
		long ms1 = cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis());
		cal.clear();
		cal.setTime(startDate);
		long ms2 = cal.getTimeInMillis() + TimeZone.getDefault().getOffset(cal.getTimeInMillis());

		// Counts whole 24-hour periods of local time, truncated toward zero, so a daylight-saving
		// change between the two is no hour short. For example, 36 hours gives 1 and -36 hours
		// gives -1.
		return (int) ( ( ms1 - ms2 ) / ( 24 * 3600 * 1000 ) );
	}

	public static int subtractDay( String dataDate, Date startDate )
		throws ParseException
	{
		Date date = parse(dataDate);
		return subtractDay(date, startDate);
	}

	/**
	 * Both strings are parsed as yyyy-MM-dd; "2024-03-10" against "2024-03-01" gives 9.
	 */
	public static int subtractDay( String strDate1, String strDate2 ) {
		Date date1 = parse(strDate1);
		Date date2 = parse(strDate2);
		return subtractDay(date1, date2);
	}

	public static Date getStartDate( Date givingDate ) {

		return null;
	}

	public static String toCompatDateString( String dateString ) {
		// Removes every dash, so "2024-03-09" becomes "20240309".
		return dateString.replaceAll("-", "");
	}

	public static String toCompatDateTimeString( String dateTimeString ) {
		// Strips dashes, colons and spaces, so "2024-03-09 08:05:00" becomes "20240309080500".
		return dateTimeString.replaceAll("[-: ]", "");
	}

	/**
	 * Needs at least 8 characters or substring throws StringIndexOutOfBoundsException; anything
	 * after the eighth is ignored.
	 */
	public static String toDateString( String compatDateString ) {
		String year = compatDateString.substring(0, 4);
		String month = compatDateString.substring(4, 6);
		String day = compatDateString.substring(6, 8);
		return String.format("%s-%s-%s", year, month, day);
	}

	public static String toDateTimeString( String compatDateTimeString ) {
		String year = compatDateTimeString.substring(0, 4);
		String month = compatDateTimeString.substring(4, 6);
		String day = compatDateTimeString.substring(6, 8);
		String hour = compatDateTimeString.substring(8, 10);
		String minute = compatDateTimeString.substring(10, 12);
		// Seconds take everything from index 12 on, so the input needs at least 12 characters and
		// any extra ones end up in the seconds field.
		String second = compatDateTimeString.substring(12);

		return String.format("%s-%s-%s %s:%s:%s", year, month, day, hour,
			minute, second);
	}

	/**
	 * Returns the next day's midnight.
	 */
	public static Date getEndDate( Date givingDate ) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(givingDate);
		// Cutting to local midnight before adding the day means 2024-03-09 15:30 gives 2024-03-10
		// 00:00:00.000.
		setTimeZero(cal);
		return addDay(cal.getTime(), 1);
	}

	private static void setTimeZero( Calendar cal ) {
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
	}

	public static Date subtractDay( Date date, int days ) {
		return addDay(date, -days);

	}

	public static String getDateStringFromMillis( long ms ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);
		Date selectDate = cal.getTime();
		return DateUtil.formatDateString(selectDate);
	}
	
	public static Date millis2Date( long ms ) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ms);
		return cal.getTime();
	}
	
	

	/**
	 * Falls back to the current time when the intent has no "selectedDateMillis" extra.
	 */
	public static String getSelectedDateStringFromCalendarActivity( Intent data ) {
		long ms = data.getLongExtra("selectedDateMillis", Calendar.getInstance()
			.getTimeInMillis());
		return getDateStringFromMillis(ms);
	}
	
	public static Date getSelectedDateFromCalendarActivity( Intent data ) {
		long ms = data.getLongExtra("selectedDateMillis", Calendar.getInstance()
				.getTimeInMillis());
		return millis2Date(ms);
	}

	public static int getAge(Date birthday) {
		Calendar cal = Calendar.getInstance();
		int year1 = cal.get(Calendar.YEAR);
		int month1 = cal.get(Calendar.MONTH);
		int day1 = cal.get(Calendar.DAY_OF_MONTH);
		
		// Today's fields are read before the same Calendar is reset to the birthday.
		cal.setTime(birthday);
		int year2 = cal.get(Calendar.YEAR);
		int month2 = cal.get(Calendar.MONTH);
		int day2 = cal.get(Calendar.DAY_OF_MONTH);
		
		int age = 0;
		// One year is taken off unless today's month and day have reached the birthday's: born
		// 2000-06-15, the result is 23 on 2024-06-14 and 24 on 2024-06-15.
		if( month1 > month2 || (month1== month2 && day1 >= day2) ) {
			age =  year1 - year2;
		} else {
			age = year1 - year2 -1;
		}
		return age;
	}
	
	public static int getAge(String birthday) {
		String pattern = PATTERN_DATE;
		// An 8-character string is read as yyyyMMdd, anything else as yyyy-MM-dd.
		if(birthday.length() == 8) {
			pattern = PATTERN_COMPAT_DATE;
		} 
		return getAge(parse(birthday , pattern) );
	}

	public static int getAgeFromCompatBirthday( String birthday ) {
		return getAge(parse(birthday, PATTERN_COMPAT_DATE));
	}

	public static boolean isLeapYear( int year ) {
		// Gregorian rule: 2024 and 2000 are leap years, 1900 is not.
		if ( ( year % 4 == 0 && year % 100 != 0 ) || ( year % 400 == 0 ) ) {
			return true;
		}

		return false;
	}

	public static int getDays( int year, int month ) {
		// month is one-based here (1 to 12), unlike Calendar.MONTH; anything outside throws a
		// RuntimeException.
		if ( month < 1 || month > 12 ) {
			throw new RuntimeException();
		}
		int days = 0;
		// getDays(2024, 2) is 29 and getDays(2023, 2) is 28.
		if ( month == 2 ) {
			if ( isLeapYear(year) ) {
				days = 29;
			} else {
				days = 28;
			}
		} else if ( month == 1 || month == 3 || month == 5 || month == 7
			|| month == 8 || month == 10 || month == 12 )
		{
			days = 31;
		} else {
			days = 30;
		}

		return days;
	}

}
