/* Stand-in for the ERP host (see README): an entity's key values, in key-column order. */
package br.com.meldaria.jape.dao;

import java.math.BigDecimal;
import java.util.Arrays;

public class EntityPrimaryKey {

	public final Object[] values;

	/**
	 * Numbers are kept as BigDecimal, as the rows give them, so that equal keys compare equal.
	 */
	public EntityPrimaryKey(Object[] values) {
		this.values = values.clone();
		for (int i = 0; i < this.values.length; i++) {
			if (this.values[i] instanceof Number && !(this.values[i] instanceof BigDecimal)) {
				this.values[i] = new BigDecimal(this.values[i].toString());
			}
		}
	}

	@Override
	public boolean equals(Object other) {
		return other instanceof EntityPrimaryKey && Arrays.equals(values, ((EntityPrimaryKey) other).values);
	}

	@Override
	public int hashCode() {
		return Arrays.hashCode(values);
	}

	@Override
	public String toString() {
		return Arrays.toString(values);
	}
}
