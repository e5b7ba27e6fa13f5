/* Stand-in for the ERP host (see README): the properties of the thread's session. */
package br.com.meldaria.jape.util;

import java.util.HashMap;
import java.util.Map;

public class JapeSessionContext {

	private static final ThreadLocal<Map<String, Object>> PROPERTIES = ThreadLocal.withInitial(HashMap::new);

	public static void putProperty(String name, Object value) {
		PROPERTIES.get().put(name, value);
	}

	public static void removeProperty(String name) {
		PROPERTIES.get().remove(name);
	}

	/**
	 * Stand-in: a copy of the properties, for JapeSession.getProperties.
	 */
	public static Map<String, Object> getProperties() {
		return new HashMap<String, Object>(PROPERTIES.get());
	}
}
