/*
 * Reads configuration parameters of one group through MGECoreParameter and casts them to String,
 * BigDecimal or Boolean. Each typed reader has a required variant that throws MGEModelException
 * when the value is null. The static variants build a new instance from the group name on each
 * call.
 */
package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.MGECoreParameter;

import java.math.BigDecimal;

public class MGEParameters {
	/**
	 * Group that every lookup of this instance uses; it is fixed at construction.
	 */
	private String groupName;

	// Constructors

	public MGEParameters(String groupName) {
		this.groupName = groupName;
	}

	// Internal Methods

	private Object getParam(String paramName) throws Exception {
		return MGECoreParameter.getParameter(groupName, paramName);
	}

	/**
	 * Throws only on null, so an empty string passes. The Portuguese message says that the named
	 * parameter has not been configured.
	 */
	private void required(String paramName, Object param) throws Exception {
		if (param == null) {
			throw new MGEModelException(new StringBuilder().append(
					"O parametro \"").append(paramName).append(
					"\" não foi configurado.").toString());
		}
	}

	// Static Methods

	/**
	 * param group e param name
	 */
	public static String asString(String groupName, String paramName)
			throws Exception {
		// Each static call creates a new instance, so no group or value is kept between calls.
		MGEParameters p = new MGEParameters(groupName);
		return p.asString(paramName);
	}

	/**
	 * param group e param name
	 */
	public static String requiredAsString(String groupName, String paramName)
			throws Exception {
		MGEParameters p = new MGEParameters(groupName);
		return p.requiredAsString(paramName);
	}

	/**
	 * param group e param name
	 */
	public static BigDecimal asBigDecimal(String groupName, String paramName)
			throws Exception {
		MGEParameters p = new MGEParameters(groupName);
		return p.asBigDecimal(paramName);
	}

	/**
	 * param group e param name
	 */
	public static BigDecimal requiredAsBigDecimal(String groupName,
			String paramName) throws Exception {
		MGEParameters p = new MGEParameters(groupName);
		return p.requiredAsBigDecimal(paramName);
	}

	/**
	 * param group e param name
	 */
	public static Boolean asBoolean(String groupName, String paramName)
			throws Exception {
		MGEParameters p = new MGEParameters(groupName);
		return p.asBoolean(paramName);
	}

	/**
	 * param group e param name
	 */
	public static Boolean requiredAsBoolean(String groupName, String paramName)
			throws Exception {
		MGEParameters p = new MGEParameters(groupName);
		// The instance method returns a primitive boolean, which is boxed back into Boolean here,
		// so this never returns null.
		return p.requiredAsBoolean(paramName);
	}

	// Methods

	/**
	 * param name
	 */
	public String asString(String paramName) throws Exception {
		// A stored value of another type makes the cast throw ClassCastException; a null value
		// passes through as null.
		return (String) getParam(paramName);
	}

	/**
	 * param name
	 */
	public String requiredAsString(String paramName) throws Exception {
		String param = asString(paramName);
		required(paramName, param);
		return param;
	}

	/**
	 * param name
	 */
	public BigDecimal asBigDecimal(String paramName) throws Exception {
		return (BigDecimal) getParam(paramName);
	}

	/**
	 * param name
	 */
	public BigDecimal requiredAsBigDecimal(String paramName) throws Exception {
		BigDecimal param = asBigDecimal(paramName);
		required(paramName, param);
		return param;
	}

	/**
	 * param name
	 */
	public Boolean asBoolean(String paramName) throws Exception {
		return (Boolean) getParam(paramName);
	}

	/**
	 * param name
	 */
	public boolean requiredAsBoolean(String paramName) throws Exception {
		Boolean param = asBoolean(paramName);
		required(paramName, param);
		// Returning the primitive unboxes param; required has already rejected null, so the
		// unboxing cannot throw NullPointerException.
		return param;
	}
}
