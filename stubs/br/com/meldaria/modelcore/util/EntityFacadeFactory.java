/* Stand-in for the ERP host (see README): hands out the one facade over the stand-in's H2 database. */
package br.com.meldaria.modelcore.util;

import br.com.meldaria.jape.EntityFacade;

public class EntityFacadeFactory {

	private static final EntityFacade DWF = new EntityFacade();

	public static EntityFacade getDWFFacade() {
		return DWF;
	}
}
