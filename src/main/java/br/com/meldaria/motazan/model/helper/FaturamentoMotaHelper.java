/*
 * Creates an invoice from selected items of one existing note and returns the new note's number.
 * faturar switches the thread to a fresh ServiceContext built from the caller's authentication and
 * temp folder, opens a JapeSession and waits on two named mutual-exclusion locks. It then fills a
 * CentralFaturamento.ConfiguracaoFaturamento from its arguments and the optional date fields, and
 * hands it to FaturamentoHelper.faturar. The new number is read back from the context's response
 * body. The finally block undoes all of this, so the caller's context is current again whether
 * billing succeeds or throws.
 */
package br.com.meldaria.motazan.model.helper;

import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.util.JapeSessionContext;
import br.com.meldaria.mgecomercial.model.facades.helpper.FaturamentoHelper;
import br.com.meldaria.modelcore.auth.AuthenticationInfo;
import br.com.meldaria.modelcore.comercial.CentralFaturamento;
import br.com.meldaria.modelcore.comercial.centrais.CACHelper;
import br.com.meldaria.modelcore.util.MGECoreParameter;
import br.com.meldaria.ws.ServiceContext;

import com.meldaria.util.MutualExclusion;
import com.meldaria.util.TimeUtils;
import com.meldaria.util.XMLUtils;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.jdom.Element;

public class FaturamentoMotaHelper {

	private static final String TIPO_FATURAMENTO_NORMAL = "FaturamentoNormal";
	private static final String TIPO_FATURAMENTO_DIRETO = "FaturamentoDireto";
	private static final String TIPO_FATURAMENTO_ESTOQUE = "FaturamentoEstoque";
	private static final String TIPO_FATURAMENTO_ESTOQUE_DEIXANDO_PENDENTE = "FaturamentoEstoqueDeixandoPendente";

	/**
	 * The three dates are optional instance state set through the setters; each one left null is
	 * replaced by TimeUtils.getNow() when faturar runs, and values set once stay in effect for
	 * later calls on the same instance.
	 */
	private Timestamp dtFaturamento;
	private Timestamp dtEntradaSaida;
	private Timestamp dtNeg;
	
	public void setDtFaturamento(Timestamp dtFaturamento) {
		this.dtFaturamento = dtFaturamento;
	}
	
	public void setDtEntradaSaida(Timestamp dtEntradaSaida) {
		this.dtEntradaSaida = dtEntradaSaida;
	}
	
	public void setDtNeg(Timestamp dtNeg) {
		this.dtNeg = dtNeg;
	}

