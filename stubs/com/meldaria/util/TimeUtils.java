/* Stand-in for the ERP host's utilities (see README). All in the default time zone. */
package com.meldaria.util;

import java.sql.Timestamp;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;

public class TimeUtils {

	public static Timestamp getNow() {
		return new Timestamp(System.currentTimeMillis());
	}

	/**
	 * The same day at 00:00:00.000.
	 */
	public static Timestamp clearTime(Timestamp ts) {
		return Timestamp.valueOf(ts.toLocalDateTime().toLocalDate().atStartOfDay());
	}

	/**
	 * The start of the last day of the month of millis.
	 */
	public static long getMonthEnd(long millis) {
		ZoneId zone = ZoneId.systemDefault();
		LocalDate day = Instant.ofEpochMilli(millis).atZone(zone).toLocalDate();
		return day.withDayOfMonth(day.lengthOfMonth()).atStartOfDay(zone).toInstant().toEpochMilli();
	}

	/**
	 * Days from t2 to t1, positive when t1 is later: whole 24-hour periods when considerTime,
	 * calendar days otherwise.
	 */
	public static long getDifference(Timestamp t1, Timestamp t2, boolean considerTime) {
		if (considerTime) {
			return (t1.getTime() - t2.getTime()) / ChronoUnit.DAYS.getDuration().toMillis();
		}
		return ChronoUnit.DAYS.between(t2.toLocalDateTime().toLocalDate(), t1.toLocalDateTime().toLocalDate());
	}
}
