/*
 * Classifies a date against now. isToday uses Android's DateUtils, while the other two compare
 * elapsed time with time since midnight plus one or two days.
 */
package com.bellazo.common.utils;

import android.text.format.DateUtils;

import java.util.Calendar;
import java.util.Date;

public class CalendarUtils {

	public static boolean isToday(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
    	return DateUtils.isToday(c.getTimeInMillis());
	}
	public static boolean isYestoday(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar now = Calendar.getInstance();
		// Time since midnight; e.g. 09:30:00 gives 34,200,000 ms. Any date less than this plus one
		// day ago passes, including today and future dates.
		long ms = (now.get(Calendar.HOUR_OF_DAY)*3600+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND))*1000;
		long ms_now = now.getTimeInMillis();
		return (ms_now - c.getTimeInMillis() < ms+DateUtils.DAY_IN_MILLIS);
	}
	public static boolean isBeforeYestoday(Date date){
		Calendar c = Calendar.getInstance();
		c.setTime(date);
		Calendar now = Calendar.getInstance();
		long ms = (now.get(Calendar.HOUR_OF_DAY)*3600+now.get(Calendar.MINUTE)*60+now.get(Calendar.SECOND))*1000;
		long ms_now = now.getTimeInMillis();
		return (ms_now - c.getTimeInMillis() < ms+DateUtils.DAY_IN_MILLIS*2);
	}
}
