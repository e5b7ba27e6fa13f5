/*
 * Callback contract: an implementation receives a ResultSet and reads it in visit.
 */
package br.com.meldaria.motazan.model.dao;

import java.sql.ResultSet;

public interface IResultSetVisitor {
    void visit(ResultSet rset) throws Exception;
}
