/*
 * Exercises EntityFacadeW and WrapperVO against a partner table and an order table whose CODPARC
 * refers to it. Before each test both tables are dropped and rebuilt with two partners and three
 * orders, so every test starts from the same rows and may change them freely. The tests cover
 * creating, finding and removing entities in the caller's transaction, a new one or an automatic
 * one, and batches that are written whole or not at all. They also cover the host-facing helpers
 * for keys, metadata and JDBC, plus the wrapper's typed reads, reload, write-back, foreign-key
 * navigation and PropertiesRollback.
 */
package br.com.meldaria.motazan.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.ejbcontainer.EntityContainer;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jdom.Element;
import org.junit.Before;
import org.junit.Test;

public class EntityTest {

	private static final String PARCEIRO = "ENT_PARCEIRO";
	private static final String PEDIDO = "ENT_PEDIDO";
	/**
	 * Stored in partner 1's DTCAD so that asTimestamp can be compared to it exactly.
	 */
	private static final Timestamp DTCAD = Timestamp.valueOf("2026-05-04 10:00:00");

	/**
	 * JUnit creates a new test instance for each test, so each test gets its own wrapper.
	 */
	private final EntityFacadeW dwf = EntityFacadeW.newDWF();

	/**
	 * Runs raw SQL through the host facade rather than the wrapper, so rows can be set up or
	 * changed behind the wrapper's back.
	 */
	private static int execute(String sql, Object... params) throws Exception {
		return Command.execute(EntityFacadeFactory.getDWFFacade(), sql, params);
	}

	/**
	 * COUNT(*) comes back as a BigDecimal, hence intValue.
	 */
	private static int count(String table) throws Exception {
		return Query.findBigDecimal("SELECT COUNT(*) FROM " + table).intValue();
	}

	@Before
	public void createTables() throws Exception {
		// Orders are dropped before partners because orders hold the foreign key.
		execute("DROP TABLE IF EXISTS ENT_PEDIDO");
		execute("DROP TABLE IF EXISTS ENT_PARCEIRO");
		execute("CREATE TABLE ENT_PARCEIRO (CODPARC INT PRIMARY KEY, NOME VARCHAR(40) NOT NULL, ATIVO CHAR(1), LIMITE DECIMAL(10, 2), DTCAD TIMESTAMP)");
		execute("CREATE TABLE ENT_PEDIDO (NUPED INT PRIMARY KEY, CODPARC INT REFERENCES ENT_PARCEIRO, VALOR DECIMAL(10, 2))");
		execute("INSERT INTO ENT_PARCEIRO VALUES (1, 'Ana', 'S', 1500.25, ?)", DTCAD);
		// Partner 2 has ATIVO 'N' and a null limit and date, which give the false and null cases
		// of the wrapper reads.
		execute("INSERT INTO ENT_PARCEIRO VALUES (2, 'Bruno', 'N', NULL, NULL)");
		// Partner 1 owns orders 10 and 11, while order 12 has no partner, so loadOne returns null
		// for it.
		execute("INSERT INTO ENT_PEDIDO VALUES (10, 1, 100), (11, 1, 200), (12, NULL, 300)");
	}

	/**
	 * Sets only the key and NOME. NOME is NOT NULL, so these are the least values a row can be
	 * inserted with.
	 */
	private DynamicVO parceiro(int codParc, String nome) throws Exception {
		DynamicVO vo = dwf.newVO(PARCEIRO);
		vo.setProperty("CODPARC", codParc);
		vo.setProperty("NOME", nome);
		return vo;
	}

	@Test
	public void createInsertsTheRowAndWrapsIt() throws Exception {
		assertEquals("Caio", dwf.createEntity(PARCEIRO, parceiro(3, "Caio")).asString("NOME"));
		assertEquals("Duda", dwf.createEntityInNewTran(PARCEIRO, parceiro(4, "Duda")).asString("NOME"));
		assertEquals("Edu", dwf.createEntityInAutoTran(PARCEIRO, parceiro(5, "Edu")).asString("NOME"));
		// The three rows come back through a separate query, so each create variant has written
		// its row by the time it returns.
		assertEquals(Arrays.asList("Caio", "Duda", "Edu"), Query.findList("SELECT NOME FROM ENT_PARCEIRO WHERE CODPARC > 2 ORDER BY 1"));
	}

