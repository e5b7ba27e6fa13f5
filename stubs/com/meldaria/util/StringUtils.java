/* Stand-in for the ERP host's utilities (see README): the base of the project's StringUtils; the project calls none of it. */
package com.meldaria.util;

public class StringUtils {
}
