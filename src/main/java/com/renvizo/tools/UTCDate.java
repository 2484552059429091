/*
 * Wraps a GregorianCalendar fixed to the UTC zone and reads its fields, so year, day and time
 * values come out in UTC whatever the device zone is.
 */
package com.renvizo.tools;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class UTCDate
{
	public UTCDate(Date date)
	{
		m_calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		m_calendar.setTime(date);
	}
	
	public UTCDate(long timestamp)
	{
		m_calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		m_calendar.setTimeInMillis(timestamp);
	}
	
	protected UTCDate()
	{
		
	}

	public int getYear()
	{
		return m_calendar.get(Calendar.YEAR);
	}
	
	public int getMonth()
	{
		// Zero-based as in Calendar, so January is 0.
		return m_calendar.get(Calendar.MONTH);
	}

	public int getDay()
	{
		return m_calendar.get(Calendar.DAY_OF_MONTH);
	}
	
	public int getHours()
	{
		return m_calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	public int getMinutes()
	{
		return m_calendar.get(Calendar.MINUTE);
	}
	
	public int getSeconds()
	{
		return m_calendar.get(Calendar.SECOND);
	}
	
	public long getTime()
	{
		return m_calendar.getTimeInMillis();
	}
	
	public Date getDate()
	{
		return m_calendar.getTime();
	}
	
	public static UTCDate getFromYMD(int year, int month, int day)
	{
		// The new calendar starts at the current instant, so hour, minute, second and millisecond
		// keep the current UTC time of day rather than midnight; month is zero-based here too.
		UTCDate d = new UTCDate();
		d.m_calendar = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		d.m_calendar.set(Calendar.YEAR, year);
		d.m_calendar.set(Calendar.MONTH, month);
		d.m_calendar.set(Calendar.DAY_OF_MONTH, day);
		return d;
	}
	
	protected GregorianCalendar m_calendar;
}
