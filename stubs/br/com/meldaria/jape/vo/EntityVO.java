/* Stand-in for the ERP host (see README): a value object of an entity. */
package br.com.meldaria.jape.vo;

public interface EntityVO {
}