	@Test
	public void aBlockThatThrowsRollsBackWhatJoinedItsTransaction() throws Exception {
		try {
			// Runs the block inside one transaction, and the exception thrown at its end makes
			// that transaction roll back.
			JapeSession.getCurrentSession().getTopMostHandle().execWithTX(() -> {
				assertTrue(JapeSession.getCurrentSession().hasTransaction());
				// The checks after the block show that all three calls below are undone along with
				// it: only the two original partners and all three orders remain.
				dwf.createEntityInAutoTran(PARCEIRO, parceiro(3, "Caio"));
				dwf.createEntityInNewTran(PARCEIRO, parceiro(4, "Duda"));
				dwf.removeEntityInAutoTran(PEDIDO, new Object[] { 12 });
				execute("UPDATE ENT_PARCEIRO SET NOME = 'X'");
				// Inside the transaction the new rows are visible: 2 original partners + 2 created
				// = 4.
				assertEquals(4, count(PARCEIRO));
				throw new IllegalStateException("stop");
			});
			fail();
		} catch (IllegalStateException expected) {
		}
		// The rollback leaves no transaction open on the session.
		assertFalse(JapeSession.getCurrentSession().hasTransaction());
		assertEquals(Arrays.asList("Ana", "Bruno"), Query.findList("SELECT NOME FROM ENT_PARCEIRO ORDER BY 1"));
		assertEquals(3, count(PEDIDO));
	}

