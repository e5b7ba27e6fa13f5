/* Stand-in for the ERP host (see README): one property of a value object. */
package br.com.meldaria.jape.vo;

public interface VOProperty {
}
