/* Stand-in for the ERP host (see README): a value object whose properties are read and set by column name. */
package br.com.meldaria.jape.vo;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.Collection;

public interface DynamicVO extends EntityVO, Iterable<VOProperty> {

	/** The row of the entity that this row's foreign key points to, or null. */
	DynamicVO asDymamicVO(String entityName);

	/** The rows of the entity whose foreign key points to this row. */
	@SuppressWarnings("rawtypes")
	Collection asCollection(String entityName);

	BigDecimal asBigDecimal(String prop);

	BigDecimal asBigDecimalOrZero(String prop);

	byte[] asBlob(String prop);

	char[] asClob(String prop);

	double asDouble(String prop);

	int asInt(String prop);

	long asLong(String prop);

	String asString(String prop);

	Timestamp asTimestamp(String prop);

	DynamicVO buildClone();

	void clean();

	void clearReferences();

	boolean containsProperty(String name);

	void copyPersistentPropertiesTo(DynamicVO other);

	boolean dataEquals(Object otherData);

	String getElementName();

	Object getPrimaryKey();

	Object getProperty(String name);

	Object getUserObject();

	String getValueObjectID();

	boolean isDeleted();

	boolean isProxyProperty(String name);

	void lock(String propertyName);

	void resolveProxies();

	void setAceptTransientProperties(boolean b);

	void setDeleted(boolean deletedStatus);

	void setElementName(String name);

	void setPrimaryKey(Object primaryKey);

	void setProperty(String name, Object value);

	void setUserObject(Object value);

	@SuppressWarnings("rawtypes")
	DynamicVO wrapInterface(Class c);
}
