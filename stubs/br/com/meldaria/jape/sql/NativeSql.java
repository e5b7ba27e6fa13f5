/* Stand-in for the ERP host (see README): native SQL with positional (?) and named (:NAME or ::NAME) parameters. */
package br.com.meldaria.jape.sql;

import br.com.meldaria.jape.dao.JdbcWrapper;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NativeSql {

	private final JdbcWrapper jdbc;
	private final StringBuffer sqlBuf = new StringBuffer();
	private final List<Object> parameters = new ArrayList<Object>();
	private final Map<String, Object> namedParameters = new HashMap<String, Object>();
	private boolean reuseStatements;
	private PreparedStatement statement;
	private String statementSql;

	public NativeSql(JdbcWrapper jdbc) {
		this.jdbc = jdbc;
	}

	public void appendSql(String sql) {
		sqlBuf.append(sql);
	}

	public StringBuffer getSqlBuf() {
		return sqlBuf;
	}

	public void addParameter(Object value) {
		parameters.add(value);
	}

	public void setNamedParameter(String name, Object value) {
		namedParameters.put(name, value);
	}

	public void cleanParameters() {
		parameters.clear();
		namedParameters.clear();
	}

	public void setReuseStatements(boolean reuseStatements) {
		this.reuseStatements = reuseStatements;
	}

	/**
	 * The result set stays open until the next run or releaseResources. With reuse on, a run of
	 * the same SQL keeps the prepared statement of the run before.
	 */
	public ResultSet executeQuery() throws SQLException {
		List<Object> values = new ArrayList<Object>();
		String sql = bindParameters(sqlBuf.toString(), values);
		if (statement == null || !reuseStatements || !sql.equals(statementSql)) {
			closeStatement();
			statement = jdbc.getPreparedStatement(sql);
			statementSql = sql;
		}
		for (int i = 0; i < values.size(); i++) {
			statement.setObject(i + 1, values.get(i));
		}
		return statement.executeQuery();
	}

	/**
	 * Turns every named parameter into a ?, and lists the values in placeholder order. Text
	 * inside quotes is left alone, and so is a name that was not set.
	 */
	private String bindParameters(String sql, List<Object> values) {
		StringBuilder out = new StringBuilder();
		Iterator<Object> positional = parameters.iterator();
		boolean quoted = false;
		for (int i = 0; i < sql.length(); i++) {
			char c = sql.charAt(i);
			if (c == '\'') {
				quoted = !quoted;
			} else if (!quoted && c == '?' && positional.hasNext()) {
				values.add(positional.next());
			} else if (!quoted && c == ':') {
				int start = sql.startsWith("::", i) ? i + 2 : i + 1;
				int end = start;
				while (end < sql.length() && (Character.isLetterOrDigit(sql.charAt(end)) || sql.charAt(end) == '_')) {
					end++;
				}
				String name = sql.substring(start, end);
				if (namedParameters.containsKey(name)) {
					values.add(namedParameters.get(name));
					out.append('?');
					i = end - 1;
					continue;
				}
			}
			out.append(c);
		}
		return out.toString();
	}

	private void closeStatement() {
		try {
			if (statement != null) {
				statement.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		statement = null;
	}

	public static void releaseResources(NativeSql nsql) {
		if (nsql != null) {
			nsql.closeStatement();
		}
	}
}
