/* Stand-in for the ERP host (see README): the host's EJB container of an entity; the stand-in runs none. */
package br.com.meldaria.jape.ejbcontainer;

public class EntityContainer {
}
