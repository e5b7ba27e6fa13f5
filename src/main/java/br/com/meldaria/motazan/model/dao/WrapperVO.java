/*
 * Wraps a PersistentLocalEntity so it can also be used as a DynamicVO. The entity's value object
 * is fetched lazily on first use and cached in entityVO. Every DynamicVO method first calls
 * checkVO() and then delegates to that cache. The PersistentLocalEntity methods go straight to the
 * wrapped entity and never touch the cache. Edits made through set or setProperty stay in the
 * cached object until persist() writes it back, either in the current transaction or in a new one.
 * loadOne and loadMany follow a reference to another entity and return the related records as
 * WrapperVO instances.
 */
package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.PersistenceException;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.jape.vo.VOProperty;

import java.math.BigDecimal;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.ejb.EJBException;
import javax.ejb.EJBLocalHome;
import javax.ejb.EJBLocalObject;
import javax.ejb.RemoveException;

public class WrapperVO implements EntityVO, DynamicVO, PersistentLocalEntity, Iterable<VOProperty> {

	/**
	 * The wrapped entity; it is the source the cache is filled from and the target persist()
	 * writes to.
	 */
	private PersistentLocalEntity perLocalEntity;
	/**
	 * Cached value object; null means it has not been loaded yet or was cleared by persist().
	 */
	private DynamicVO entityVO;

	/**
	 * Elements that are already WrapperVO are kept as the same instance, others are wrapped, and
	 * the input order is kept.
	 */
	public static Collection<WrapperVO> toList(Collection<PersistentLocalEntity> list) {

		final Collection<WrapperVO> listVO = new ArrayList<WrapperVO>();

		for (PersistentLocalEntity itemPLE : list) {
			if (!(itemPLE instanceof WrapperVO)) {
				listVO.add(new WrapperVO(itemPLE));
			} else {
				listVO.add((WrapperVO) itemPLE);
			}
		}

		return listVO;
	}

	public WrapperVO(PersistentLocalEntity perLocalEntity) {
		this.perLocalEntity = perLocalEntity;
	}

	/**
	 * Wraps checked exceptions in RuntimeException because the DynamicVO methods that call it
	 * declare no checked exceptions.
	 */
	private void checkVO() {
		try {
			if (entityVO == null) {
				entityVO = (DynamicVO) perLocalEntity.getValueObject();
			}
		} catch (Exception exc) {
			throw new RuntimeException(exc);
		}
	}

	/**
	 * Does the same as checkVO() but lets the checked exception reach the caller.
	 */
	public void loadVO() throws Exception {
		if (entityVO == null) {
			entityVO = (DynamicVO) perLocalEntity.getValueObject();
		}
	}

	/**
	 * Always fetches again, dropping any unsaved edits in the cache.
	 */
	public void reloadVO() throws Exception {
		entityVO = (DynamicVO) perLocalEntity.getValueObject();
	}

	/**
	 * Clearing the cache after the write makes the next read fetch again; if nothing was loaded,
	 * nothing is written.
	 */
	public void persist() throws Exception {
		if (entityVO != null) {
			perLocalEntity.setValueObject((EntityVO) entityVO);
			entityVO = null;
		}
	}

	/**
	 * Opens its own JapeSession, runs persist() inside execWithTX, and closes the session even
	 * when persisting fails.
	 */
	public void persistInNewTran() throws Exception {

		JapeSession.SessionHandle hnd = null;

		try {
			hnd = JapeSession.open();
			hnd.execWithTX(new JapeSession.TXBlock() {
				public void doWithTx() throws Exception {
					persist();
				}
			});
		} finally {
			JapeSession.close(hnd);
		}
	}

	/**
	 * Joins the current transaction when there is one and otherwise falls back to
	 * persistInNewTran().
	 */
	public void persistInAutoTran() throws Exception {

		if (JapeSession.getCurrentSession().hasTransaction()) {
			this.persist();
		} else {
			this.persistInNewTran();
		}
	}

	public void set(String property, Object value) {
		setProperty(property, value);
	}

	public Object get(String property) {
		return getProperty(property);
	}

	/**
	 * A related record that is not already a WrapperVO is looked up again through findByPK using
	 * its primary key, and the result is cast to WrapperVO.
	 */
	public WrapperVO loadOne(String entityName) throws Exception {

		checkVO();

		EntityFacadeW dwf = EntityFacadeW.newDWF();
		EntityDAO dao = dwf.getDAOInstance(entityName);

		DynamicVO vo = this.entityVO.asDymamicVO(entityName);
		if (vo == null) {
			return null;
		}

		if (!(vo instanceof WrapperVO)) {
			vo = dwf.findByPK(entityName, dao.getPrimaryKeyFromValueObject(vo));
		}

		return (WrapperVO) vo;

	}

	/**
	 * The related collection is copied into an ArrayList, and each element is replaced in place,
	 * so the order is kept.
	 */
	public Collection<WrapperVO> loadMany(String entityName) throws Exception {

		checkVO();

		EntityFacadeW dwf = EntityFacadeW.newDWF();
		EntityDAO dao = dwf.getDAOInstance(entityName);

		List<DynamicVO> coll = new ArrayList<DynamicVO>(this.entityVO.asCollection(entityName));

		if (coll.isEmpty()) {
			// An empty list contains no wrong elements, so the cast is returned without any
			// lookups.
			return (Collection<WrapperVO>) ((Collection<?>) coll);
		}

		DynamicVO vo = null;

		for (int i = 0; i < coll.size(); i++) {
			vo = coll.get(i);
			if (!(vo instanceof WrapperVO)) {
				vo = dwf.findByPK(entityName, dao.getPrimaryKeyFromValueObject(vo));
				coll.set(i, vo);
			}
		}

		return (Collection<WrapperVO>) ((Collection<?>) coll);

	}

