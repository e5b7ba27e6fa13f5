/* Stand-in for the ERP host's utilities (see README). */
package com.meldaria.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class BigDecimalUtil {

	public static BigDecimal getRounded(BigDecimal value, int scale) {
		return value.setScale(scale, RoundingMode.HALF_UP);
	}

	public static BigDecimal divide(BigDecimal dividend, BigDecimal divider, int scale) {
		return dividend.divide(divider, scale, RoundingMode.HALF_UP);
	}

	/**
	 * Brazilian notation: 1234.5 at scale 2 gives 1.234,50.
	 */
	public static String formatCurrency(BigDecimal value, int scale) {
		DecimalFormat format = new DecimalFormat(scale > 0 ? "#,##0." + "0".repeat(scale) : "#,##0",
				DecimalFormatSymbols.getInstance(new Locale("pt", "BR")));
		format.setRoundingMode(RoundingMode.HALF_UP);
		return format.format(value);
	}
}
