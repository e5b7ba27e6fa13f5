/*
 * Exercises Command, Query, NativeQuery and SqlLoader on a two-row partner table that is rebuilt
 * before each test. Command runs updates and returns row counts. Query's static finders bind
 * positional arguments from a single value or an array and return rows as maps, first-column lists
 * or single typed values. A Query instance re-runs its visitor after its SQL or arguments change.
 * NativeQuery binds :NAME parameters from a map or from setArgument. The tests also cover SQL read
 * from a classpath resource, failures that raise SQLException without breaking later calls, and
 * the null or empty results of queries that match nothing.
 */
package br.com.meldaria.motazan.model.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;

public class SqlTest {

	private static final Timestamp DTCAD = Timestamp.valueOf("2026-03-10 08:30:00");

	private static int execute(String sql, Object... params) throws Exception {
		return Command.execute(EntityFacadeFactory.getDWFFacade(), sql, params);
	}

	@Before
	public void createTable() throws Exception {
		execute("DROP TABLE IF EXISTS SQL_PARCEIRO");
		// DTCAD is a DATE, so only the day is stored, while ALTERADO keeps the full timestamp.
		execute("CREATE TABLE SQL_PARCEIRO (CODPARC INT PRIMARY KEY, NOME VARCHAR(40), LIMITE DOUBLE, DTCAD DATE, ALTERADO TIMESTAMP)");
		execute("INSERT INTO SQL_PARCEIRO VALUES (1, 'Ana', 10.5, ?, ?)", DTCAD, DTCAD);
		execute("INSERT INTO SQL_PARCEIRO VALUES (2, 'Bruno', 20, ?, NULL)", DTCAD);
	}

	@Test
	public void commandReturnsTheAffectedRowsAndChangesThem() throws Exception {
		// The update changes both rows. In the calls below, a single argument is cast to Object so
		// that it is bound as one value rather than taken as the varargs array; for null the cast
		// keeps it from being passed as a null array.
		assertEquals(2, Command.execute(EntityFacadeFactory.getDWFFacade(), "UPDATE SQL_PARCEIRO SET LIMITE = 0"));
		assertEquals(1, Command.execute(EntityFacadeFactory.getDWFFacade(), "DELETE FROM SQL_PARCEIRO WHERE CODPARC = ?", (Object) 2));
		// Row 2 is already deleted, so only one row is updated.
		assertEquals(1, Command.execute(EntityFacadeFactory.getDWFFacade(), "UPDATE SQL_PARCEIRO SET NOME = ?", (Object) null));
		assertEquals(1, Command.execute(EntityFacadeFactory.getDWFFacade(),
				"INSERT INTO SQL_PARCEIRO (CODPARC, NOME) VALUES (?, ?)", new Object[] { 3, "Caio" }));
		// findList keeps null entries: row 1's name is now null.
		assertEquals(Arrays.asList(null, "Caio"), Query.findList("SELECT NOME FROM SQL_PARCEIRO ORDER BY CODPARC"));
		assertEquals(0, Query.findBigDecimal("SELECT LIMITE FROM SQL_PARCEIRO WHERE CODPARC = 1").signum());
	}

	@Test
	public void queryFindersReturnTypedRowsAndValues() throws Exception {
		List<Map<String, Object>> rows = Query.findRows("SELECT CODPARC, NOME, LIMITE, DTCAD FROM SQL_PARCEIRO ORDER BY CODPARC");
		assertEquals(2, rows.size());
		assertEquals("Ana", rows.get(0).get("NOME"));
		// LIMITE is a DOUBLE, yet it comes back as a BigDecimal, so it is compared with compareTo.
		assertEquals(0, new BigDecimal("10.5").compareTo((BigDecimal) rows.get(0).get("LIMITE")));
		// The DATE column comes back as a Timestamp, so only the day part is compared.
		assertEquals(DTCAD.toLocalDateTime().toLocalDate(), ((Timestamp) rows.get(0).get("DTCAD")).toLocalDateTime().toLocalDate());
		assertEquals("Bruno", Query.findRows("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ?", 2).get(0).get("NOME"));
		assertEquals(1, Query.findRows("SELECT * FROM SQL_PARCEIRO WHERE CODPARC = ? AND NOME = ?", new Object[] { 1, "Ana" }).size());

		assertEquals(Arrays.asList("Ana", "Bruno"), Query.findList("SELECT NOME FROM SQL_PARCEIRO ORDER BY NOME"));
		assertEquals(Arrays.asList("Bruno"), Query.findList("SELECT NOME FROM SQL_PARCEIRO WHERE LIMITE > ?", 15));
		assertEquals(Arrays.asList("Ana"), Query.findList("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC IN (?, ?)", new Object[] { 1, 9 }));

		// COUNT(*) comes back as a BigDecimal.
		assertEquals(new BigDecimal(2), Query.findValue("SELECT COUNT(*) FROM SQL_PARCEIRO"));
		assertEquals("Ana", Query.findValue("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ?", 1));
		// Row 1 matches CODPARC < 2 with 10.5, and row 2 matches by name with 20, so the sum is
		// 30.5.
		assertEquals(0, new BigDecimal("30.5").compareTo(Query.findBigDecimal("SELECT SUM(LIMITE) FROM SQL_PARCEIRO WHERE CODPARC < ? OR NOME = ?", new Object[] { 2, "Bruno" })));
		assertEquals(DTCAD, Query.findTimestamp("SELECT ALTERADO FROM SQL_PARCEIRO WHERE CODPARC = ?", 1));
		assertEquals("Bruno", Query.findString("SELECT MAX(NOME) FROM SQL_PARCEIRO"));
		assertEquals("Ana", Query.findString("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ? AND LIMITE < ?", new Object[] { 1, 11 }));

		// executeByColIndex gives each row as a list in column order.
		assertEquals(Arrays.asList("Ana", new BigDecimal(1)),
				Query.executeByColIndex("SELECT NOME, CODPARC FROM SQL_PARCEIRO WHERE CODPARC = ?", 1).getRows().get(0));
		assertEquals("Bruno", Query.execute("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ?", 2).getFirstValue("NOME"));
	}