	public BigDecimal asBigDecimal(String prop) {
		checkVO();
		return entityVO.asBigDecimal(prop);
	}

	public BigDecimal asBigDecimalOrZero(String prop) {
		checkVO();
		return entityVO.asBigDecimalOrZero(prop);
	}

	public byte[] asBlob(String prop) {
		checkVO();
		return entityVO.asBlob(prop);
	}

	public boolean asBoolean(String prop) {
		checkVO();
		// True only when the stored string is exactly "S"; null or any other value gives false.
		return "S".equals(entityVO.asString(prop));
	}

	public char[] asClob(String prop) {
		checkVO();
		return entityVO.asClob(prop);
	}

	@SuppressWarnings("rawtypes")
	public Collection asCollection(String prop) {
		checkVO();
		return entityVO.asCollection(prop);
	}

	public double asDouble(String prop) {
		checkVO();
		return entityVO.asDouble(prop);
	}

	public DynamicVO asDymamicVO(String prop) {
		checkVO();
		return entityVO.asDymamicVO(prop);
	}

	public int asInt(String prop) {
		checkVO();
		return entityVO.asInt(prop);
	}

	public long asLong(String prop) {
		checkVO();
		return entityVO.asLong(prop);
	}

	public String asString(String prop) {
		checkVO();
		return entityVO.asString(prop);
	}

	public Timestamp asTimestamp(String prop) {
		checkVO();
		return entityVO.asTimestamp(prop);
	}

	public DynamicVO buildClone() {
		checkVO();
		return entityVO.buildClone();
	}

	public void clean() {
		checkVO();
		entityVO.clean();
	}

	public void clearReferences() {
		checkVO();
		entityVO.clearReferences();
	}

	public boolean containsProperty(String name) {
		checkVO();
		return entityVO.containsProperty(name);
	}

	public void copyPersistentPropertiesTo(DynamicVO other) {
		checkVO();
		entityVO.copyPersistentPropertiesTo(other);
	}

	public boolean dataEquals(Object otherData) {
		checkVO();
		return entityVO.dataEquals(otherData);
	}

	/**
	 * This overloads equals rather than overriding equals(Object), so it runs only when the
	 * argument's static type is DynamicVO.
	 */
	public boolean equals(DynamicVO vo) {
		checkVO();
		return entityVO.equals(vo);
	}

	public String getElementName() {
		checkVO();
		return entityVO.getElementName();
	}

	public Object getPrimaryKey() {
		checkVO();
		return entityVO.getPrimaryKey();
	}

	public Object getProperty(String name) {
		checkVO();
		return entityVO.getProperty(name);
	}

	public Object getUserObject() {
		checkVO();
		return entityVO.getUserObject();
	}

	public String getValueObjectID() {
		checkVO();
		return entityVO.getValueObjectID();
	}

	public boolean isDeleted() {
		checkVO();
		return entityVO.isDeleted();
	}

	public boolean isProxyProperty(String name) {
		checkVO();
		return entityVO.isProxyProperty(name);
	}

	public Iterator<VOProperty> iterator() {
		checkVO();
		return entityVO.iterator();
	}

	public void lock(String propertyName) {
		checkVO();
		entityVO.lock(propertyName);
	}

	public void resolveProxies() {
		checkVO();
		entityVO.resolveProxies();
	}

	public void setAceptTransientProperties(boolean b) {
		checkVO();
		entityVO.setAceptTransientProperties(b);
	}

	public void setDeleted(boolean deletedStatus) {
		checkVO();
		entityVO.setDeleted(deletedStatus);
	}

	public void setElementName(String name) {
		checkVO();
		entityVO.setElementName(name);
	}

	public void setPrimaryKey(Object primaryKey) {
		checkVO();
		entityVO.setPrimaryKey(primaryKey);
	}

	public void setProperty(String name, Object value) {
		checkVO();
		entityVO.setProperty(name, value);
	}

	public void setUserObject(Object value) {
		checkVO();
		entityVO.setUserObject(value);
	}

	@SuppressWarnings("rawtypes")
	public DynamicVO wrapInterface(Class c) {
		checkVO();
		return entityVO.wrapInterface(c);
	}

	/**
	 * Writes to the entity directly and leaves the cache alone, so later reads keep the old cached
	 * copy until reloadVO().
	 */
	@Override
	public void setValueObject(EntityVO vo) throws PersistenceException {
		perLocalEntity.setValueObject(vo);
	}

	@Override
	public boolean isValid() {
		return perLocalEntity.isValid();
	}

	@Override
	public void makeActive() {
		perLocalEntity.makeActive();
	}

	@Override
	public EJBLocalHome getEJBLocalHome() throws EJBException {
		return perLocalEntity.getEJBLocalHome();
	}

	/**
	 * Returns a fresh value object from the entity, not the cached entityVO.
	 */
	@Override
	public EntityVO getValueObject() throws PersistenceException {
		return perLocalEntity.getValueObject();
	}

	@Override
	public EntityVO getValueObject(String name) throws PersistenceException {
		return perLocalEntity.getValueObject(name);
	}

	@Override
	public EntityVO getValueObject(String name, int loadPolicy) throws PersistenceException {
		return perLocalEntity.getValueObject(name, loadPolicy);
	}

	@Override
	public boolean isIdentical(EJBLocalObject other) throws EJBException {
		return perLocalEntity.isIdentical(other);
	}

	@Override
	public void remove() throws RemoveException, EJBException {
		perLocalEntity.remove();
	}

}
