/*
 * Tests FaturamentoMotaHelper.faturar, which copies chosen items of a stored note into a new note.
 * Before each test a context for user 42 is made current, and TGFCAB/TGFITE are reset to a single
 * note 500 with three items. itens selects sequences 1 and 3 with quantities 2 and 5. After each
 * test, the caller's context must be current again and a session property must be absent. Both
 * mutual-exclusion locks must also be obtainable, which shows that faturar released them.
 */
package br.com.meldaria.motazan.model.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.motazan.model.dao.Command;
import br.com.meldaria.motazan.model.dao.Query;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.MutualExclusion;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

public class FaturamentoMotaHelperTest {

	private static final BigDecimal ORIGEM = new BigDecimal(500);
	private static final Timestamp DTFATUR = Timestamp.valueOf("2026-12-01 09:00:00");

	// Before, test and after run together in one thread, which fails when it waits for a lock.
	@Rule
	public final Timeout timeout = Timeout.seconds(10);

	/**
	 * The context the test installs. After faturar, it must still be the current one.
	 */
	private final ServiceContext caller = new ServiceContext(null);
	private final Map<BigDecimal, BigDecimal> itens = new HashMap<BigDecimal, BigDecimal>();

	private static void execute(String sql) throws Exception {
		Command.execute(EntityFacadeFactory.getDWFFacade(), sql);
	}

	@Before
	public void storeNote() throws Exception {
		caller.setAutentication(new AuthenticationInfo(new BigDecimal(42)));
		caller.makeCurrent();
		// Items are cleared before notes, then note 500 is rebuilt with products 11, 12 and 13 at
		// sequences 1, 2 and 3.
		execute("DELETE FROM TGFITE");
		execute("DELETE FROM TGFCAB");
		execute("INSERT INTO TGFCAB (NUNOTA, CODPARC, CODTIPOPER, SERIENOTA) VALUES (500, 7, 1000, '9')");
		execute("INSERT INTO TGFITE VALUES (500, 1, 11, 10, 1.5), (500, 2, 12, 10, 2.5), (500, 3, 13, 10, 3.5)");
		itens.put(BigDecimal.ONE, new BigDecimal(2));
		itens.put(new BigDecimal(3), new BigDecimal(5));
	}

	@After
	public void callerStateIsBack() throws Exception {
		assertSame(caller, ServiceContext.getCurrent());
		assertFalse(JapeSession.getProperties().containsKey("br.com.meldaria.com.CentralCompraVenda"));
		// registryAndWait blocks while either lock is still held, and the timeout rule turns that
		// block into a failure.
		MutualExclusion.close(MutualExclusion.registryAndWait("mutual.exclusion.faturamento", "mutual.exclusion.atualizacao.icms"));
	}

	@Test
	public void billsTheSelectedItemsIntoANewNote() throws Exception {
		FaturamentoMotaHelper helper = new FaturamentoMotaHelper();
		helper.setDtFaturamento(DTFATUR);
		Timestamp before = new Timestamp(System.currentTimeMillis());
		// 3200 is the new note's operation type and "1" its series.
		BigDecimal nuNota = helper.faturar(ORIGEM, itens, new BigDecimal(3200), "1");

		Map<String, Object> cab = Query.findRows("SELECT * FROM TGFCAB WHERE NUNOTA = ?", nuNota).get(0);
		assertEquals(new BigDecimal(3200), cab.get("CODTIPOPER"));
		assertEquals("1", cab.get("SERIENOTA"));
		assertEquals(new BigDecimal(7), cab.get("CODPARC"));
		// DTFATUR comes from setDtFaturamento, while DTNEG and DTENTSAI are set during the run and
		// so are no earlier than before.
		assertEquals(DTFATUR, cab.get("DTFATUR"));
		assertFalse(((Timestamp) cab.get("DTNEG")).before(before));
		assertFalse(((Timestamp) cab.get("DTENTSAI")).before(before));
		List<?> qtds = Query.findList("SELECT QTDNEG FROM TGFITE WHERE NUNOTA = ? ORDER BY CODPROD", nuNota);
		// Quantities come back with four decimals.
		assertEquals(Arrays.asList(new BigDecimal("2.0000"), new BigDecimal("5.0000")), qtds);
		// Sequences 1 and 3 carry products 11 and 13, and sequence 2 (product 12) is not billed.
		assertEquals(Arrays.asList(new BigDecimal(11), new BigDecimal(13)), Query.findList("SELECT CODPROD FROM TGFITE WHERE NUNOTA = ? ORDER BY 1", nuNota));
	}

	@Test
	public void aFailedRunRestoresTheCallerAndBillsNothing() throws Exception {
		try {
			// Note 999 does not exist, so faturar raises an exception whose message holds that
			// number.
			new FaturamentoMotaHelper().faturar(new BigDecimal(999), itens, new BigDecimal(3200), "1");
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("999"));
		}
		// Only note 500 remains, so the failed run created no note.
		assertEquals(new BigDecimal(1), Query.findBigDecimal("SELECT COUNT(*) FROM TGFCAB"));
	}
}
