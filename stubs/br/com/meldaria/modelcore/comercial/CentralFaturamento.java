/* Stand-in for the ERP host (see README): the billing configuration. */
package br.com.meldaria.modelcore.comercial;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Map;

public class CentralFaturamento {

	/**
	 * The stand-in bills normally whatever the flags say; it keeps them as given.
	 */
	public static class ConfiguracaoFaturamento {

		private boolean usaTopDestino;
		private BigDecimal codTipOper;
		private String serie;
		private Timestamp dtFaturamento;
		private Timestamp dtEntSai;
		private Timestamp dtNeg;
		private boolean umaNotaPorPedido;
		private boolean faturamentoNormal;
		private boolean confirmarNota;
		private boolean faturaEmEstoque;
		private boolean deixarItemPendente;
		private boolean validarData;
		private boolean ehWizardFaturamento;
		private Map<String, BigDecimal> qtdItensFaturamento;

		public void setUsaTopDestino(boolean usaTopDestino) {
			this.usaTopDestino = usaTopDestino;
		}

		public void setCodTipOper(BigDecimal codTipOper) {
			this.codTipOper = codTipOper;
		}

		public BigDecimal getCodTipOper() {
			return codTipOper;
		}

		public void setSerie(String serie) {
			this.serie = serie;
		}

		public String getSerie() {
			return serie;
		}

		public void setDtFaturamento(Timestamp dtFaturamento) {
			this.dtFaturamento = dtFaturamento;
		}

		public Timestamp getDtFaturamento() {
			return dtFaturamento;
		}

		public void setDtEntSai(Timestamp dtEntSai) {
			this.dtEntSai = dtEntSai;
		}

		public Timestamp getDtEntSai() {
			return dtEntSai;
		}

		public void setDtNeg(Timestamp dtNeg) {
			this.dtNeg = dtNeg;
		}

		public Timestamp getDtNeg() {
			return dtNeg;
		}

		public void setUmaNotaPorPedido(boolean umaNotaPorPedido) {
			this.umaNotaPorPedido = umaNotaPorPedido;
		}

		public void setFaturamentoNormal(boolean faturamentoNormal) {
			this.faturamentoNormal = faturamentoNormal;
		}

		public void setConfirmarNota(boolean confirmarNota) {
			this.confirmarNota = confirmarNota;
		}

		public void setFaturaEmEstoque(boolean faturaEmEstoque) {
			this.faturaEmEstoque = faturaEmEstoque;
		}

		public void setDeixarItemPendente(boolean deixarItemPendente) {
			this.deixarItemPendente = deixarItemPendente;
		}

		public void setValidarData(boolean validarData) {
			this.validarData = validarData;
		}

		public void setEhWizardFaturamento(boolean ehWizardFaturamento) {
			this.ehWizardFaturamento = ehWizardFaturamento;
		}

		/**
		 * Quantities to bill, keyed "nunota-sequencia".
		 */
		public void setQtdItensFaturamento(Map<String, BigDecimal> qtdItensFaturamento) {
			this.qtdItensFaturamento = qtdItensFaturamento;
		}

		public Map<String, BigDecimal> getQtdItensFaturamento() {
			return qtdItensFaturamento;
		}
	}
}
