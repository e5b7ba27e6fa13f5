/*
 * Wraps an EntityFacade so callers get WrapperVO results and can pass plain key values instead of
 * the facade's raw types. Every member delegates to the one facade held in dwf. Finders and
 * lookups wrap what the facade returns in WrapperVO, and the overloads that take key values first
 * build an EntityPrimaryKey. The InNewTran methods run their work as a TXBlock through execWithTX
 * on the top-most handle of the current JapeSession. The InAutoTran methods take that path only
 * when the session has no transaction, and otherwise call the plain method directly.
 */
package br.com.meldaria.motazan.model.dao;

import br.com.meldaria.jape.EntityFacade;
import br.com.meldaria.jape.core.JapeSession;
import br.com.meldaria.jape.dao.DataSourceDescriptor;
import br.com.meldaria.jape.dao.EntityDAO;
import br.com.meldaria.jape.dao.EntityPrimaryKey;
import br.com.meldaria.jape.dao.JdbcWrapper;
import br.com.meldaria.jape.ejbcontainer.EntityContainer;
import br.com.meldaria.jape.metadata.EntityMetaData;
import br.com.meldaria.jape.util.FinderWrapper;
import br.com.meldaria.jape.vo.DynamicVO;
import br.com.meldaria.jape.vo.EntityVO;
import br.com.meldaria.modelcore.util.EntityFacadeFactory;

import com.meldaria.util.FinalWrapper;

import java.util.Collection;
import java.util.Map;

import org.jdom.Element;

/**
 * Wrapper to EntityFacade.
 * 
 */
public class EntityFacadeW {

    /**
     * Facade that every method delegates to; a constructor sets it, and nothing in this class
     * reassigns it.
     */
    private EntityFacade dwf;

    /**
     * Takes the facade from EntityFacadeFactory.getDWFFacade(), looked up once when the wrapper is
     * built.
     */
    public EntityFacadeW() {
        this(EntityFacadeFactory.getDWFFacade());
    }

    public EntityFacadeW(EntityFacade dwf) {
        this.dwf = dwf;
    }

    /**
     * Static shortcut for the no-argument constructor; each call returns a new wrapper over the
     * factory facade.
     */
    public static EntityFacadeW newDWF() {
        return new EntityFacadeW();
    }

    public EntityFacade getDWF() {
        return dwf;
    }
    
    /**
     * Persists every WrapperVO of the batch inside one TXBlock handed to execWithTX on the
     * top-most handle. An exception from any persist leaves the loop and propagates out of
     * doWithTx.
     */
    public void persistLoteInNewTran(final Collection<WrapperVO> loteColl) throws Exception {
    	JapeSession.SessionHandle hnd = JapeSession.getCurrentSession().getTopMostHandle();
    	hnd.execWithTX(new JapeSession.TXBlock() {
    		@Override
    		public void doWithTx() throws Exception {
    			for (WrapperVO vo : loteColl) {
    				vo.persist();
    			}
    		}
    	});
    }

// Methods

    public EntityDAO getDAOInstance(String entityName) throws Exception {
        return dwf.getDAOInstance(entityName);
    }
    
    /**
     * Returns the facade's default value object for the entity cast to DynamicVO; an instance of
     * another type makes the cast throw ClassCastException.
     */
    public DynamicVO newVO(String entityName) throws Exception {
        return (DynamicVO) dwf.getDefaultValueObjectInstance(entityName);
    }

    /**
     * When the current JapeSession already has a transaction, the entity is created inside it;
     * otherwise createEntityInNewTran runs the creation in a TXBlock.
     */
    public WrapperVO createEntityInAutoTran(String entityName, DynamicVO vo) throws Exception {
    	if (JapeSession.getCurrentSession().hasTransaction()) {
    		return createEntity(entityName, vo);
    	} else {
    		return createEntityInNewTran(entityName, vo);
    	}
    }
    
