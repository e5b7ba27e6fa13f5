/* Stand-in for the ERP host's utilities (see README). */
package com.meldaria.util;

import java.sql.ResultSet;
import java.sql.SQLException;

public class JdbcUtils {

	public static void closeResultSet(ResultSet rset) {
		try {
			if (rset != null) {
				rset.close();
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
}
