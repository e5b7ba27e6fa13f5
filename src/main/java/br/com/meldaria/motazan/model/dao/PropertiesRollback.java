package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.core.JapeSession;

import java.util.Map;

public class PropertiesRollback {
	private Map<String, Object> properties;

	public PropertiesRollback() {}
	
	/**
	 * Faz uma cópia das propriedades (utilizado putProperty)
	 */
	public void copyProperties() throws Exception {
		properties = JapeSession.getProperties();
	}
	
	/**
	 * Realiza um rollback para se obter as mesmas properties de antes
	 * da cópia.
	 * 
	 * @throws Exception
	 */
	public void rollback() throws Exception {	
		// Does nothing if copyProperties was never called.
		if (properties != null) {
			for (Map.Entry<String, Object> entry : properties.entrySet()) {
				// Writes back every saved value, overwriting any change made since the copy.
				JapeSession.putProperty(entry.getKey(), entry.getValue());
			}
			
			//limpa as propriedades que nao existiam na copia
			Map<String, Object> propertiesAtual = JapeSession.getProperties();
			
			// Keys absent from the copy are set to null. A key added after the copy therefore ends
			// up null.
			for (Map.Entry<String, Object> entry : propertiesAtual.entrySet()) {
				if (!properties.containsKey(entry.getKey())) {
					JapeSession.putProperty(entry.getKey(), null);					
				}	
			}
		}
	}
}
