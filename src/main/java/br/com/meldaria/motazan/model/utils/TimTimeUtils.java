/*
 * Provides Calendar arithmetic on java.sql.Timestamp values. Every calculation goes through
 * Calendar.getInstance(), so it uses the default time zone and locale. An instance wraps one
 * Timestamp and offers chainable get, set and add calls that change that same object in place. The
 * static methods leave their argument untouched and return new Timestamps, with the exception of
 * truncDay(Calendar), which changes and returns the calendar it is given.
 */
package br.com.meldaria.motazan.model.utils;

import com.meldaria.util.TimeUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Calendar;

public class TimTimeUtils {

	private Timestamp ts;

	public TimTimeUtils(Timestamp ts) {
		this.ts = ts;
	}

	/**
	 * Field constants are Calendar's, so get(Calendar.MONTH) is 0-based.
	 */
	public int get(int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		return c.get(field);
	}

	public BigDecimal getAsBigDecimal(int field) {
		return BigDecimal.valueOf(get(field));
	}

	/**
	 * Writes the result back into the wrapped Timestamp, which the caller also sees, and returns
	 * this so that calls can be chained.
	 */
	public TimTimeUtils set(int field, int value) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.set(field, value);
		ts.setTime(c.getTimeInMillis());
		return this;
	}

	public TimTimeUtils add(int field, int value) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.add(field, value);
		ts.setTime(c.getTimeInMillis());
		return this;
	}

	public Timestamp getTimestamp() {
		return this.ts;
	}

	/**
	 * Zeroes the time of day in the given calendar, which is changed and also returned.
	 */
	public static Calendar truncDay(Calendar cal) {
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		// HOUR_OF_DAY is set last, after AM_PM is cleared, so Calendar resolves the hour from the
		// 24-hour field and the result is midnight rather than noon.
		cal.set(Calendar.HOUR, 0);
		cal.clear(Calendar.AM_PM);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return cal;

	}

	public static Timestamp truncDay(Timestamp ts) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts.getTime());
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 0);
		cal.clear(Calendar.AM_PM);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		return new Timestamp(cal.getTimeInMillis());
	}

	public static Timestamp truncMonth(Timestamp ts) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts.getTime());
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 0);
		cal.clear(Calendar.AM_PM);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		// truncMonth applies the same zeroing as truncDay and then moves to day 1.
		cal.set(Calendar.DAY_OF_MONTH, 1);
		return new Timestamp(cal.getTimeInMillis());
	}

	public static Timestamp truncYear(Timestamp ts) {
		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(ts.getTime());
		cal.set(Calendar.MILLISECOND, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.HOUR, 0);
		cal.clear(Calendar.AM_PM);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.DAY_OF_MONTH, 1);
		// truncYear also moves to January, giving midnight on the first day of the year.
		cal.set(Calendar.MONTH, Calendar.JANUARY);
		return new Timestamp(cal.getTimeInMillis());
	}

	public static Timestamp addMonths(Timestamp timestamp, int numMonths) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp.getTime());
		cal.add(Calendar.MONTH, numMonths);

		return new Timestamp(cal.getTimeInMillis());
	}

	public static Timestamp addDays(Timestamp timestamp, int numDays) {

		Calendar cal = Calendar.getInstance();
		cal.setTimeInMillis(timestamp.getTime());
		cal.add(Calendar.DAY_OF_MONTH, numDays);

		return new Timestamp(cal.getTimeInMillis());
	}

	/**
	 * Counts calendar-month boundaries, not elapsed time: each date becomes year × 12 + month + 1,
	 * so the last day of one month and the first day of the next differ by 1, and t1 earlier than
	 * t2 gives a negative result.
	 */
	public static int getDifferenceInMonths(Timestamp t1, Timestamp t2) {
		Calendar c1 = Calendar.getInstance();
		Calendar c2 = Calendar.getInstance();

		c1.setTimeInMillis(t1.getTime());
		c2.setTimeInMillis(t2.getTime());

		int d1 = c1.get(Calendar.YEAR) * 12;
		d1 = d1 + c1.get(Calendar.MONTH) + 1;

		int d2 = c2.get(Calendar.YEAR) * 12;
		d2 = d2 + c2.get(Calendar.MONTH) + 1;

		return (d1 - d2);
	}

	public static int getDifferenceInDays(Timestamp t1, Timestamp t2) {
		return (int) TimeUtils.getDifference(t1, t2, false);
	}

	/**
	 * Adds 1 because Calendar.MONTH is 0-based, so January gives 1.
	 */
	public static int getMonthOfYear(Timestamp tempo) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(tempo);
		return calendar.get(Calendar.MONTH) + 1;
	}

	/**
	 * Unlike the instance set, this returns a new Timestamp and leaves ts unchanged.
	 */
	public static Timestamp set(Timestamp ts, int field, int value) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.set(field, value);
		return new Timestamp( c.getTimeInMillis() );
	}

	public static Timestamp add(Timestamp ts, int field, int value) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		c.add(field, value);
		return new Timestamp(c.getTimeInMillis());
	}

	public static int get(Timestamp ts, int field) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(ts.getTime());
		return c.get(field);
	}

	public static BigDecimal getAsBigDecimal(Timestamp ts, int field) {
		return BigDecimal.valueOf(get(ts, field));
	}

	public static Timestamp getMonthEnd(Timestamp ts) {
		return new Timestamp(TimeUtils.getMonthEnd(ts.getTime()));
	}

	public static Timestamp getNowDate() {
		return TimeUtils.clearTime(TimeUtils.getNow());
	}

	/**
	 * A null argument loses to the other; both null give null. When the two are equal, min returns
	 * ts1 and max returns ts2.
	 */
	public static Timestamp min(Timestamp ts1, Timestamp ts2) {
		if ((ts1 == null) && (ts2 == null)) {
			return null;
		} else if ((ts1 == null) && (ts2 != null)) {
			return ts2;
		} else if ((ts1 != null) && (ts2 == null)) {
			return ts1;
		}

		return ts1.after(ts2) ? ts2 : ts1;
	}

	public static Timestamp max(Timestamp ts1, Timestamp ts2) {
		if ((ts1 == null) && (ts2 == null)) {
			return null;
		} else if ((ts1 == null) && (ts2 != null)) {
			return ts2;
		} else if ((ts1 != null) && (ts2 == null)) {
			return ts1;
		}

		return ts1.after(ts2) ? ts1 : ts2;
	}
}
