/*
 * Checks MGEParameters and MetaUtil against TSIPAR parameter rows and TDDCAM/TDDOPC
 * data-dictionary rows, which are stored once for the whole class. Parameters are read by group,
 * through an instance or through static calls, and each is typed by the column it was stored in.
 * The required variants raise an MGEModelException that names the parameter when it has no value
 * in the group. MetaUtil turns field and option names into quoted labels and joins lists of them.
 */
package br.com.meldaria.motazan.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;

import org.junit.BeforeClass;
import org.junit.Test;

public class ParametersTest {

	private static void execute(String sql, Object... params) throws Exception {
		Command.execute(EntityFacadeFactory.getDWFFacade(), sql, params);
	}

	@BeforeClass
	public static void store() throws Exception {
		// Clearing the group first lets the insert run again without duplicate rows.
		execute("DELETE FROM TSIPAR WHERE GRUPO = 'TEST'");
		// Each row fills only the column of its type. VAZIO is stored under group OUTRO, so it has
		// no value in group TEST.
		execute("INSERT INTO TSIPAR (GRUPO, NOME, TEXTO, NUMERO, LOGICO) VALUES ('TEST', 'SERIE', 'A1', NULL, NULL), "
				+ "('TEST', 'TAXA', NULL, 2.5, NULL), ('TEST', 'ATIVO', NULL, NULL, TRUE), ('OUTRO', 'VAZIO', 'x', NULL, NULL)");
		// MERGE with KEY inserts or updates, so a repeated setup does not fail on rows that
		// already exist.
		execute("MERGE INTO TDDCAM KEY (NOMETAB, NOMECAMPO) VALUES ('TGFPAR', 'CODPARC', 'Código'), ('TGFPAR', 'NOMEPARC', 'Nome')");
		execute("MERGE INTO TDDOPC KEY (NOMETAB, NOMECAMPO, VALOR) VALUES ('TGFCAB', 'STATUS', 'A', 'Aberto'), ('TGFCAB', 'STATUS', 'F', 'Fechado')");
	}

	@Test
	public void parametersComeBackTypedAsStored() throws Exception {
		MGEParameters params = new MGEParameters("TEST");
		assertEquals("A1", params.asString("SERIE"));
		assertEquals(0, new BigDecimal("2.5").compareTo(params.asBigDecimal("TAXA")));
		assertEquals(Boolean.TRUE, params.asBoolean("ATIVO"));
		// VAZIO has no value in group TEST, so the read returns null.
		assertNull(params.asString("VAZIO"));
		assertEquals("A1", MGEParameters.asString("TEST", "SERIE"));
		assertEquals(0, new BigDecimal("2.5").compareTo(MGEParameters.asBigDecimal("TEST", "TAXA")));
		// The optional read of an unknown name returns null, while the required read below raises.
		assertNull(MGEParameters.asBoolean("TEST", "NADA"));
		assertEquals("A1", MGEParameters.requiredAsString("TEST", "SERIE"));
		assertEquals(0, new BigDecimal("2.5").compareTo(MGEParameters.requiredAsBigDecimal("TEST", "TAXA")));
		assertTrue(MGEParameters.requiredAsBoolean("TEST", "ATIVO"));
	}

	@Test
	public void anUnsetRequiredParameterRaisesNamingIt() throws Exception {
		try {
			MGEParameters.requiredAsBoolean("TEST", "NADA");
			fail();
		} catch (MGEModelException expected) {
			assertEquals("O parametro \"NADA\" não foi configurado.", expected.getMessage());
		}
		try {
			// A name stored only under another group counts as unset for this group.
			new MGEParameters("TEST").requiredAsString("VAZIO");
			fail();
		} catch (MGEModelException expected) {
			assertEquals("O parametro \"VAZIO\" não foi configurado.", expected.getMessage());
		}
	}

	@Test
	public void labelsComeFromTheDataDictionary() throws Exception {
		// Labels come back wrapped in double quotes, lists join them with ", ", and an empty list
		// gives an empty string.
		assertEquals("\"Nome\"", MetaUtil.label("TGFPAR", "NOMEPARC"));
		assertEquals("\"Fechado\"", MetaUtil.optionLabel("TGFCAB", "STATUS", "F"));
		assertEquals("\"Código\", \"Nome\"", MetaUtil.listFields("TGFPAR", new String[] { "CODPARC", "NOMEPARC" }));
		assertEquals("\"Aberto\", \"Fechado\"", MetaUtil.listOptions("TGFCAB", "STATUS", new String[] { "A", "F" }));
		assertEquals("", MetaUtil.listFields("TGFPAR", new String[0]));
		try {
			// An unknown field raises with its name in the message.
			MetaUtil.label("TGFPAR", "NOPE");
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("NOPE"));
		}
	}
}
