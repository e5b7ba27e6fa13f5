/* Stand-in for the ERP host (see README): a finder's entity, where clause (with ? placeholders) and values. */
package br.com.meldaria.jape.util;

public class FinderWrapper {

	public final String entityName;
	public final String where;
	public final Object[] params;

	public FinderWrapper(String entityName, String where, Object[] params) {
		this.entityName = entityName;
		this.where = where;
		this.params = params;
	}
}
