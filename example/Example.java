/*
 * Runs each data-access helper once against the host database and prints one line per call. A
 * service context for user 1 is made current first, then a product table is created, filled and
 * read back through Command, Query and NativeQuery. Next, an entity is created and changed through
 * EntityFacadeW and WrapperVO. A TSIPAR parameter is then stored and read, and its value becomes
 * the series passed to faturar, which bills part of note 100. Each step relies on rows written by
 * the steps before it.
 */
import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.motazan.model.dao.Command;
import br.com.meldaria.motazan.model.dao.EntityFacadeW;
import br.com.meldaria.motazan.model.dao.MGEParameters;
import br.com.meldaria.motazan.model.dao.NativeQuery;
import br.com.meldaria.motazan.model.dao.Query;
import br.com.meldaria.motazan.model.dao.WrapperVO;
import br.com.meldaria.motazan.model.helper.FaturamentoMotaHelper;
import br.com.meldaria.ws.ServiceContext;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;

/**
 * The library in use on the ERP host's stand-in (stubs/), as an extension would use it.
 */
public class Example {

	public static void main(String[] args) throws Exception {
		// The host's part: a service call with a logged-in user, and the extension's own table.
		ServiceContext ctx = new ServiceContext(null);
		// The context carries the logged-in user (code 1), and the calls below run under it once
		// makeCurrent has installed it.
		ctx.setAutentication(new AuthenticationInfo(BigDecimal.ONE));
		ctx.makeCurrent();
		EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
		Command.execute(dwf, "CREATE TABLE AD_PRODUTO (CODPROD INT PRIMARY KEY, DESCRICAO VARCHAR(40), PRECO DECIMAL(10, 2))");

		String insert = "INSERT INTO AD_PRODUTO VALUES (?, ?, ?)";
		// Each array is bound to the three placeholders in column order (CODPROD, DESCRICAO,
		// PRECO), and each insert reports 1 affected row.
		for (Object[] produto : new Object[][] { { 1, "Parafuso", 0.5 }, { 2, "Porca", 0.25 }, { 3, "Arruela", 0.1 } }) {
			System.out.println("Command.execute: " + Command.execute(dwf, insert, produto) + " row");
		}
		// Of the prices 0.5, 0.25 and 0.1, only the last two are below 0.3, so two rows come back.
		System.out.println("Query.findRows: " + Query.findRows("SELECT DESCRICAO, PRECO FROM AD_PRODUTO WHERE PRECO < ?", 0.3));
		// Sums all three prices: 0.5 + 0.25 + 0.1 = 0.85.
		System.out.println("Query.findBigDecimal: " + Query.findBigDecimal("SELECT SUM(PRECO) FROM AD_PRODUTO"));
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("COD", 2);
		// The named parameter :COD is bound from the map entry with that key, so product 2 is
		// selected.
		System.out.println("NativeQuery.execute: " + NativeQuery.execute("SELECT DESCRICAO FROM AD_PRODUTO WHERE CODPROD = :COD", params).getRows());

		EntityFacadeW entities = EntityFacadeW.newDWF();
		DynamicVO vo = entities.newVO("AD_PRODUTO");
		vo.setProperty("CODPROD", 4);
		vo.setProperty("DESCRICAO", "Rebite");
		// PRECO is left unset here. It gets its value only through the wrapper below, which shows
		// persist writing a change back to the table.
		entities.createEntity("AD_PRODUTO", vo);
		WrapperVO rebite = entities.findByPK("AD_PRODUTO", 4);
		System.out.println("EntityFacadeW.findByPK: " + rebite.asString("DESCRICAO") + ", preço " + rebite.asBigDecimal("PRECO"));
		rebite.set("PRECO", new BigDecimal("0.75"));
		rebite.persist();
		// Reads the price straight from the table rather than from the wrapper, so it shows what
		// persist stored: 0.75.
		System.out.println("WrapperVO.persist: preço " + Query.findBigDecimal("SELECT PRECO FROM AD_PRODUTO WHERE CODPROD = ?", 4));

		// requiredAsString raises when the parameter has no value, so this row must exist before
		// the call.
		Command.execute(dwf, "INSERT INTO TSIPAR (GRUPO, NOME, TEXTO) VALUES ('AD_VENDAS', 'SERIE', '1')");
		String serie = MGEParameters.requiredAsString("AD_VENDAS", "SERIE");
		System.out.println("MGEParameters.requiredAsString: " + serie);

		Command.execute(dwf, "INSERT INTO TGFCAB (NUNOTA, CODPARC, CODTIPOPER, SERIENOTA) VALUES (100, 7, 1000, '9')");
		// Note 100 gets three items, each with quantity 10.
		Command.execute(dwf, "INSERT INTO TGFITE VALUES (100, 1, 1, 10, 0.5), (100, 2, 2, 10, 0.25), (100, 3, 3, 10, 0.1)");
		// Keys are item sequences and values are the quantities to bill: sequence 1 bills 4,
		// sequence 3 bills 6, and sequence 2 is left out.
		Map<BigDecimal, BigDecimal> itens = new HashMap<BigDecimal, BigDecimal>();
		itens.put(BigDecimal.ONE, new BigDecimal(4));
		itens.put(new BigDecimal(3), new BigDecimal(6));
		// Bills from note 100 into a new note with operation type 3200 and the series read above,
		// and returns the new note's number.
		BigDecimal nuNota = new FaturamentoMotaHelper().faturar(new BigDecimal(100), itens, new BigDecimal(3200), serie);
		System.out.println("FaturamentoMotaHelper.faturar: nota " + nuNota + ", itens "
				+ Query.findRows("SELECT SEQUENCIA, QTDNEG FROM TGFITE WHERE NUNOTA = ? ORDER BY SEQUENCIA", nuNota));
	}
}
