/* Stand-in for the ERP host's utilities (see README). */
package com.meldaria.util;

public class FinalWrapper<T> {

	private T wrapperReference;

	public void setWrapperReference(T wrapperReference) {
		this.wrapperReference = wrapperReference;
	}

	public T getWrapperReference() {
		return wrapperReference;
	}
}
