/* Stand-in for the ERP host (see README): system parameters, stored in the stand-in's table TSIPAR. */
package br.com.meldaria.modelcore.util;

import java.util.List;
import java.util.Map;

public class MGECoreParameter {

	/**
	 * The value as stored: String, BigDecimal or Boolean; null when unset.
	 */
	public static Object getParameter(String group, String name) throws Exception {
		List<Map<String, Object>> rows = EntityFacadeFactory.getDWFFacade().select(
				"SELECT TEXTO, NUMERO, LOGICO FROM TSIPAR WHERE NOME = ?" + (group != null ? " AND GRUPO = ?" : ""),
				group != null ? new Object[] { name, group } : new Object[] { name });
		if (rows.isEmpty()) {
			return null;
		}
		Map<String, Object> row = rows.get(0);
		return row.get("TEXTO") != null ? row.get("TEXTO") : row.get("NUMERO") != null ? row.get("NUMERO") : row.get("LOGICO");
	}

	/**
	 * The parameter of that name, whatever its group.
	 */
	public static Object getParameter(String name) throws Exception {
		return getParameter(null, name);
	}
}
