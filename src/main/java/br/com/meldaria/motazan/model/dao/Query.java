/*
 * Runs a parameterised SQL query and passes the open ResultSet to an IResultSetVisitor that copies
 * the rows out before the result set is closed. Each execute() takes a JdbcWrapper from the
 * EntityFacade, builds a NativeSql from the SQL text and arguments, hands the result to the
 * visitor, and then releases everything in a finally block. The static helpers build a throwaway
 * Query around a ResultSetVisitor (rows keyed by column label) or a ResultSetByIndex (rows as
 * positional lists). They then return all rows, one column, the first value, or that value cast to
 * a type.
 */
package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

public class Query {

	private EntityFacade dwf;
	private String sql;
	private Object[] args;
	/**
	 * Gets the ResultSet while it is still open and must copy out everything it needs during
	 * visit(), because execute() closes it straight afterwards.
	 */
	private IResultSetVisitor resultSetVisitor;

	/**
	 * An empty argument array means the loop in execute() adds no parameters.
	 */
	public Query(String sql, IResultSetVisitor resultSetVisitor) {
		this(sql, new Object[0], resultSetVisitor);
	}

	/**
	 * A null arg still becomes a one-element array, so one null parameter is added rather than
	 * none.
	 */
	public Query(String sql, Object arg, IResultSetVisitor resultSetVisitor) {
		this(EntityFacadeFactory.getDWFFacade(), sql, new Object[] { arg }, resultSetVisitor);
	}

	public Query(String sql, Object[] args, IResultSetVisitor resultSetVisitor) {
		this(EntityFacadeFactory.getDWFFacade(), sql, args, resultSetVisitor);
	}

	public Query(EntityFacade dwf, String sql, Object arg, IResultSetVisitor resultSetVisitor) {
		this(dwf, sql, new Object[] {arg}, resultSetVisitor);
	}

	/**
	 * The array is stored as given; a null array makes the for-each in execute() throw
	 * NullPointerException.
	 */
	public Query(EntityFacade dwf, String sql, Object[] args, IResultSetVisitor resultSetVisitor) {
		this.dwf = dwf;
		this.sql = sql;
		this.args = args;
		this.resultSetVisitor = resultSetVisitor;
	}

	public void setSql(final String sql) {
		this.sql = sql;
	}

	public void setArgument(final Object arg) {
		setArguments(new Object[] { arg });
	}

	public void setArguments(final Object[] args) {
		this.args = args;
	}

	public void setResultSetVisitor(final IResultSetVisitor resultSetVisitor) {
		this.resultSetVisitor = resultSetVisitor;
	}

	/**
	 * Each call takes a fresh JdbcWrapper and NativeSql, so one instance can be run again after
	 * the setters change its SQL, arguments or visitor.
	 */
	public void execute() throws Exception {

		JdbcWrapper jdbc = null;
		NativeSql nsql = null;
		ResultSet rset = null;

		try {
			jdbc = dwf.getJdbcWrapper();
			nsql = new NativeSql(jdbc);
			nsql.appendSql(sql);
			// Parameters are added in array order.
			for (Object arg : args) {
				nsql.addParameter(arg);
			}
			rset = nsql.executeQuery();
			resultSetVisitor.visit(rset);
		} finally {
			// Releases the result set, the statement and the session in reverse order of
			// acquisition; this also runs when the query or the visitor throws.
			JdbcUtils.closeResultSet(rset);
			NativeSql.releaseResources(nsql);
			JdbcWrapper.closeSession(jdbc);
		}
	}

	public static ResultSetVisitor execute(final String sql) throws Exception {
		return execute(sql, new Object[0]);
	}

	public static ResultSetVisitor execute(final String sql, final Object arg) throws Exception {
		return execute(sql, new Object[] { arg });
	}

	/**
	 * Returns the visitor itself, so callers read rows keyed by column label through getRows(),
	 * getList or getFirstValue.
	 */
	public static ResultSetVisitor execute(final String sql, final Object[] args) throws Exception {
		final ResultSetVisitor rset = new ResultSetVisitor();
		final Query query = new Query(sql, args, rset);
		query.execute();
		return rset;
	}

	public static ResultSetByIndex executeByColIndex(final String sql) throws Exception {
		return executeByColIndex(sql, new Object[0]);
	}

	public static ResultSetByIndex executeByColIndex(final String sql, final Object arg) throws Exception {
		return executeByColIndex(sql, new Object[] { arg });
	}

	public static ResultSetByIndex executeByColIndex(final String sql, final Object[] args) throws Exception {
		final ResultSetByIndex rset = new ResultSetByIndex();
		final Query query = new Query(sql, args, rset);
		query.execute();
		return rset;
	}

	public static List<Map<String, Object>> findRows(final String sql) throws Exception {
		return findRows(sql, new Object[0]);
	}

	public static List<Map<String, Object>> findRows(final String sql, final Object arg) throws Exception {
		return findRows(sql, new Object[] { arg });
	}

	public static List<Map<String, Object>> findRows(final String sql, final Object[] args) throws Exception {
		return execute(sql, args).getRows();
	}

	public static List findList(final String sql) throws Exception {
		return findList(sql, new Object[0]);
	}

	public static List findList(final String sql, final Object arg) throws Exception {
		return findList(sql, new Object[] { arg });
	}

	/**
	 * Takes column 0 of every row: for SELECT A, B returning three rows, the list holds the three
	 * A values.
	 */
	public static List findList(final String sql, final Object[] args) throws Exception {
		return executeByColIndex(sql, args).getList(0);
	}

	public static Object findValue(final String sql) throws Exception {
		return findValue(sql, new Object[0]);
	}

	public static Object findValue(final String sql, final Object arg) throws Exception {
		return findValue(sql, new Object[] { arg });
	}

	/**
	 * Column 0 of the first row; null is returned both when there are no rows and when that value
	 * is SQL NULL.
	 */
	public static Object findValue(final String sql, final Object[] args) throws Exception {
		return executeByColIndex(sql, args).getFirstValue(0);
	}

	public static BigDecimal findBigDecimal(final String sql) throws Exception {
		return findBigDecimal(sql, new Object[0]);
	}

	public static BigDecimal findBigDecimal(final String sql, final Object arg) throws Exception {
		return findBigDecimal(sql, new Object[] { arg });
	}

	/**
	 * The cast works because ResultSetByIndex reads every numeric JDBC type with getBigDecimal; a
	 * character column here throws ClassCastException.
	 */
	public static BigDecimal findBigDecimal(final String sql, final Object[] args) throws Exception {
		return (BigDecimal) findValue(sql, args);
	}

	public static Timestamp findTimestamp(final String sql) throws Exception {
		return findTimestamp(sql, new Object[0]);
	}

	public static Timestamp findTimestamp(final String sql, final Object arg) throws Exception {
		return findTimestamp(sql, new Object[] { arg });
	}

	/**
	 * DATE and TIMESTAMP columns are both read with getTimestamp, so either kind fits this cast.
	 */
	public static Timestamp findTimestamp(final String sql, final Object[] args) throws Exception {
		return (Timestamp) findValue(sql, args);
	}

	public static String findString(final String sql) throws Exception {
		return findString(sql, new Object[0]);
	}

	public static String findString(final String sql, final Object arg) throws Exception {
		return findString(sql, new Object[] { arg });
	}

	/**
	 * Character and CLOB columns are read with getString, which makes this cast valid for them.
	 */
	public static String findString(final String sql, final Object[] args) throws Exception {
		return (String) findValue(sql, args);
	}

}
