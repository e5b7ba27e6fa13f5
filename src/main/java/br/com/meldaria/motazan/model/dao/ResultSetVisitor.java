/*
 * Copies every row of a ResultSet into a map from column label to value, converting each column by
 * its JDBC type just as ResultSetByIndex does. Callers then read all rows, one column's values by
 * label, or the first row's value for a label.
 */
package br.com.meldaria.motazan.model.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class ResultSetVisitor implements IResultSetVisitor {

	/**
	 * Null until visit() runs; each visit replaces it with a fresh list.
	 */
	private List<Map<String, Object>> rows;

	@Override
	public void visit(ResultSet rset) throws Exception {

		rows = new ArrayList<Map<String, Object>>();

		ResultSetMetaData rsetMeta = rset.getMetaData();

		int[] columnsType = new int[rsetMeta.getColumnCount()];
		for (int i = 1; i <= rsetMeta.getColumnCount(); i++) {
			columnsType[i - 1] = rsetMeta.getColumnType(i);
		}

		Map<String, Object> row = null;
		Object value = null;

		while (rset.next()) {

			// A HashMap does not keep column order; use ResultSetByIndex when position matters.
			row = new HashMap<String, Object>();
			for (int i = 1; i <= rsetMeta.getColumnCount(); i++) {

				switch (columnsType[i - 1]) {
				case java.sql.Types.NCHAR:
				case java.sql.Types.NVARCHAR:
				case java.sql.Types.CHAR:
				case java.sql.Types.VARCHAR:
				case java.sql.Types.CLOB:
				case java.sql.Types.NCLOB:
					value = rset.getString(i);
					break;
					
				case java.sql.Types.TINYINT:
				case java.sql.Types.BIGINT:
				case java.sql.Types.NUMERIC:
				case java.sql.Types.DECIMAL:
				case java.sql.Types.INTEGER:
				case java.sql.Types.SMALLINT:
				case java.sql.Types.FLOAT:
				case java.sql.Types.REAL:
				case java.sql.Types.DOUBLE:
					value = rset.getBigDecimal(i);
					break;

				case java.sql.Types.NULL:
					value = null;
					break;
					
				case java.sql.Types.DATE:
				case java.sql.Types.TIMESTAMP:
					value = rset.getTimestamp(i);
					break;
					
				default:
					value = rset.getObject(i);
					break;
				}	
				
				// getColumnLabel gives the SQL alias when there is one, and two columns with the
				// same label leave only the later value in the map.
				row.put(rsetMeta.getColumnLabel(i), value);
			}

			rows.add(row);
		}
	}

	public List<Map<String, Object>> getRows() {
		return rows;
	}

	/**
	 * A label that no row contains gives a list of nulls, one per row.
	 */
	public List getList(String columnLabel) {
		List<Object> list = new LinkedList<Object>();
		for (Map<String, Object> row : rows) {
			list.add(row.get(columnLabel));
		}
		return list;
	}

	/**
	 * Reads only the first row; null comes back for an empty result, a missing label or a SQL
	 * NULL.
	 */
	public Object getFirstValue(String columnLabel) {
		Object value = null;
		for (int i = 0; i < rows.size(); i++) {
			value = rows.get(i).get(columnLabel);
			break;
		}
		return value;
	}

}
