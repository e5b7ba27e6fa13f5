/*
 * Unit tests for NumberUtil, TimTimeUtils, StringUtils and FileUtils that need no database. The
 * number checks cover null operands, rounding to a scale before comparing, tolerances, and default
 * scales for division and rounding. The time checks contrast a TimTimeUtils instance, which
 * changes its Timestamp in place, with the static methods, which leave their argument unchanged.
 * The file checks cover whole reads from files and streams, the message for a missing file, and
 * closing a stream.
 */
package br.com.meldaria.motazan.model.utils;

import static br.com.meldaria.motazan.model.utils.NumberUtil.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UtilsTest {

	@Rule
	public final TemporaryFolder folder = new TemporaryFolder();

	private static BigDecimal n(String value) {
		return new BigDecimal(value);
	}

	private static Timestamp ts(String value) {
		return Timestamp.valueOf(value);
	}

	@Test
	public void numberComparisonsRoundAndTolerate() {
		assertTrue(maior(n("10"), n("9.99")));
		// A null operand compares as false.
		assertFalse(maior(null, n("1")));
		// The third argument is a scale. 1.004 and 1.001 both round to 1.00, while 1.005 rounds
		// half-up to 1.01, which is greater.
		assertFalse(maior(n("1.004"), n("1.001"), 2));
		assertTrue(maior(n("1.005"), n("1.001"), 2));
		// With tolerance 0.01, 9.99 counts as at least 10, but with 0.009 it does not.
		assertTrue(maiorIgual(n("9.99"), n("10"), n("0.01")));
		assertFalse(maiorIgual(n("9.99"), n("10"), n("0.009")));
		assertTrue(maiorIgual(n("10"), n("10")));
		assertTrue(menor(n("9.99"), n("10")));
		assertFalse(menor(n("1.001"), n("1.004"), 2));
		assertTrue(menorIgual(n("10.01"), n("10"), n("0.01")));
		assertFalse(menorIgual(n("10.01"), n("10")));
		// igual ignores scale, so 2.0 equals 2.00.
		assertTrue(igual(n("2.0"), n("2.00")));
		assertFalse(igual(n("2"), null, n("1")));
		assertTrue(maiorQueZero(n("0.01")) && !maiorQueZero(BigDecimal.ZERO));
		assertTrue(menorQueZero(n("-0.01")) && !menorQueZero(BigDecimal.ZERO));
		assertTrue(maiorIgualZero(BigDecimal.ZERO) && !maiorIgualZero(n("-1")));
		assertTrue(menorIgualZero(BigDecimal.ZERO) && !menorIgualZero(n("1")));
	}

	@Test
	public void numberArithmeticAndFormat() {
		assertEquals(BigDecimal.ZERO, getValueOrZero(null));
		assertEquals(n("5"), getValue(null, n("5")));
		assertEquals(n("2"), getValue(n("2"), n("5")));
		// divide keeps 64 decimals, and divideAndRound defaults to 2, so 10 / 3 gives 3.33.
		assertEquals(64, NumberUtil.divide(n("1"), n("3")).scale());
		assertEquals(n("3.33"), divideAndRound(n("10"), n("3")));
		assertEquals(n("0.667"), divideAndRound(n("2"), n("3"), 3));
		// round defaults to 2 decimals, half-up: 2.345 → 2.35. Likewise 2.25 at 1 decimal → 2.3
		// (half-even would give 2.2).
		assertEquals(n("2.35"), round(n("2.345")));
		assertEquals(n("2.3"), round(n("2.25"), 1));
		assertEquals(n("10"), NumberUtil.max(n("10"), n("9")));
		assertEquals(0, n("1024").compareTo(power(n("2"), n("10"))));
		// Uses a period for thousands and a comma for decimals.
		assertEquals("1.234,50", formatCurrency(1234.5, 2));
	}

	@Test
	public void timestampsChangeInPlaceOrAnew() {
		Timestamp ts = ts("2026-01-31 15:45:10.5");
		TimTimeUtils time = new TimTimeUtils(ts);
		assertEquals(2026, time.get(Calendar.YEAR));
		assertEquals(n("31"), time.getAsBigDecimal(Calendar.DAY_OF_MONTH));
		// Instance calls chain and change the passed Timestamp itself: hour 8, then one more day,
		// which rolls into the next month.
		time.set(Calendar.HOUR_OF_DAY, 8).add(Calendar.DAY_OF_MONTH, 1);
		assertEquals(ts("2026-02-01 08:45:10.5"), ts);
		assertEquals(ts("2026-02-01 08:45:10.5"), time.getTimestamp());

		Timestamp jan31 = ts("2026-01-31 15:45:10.5");
		Calendar cal = Calendar.getInstance();
		cal.setTime(jan31);
		assertEquals(ts("2026-01-31 00:00:00").getTime(), TimTimeUtils.truncDay(cal).getTimeInMillis());
		assertEquals(ts("2026-01-31 00:00:00"), TimTimeUtils.truncDay(jan31));
		assertEquals(ts("2026-01-01 00:00:00"), TimTimeUtils.truncMonth(jan31));
		assertEquals(ts("2026-01-01 00:00:00"), TimTimeUtils.truncYear(ts("2026-07-15 23:59:59")));
		// Adding a month to the 31st clamps to the last day of the shorter month, the 28th.
		assertEquals(ts("2026-02-28 15:45:10.5"), TimTimeUtils.addMonths(jan31, 1));
		// February has 28 days here, so the 31st of January plus 30 days is the 2nd of March.
		assertEquals(ts("2026-03-02 15:45:10.5"), TimTimeUtils.addDays(jan31, 30));
		// Crossing a month boundary counts as 1 month even when the times are an hour apart.
		assertEquals(1, TimTimeUtils.getDifferenceInMonths(ts("2026-03-01 00:00:00"), ts("2026-02-28 23:00:00")));
		// Counts calendar days (27th → 28th → 1st), not elapsed 24-hour periods, which would come
		// to 1 here.
		assertEquals(2, TimTimeUtils.getDifferenceInDays(ts("2026-03-01 00:10:00"), ts("2026-02-27 23:50:00")));
		// Months are 1-based here, whereas Calendar.MONTH starts at 0.
		assertEquals(1, TimTimeUtils.getMonthOfYear(jan31));
		assertEquals(ts("2026-01-31 09:45:10.5"), TimTimeUtils.set(jan31, Calendar.HOUR_OF_DAY, 9));
		assertEquals(ts("2027-01-31 15:45:10.5"), TimTimeUtils.add(jan31, Calendar.YEAR, 1));
		assertEquals(45, TimTimeUtils.get(jan31, Calendar.MINUTE));
		assertEquals(n("15"), TimTimeUtils.getAsBigDecimal(jan31, Calendar.HOUR_OF_DAY));
		// The month end is midnight at the start of the last day.
		assertEquals(ts("2026-02-28 00:00:00"), TimTimeUtils.getMonthEnd(ts("2026-02-10 12:00:00")));
		assertEquals(Timestamp.valueOf(LocalDate.now().atStartOfDay()), TimTimeUtils.getNowDate());
		// The static calls above left jan31 unchanged.
		assertEquals(ts("2026-01-31 15:45:10.5"), jan31);

		Timestamp later = ts("2026-02-01 00:00:00");
		assertEquals(jan31, TimTimeUtils.min(later, jan31));
		assertEquals(later, TimTimeUtils.max(jan31, later));
		// min and max skip a null argument, and return null when both are null.
		assertEquals(later, TimTimeUtils.min(null, later));
		assertEquals(jan31, TimTimeUtils.max(jan31, null));
		assertNull(TimTimeUtils.min(null, null));
	}

	@Test
	public void safeContainsIsFalseOnNull() throws Exception {
		// A plain substring test: "0,2" spans the separator.
		assertTrue(StringUtils.safeContains("10,20", "0,2"));
		assertFalse(StringUtils.safeContains("10,20", "30"));
		assertFalse(StringUtils.safeContains(null, "1"));
		assertFalse(StringUtils.safeContains("1", null));
	}

	@Test
	public void filesAndStreamsAreReadWhole() throws Exception {
		// 25000 bytes with a different last byte, so a read that stops early or drops the tail
		// fails.
		byte[] data = new byte[25000];
		Arrays.fill(data, (byte) 'a');
		data[data.length - 1] = 'z';
		File file = folder.newFile("big.txt");
		Files.write(file.toPath(), data);
		assertArrayEquals(data, FileUtils.readBytes(file));
		assertEquals(new String(data), FileUtils.readString(file));
		assertEquals(new String(data), new String(FileUtils.readChars(file)));
		assertEquals(0, FileUtils.readBytes(folder.newFile("empty.txt")).length);
		File accented = folder.newFile("accented.txt");
		Files.write(accented.toPath(), "ação".getBytes());
		// The expected text is built with the platform default charset, so readChars must decode
		// the same way.
		assertEquals(new String("ação".getBytes()), new String(FileUtils.readChars(accented)));

		File missing = new File(folder.getRoot(), "missing.txt");
		try {
			FileUtils.readBytes(missing);
			fail();
		} catch (Exception expected) {
			assertEquals("O Arquivo não existe, path:\"" + missing.getAbsolutePath() + "\"", expected.getMessage());
		}

		// Overrides close to record the call, which shows that readBytes closes the stream it was
		// given.
		final boolean[] closed = { false };
		ByteArrayInputStream in = new ByteArrayInputStream(data) {
			@Override
			public void close() {
				closed[0] = true;
			}
		};
		assertArrayEquals(data, FileUtils.readBytes(in));
		assertTrue(closed[0]);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		FileUtils.transfer(new ByteArrayInputStream(data), out);
		assertArrayEquals(data, out.toByteArray());
		// A null stream is accepted without raising.
		FileUtils.close(null);
	}
}
