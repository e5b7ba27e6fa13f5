package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.modelcore.metadata.DataDictionaryUtils;

import java.util.Arrays;
import java.util.Iterator;

/**
 * Builds user-facing texts from data-dictionary descriptions, each wrapped in double quotes.
 */
public class MetaUtil {

    /**
     * Obtem o rotulo associado a um campo de uma tabela.
     *
     * @param entityName
     *            nome da entidade
     * @param fieldName
     *            atributo da entidade
     * @return texto com o rotulo entre aspas duplas
     * @throws Exception
     */
    public static String label(String entityName, String fieldName)
            throws Exception {
        // Only the description is used. For a field described as Nome, the result is "Nome" with
        // the quotes included.
        return new StringBuilder().append("\"").append(
                DataDictionaryUtils.getFieldMetadata(entityName, fieldName)
                        .getDescription()).append("\"").toString();
    }

    /**
     * Obtem o rotulo associado a uma opcao de um campo de uma tabela.
     *
     * @param table
     *            nome da tabela
     * @param field
     *            atributo da entidade
     * @param valor
     *            valor da opcao
     * @return texto com o rotulo entre aspas duplas
     * @throws Exception
     */
    public static String optionLabel(String table, String field, String valor)
            throws Exception {
        // The option is looked up by its stored value. The returned text is its description inside
        // double quotes.
        return new StringBuilder().append("\"").append(
                DataDictionaryUtils.getFieldOptionPorValor(table, field, valor)
                        .getDescription()).append("\"").toString();
    }

    /**
     * Transforma um vetor de campos em uma lista separada por virgula com os
     * rotulos destes campos em formato de texto.
     *
     * @param entityName
     *            nome da entidade
     * @param fields
     *            vetor de atributos
     * @return texto com a lista de rotulos
     * @throws Exception
     */
    public static String listFields(String entityName, String[] fields)
            throws Exception {
        // An empty array gives an empty string. A null array throws NullPointerException in
        // Arrays.asList.
        StringBuilder list = new StringBuilder();

        Iterator<String> iter = Arrays.asList(fields).iterator();

        String field = null;
        while (iter.hasNext()) {
            field = iter.next();
            list.append(label(entityName, field));

            // The separator goes only between items. For labels Código and Nome the result is
            // "Código", "Nome", with no trailing comma.
            if (iter.hasNext()) {
                list.append(", ");
            }
        }

        return list.toString();
    }

    /**
     * Transforma um vetor de opcoes de campos em uma lista separada por virgula
     * com os rotulos destes campos em formato de texto.
     *
     * @param table
     *            nome da tabela
     * @param field
     *            atributo da entidade
     * @param valores
     *            vetor de opcoes
     * @return texto com a lista de rotulos
     * @throws Exception
     */
    public static String listOptions(String table, String field,
            String[] valores) throws Exception {
        StringBuilder list = new StringBuilder();

        // Same rules as listFields: an empty array gives an empty string, and a null array throws.
        Iterator<String> iter = Arrays.asList(valores).iterator();

        String valor = null;
        while (iter.hasNext()) {
            valor = iter.next();
            list.append(optionLabel(table, field, valor));

            if (iter.hasNext()) {
                // For option labels Aberto and Fechado the result is "Aberto", "Fechado".
                list.append(", ");
            }
        }

        return list.toString();
    }
}
