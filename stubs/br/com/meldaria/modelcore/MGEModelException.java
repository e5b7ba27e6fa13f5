/* Stand-in for the ERP host (see README). */
package br.com.meldaria.modelcore;

public class MGEModelException extends Exception {

	public MGEModelException(String message) {
		super(message);
	}
}
