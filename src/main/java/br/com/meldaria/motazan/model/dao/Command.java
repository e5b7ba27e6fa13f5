package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.dao.JdbcWrapper;

import java.sql.PreparedStatement;

public class Command {
    /**
     * Executes a sql command that does not returns rows like insert, delete,
     * update.
     *
     * @param sql
     *            instruction
     * @return number of affected rows
     * @throws Exception
     */
    public static int execute(EntityFacade dwf, String sql) throws Exception {
        // A bare null resolves to the more specific Object[] overload, so params is null and no
        // parameter is bound.
        return execute(dwf, sql, null);
    }

    /**
     * Executes a sql command that does not returns rows like insert, delete,
     * update. Sql accepts unnamed parameters.
     *
     * @param sql
     *            instruction
     * @param param
     *            sql parameter
     * @return number of affected rows
     * @throws Exception
     */
    public static int execute(EntityFacade dwf, String sql, Object param)
            throws Exception {
        // Wraps the value in a one-element array, so a null argument is still bound as one SQL
        // null at index 1.
        return execute(dwf, sql, new Object[] { param });
    }

    /**
     * Executes a sql command that does not returns rows like insert, delete,
     * update. Sql accepts unnamed parameters.
     *
     * @param sql
     *            instruction
     * @param params
     *            sql parameters
     * @return number of affected rows
     * @throws Exception
     */
    public static int execute(EntityFacade dwf, String sql, Object[] params)
            throws Exception {
        JdbcWrapper jdbc = null;
        PreparedStatement pstm = null;
        int i;
        try {
            jdbc = dwf.getJdbcWrapper();
            jdbc.openSession();
            pstm = jdbc.getPreparedStatement(sql);

            // JDBC indexes start at 1, so params[0] fills the first placeholder. A null array
            // binds nothing.
            for (i = 1; (params != null) && (i <= params.length); i++) {
                pstm.setObject(i, params[i - 1]);
            }

            return pstm.executeUpdate();
        } finally {
            // The statement is closed before the session is closed, and this happens even when the
            // update throws.
            if (pstm != null) {
                pstm.close();
            }
            JdbcWrapper.closeSession(jdbc);
        }
    }
}
