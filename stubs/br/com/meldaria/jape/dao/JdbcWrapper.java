/* Stand-in for the ERP host (see README): a JDBC session on the current JapeSession's connection. */
package br.com.meldaria.jape.dao;

import br.com.meldaria.jape.core.JapeSession;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

public class JdbcWrapper {

	private Connection connection;

	/**
	 * The session runs on the thread's JapeSession connection, so it belongs to the transaction
	 * that is open there.
	 */
	public void openSession() throws SQLException {
		connection = JapeSession.getCurrentSession().connection();
	}

	public PreparedStatement getPreparedStatement(String sql) throws SQLException {
		if (connection == null) {
			openSession();
		}
		return connection.prepareStatement(sql);
	}

	/**
	 * Leaves the connection itself open: it belongs to the JapeSession and to its transaction.
	 */
	public static void closeSession(JdbcWrapper jdbc) {
		if (jdbc != null) {
			jdbc.connection = null;
		}
	}
}
