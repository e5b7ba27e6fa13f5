/*
 * Stand-in for the ERP host (see README): the value object of one row, its properties keyed by column
 * name and typed as ResultSetVisitor types them (numbers BigDecimal, dates Timestamp, text String).
 */
package br.com.meldaria.jape.vo;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import java.lang.reflect.Proxy;
import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ValueObject implements DynamicVO {

	private final String entityName;
	private final Map<String, Object> properties = new LinkedHashMap<String, Object>();
	private final Set<String> locked = new HashSet<String>();
	private String elementName;
	private Object userObject;
	private boolean deleted;
	private boolean aceptTransientProperties = true;

	public ValueObject(String entityName, Map<String, Object> row) {
		this.entityName = entityName;
		this.elementName = entityName;
		if (row != null) {
			properties.putAll(row);
		}
	}

	private EntityDAO dao() {
		try {
			return EntityFacadeFactory.getDWFFacade().getDAOInstance(entityName);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Follows the foreign key between the two tables: from this row to the row it points to, or,
	 * for children, from the rows of the other entity that point to this one.
	 */
	private List<DynamicVO> related(String otherEntity, boolean children) {
		try {
			EntityFacade dwf = EntityFacadeFactory.getDWFFacade();
			EntityDAO mine = dao();
			EntityDAO other = dwf.getDAOInstance(otherEntity);
			StringBuilder where = new StringBuilder("1 = 1");
			List<Object> values = new ArrayList<Object>();
			try (ResultSet fk = JapeSession.getCurrentSession().connection().getMetaData().getCrossReference(null,
					"PUBLIC", children ? mine.table : other.table, null, "PUBLIC", children ? other.table : mine.table)) {
				while (fk.next()) {
					where.append(" AND ").append(fk.getString(children ? "FKCOLUMN_NAME" : "PKCOLUMN_NAME")).append(" = ?");
					values.add(getProperty(fk.getString(children ? "PKCOLUMN_NAME" : "FKCOLUMN_NAME")));
				}
			}
			List<DynamicVO> rows = new ArrayList<DynamicVO>();
			if (!values.isEmpty() && !values.contains(null)) {
				for (Map<String, Object> row : dwf.select("SELECT * FROM " + other.table + " WHERE " + where, values.toArray())) {
					rows.add(new ValueObject(otherEntity, row));
				}
			}
			return rows;
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public DynamicVO asDymamicVO(String entityName) {
		List<DynamicVO> rows = related(entityName, false);
		return rows.isEmpty() ? null : rows.get(0);
	}

	@SuppressWarnings("rawtypes")
	public Collection asCollection(String entityName) {
		return related(entityName, true);
	}

	public BigDecimal asBigDecimal(String prop) {
		Object value = getProperty(prop);
		return value == null || value instanceof BigDecimal ? (BigDecimal) value : new BigDecimal(value.toString());
	}

	public BigDecimal asBigDecimalOrZero(String prop) {
		BigDecimal value = asBigDecimal(prop);
		return value != null ? value : BigDecimal.ZERO;
	}

	public byte[] asBlob(String prop) {
		return (byte[]) getProperty(prop);
	}

	public char[] asClob(String prop) {
		String value = asString(prop);
		return value != null ? value.toCharArray() : null;
	}

	public double asDouble(String prop) {
		return asBigDecimalOrZero(prop).doubleValue();
	}

	public int asInt(String prop) {
		return asBigDecimalOrZero(prop).intValue();
	}

	public long asLong(String prop) {
		return asBigDecimalOrZero(prop).longValue();
	}

	public String asString(String prop) {
		Object value = getProperty(prop);
		return value != null ? value.toString() : null;
	}

	public Timestamp asTimestamp(String prop) {
		return (Timestamp) getProperty(prop);
	}

	public DynamicVO buildClone() {
		return new ValueObject(entityName, properties);
	}

	public void clean() {
		properties.clear();
	}

	/**
	 * The stand-in holds no references to other rows: it reads them when asked.
	 */
	public void clearReferences() {
	}

	public boolean containsProperty(String name) {
		return properties.containsKey(name);
	}

	public void copyPersistentPropertiesTo(DynamicVO other) {
		dao().columnValues(this).forEach(other::setProperty);
	}

	public boolean dataEquals(Object otherData) {
		return otherData instanceof ValueObject && properties.equals(((ValueObject) otherData).properties);
	}

	public String getElementName() {
		return elementName;
	}

	public Object getPrimaryKey() {
		return dao().getPrimaryKeyFromValueObject(this);
	}

	public Object getProperty(String name) {
		return properties.get(name);
	}

	public Object getUserObject() {
		return userObject;
	}

	public String getValueObjectID() {
		return entityName + getPrimaryKey();
	}

	public boolean isDeleted() {
		return deleted;
	}

	/**
	 * The stand-in loads no property lazily.
	 */
	public boolean isProxyProperty(String name) {
		return false;
	}

	public Iterator<VOProperty> iterator() {
		List<VOProperty> list = new ArrayList<VOProperty>();
		for (Map.Entry<String, Object> entry : properties.entrySet()) {
			list.add(new Property(entry.getKey(), entry.getValue()));
		}
		return list.iterator();
	}

	public void lock(String propertyName) {
		locked.add(propertyName);
	}

	/**
	 * The stand-in loads no property lazily, so there is nothing to resolve.
	 */
	public void resolveProxies() {
	}

	public void setAceptTransientProperties(boolean b) {
		aceptTransientProperties = b;
	}

	public void setDeleted(boolean deletedStatus) {
		deleted = deletedStatus;
	}

	public void setElementName(String name) {
		elementName = name;
	}

	public void setPrimaryKey(Object primaryKey) {
		List<String> keys = dao().keys;
		for (int i = 0; i < keys.size(); i++) {
			setProperty(keys.get(i), ((EntityPrimaryKey) primaryKey).values[i]);
		}
	}

	/**
	 * A locked property cannot be set, nor, when transient properties are refused, one that is no
	 * column of the entity.
	 */
	public void setProperty(String name, Object value) {
		if (locked.contains(name)) {
			throw new IllegalStateException("Propriedade bloqueada: " + name);
		}
		if (!aceptTransientProperties && !dao().columns.contains(name)) {
			throw new IllegalArgumentException("Propriedade não é campo de " + entityName + ": " + name);
		}
		properties.put(name, value);
	}

	public void setUserObject(Object value) {
		userObject = value;
	}

	/**
	 * The interface's getX() and setX(value) read and set the property X in capitals.
	 */
	@SuppressWarnings("rawtypes")
	public DynamicVO wrapInterface(Class c) {
		return (DynamicVO) Proxy.newProxyInstance(ValueObject.class.getClassLoader(), new Class[] { DynamicVO.class, c },
				(proxy, method, args) -> {
					if (method.getDeclaringClass().isInstance(this)) {
						return method.invoke(this, args);
					}
					String property = method.getName().substring(3).toUpperCase();
					if (method.getName().startsWith("set")) {
						setProperty(property, args[0]);
						return null;
					}
					return getProperty(property);
				});
	}

	private record Property(String name, Object value) implements VOProperty {
	}
}
