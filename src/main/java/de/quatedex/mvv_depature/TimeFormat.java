package de.quatedex.mvv_depature;

import java.util.Calendar;
import java.util.Date;

/**
 * Captures the current local time once at construction; later calls never re-read the clock.
 */
public class TimeFormat {
	private int hour;
	private int minute;
	private int second;
	
	public TimeFormat() {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(System.currentTimeMillis());
		Date date = cal.getTime();
		// Date hour is 0 to 23, so getHour returns that range.
		hour = date.getHours();
		minute = date.getMinutes();
		second = date.getSeconds();
	}

	/**
	 * liefert Stunden als String formatiert (HH)
	 * 
	 * @return aktuelle Stunde als String
	 */
	public String getHourString() {
		// Abfrage wegen HH-Anzeige, wenn Stunde < 10
		return new StringBuilder().append(hour < 10 ? "0" : "")
				.append(hour).toString();
	}

	/**
	 * liefert Minuten als String formatiert (MM)
	 * 
	 * @return aktuelle Minute als String
	 */
	public String getMinuteString() {
		// Abfrage wegen MM-Anzeige, wenn Minute < 10
		return new StringBuilder().append(minute < 10 ? "0" : "")
				.append(minute).toString();
	}

	/**
	 * liefert Sekunden als String formatiert (SS)
	 * 
	 * @return aktuelle Sekunde als String
	 */
	public String getSecondString() {
		// Abfrage wegen SS-Anzeige, wenn Sekunde < 10
		return new StringBuilder().append(second < 10 ? "0" : "")
				.append(second).toString();
	}

	public String getTimeString() {
		// Joins the zero-padded parts, e.g. 9:05:03 becomes "09:05:03".
		return new StringBuilder().append(getHourString()).append(":")
				.append(getMinuteString()).append(":")
				.append(getSecondString()).toString();
	}

	/**
	 * @return int aktuelle Stunde
	 */
	public int getHour() {
		return hour;
	}

	/**
	 * @return int aktuelle Minute
	 */
	public int getMinute() {
		return minute;
	}
}
