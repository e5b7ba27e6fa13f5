/* Stand-in for the ERP host (see README): bills selected items of notes into one new note of TGFCAB/TGFITE. */
package br.com.meldaria.mgecomercial.model.facades.helpper;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.modelcore.MGEModelException;
import br.com.meldaria.modelcore.comercial.CentralFaturamento;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;
import br.com.meldaria.ws.ServiceContext;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.Map;

import org.jdom.Element;

public class FaturamentoHelper {

	/**
	 * In one transaction: the new note takes the first selected note's partner and the
	 * configuration's operation type, series and dates, and holds each item of the quantities map
	 * with its quantity. The new number is written as <notas><nota>N</nota></notas> into the
	 * context's body. The stand-in bills in the notes' own currency, so the currency map is unused.
	 */
	public static void faturar(final ServiceContext ctx, JapeSession.SessionHandle hnd,
			final CentralFaturamento.ConfiguracaoFaturamento cfg, final Collection<BigDecimal> notas,
			Map<BigDecimal, BigDecimal> notaMoedaMap) throws Exception {
		hnd.execWithTX(() -> {
			EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
			BigDecimal origem = notas.iterator().next();
			BigDecimal nuNota = (BigDecimal) dwf.select("SELECT COALESCE(MAX(NUNOTA), 0) + 1 AS NUNOTA FROM TGFCAB")
					.get(0).get("NUNOTA");
			if (dwf.update("INSERT INTO TGFCAB (NUNOTA, CODPARC, CODTIPOPER, SERIENOTA, DTNEG, DTENTSAI, DTFATUR) "
					+ "SELECT ?, CODPARC, ?, ?, ?, ?, ? FROM TGFCAB WHERE NUNOTA = ?", nuNota, cfg.getCodTipOper(),
					cfg.getSerie(), cfg.getDtNeg(), cfg.getDtEntSai(), cfg.getDtFaturamento(), origem) == 0) {
				throw new MGEModelException("A nota " + origem + " não existe.");
			}
			for (Map.Entry<String, BigDecimal> item : cfg.getQtdItensFaturamento().entrySet()) {
				String[] key = item.getKey().split("-");
				if (dwf.update("INSERT INTO TGFITE (NUNOTA, SEQUENCIA, CODPROD, QTDNEG, VLRUNIT) "
						+ "SELECT ?, SEQUENCIA, CODPROD, ?, VLRUNIT FROM TGFITE WHERE NUNOTA = ? AND SEQUENCIA = ?",
						nuNota, item.getValue(), new BigDecimal(key[0]), new BigDecimal(key[1])) == 0) {
					throw new MGEModelException("O item " + item.getKey() + " não existe.");
				}
			}
			ctx.getBodyElement().addContent(new Element("notas").addContent(new Element("nota").setText(nuNota.toString())));
		});
	}
}