    public WrapperVO createEntityInNewTran(final String entityName, final DynamicVO vo) throws Exception {
    	// The anonymous block cannot assign a local variable, so the created wrapper is passed out
    	// through this final holder and read after execWithTX returns.
    	final FinalWrapper<WrapperVO> finalVO = new FinalWrapper<WrapperVO>();
    	JapeSession.SessionHandle hnd = JapeSession.getCurrentSession().getTopMostHandle();
    	hnd.execWithTX(new JapeSession.TXBlock() {
    		@Override
    		public void doWithTx() throws Exception {
    			finalVO.setWrapperReference(createEntity(entityName, vo));
    		}
    	});
    	
    	return finalVO.getWrapperReference();
    }

    public WrapperVO createEntity(String entityName, DynamicVO vo) throws Exception {
    	// The vo must also be an EntityVO, or the cast throws ClassCastException before the facade
    	// is called; the facade's result is wrapped in a new WrapperVO.
    	return new WrapperVO(dwf.createEntity(entityName, (EntityVO) vo));
    }

    public Collection<WrapperVO> findByDynamicFilter(String entityName, String filter) throws Exception {
        return WrapperVO.toList(dwf.findByDynamicFilter(entityName, filter));
    }
   
    public Collection<WrapperVO> findByFinder(String entityName, String where, Object paramValue)
            throws Exception {
        // A single value becomes a one-element array, so a null paramValue is still sent as one
        // null parameter rather than as a null array.
        return findByFinder(entityName, where, new Object[] { paramValue });
    }

    public Collection<WrapperVO> findByFinder(String entityName, String where, Object[] paramValues)
            throws Exception {
        return findByFinder(new FinderWrapper(entityName, where, paramValues));
    }

    /**
     * Plain alias of findByDynamicFinder, which both overloads above reach.
     */
    public Collection<WrapperVO> findByFinder(FinderWrapper finder) throws Exception {
        return findByDynamicFinder(finder);
    }

    public Collection<WrapperVO> findByDynamicFinder(FinderWrapper finder) throws Exception {
        return WrapperVO.toList(dwf.findByDynamicFinder(finder));
    }

    public WrapperVO findByPK(String entityName, Object keyValue) throws Exception {
        return findEntityByPrimaryKey(entityName, keyValue);
    }

    public WrapperVO findByPK(String entityName, Object[] keyValues) throws Exception {
        return findEntityByPrimaryKey(entityName, keyValues);
    }

    public WrapperVO findByPK(String entityName, DynamicVO vo) throws Exception {
        // Derives the key from the vo through the entity's DAO; because the key variable is typed
        // EntityPrimaryKey, the call below resolves to the EntityPrimaryKey overload.
        EntityDAO dao = dwf.getDAOInstance(entityName);
        EntityPrimaryKey key = dao.getPrimaryKeyFromValueObject(vo);
    	
        return findEntityByPrimaryKey(entityName, key);
    }

    public WrapperVO findByPK(String entityName, EntityPrimaryKey key) throws Exception {
        return findEntityByPrimaryKey(entityName, key);
    }

    /**
     * Uses a ready EntityPrimaryKey as is and wraps any other value as a one-element key. For
     * example, keyValue 42 becomes new EntityPrimaryKey(new Object[] { 42 }). findByPK(String,
     * Object) lands here because its argument's static type is Object.
     */
    public WrapperVO findEntityByPrimaryKey(String entityName, Object keyValue)
            throws Exception {
        return new WrapperVO(dwf.findEntityByPrimaryKey(entityName,
                (EntityPrimaryKey) (keyValue instanceof EntityPrimaryKey ? keyValue
                        : new EntityPrimaryKey(new Object[] { keyValue }))));
    }

    /**
     * Builds one key from all the values. An Object[] argument resolves to this overload, while
     * the Object overload would wrap the whole array as a single element.
     */
    public WrapperVO findEntityByPrimaryKey(String entityName, Object[] keyValues)
            throws Exception {
        return new WrapperVO(dwf.findEntityByPrimaryKey(entityName, new EntityPrimaryKey(
                keyValues)));
    }

    public WrapperVO findEntityByPrimaryKey(String entityName, EntityPrimaryKey key)
            throws Exception {
        return new WrapperVO(dwf.findEntityByPrimaryKey(entityName, key));
    }

