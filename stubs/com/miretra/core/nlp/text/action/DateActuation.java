// Stand-in for the host platform's date actuation: a point in time or a range, formatted for SQL.
package com.miretra.core.nlp.text.action;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateActuation extends EntityActuation {
	/** The format of a JDBC timestamp escape. */
	public static final String TIMESTAMP_FORMAT = "yyyy-MM-dd HH:mm:ss";

	protected Date dateTime;
	protected Date startDateTime;
	protected Date endDateTime;

	/** Any of the three may be null: a single point, or a range open at one end. */
	public DateActuation(Date dateTime, Date startDateTime, Date endDateTime) {
		this.dateTime = dateTime;
		this.startDateTime = startDateTime;
		this.endDateTime = endDateTime;
	}

	/** @return the start in that format, or null when unset */
	public String getStartDateTime(String format) {
		return format(startDateTime, format);
	}

	/** @return the end in that format, or null when unset */
	public String getEndDateTime(String format) {
		return format(endDateTime, format);
	}

	/** @return the single date and time in that format, or null when unset */
	public String getDateTime(String format) {
		return format(dateTime, format);
	}

	/** @return null for null, else prefix + value + "'}" (e.g. prefix "{ts '") */
	public static String wrapInEscape(String value, String prefix) {
		if (value == null)
			return null;
		return prefix + value + "'}";
	}

	private static String format(Date date, String format) {
		return date == null ? null : new SimpleDateFormat(format).format(date);
	}
}