	@SuppressWarnings("unchecked")
	public BigDecimal faturar( BigDecimal nuNotaFat, Map<BigDecimal, BigDecimal> itensFat, BigDecimal codTipOperDest, String serieNota ) throws Exception {
		BigDecimal nuNota = null;

		//Preparar sessão
		JapeSession.SessionHandle hnd = null;
		MutualExclusion.Handle hndME = null;

		ServiceContext current = ServiceContext.getCurrent();

		try {
				hnd = JapeSession.open();
				hnd.setFindersMaxRows(-1);
				hnd.ignoreAllFinderListeners();

				// Billing runs under its own context with a blank requestBody element, so the
				// response that FaturamentoHelper writes into the body does not land in the
				// caller's context, which is restored in finally.
				ServiceContext ctx = new ServiceContext(null);
				ctx.setAutentication(current.getAutentication());
				ctx.setTempFolder(current.getTempFolder());
				ctx.setRequestBody(new Element("requestBody"));
				ctx.makeCurrent();
				JapeSessionContext.putProperty("usuario_logado", ((AuthenticationInfo)ctx.getAutentication()).getUserID());
				JapeSessionContext.putProperty("br.com.meldaria.com.CentralCompraVenda", Boolean.TRUE);

				CACHelper.setupTxProperties(ctx);

				// Blocks until both named locks are obtained; they are held for the whole billing
				// call and released first in the finally block.
				hndME = MutualExclusion.registryAndWait("mutual.exclusion.faturamento",
						"mutual.exclusion.atualizacao.icms");

				// Both locals are fixed here, so the flags below always resolve to normal billing:
				// faturamentoNormal is true, while confirmarNota, faturaEmEstoque and
				// deixarItemPendente are all false, whatever the parameter read below returns.
				String tipoFaturamento = TIPO_FATURAMENTO_NORMAL;
				boolean faturarTodosItens = false;

				Collection<BigDecimal> notasSelecao = Arrays.asList(nuNotaFat);
				Map<BigDecimal, BigDecimal> notaMoedaMap = new HashMap<>();
				Map<String, BigDecimal> itensEditados = new HashMap<String, BigDecimal>();


				// Keys join note number and item sequence, so note 1500 with itensFat {2 → 3}
				// yields the entry "1500-2" → 3; every key uses the same nuNotaFat because only
				// that note is selected.
				for( BigDecimal seqItemNota : itensFat.keySet() ) {
					itensEditados.put( nuNotaFat + "-" + seqItemNota, itensFat.get( seqItemNota ) );
				}

				boolean paramFatEstPendConf = 
						(boolean) MGECoreParameter.getParameter("com.confirma.fat.est.deixando.pendente");

				CentralFaturamento.ConfiguracaoFaturamento cfg = new CentralFaturamento.ConfiguracaoFaturamento();
			    cfg.setUsaTopDestino(true);
				cfg.setCodTipOper( codTipOperDest);
				cfg.setSerie( serieNota );
				cfg.setDtFaturamento( this.dtFaturamento != null ? this.dtFaturamento : TimeUtils.getNow());
				cfg.setDtEntSai( this.dtEntradaSaida != null ? this.dtEntradaSaida : TimeUtils.getNow());
				cfg.setDtNeg( this.dtNeg != null ? this.dtNeg : TimeUtils.getNow());
				cfg.setUmaNotaPorPedido(false);

				cfg.setFaturamentoNormal( TIPO_FATURAMENTO_NORMAL.equals(tipoFaturamento) );
				cfg.setConfirmarNota( TIPO_FATURAMENTO_DIRETO.equals(tipoFaturamento) || TIPO_FATURAMENTO_ESTOQUE.equals(tipoFaturamento) || (paramFatEstPendConf && TIPO_FATURAMENTO_ESTOQUE_DEIXANDO_PENDENTE.equals(tipoFaturamento)) );
				cfg.setFaturaEmEstoque( TIPO_FATURAMENTO_ESTOQUE.equals(tipoFaturamento) || TIPO_FATURAMENTO_ESTOQUE_DEIXANDO_PENDENTE.equals(tipoFaturamento) );
				cfg.setDeixarItemPendente( TIPO_FATURAMENTO_ESTOQUE_DEIXANDO_PENDENTE.equals(tipoFaturamento) );

				cfg.setValidarData(false);

				cfg.setEhWizardFaturamento(false);

				if (!faturarTodosItens) {
					cfg.setQtdItensFaturamento(itensEditados);
				}

				FaturamentoHelper.faturar(ctx, hnd,cfg, notasSelecao, notaMoedaMap);

				// Only the first nota child is read; if the notas element has no nota children,
				// faturar returns null.
				Element notasElem = XMLUtils.getRequiredChild(ctx.getBodyElement(), "notas");
				List<Element> notasElemList = notasElem.getChildren("nota");
				Iterator<Element> ite = notasElemList.iterator();

				if (ite.hasNext()) {
					   Element notaElement = ite.next();
					   nuNota = XMLUtils.getRequiredContentAsBigDecimal(notaElement);
				}
			
			return nuNota;
		} finally {

			// Release order mirrors setup: the locks, then the session property set above, then
			// the session, and last the caller's original context.
			MutualExclusion.close(hndME);
			JapeSessionContext.removeProperty("br.com.meldaria.com.CentralCompraVenda");
			JapeSession.close(hnd);
			current.makeCurrent();
		}
	}
	

}
