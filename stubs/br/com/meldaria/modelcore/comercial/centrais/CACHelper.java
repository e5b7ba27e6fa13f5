/* Stand-in for the ERP host (see README). */
package br.com.meldaria.modelcore.comercial.centrais;

import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.ws.ServiceContext;

public class CACHelper {

	/**
	 * Puts the call's authentication into the session, where the transaction reads who runs it.
	 */
	public static void setupTxProperties(ServiceContext ctx) {
		JapeSessionContext.putProperty("authInfo", ctx.getAutentication());
	}
}