	@Test
	public void queryInstanceRunsItsOwnVisitorAgainAfterChanges() throws Exception {
		final List<String> seen = new ArrayList<String>();
		// The instance holds the SQL, the arguments and a visitor that receives each ResultSet.
		Query query = new Query("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ?", (Object) 1, new IResultSetVisitor() {
			public void visit(ResultSet rset) throws Exception {
				while (rset.next()) {
					seen.add(rset.getString(1));
				}
			}
		});
		query.execute();
		query.setArguments(new Object[] { 2 });
		query.execute();
		query.setSql("SELECT NOME FROM SQL_PARCEIRO ORDER BY NOME DESC");
		query.setArguments(new Object[0]);
		query.execute();
		// The three runs give: CODPARC 1 → one name, CODPARC 2 → the other, then both names in
		// descending order.
		assertEquals(Arrays.asList("Ana", "Bruno", "Bruno", "Ana"), seen);
	}

	@Test
	public void nativeQueryBindsNamedParameters() throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("COD", 2);
		assertEquals("Bruno", NativeQuery.execute("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = :COD", params).getFirstValue(0));
		params.put("NOME", "Ana");
		assertEquals(new BigDecimal(1), NativeQuery.executeByColName(
				"SELECT CODPARC FROM SQL_PARCEIRO WHERE NOME = ::NOME OR CODPARC = :COD AND NOME = ':COD'", params).getFirstValue("CODPARC"));

		NativeQuery query = new NativeQuery("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = :COD");
		try {
			query.setArgument("COD", 1);
			assertEquals("Ana", query.execute().getFirstValue(0));
			query.setArgument("COD", 2);
			assertEquals("Bruno", query.executeByColName().getFirstValue("NOME"));
			query.setSql("SELECT COUNT(*) FROM SQL_PARCEIRO WHERE CODPARC >= :COD");
			// The earlier COD = 2 binding still applies after setSql, so CODPARC >= 2 counts one
			// row.
			assertEquals(new BigDecimal(1), query.execute().getFirstValue(0));
		} finally {
			// Resources are released in finally so that they are freed even when an assertion
			// fails.
			query.releaseResources();
		}
		assertEquals(2, NativeQuery.execute("SELECT NOME FROM SQL_PARCEIRO").getRows().size());
	}

	@Test
	public void sqlLoaderReadsAResourceAndBuildsAnOrChain() throws Exception {
		// Loads parceiro.sql from the resources next to the class. The query takes one positional
		// argument.
		String sql = SqlLoader.loadSql(SqlTest.class, "parceiro.sql");
		assertEquals("Ana", Query.findString(sql, 1));
		// Builds a parenthesized OR chain with a space on each side and doubles single quotes
		// inside values.
		assertEquals(" (NOME='Ana' OR NOME='D''Avila') ", SqlLoader.buildInClause("NOME", new String[] { "Ana", "D'Avila" }));
		assertEquals(" (NOME='Ana') ", SqlLoader.buildInClause("NOME", new String[] { "Ana" }));
	}

	@Test
	public void badSqlRaisesAndLeavesTheSessionUsable() throws Exception {
		try {
			Query.findRows("SELECT NOPE FROM SQL_PARCEIRO");
			fail();
		} catch (SQLException expected) {
		}
		try {
			execute("UPDATE SQL_PARCEIRO SET NOPE = 1");
			fail();
		} catch (SQLException expected) {
		}
		// After both failures, a plain read on the same session still works.
		assertEquals("Ana", Query.findString("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = 1"));
	}

	@Test
	public void noRowsGiveNullOrEmpty() throws Exception {
		assertNull(Query.findValue("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = ?", 99));
		assertNull(Query.findBigDecimal("SELECT LIMITE FROM SQL_PARCEIRO WHERE CODPARC = 99"));
		assertTrue(Query.findList("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = 99").isEmpty());
		assertTrue(Query.findRows("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = 99").isEmpty());
		// With no rows, getFirstValue returns null instead of raising.
		assertNull(NativeQuery.executeByColName("SELECT NOME FROM SQL_PARCEIRO WHERE CODPARC = 99").getFirstValue("NOME"));
	}
}
