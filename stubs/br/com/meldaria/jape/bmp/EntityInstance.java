/* Stand-in for the ERP host (see README): one row of an entity, found by its key at each call. */
package br.com.meldaria.jape.bmp;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.vo.ValueObject;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class EntityInstance implements PersistentLocalEntity {

	private final String entityName;
	private final EntityPrimaryKey key;

	public EntityInstance(String entityName, EntityPrimaryKey key) {
		this.entityName = entityName;
		this.key = key;
	}

	private EntityFacade dwf() {
		return EntityFacadeFactory.getDWFFacade();
	}

	/**
	 * Reads the row now.
	 */
	public EntityVO getValueObject() throws PersistenceException {
		try {
			EntityDAO dao = dwf().getDAOInstance(entityName);
			List<Map<String, Object>> rows = dwf().select("SELECT * FROM " + dao.table + " WHERE " + dao.keyWhere(), key.values);
			if (!rows.isEmpty()) {
				return new ValueObject(entityName, rows.get(0));
			}
		} catch (Exception e) {
			throw new PersistenceException("Falha ao ler " + entityName + " " + key, e);
		}
		throw new PersistenceException("Registro não encontrado: " + entityName + " " + key, null);
	}

	/**
	 * The stand-in has one view of a row: the name and the load policy choose no other.
	 */
	public EntityVO getValueObject(String name) throws PersistenceException {
		return getValueObject();
	}

	public EntityVO getValueObject(String name, int loadPolicy) throws PersistenceException {
		return getValueObject();
	}

	/**
	 * Writes back the value object's properties that are columns of the entity.
	 */
	public void setValueObject(EntityVO vo) throws PersistenceException {
		try {
			EntityDAO dao = dwf().getDAOInstance(entityName);
			Map<String, Object> columns = dao.columnValues((DynamicVO) vo);
			List<Object> values = new ArrayList<Object>(columns.values());
			values.addAll(Arrays.asList(key.values));
			dwf().update("UPDATE " + dao.table + " SET " + String.join(" = ?, ", columns.keySet()) + " = ? WHERE "
					+ dao.keyWhere(), values.toArray());
		} catch (Exception e) {
			throw new PersistenceException("Falha ao gravar " + entityName + " " + key, e);
		}
	}

	public boolean isValid() {
		try {
			getValueObject();
			return true;
		} catch (PersistenceException e) {
			return false;
		}
	}

	/**
	 * The stand-in reads the row at each call, so there is nothing to activate.
	 */
	public void makeActive() {
	}

	public EJBLocalHome getEJBLocalHome() {
		return primaryKey -> removeRow((EntityPrimaryKey) primaryKey);
	}

	public Object getPrimaryKey() {
		return key;
	}

	public boolean isIdentical(EJBLocalObject other) {
		return key.equals(other.getPrimaryKey());
	}

	public void remove() throws RemoveException {
		removeRow(key);
	}

	private void removeRow(EntityPrimaryKey primaryKey) throws RemoveException {
		try {
			dwf().removeEntity(entityName, primaryKey);
		} catch (Exception e) {
			throw new RemoveException(e.getMessage());
		}
	}
}
