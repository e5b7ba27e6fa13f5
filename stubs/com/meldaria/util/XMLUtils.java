/* Stand-in for the ERP host's utilities (see README). */
package com.meldaria.util;

import java.math.BigDecimal;

import org.jdom.Element;

public class XMLUtils {

	public static Element getRequiredChild(Element parent, String name) throws Exception {
		Element child = parent.getChild(name);
		if (child == null) {
			throw new Exception("Elemento <" + name + "> não encontrado em <" + parent.getName() + ">.");
		}
		return child;
	}

	public static BigDecimal getRequiredContentAsBigDecimal(Element element) throws Exception {
		String text = element.getTextTrim();
		if (text.isEmpty()) {
			throw new Exception("Elemento <" + element.getName() + "> sem conteúdo.");
		}
		return new BigDecimal(text);
	}
}
