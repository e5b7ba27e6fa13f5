/*
 * Provides null-tolerant comparisons of BigDecimal values, checks against zero, and rounding and
 * division helpers that delegate to BigDecimalUtil. The comparison overloads are built on two
 * primitives, maior and igual, and every other comparison is derived from them, for example
 * menor(a, b) is maior(b, a).
 */
package br.com.meldaria.motazan.model.utils;

import com.meldaria.util.BigDecimalUtil;

import java.math.BigDecimal;

public class NumberUtil {
	
	public static String formatCurrency( double valor, int scale ) {
		// new BigDecimal(double) keeps the double's exact binary value, and that value is what
		// gets formatted at the given scale.
		return BigDecimalUtil.formatCurrency( new BigDecimal(valor), scale );
	}

	public static BigDecimal power(BigDecimal base, BigDecimal exponent) {
		// The computation runs entirely in double, so the result has only double precision.
		return new BigDecimal( Math.pow( base.doubleValue(), exponent.doubleValue() ) );
	}

	public static boolean maior(BigDecimal left, BigDecimal right) {
		return maior(left, right, null);
	}

	public static boolean maior(BigDecimal left, BigDecimal right, Integer scale) {
		if (left == null || right == null) {
			return false;
		}

		// When a scale is given, both operands are rounded to it before comparing, so values that
		// differ only beyond that scale can compare as not greater.
		if (scale != null) {
			left = BigDecimalUtil.getRounded(left, scale);
		}

		if (scale != null) {
			right = BigDecimalUtil.getRounded(right, scale);
		}

		if (left.compareTo(right) > 0) {
			return true;
		}

		return false;
	}

	public static boolean maiorIgual(BigDecimal left, BigDecimal right) {
		return maiorIgual(left, right, null);
	}

	/**
	 * The tolerance applies only to the equality half: for left 9.98, right 10 and permitDif 0.05,
	 * maior is false but |−0.02| ≤ 0.05, so the result is true; a null operand makes it false.
	 */
	public static boolean maiorIgual(BigDecimal left, BigDecimal right, BigDecimal permitDif) {
		if (maior(left, right) || igual(left, right, permitDif)) {
			return true;
		}
		return false;
	}

	public static boolean menor(BigDecimal left, BigDecimal right) {
		return menor(left, right, null);
	}

	public static boolean menor(BigDecimal left, BigDecimal right, Integer scale) {
		return maior(right, left, scale);
	}

	public static boolean menorIgual(BigDecimal left, BigDecimal right) {
		return menorIgual(left, right, null);
	}

	public static boolean menorIgual(BigDecimal left, BigDecimal right, BigDecimal permitDif) {
		if (menor(left, right) || igual(left, right, permitDif)) {
			return true;
		}
		return false;
	}

	public static boolean igual(BigDecimal left, BigDecimal right) {
		return igual(left, right, null);
	}

	/**
	 * Equality uses compareTo, so 1.0 and 1.00 are equal; with a limit the test is |left − right|
	 * ≤ limitDif.
	 */
	public static boolean igual(BigDecimal left, BigDecimal right, BigDecimal limitDif) {
		if (left == null || right == null) {
			return false;
		}
		if (limitDif != null) {
			return left.subtract(right).abs().compareTo(limitDif) <= 0;
		}

		return left.compareTo(right) == 0;
	}
	
	public static boolean maiorQueZero(BigDecimal value) {
		// Unlike the comparisons above, the zero checks do not accept null: a null value makes
		// compareTo throw NullPointerException.
		if (BigDecimal.ZERO.compareTo(value) < 0) {
			return true;
		}
		return false;
	}

	public static boolean menorQueZero(BigDecimal value) {
		if (BigDecimal.ZERO.compareTo(value) > 0) {
			return true;
		}
		return false;
	}

	public static boolean maiorIgualZero(BigDecimal value) {
		if (BigDecimal.ZERO.compareTo(value) <= 0) {
			return true;
		}
		return false;
	}
	
	public static boolean menorIgualZero(BigDecimal value) {
		if (BigDecimal.ZERO.compareTo(value) >= 0) {
			return true;
		}
		return false;
	}

	public static BigDecimal getValueOrZero(BigDecimal value) {
		return value != null ? value : BigDecimal.ZERO;
	}

	public static BigDecimal getValue(BigDecimal value, BigDecimal valueIsNull) {
		return value != null ? value : valueIsNull;
	}

	public static BigDecimal divide(BigDecimal dividend, BigDecimal divider) {
		return BigDecimalUtil.divide(dividend, divider, 64);
	}

	public static BigDecimal divideAndRound(BigDecimal dividend, BigDecimal divider) {
		return divideAndRound(dividend, divider, 2);
	}

	public static BigDecimal divideAndRound(BigDecimal dividend, BigDecimal divider, int scale) {
		return BigDecimalUtil.getRounded(BigDecimalUtil.divide(dividend, divider, 64),
				scale);
	}

	public static BigDecimal round(BigDecimal value) {
		return round(value, 2);
	}

	public static BigDecimal round(BigDecimal value, int scale) {
		return BigDecimalUtil.getRounded(value, scale);
	}

	public static BigDecimal max(BigDecimal left, BigDecimal right) {
		// Ties return right, and a null left throws NullPointerException.
		return (left.compareTo(right) > 0) ? left : right;
	}
	
}
