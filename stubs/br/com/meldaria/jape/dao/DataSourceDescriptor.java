/* Stand-in for the ERP host (see README): the database the facade runs on. */
package br.com.meldaria.jape.dao;

public class DataSourceDescriptor {

	private final String url;

	public DataSourceDescriptor(String url) {
		this.url = url;
	}

	@Override
	public String toString() {
		return url;
	}
}
