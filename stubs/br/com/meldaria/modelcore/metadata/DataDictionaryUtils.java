/* Stand-in for the ERP host (see README): the data dictionary, stored in the stand-in's tables TDDCAM and TDDOPC. */
package br.com.meldaria.modelcore.metadata;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.util.List;
import java.util.Map;

public class DataDictionaryUtils {

	public static FieldMetadata getFieldMetadata(String entityName, String fieldName) throws Exception {
		List<Map<String, Object>> rows = EntityFacadeFactory.getDWFFacade().select(
				"SELECT DESCRCAMPO FROM TDDCAM WHERE NOMETAB = ? AND NOMECAMPO = ?", entityName, fieldName);
		if (rows.isEmpty()) {
			throw new MGEModelException("Campo não encontrado no dicionário de dados: " + entityName + "." + fieldName);
		}
		return new FieldMetadata((String) rows.get(0).get("DESCRCAMPO"));
	}

	public static FieldMetadata getFieldOptionPorValor(String table, String fieldName, String value) throws Exception {
		List<Map<String, Object>> rows = EntityFacadeFactory.getDWFFacade().select(
				"SELECT OPCAO FROM TDDOPC WHERE NOMETAB = ? AND NOMECAMPO = ? AND VALOR = ?", table, fieldName, value);
		if (rows.isEmpty()) {
			throw new MGEModelException("Opção não encontrada no dicionário de dados: " + table + "." + fieldName + " = " + value);
		}
		return new FieldMetadata((String) rows.get(0).get("OPCAO"));
	}
}
