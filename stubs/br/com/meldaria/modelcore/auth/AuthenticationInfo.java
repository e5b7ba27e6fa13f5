/* Stand-in for the ERP host (see README): the logged-in user of a service call; the stand-in signs nobody in. */
package br.com.meldaria.modelcore.auth;

import java.math.BigDecimal;

public class AuthenticationInfo {

	private final BigDecimal userID;

	public AuthenticationInfo(BigDecimal userID) {
		this.userID = userID;
	}

	public BigDecimal getUserID() {
		return userID;
	}
}
