package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.sql.NativeSql;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.JdbcUtils;

import java.sql.ResultSet;
import java.util.HashMap;
import java.util.Map;

/**
 * Runs native SQL with named parameters. The jdbc wrapper and NativeSql are created on first use
 * and reused across executions until releaseResources is called.
 */
public class NativeQuery {

	private JdbcWrapper jdbc;
	private NativeSql nsql;

	private String sql;
	private Map<String, Object> paramsByName;

	public NativeQuery() {
		this("", new HashMap<String, Object>());
	}

	public NativeQuery(String sql) {
		this(sql, new HashMap<String, Object>());
	}

	/**
	 * Esta forma de constructor permitirá incluir vários parâmetros. Para isso
	 * você deverá utilizar a interface Map.
	 * 
	 * @param sql
	 * @param paramsByName
	 */
	public NativeQuery(String sql, Map<String, Object> paramsByName) {
		this.sql = sql;
		// The map is kept by reference, so setArgument writes into the caller's map.
		this.paramsByName = paramsByName;
	}

	/**
	 * Set texto do sql para ser executado
	 * 
	 * @param sql
	 */
	public void setSql(String sql) {
		this.sql = sql;
	}

	/**
	 * Define o valor de um parâmetro de acordo com o nome dele.
	 * 
	 * @param name
	 * @param value
	 */
	public void setArgument(String name, Object value) {
		this.paramsByName.put(name, value);
	}

	/**
	 * Replaces the map, and later setArgument calls write into the new one.
	 */
	public void setArguments(Map<String, Object> paramsByName) {
		this.paramsByName = paramsByName;
	}

	/**
	 * A wrapper set here is also closed by releaseJdbc and releaseResources.
	 */
	public void setJdbc(JdbcWrapper jdbc) {
		this.jdbc = jdbc;
	}

	/**
	 * Metodo privado para uso interno que executará o Sql Nativo de acordo com
	 * os parâmetros que foram definidos.
	 * 
	 * @throws Exception
	 */
	private void executeInterno(IResultSetVisitor rsetv) throws Exception {
		ResultSet rset = null;
		try {
			// Taken only once. Later executions reuse the same session until releaseJdbc.
			if (jdbc == null) {
				jdbc = EntityFacadeFactory.getDWFFacade().getJdbcWrapper();
			}

			if (nsql == null) {
				nsql = new NativeSql(jdbc);
				nsql.setReuseStatements(true);
			}

			// NativeSql is reused, so the buffer is emptied first. Without this, the SQL of each
			// run would be appended to the previous one.
			nsql.getSqlBuf().setLength(0);
			nsql.getSqlBuf().append(this.sql);
			// Clears earlier bindings so names dropped from the map are no longer sent.
			nsql.cleanParameters();
			for (Map.Entry<String, Object> param : paramsByName.entrySet()) {
				nsql.setNamedParameter(param.getKey(), param.getValue());
			}

			rset = nsql.executeQuery();

			// The visitor must read the rows now, because the result set is closed right after.
			rsetv.visit(rset);
		} finally {
			// Only the result set is closed here. NativeSql and the session stay open for reuse.
			JdbcUtils.closeResultSet(rset);
		}
	}

	/**
	 * <p>
	 * Realiza a execução e retorna um objeto ResultSetVisitor que contem os
	 * registros retornados d acordo com o objeto ResultSet do JDBC.
	 * </p>
	 * 
	 * @return Objeto ResultSetVisitor
	 * @throws Exception
	 */
	public ResultSetVisitor executeByColName() throws Exception {
		ResultSetVisitor rsetv = new ResultSetVisitor();
		executeInterno(rsetv);
		return rsetv;
	}

	/**
	 * Realiza a execução e retorna um objeto ResultSetByIndex, que permite
	 * acessar os dados através do índice do campo.
	 * 
	 * @return Objeto do tipo ResultSetByIndex
	 * @throws Exception
	 */
	public ResultSetByIndex execute() throws Exception {
		ResultSetByIndex rsetv = new ResultSetByIndex();
		executeInterno(rsetv);
		return rsetv;
	}

	/**
	 * Método utilizado para liberar a NativeSql e fechar a sessão da
	 * JdbcWrapper.
	 */
	public void releaseResources() {
		// NativeSql is released first because it was built on the jdbc wrapper that is closed
		// next.
		releaseNsql();
		releaseJdbc();
	}

	/**
	 * Método utilizado para liberar os recursos da NativeSql.
	 */
	public void releaseNsql() {
		NativeSql.releaseResources(nsql);
		nsql = null;
	}

	/**
	 * Método utilizado para fechar a sessão da JdbcWrapper.
	 */
	public void releaseJdbc() {
		JdbcWrapper.closeSession(jdbc);
		jdbc = null;
	}

	/**
	 * Executa um Sql Nativo sem parâmetros, retornando um objeto do tipo
	 * ResultSetVisitor com as colunas de acordo com o Alias do campo. Ex:
	 * NUCOMPRA.
	 * 
	 * @param sql
	 * 
	 * @return Objeto do tipo ResultSetVisitor.
	 * 
	 * @throws Exception
	 */
	public static ResultSetVisitor executeByColName(String sql)
			throws Exception {
		// An empty map means the SQL is run with no named parameters.
		return executeByColName(sql, new HashMap<String, Object>());
	}

	/**
	 * Executa um Sql Nativo com seus parâmetros passados por nome e
	 * retornando um objeto do tipo ResultSetVisitor com as colunas de acordo
	 * com o Alias do campo. Ex: NUCOMPRA.
	 * 
	 * @param sql
	 * @param paramsByName
	 * 
	 * @return Objeto do tipo ResultSetVisitor
	 * 
	 * @throws Exception
	 */
	public static ResultSetVisitor executeByColName(String sql,
			Map<String, Object> paramsByName) throws Exception {
		ResultSetVisitor rset = null;
		NativeQuery query = new NativeQuery(sql, paramsByName);
		try {
			rset = query.executeByColName();
		} finally {
			// Resources are released even when execution fails. The returned visitor holds only
			// what it read before that point.
			query.releaseResources();

		}
		return rset;
	}

	/**
	 * <p>
	 * Executa um Sql Nativo sem parâmetros, retornando um objeto do
	 * ResultSetByIndex.
	 * </p>
	 * 
	 * @param sql
	 *            texto a ser executado
	 * @return Objeto do tipo ResultSetByIndex
	 * @throws Exception
	 */
	public static ResultSetByIndex execute(String sql) throws Exception {
		return execute(sql, new HashMap<String, Object>());
	}

	/**
	 * <p>
	 * Executa um Sql Nativo com seus parâmetros passados por nome e
	 * retornando um objeto do ResultSetByIndex.
	 * 
	 * Ex. SELECT ::AD_CAMPO_1 FROM TGFCAB WHERE NUNOTA = ::AD_CAMPO_2
	 * Map<String, Object> parametros = new HashMap<String, Object>();
	 * parametros.put("AD_CAMPO_1", "Campo1"); parametros.put("AD_CAMPO_2",
	 * "Campo2"); </p>
	 * 
	 * @param sql
	 *            texto a ser executado
	 * @param paramsByName
	 *            parametros com seus valores setados
	 * @return Objeto do tipo ResultSetByIndex
	 * @throws Exception
	 */
	public static ResultSetByIndex execute(String sql,
			Map<String, Object> paramsByName) throws Exception {
		ResultSetByIndex rset = null;
		NativeQuery query = new NativeQuery(sql, paramsByName);
		try {
			rset = query.execute();
		} finally {
			query.releaseResources();
		}
		return rset;
	}
}
