/* Stand-in for the ERP host (see README): the thread's session, with its own connection and transaction. */
package br.com.meldaria.jape.core;

import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public class JapeSession {

	private static final ThreadLocal<JapeSession> CURRENT = ThreadLocal.withInitial(JapeSession::new);

	private Connection connection;
	private SessionHandle topMostHandle;
	private boolean transaction;
	private int findersMaxRows = -1;

	public static JapeSession getCurrentSession() {
		return CURRENT.get();
	}

	public static SessionHandle open() {
		JapeSession session = getCurrentSession();
		SessionHandle hnd = session.new SessionHandle();
		if (session.topMostHandle == null) {
			session.topMostHandle = hnd;
		}
		return hnd;
	}

	/**
	 * Closing the top-most handle ends what it set up; the connection stays with the thread.
	 */
	public static void close(SessionHandle hnd) {
		JapeSession session = getCurrentSession();
		if (hnd != null && hnd == session.topMostHandle) {
			session.topMostHandle = null;
			session.findersMaxRows = -1;
		}
	}

	/**
	 * A copy: later changes to the session do not reach it.
	 */
	public static Map<String, Object> getProperties() {
		return JapeSessionContext.getProperties();
	}

	public static void putProperty(String name, Object value) {
		JapeSessionContext.putProperty(name, value);
	}

	public boolean hasTransaction() {
		return transaction;
	}

	/**
	 * With no handle open, a new one that is not kept.
	 */
	public SessionHandle getTopMostHandle() {
		return topMostHandle != null ? topMostHandle : new SessionHandle();
	}

	/**
	 * Stand-in: the session's connection to the host database, opened on first use.
	 */
	public Connection connection() throws SQLException {
		if (connection == null || connection.isClosed()) {
			connection = EntityFacadeFactory.getDWFFacade().openConnection();
		}
		return connection;
	}

	/**
	 * Stand-in: the most rows a finder returns; -1 is no limit.
	 */
	public int getFindersMaxRows() {
		return findersMaxRows;
	}

	public class SessionHandle {

		/**
		 * Commits when the block returns and rolls back when it throws. Inside an open transaction
		 * the block joins it, and the outer one decides.
		 */
		public void execWithTX(TXBlock block) throws Exception {
			if (transaction) {
				block.doWithTx();
				return;
			}
			Connection conn = connection();
			conn.setAutoCommit(false);
			transaction = true;
			try {
				block.doWithTx();
				conn.commit();
			} catch (Throwable t) {
				conn.rollback();
				throw t;
			} finally {
				transaction = false;
				conn.setAutoCommit(true);
			}
		}

		public void setFindersMaxRows(int maxRows) {
			findersMaxRows = maxRows;
		}

		/**
		 * The stand-in has no finder listeners, so there is nothing to switch off.
		 */
		public void ignoreAllFinderListeners() {
		}
	}

	public interface TXBlock {
		void doWithTx() throws Exception;
	}
}
