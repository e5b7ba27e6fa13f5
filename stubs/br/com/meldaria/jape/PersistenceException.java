/* Stand-in for the ERP host (see README). */
package br.com.meldaria.jape;

public class PersistenceException extends Exception {

	public PersistenceException(String message, Throwable cause) {
		super(message, cause);
	}
}