    public DataSourceDescriptor getDSDescriptor() {
        return dwf.getDSDescriptor();
    }

    public JdbcWrapper getJdbcWrapper() {
        return dwf.getJdbcWrapper();
    }

    public JdbcWrapper getJdbcWrapper(String entityName) throws Exception {
        return dwf.getJdbcWrapper(entityName);
    }

    public EntityPrimaryKey getPrimaryKeyFromXMLElement(String entityName, Element pkElement)
            throws Exception {
        return dwf.getPrimaryKeyFromXMLElement(entityName, pkElement);
    }

    public EntityPrimaryKey getPrimaryKeyFromMap(String entityName, Map data) throws Exception {
        return dwf.getPrimaryKeyFromMap(entityName, data);
    }

    public void registryEntity(EntityMetaData entity) {
        dwf.registryEntity(entity);
    }

    public void registryEntity(EntityMetaData entity, EntityContainer entityContainer) {
        dwf.registryEntity(entity, entityContainer);
    }

    public int removeByCriteria(String entityName, String where, Object paramValue)
            throws Exception {
        // Wraps one value in a one-element array, as findByFinder does, and returns the int from
        // dwf.removeByCriteria through the FinderWrapper overload.
        return removeByCriteria(entityName, where, new Object[] { paramValue });
    }

    public int removeByCriteria(String entityName, String where, Object[] paramValues) throws Exception {
        return removeByCriteria(new FinderWrapper(entityName, where, paramValues));
    }

    public int removeByCriteria(FinderWrapper finder) throws Exception {
        return dwf.removeByCriteria(finder);
    }
    
    /**
     * Makes the same choice as createEntityInAutoTran: it removes within the existing transaction,
     * or through removeEntityInNewTran when the session has none.
     */
    public void removeEntityInAutoTran(String entityName, Object[] keyValues) throws Exception {
    	if (JapeSession.getCurrentSession().hasTransaction()) {
    		removeEntity(entityName, keyValues);
    	} else {
    		removeEntityInNewTran(entityName, keyValues);
    	}
    }
    
    /**
     * The parameters are final so the anonymous TXBlock can read them; nothing is returned, so no
     * holder is needed here.
     */
    public void removeEntityInNewTran(final String entityName, final Object[] keyValues) throws Exception {
    	JapeSession.SessionHandle hnd = JapeSession.getCurrentSession().getTopMostHandle();
    	hnd.execWithTX(new JapeSession.TXBlock() {
    		@Override
    		public void doWithTx() throws Exception {
    			removeEntity(entityName, keyValues);
    		}
    	});
    }

    public void removeEntity(String entityName, Object[] keyValues) throws Exception {
        dwf.removeEntity(entityName, keyValues);
    }
    
    /**
     * EntityPrimaryKey form of the choice above; it is picked whenever the key's static type is
     * EntityPrimaryKey.
     */
    public void removeEntityInAutoTran(String entityName, EntityPrimaryKey key) throws Exception {
    	if (JapeSession.getCurrentSession().hasTransaction()) {
    		removeEntity(entityName, key);
    	} else {
    		removeEntityInNewTran(entityName, key);
    	}
    }
    
    public void removeEntityInNewTran(final String entityName, final EntityPrimaryKey key) throws Exception {
    	JapeSession.SessionHandle hnd = JapeSession.getCurrentSession().getTopMostHandle();
    	hnd.execWithTX(new JapeSession.TXBlock() {
    		@Override
    		public void doWithTx() throws Exception {
    			removeEntity(entityName, key);
    		}
    	});
    }

    public void removeEntity(String entityName, EntityPrimaryKey key) throws Exception {
        dwf.removeEntity(entityName, key);
    }

    public void restartEntity(String entityName) throws Exception {
        dwf.restartEntity(entityName);
    }

    public void transferDataToValueObject(String entityName, EntityVO vo, Map data)
            throws Exception {
        dwf.transferDataToValueObject(entityName, vo, data);
    }

    public void unregistryEntity(String entityName) {
        dwf.unregistryEntity(entityName);
    }
}
