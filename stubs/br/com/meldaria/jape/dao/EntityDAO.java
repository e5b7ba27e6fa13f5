/* Stand-in for the ERP host (see README): what the stand-in knows of one entity, read from its table. */
package br.com.meldaria.jape.dao;

import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.vo.DynamicVO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Function;

public class EntityDAO {

	public final String entityName;
	public final String table;
	public final List<String> columns = new ArrayList<String>();
	/** Primary-key columns, in key order. */
	public final List<String> keys;

	public EntityDAO(String entityName, String table, Connection conn) throws SQLException, PersistenceException {
		this.entityName = entityName;
		this.table = table;
		try (ResultSet rset = conn.getMetaData().getColumns(null, "PUBLIC", table, null)) {
			while (rset.next()) {
				// The table name is a LIKE pattern here, so other tables can match it too.
				if (table.equals(rset.getString("TABLE_NAME"))) {
					columns.add(rset.getString("COLUMN_NAME"));
				}
			}
		}
		if (columns.isEmpty()) {
			throw new PersistenceException("Entidade não encontrada: " + entityName, null);
		}
		TreeMap<Short, String> keysBySeq = new TreeMap<Short, String>();
		try (ResultSet rset = conn.getMetaData().getPrimaryKeys(null, "PUBLIC", table)) {
			while (rset.next()) {
				keysBySeq.put(rset.getShort("KEY_SEQ"), rset.getString("COLUMN_NAME"));
			}
		}
		keys = new ArrayList<String>(keysBySeq.values());
	}

	public EntityPrimaryKey getPrimaryKeyFromValueObject(DynamicVO vo) {
		return getPrimaryKey(vo::getProperty);
	}

	/**
	 * Stand-in: the key whose values the function gives for the key columns.
	 */
	public EntityPrimaryKey getPrimaryKey(Function<String, Object> valueOfColumn) {
		return new EntityPrimaryKey(keys.stream().map(valueOfColumn).toArray());
	}

	/**
	 * Stand-in: the value object's properties that are columns of the entity, in column order.
	 */
	public Map<String, Object> columnValues(DynamicVO vo) {
		Map<String, Object> values = new LinkedHashMap<String, Object>();
		for (String column : columns) {
			if (vo.containsProperty(column)) {
				values.put(column, vo.getProperty(column));
			}
		}
		return values;
	}

	/**
	 * Stand-in: "K1 = ? AND K2 = ?" over the key columns, for the values of an EntityPrimaryKey.
	 */
	public String keyWhere() {
		return String.join(" = ? AND ", keys) + " = ?";
	}
}
