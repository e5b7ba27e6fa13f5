/*
 * Adds a contains check that returns false instead of throwing when either argument is null.
 */
package br.com.meldaria.motazan.model.utils;

public class StringUtils extends com.meldaria.util.StringUtils {

	public static boolean safeContains( String strList, String strSingleValue ) throws Exception {
		if( strList == null || strSingleValue == null ) {
			return false;
		}

		return strList.contains( strSingleValue );
	}

}
