/* Stand-in for the ERP host (see README): the context of a service call, current per thread. */
package br.com.meldaria.ws;

import java.io.File;

import org.jdom.Element;

public class ServiceContext {

	private static final ThreadLocal<ServiceContext> CURRENT = new ThreadLocal<ServiceContext>();

	private Object autentication;
	private File tempFolder;
	private Element body;

	/**
	 * The host passes the HTTP request of the call; the stand-in has none to keep.
	 */
	public ServiceContext(Object request) {
	}

	public static ServiceContext getCurrent() {
		return CURRENT.get();
	}

	public void makeCurrent() {
		CURRENT.set(this);
	}

	public Object getAutentication() {
		return autentication;
	}

	public void setAutentication(Object autentication) {
		this.autentication = autentication;
	}

	public File getTempFolder() {
		return tempFolder;
	}

	public void setTempFolder(File tempFolder) {
		this.tempFolder = tempFolder;
	}

	public void setRequestBody(Element body) {
		this.body = body;
	}

	/**
	 * The body that was set; a service writes its answer into it.
	 */
	public Element getBodyElement() {
		return body;
	}
}
