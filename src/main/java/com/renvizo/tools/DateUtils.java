/*
 * Builds dates and calendars in the UTC zone, independent of the device's zone.
 */
package com.renvizo.tools;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class DateUtils
{

	public DateUtils()
	{
	}

	/**
	 * Months count from zero, so m = 0 is January; the time of day stays at now's.
	 */
	public static Date getDateYMD_UTC(int y, int m, int d)
	{
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// just set date, leave time undefined
		cal.set(y, m, d);
		// return as Java date
		return cal.getTime();
	}

	public static GregorianCalendar getUTCCalendar(long time)
	{
		GregorianCalendar cal = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		cal.setTimeInMillis(time);
		return cal;
	}
}
