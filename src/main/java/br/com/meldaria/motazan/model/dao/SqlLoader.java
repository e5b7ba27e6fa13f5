/*
 * Builds SQL text, either by reading a class-path resource or by joining string equality tests
 * with OR.
 */
package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.motazan.model.utils.FileUtils;

public class SqlLoader {

	public static String loadSql(Class<?> clazz, String fileName) throws Exception {
		// The resource name is resolved relative to clazz, and the bytes are decoded with the
		// platform default charset.
		return new String(FileUtils.readBytes(clazz.getResourceAsStream(fileName)));
	}
	
	/**
	 * For "A" and {"x", "o'k"} this returns " (A='x' OR A='o''k') "; an empty array throws
	 * ArrayIndexOutOfBoundsException at values[0].
	 */
	public static String buildInClause(String fieldName, String[] values) {
	
		StringBuilder clause = new StringBuilder(" (");
		clause.append(fieldName);
		clause.append("='");
		clause.append(escapeQuotes(values[0]));
		clause.append("'");
		
		if (values.length > 1) {
			for (int i = 1; i < values.length; i++) {
				clause.append(" OR ");
				clause.append(fieldName);
				clause.append("='");
				clause.append(escapeQuotes(values[i]));
				clause.append("'");
			}
		}
		
		clause.append(") ");
		
		return clause.toString();
		
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