	@Test
	public void findersReturnTheMatchingRows() throws Exception {
		// findByPK accepts a bare key value, a key array, a value object (only its key is used, so
		// NOME "ignored" has no effect) or an EntityPrimaryKey, and all of these reach the same
		// row.
		assertEquals("Ana", dwf.findByPK(PARCEIRO, 1).asString("NOME"));
		assertEquals("Ana", dwf.findByPK(PARCEIRO, new Object[] { 1 }).asString("NOME"));
		assertEquals("Bruno", dwf.findByPK(PARCEIRO, parceiro(2, "ignored")).asString("NOME"));
		assertEquals("Bruno", dwf.findByPK(PARCEIRO, new EntityPrimaryKey(new Object[] { 2 })).asString("NOME"));
		assertEquals("Ana", dwf.findEntityByPrimaryKey(PARCEIRO, (Object) new EntityPrimaryKey(new Object[] { 1 })).asString("NOME"));
		// The filter is a WHERE fragment, and partner 1 owns two orders.
		assertEquals(2, dwf.findByDynamicFilter(PEDIDO, "CODPARC = 1").size());
		// Only order 12 (value 300) exceeds 250. BETWEEN is inclusive, so 150 to 300 matches 200
		// and 300.
		assertEquals(1, dwf.findByFinder(PEDIDO, "VALOR > ?", 250).size());
		assertEquals(2, dwf.findByFinder(PEDIDO, "VALOR BETWEEN ? AND ?", new Object[] { 150, 300 }).size());
		WrapperVO pedido = dwf.findByDynamicFinder(new FinderWrapper(PEDIDO, "NUPED = ?", new Object[] { 11 })).iterator().next();
		// compareTo rather than equals, because the DECIMAL(10, 2) column returns 200.00, whose
		// scale differs from 200.
		assertEquals(0, new BigDecimal(200).compareTo(pedido.asBigDecimal("VALOR")));
		try {
			// A missing key raises an exception whose message names the entity.
			dwf.findByPK(PARCEIRO, 99);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains(PARCEIRO));
		}
	}

	@Test
	public void removeDeletesTheRows() throws Exception {
		// Returns the count of deleted rows: 1 for order 10, then 0 because 10 is already gone and
		// 99 never existed.
		assertEquals(1, dwf.removeByCriteria(PEDIDO, "NUPED = ?", 10));
		assertEquals(0, dwf.removeByCriteria(PEDIDO, "NUPED IN (?, ?)", new Object[] { 10, 99 }));
		// Deletes order 12, the only order with no partner.
		assertEquals(1, dwf.removeByCriteria(new FinderWrapper(PEDIDO, "CODPARC IS NULL", new Object[0])));
		dwf.removeEntity(PEDIDO, new Object[] { 11 });
		// Orders 10, 11 and 12 are gone by now, so the partners can be deleted without the foreign
		// key blocking them.
		dwf.removeEntityInNewTran(PARCEIRO, new EntityPrimaryKey(new Object[] { 1 }));
		dwf.removeEntityInAutoTran(PARCEIRO, new EntityPrimaryKey(new Object[] { 2 }));
		assertEquals(0, count(PEDIDO) + count(PARCEIRO));
	}

	@Test
	public void aBatchIsWrittenWholeOrNotAtAll() throws Exception {
		WrapperVO ana = dwf.findByPK(PARCEIRO, 1);
		WrapperVO bruno = dwf.findByPK(PARCEIRO, 2);
		ana.set("NOME", "Ana Maria");
		bruno.set("NOME", "Bruno Lima");
		// Both changes are written in one new transaction.
		dwf.persistLoteInNewTran(Arrays.asList(ana, bruno));
		assertEquals(Arrays.asList("Ana Maria", "Bruno Lima"), Query.findList("SELECT NOME FROM ENT_PARCEIRO ORDER BY 1"));

		ana.set("NOME", "Ana");
		// A null NOME breaks the NOT NULL rule, so this batch fails. The still-valid change to the
		// first row is undone as well, which is why the table keeps the previous names.
		bruno.set("NOME", null);
		try {
			dwf.persistLoteInNewTran(Arrays.asList(ana, bruno));
			fail();
		} catch (Exception expected) {
		}
		assertEquals(Arrays.asList("Ana Maria", "Bruno Lima"), Query.findList("SELECT NOME FROM ENT_PARCEIRO ORDER BY 1"));
	}

	@Test
	public void hostCallsReachTheTables() throws Exception {
		// The key is built from the key column alone.
		assertEquals(new EntityPrimaryKey(new Object[] { 1 }), dwf.getDAOInstance(PARCEIRO).getPrimaryKeyFromValueObject(parceiro(1, "Ana")));
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("CODPARC", 2);
		data.put("NOME", "Bruno");
		// OUTRO is not a column. The key lookup ignores it, and transferDataToValueObject does not
		// copy it (checked below).
		data.put("OUTRO", "x");
		assertEquals("Bruno", dwf.findByPK(PARCEIRO, dwf.getPrimaryKeyFromMap(PARCEIRO, data)).asString("NOME"));
		// The XML form of a key is an element whose children are named after the key columns and
		// hold their values as text.
		Element pk = new Element("pk").addContent(new Element("CODPARC").setText("1"));
		assertEquals("Ana", dwf.findByPK(PARCEIRO, dwf.getPrimaryKeyFromXMLElement(PARCEIRO, pk)).asString("NOME"));
		DynamicVO vo = dwf.newVO(PARCEIRO);
		dwf.transferDataToValueObject(PARCEIRO, vo, data);
		assertEquals("Bruno", vo.getProperty("NOME"));
		assertFalse(vo.containsProperty("OUTRO"));
		assertNotNull(dwf.getDSDescriptor());
		assertNotNull(dwf.getJdbcWrapper(PARCEIRO).getPreparedStatement("SELECT 1"));

		// Registering metadata under another name makes finders accept that name for the same
		// table. After unregistering, the name is unknown, and lookups raise with it in the
		// message.
		dwf.registryEntity(new EntityMetaData("Parceiro", PARCEIRO));
		assertEquals("Ana", dwf.findByPK("Parceiro", 1).asString("NOME"));
		dwf.unregistryEntity("Parceiro");
		dwf.registryEntity(new EntityMetaData("Cliente", PARCEIRO), new EntityContainer());
		// A null filter selects every row, here the two partners.
		assertEquals(2, dwf.findByDynamicFilter("Cliente", null).size());
		dwf.unregistryEntity("Cliente");
		try {
			dwf.findByPK("Cliente", 1);
			fail();
		} catch (Exception expected) {
			assertTrue(expected.getMessage(), expected.getMessage().contains("Cliente"));
		}

		// The column is added through raw SQL, and restartEntity is called afterwards so that the
		// create below can write the new column.
		execute("ALTER TABLE ENT_PARCEIRO ADD COLUMN EMAIL VARCHAR(40)");
		dwf.restartEntity(PARCEIRO);
		DynamicVO novo = parceiro(3, "Caio");
		novo.setProperty("EMAIL", "caio@example.com");
		dwf.createEntity(PARCEIRO, novo);
		assertEquals("caio@example.com", Query.findString("SELECT EMAIL FROM ENT_PARCEIRO WHERE CODPARC = 3"));
	}

	@Test
	public void wrapperLoadsLazilyAndWritesBack() throws Exception {
		WrapperVO ana = dwf.findByPK(PARCEIRO, 1);
		// The row changes after findByPK returned, yet the first read sees the change, so the
		// wrapper loads its values only when first read.
		execute("UPDATE ENT_PARCEIRO SET NOME = 'Ana Clara' WHERE CODPARC = 1");
		assertEquals("Ana Clara", ana.asString("NOME"));
		assertEquals(new BigDecimal("1500.25"), ana.asBigDecimal("LIMITE"));
		// asInt and asLong drop the fraction of 1500.25, giving 1500.
		assertEquals(1500, ana.asInt("LIMITE"));
		assertEquals(1500L, ana.asLong("LIMITE"));
		assertEquals(1500.25, ana.asDouble("LIMITE"), 0);
		assertEquals(DTCAD, ana.asTimestamp("DTCAD"));
		// 'S' reads as true, and partner 2's 'N' reads as false.
		assertTrue(ana.asBoolean("ATIVO"));
		WrapperVO bruno = dwf.findByPK(PARCEIRO, 2);
		assertFalse(bruno.asBoolean("ATIVO"));
		// The null LIMITE reads as BigDecimal.ZERO.
		assertEquals(BigDecimal.ZERO, bruno.asBigDecimalOrZero("LIMITE"));

		// set changes the wrapper's own value but not the value object underneath. reloadVO then
		// drops the pending change and reads the table again.
		ana.set("NOME", "Ana Paula");
		assertEquals("Ana Paula", ana.get("NOME"));
		assertEquals("Ana Clara", ((DynamicVO) ana.getValueObject()).asString("NOME"));
		ana.reloadVO();
		assertEquals("Ana Clara", ana.get("NOME"));
		// Covers the three write-back variants: the caller's transaction, a new one and an
		// automatic one.
		ana.set("NOME", "Ana Paula");
		ana.persist();
		bruno.set("NOME", "Bruno Lima");
		bruno.persistInNewTran();
		WrapperVO novo = dwf.findByPK(PARCEIRO, 1);
		novo.set("ATIVO", "N");
		novo.persistInAutoTran();
		assertEquals(Arrays.asList("Ana Paula", "Bruno Lima"), Query.findList("SELECT NOME FROM ENT_PARCEIRO ORDER BY 1"));
		assertEquals("N", Query.findString("SELECT ATIVO FROM ENT_PARCEIRO WHERE CODPARC = 1"));

		DynamicVO vo = (DynamicVO) bruno.getValueObject();
		vo.setProperty("NOME", "Bruno Alves");
		// setValueObject writes at once, because the table shows the new name with no persist
		// call.
		bruno.setValueObject(vo);
		assertEquals("Bruno Alves", Query.findString("SELECT NOME FROM ENT_PARCEIRO WHERE CODPARC = 2"));
		// The same row found through another finder counts as identical, while a different row
		// does not.
		assertTrue(ana.isIdentical(dwf.findByPK(PARCEIRO, new Object[] { 1 })));
		assertFalse(ana.isIdentical(bruno));
		List<PersistentLocalEntity> entities = new ArrayList<PersistentLocalEntity>(dwf.getDWF().findByDynamicFilter(PARCEIRO, "CODPARC = 1"));
		entities.add(bruno);
		// toList wraps the raw entity but keeps an entry that is already a WrapperVO as the same
		// instance.
		List<WrapperVO> list = new ArrayList<WrapperVO>(WrapperVO.toList(entities));
		assertEquals("Ana Paula", list.get(0).asString("NOME"));
		assertTrue(list.get(1) == bruno);
		// remove deletes the row and invalidates only that wrapper.
		bruno.remove();
		assertFalse(bruno.isValid());
		assertTrue(ana.isValid());
		assertEquals(1, count(PARCEIRO));
	}

	@Test
	public void wrapperFollowsForeignKeys() throws Exception {
		// loadOne follows the order's CODPARC to its partner, and a null CODPARC gives null.
		assertEquals("Ana", dwf.findByPK(PEDIDO, 10).loadOne(PARCEIRO).asString("NOME"));
		assertNull(dwf.findByPK(PEDIDO, 12).loadOne(PARCEIRO));
		// loadMany goes the other way, collecting the orders that point to partner 1: numbers 10
		// and 11, so the largest is 11.
		Collection<WrapperVO> pedidos = dwf.findByPK(PARCEIRO, 1).loadMany(PEDIDO);
		assertEquals(2, pedidos.size());
		assertEquals(11, pedidos.stream().mapToInt(p -> p.asInt("NUPED")).max().getAsInt());
		assertTrue(dwf.findByPK(PARCEIRO, 2).loadMany(PEDIDO).isEmpty());
	}

	@Test
	public void propertiesRollbackRestoresTheCopy() throws Exception {
		// A rollback with no copy taken leaves the properties as they are.
		PropertiesRollback none = new PropertiesRollback();
		JapeSession.putProperty("rb.kept", "a");
		none.rollback();
		assertEquals("a", JapeSession.getProperties().get("rb.kept"));

		// After copyProperties, rollback restores the changed value. A key added after the copy
		// remains, but its value becomes null.
		PropertiesRollback rollback = new PropertiesRollback();
		rollback.copyProperties();
		JapeSession.putProperty("rb.kept", "b");
		JapeSession.putProperty("rb.added", "c");
		rollback.rollback();
		assertEquals("a", JapeSession.getProperties().get("rb.kept"));
		assertTrue(JapeSession.getProperties().containsKey("rb.added"));
		assertNull(JapeSession.getProperties().get("rb.added"));
	}
}
