/*
 * Copies every row of a ResultSet into a list of positional value lists, converting each column by
 * its JDBC type, and then offers whole-column and first-value lookups by zero-based index.
 */
package br.com.meldaria.motazan.model.dao;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.ArrayList;
import java.util.List;

public class ResultSetByIndex implements IResultSetVisitor {

	/**
	 * Null until visit() runs, and replaced with a new list on each visit.
	 */
	private List<List<Object>> rows;

	@Override
	public void visit(ResultSet rset) throws Exception {

		rows = new ArrayList<List<Object>>();

		ResultSetMetaData rsetMeta = rset.getMetaData();

		// Column types are read once from the metadata, and the same switch is then used for every
		// row.
		int[] columnsType = new int[rsetMeta.getColumnCount()];
		for (int i = 1; i <= rsetMeta.getColumnCount(); i++) {
			columnsType[i - 1] = rsetMeta.getColumnType(i);
		}

		List<Object> row = null;
		Object value = null;

		while (rset.next()) {

			row = new ArrayList<Object>();
			// JDBC columns start at 1, but row lists start at 0, so JDBC column 1 ends up at index
			// 0.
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
					// Every numeric type, FLOAT and DOUBLE included, comes back as BigDecimal, so
					// callers can cast numbers the same way.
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

				row.add(value);
			}

			rows.add(row);
		}
	}

	public List<List<Object>> getRows() {
		return rows;
	}

	/**
	 * A columnIndex at or beyond the row width throws IndexOutOfBoundsException.
	 */
	public List getList(int columnIndex) {
		List<Object> list = new ArrayList<Object>();
		for (List<Object> row : rows) {
			list.add(row.get(columnIndex));
		}
		return list;
	}

	/**
	 * The loop breaks after its first pass, so only row 0 is read, and an empty result gives null.
	 */
	public Object getFirstValue(int columnIndex) {
		Object value = null;
		for (int i = 0; i < rows.size(); i++) {
			value = rows.get(i).get(columnIndex);
			break;
		}
		return value;
	}

}
