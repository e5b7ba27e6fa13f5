/*
 * Stand-in for the ERP host (see README): the entity facade over the stand-in's in-memory H2 database.
 * An entity is a table (the table of its name, unless registryEntity maps the name to another one);
 * its key and relations come from the table's own primary and foreign keys.
 */
package br.com.meldaria.jape;

import br.com.meldaria.jape.bmp.EntityInstance;
import br.com.meldaria.jape.bmp.PersistentLocalEntity;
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
import br.com.meldaria.jape.vo.ValueObject;
import br.com.meldaria.motazan.model.dao.ResultSetVisitor;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.jdom.Element;

public class EntityFacade {

	private static final String URL = "jdbc:h2:mem:erp;DB_CLOSE_DELAY=-1";

	private final Map<String, String> tables = new ConcurrentHashMap<String, String>();
	private final Map<String, EntityDAO> daos = new ConcurrentHashMap<String, EntityDAO>();
	private boolean schemaLoaded;

	/**
	 * Stand-in: a new connection; the first one creates the stand-in's own tables.
	 */
	public synchronized Connection openConnection() throws SQLException {
		Connection conn = DriverManager.getConnection(URL, "sa", "");
		if (!schemaLoaded) {
			try (Statement stmt = conn.createStatement()) {
				stmt.execute("RUNSCRIPT FROM 'classpath:/host-schema.sql'");
			}
			schemaLoaded = true;
		}
		return conn;
	}

	/**
	 * Stand-in: runs a query on the session's connection, its rows typed as ResultSetVisitor types
	 * them.
	 */
	public List<Map<String, Object>> select(String sql, Object... params) throws Exception {
		try (PreparedStatement pstm = prepare(sql, params)) {
			ResultSetVisitor rows = new ResultSetVisitor();
			rows.visit(pstm.executeQuery());
			return rows.getRows();
		}
	}

	/**
	 * Stand-in: runs an insert, update or delete on the session's connection.
	 */
	public int update(String sql, Object... params) throws SQLException {
		try (PreparedStatement pstm = prepare(sql, params)) {
			return pstm.executeUpdate();
		}
	}

	private PreparedStatement prepare(String sql, Object[] params) throws SQLException {
		PreparedStatement pstm = JapeSession.getCurrentSession().connection().prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			pstm.setObject(i + 1, params[i]);
		}
		return pstm;
	}

	public JdbcWrapper getJdbcWrapper() {
		return new JdbcWrapper();
	}

	public JdbcWrapper getJdbcWrapper(String entityName) throws Exception {
		getDAOInstance(entityName);
		return new JdbcWrapper();
	}

	/**
	 * Reads the entity's table, columns and key once, until restartEntity.
	 */
	public EntityDAO getDAOInstance(String entityName) throws Exception {
		EntityDAO dao = daos.get(entityName);
		if (dao == null) {
			dao = new EntityDAO(entityName, tables.getOrDefault(entityName, entityName),
					JapeSession.getCurrentSession().connection());
			daos.put(entityName, dao);
		}
		return dao;
	}

	public EntityVO getDefaultValueObjectInstance(String entityName) throws Exception {
		getDAOInstance(entityName);
		return new ValueObject(entityName, null);
	}

	/**
	 * Inserts the value object's properties that are columns of the entity.
	 */
	public PersistentLocalEntity createEntity(String entityName, EntityVO vo) throws Exception {
		EntityDAO dao = getDAOInstance(entityName);
		Map<String, Object> values = dao.columnValues((DynamicVO) vo);
		update("INSERT INTO " + dao.table + " (" + String.join(", ", values.keySet()) + ") VALUES ("
				+ String.join(", ", Collections.nCopies(values.size(), "?")) + ")", values.values().toArray());
		return new EntityInstance(entityName, dao.getPrimaryKeyFromValueObject((DynamicVO) vo));
	}

	/**
	 * Reads the row once, so that a key that does not exist raises here.
	 */
	public PersistentLocalEntity findEntityByPrimaryKey(String entityName, EntityPrimaryKey key) throws Exception {
		EntityInstance entity = new EntityInstance(entityName, key);
		entity.getValueObject();
		return entity;
	}

	public Collection<PersistentLocalEntity> findByDynamicFilter(String entityName, String where) throws Exception {
		return findByDynamicFinder(new FinderWrapper(entityName, where, new Object[0]));
	}

	/**
	 * At most the session's finder limit of rows, when one is set.
	 */
	public Collection<PersistentLocalEntity> findByDynamicFinder(FinderWrapper finder) throws Exception {
		EntityDAO dao = getDAOInstance(finder.entityName);
		int maxRows = JapeSession.getCurrentSession().getFindersMaxRows();
		Collection<PersistentLocalEntity> found = new ArrayList<PersistentLocalEntity>();
		for (Map<String, Object> row : select("SELECT * FROM " + dao.table
				+ (finder.where == null || finder.where.trim().isEmpty() ? "" : " WHERE " + finder.where)
				+ (maxRows > 0 ? " FETCH FIRST " + maxRows + " ROWS ONLY" : ""), finder.params)) {
			found.add(new EntityInstance(finder.entityName, dao.getPrimaryKey(row::get)));
		}
		return found;
	}

	public int removeByCriteria(FinderWrapper finder) throws Exception {
		return update("DELETE FROM " + getDAOInstance(finder.entityName).table + " WHERE " + finder.where, finder.params);
	}

	public void removeEntity(String entityName, Object[] keyValues) throws Exception {
		removeEntity(entityName, new EntityPrimaryKey(keyValues));
	}

	public void removeEntity(String entityName, EntityPrimaryKey key) throws Exception {
		EntityDAO dao = getDAOInstance(entityName);
		if (update("DELETE FROM " + dao.table + " WHERE " + dao.keyWhere(), key.values) == 0) {
			throw new PersistenceException("Registro não encontrado: " + entityName + " " + key, null);
		}
	}

	public EntityPrimaryKey getPrimaryKeyFromMap(String entityName, Map data) throws Exception {
		return getDAOInstance(entityName).getPrimaryKey(data::get);
	}

	public EntityPrimaryKey getPrimaryKeyFromXMLElement(String entityName, Element pkElement) throws Exception {
		return getDAOInstance(entityName).getPrimaryKey(pkElement::getChildText);
	}

	public void transferDataToValueObject(String entityName, EntityVO vo, Map data) throws Exception {
		for (String column : getDAOInstance(entityName).columns) {
			if (data.containsKey(column)) {
				((DynamicVO) vo).setProperty(column, data.get(column));
			}
		}
	}

	public void registryEntity(EntityMetaData entity) {
		tables.put(entity.getName(), entity.getTableName());
		daos.remove(entity.getName());
	}

	/**
	 * The stand-in keeps no containers: the entity is registered as by registryEntity(entity).
	 */
	public void registryEntity(EntityMetaData entity, EntityContainer entityContainer) {
		registryEntity(entity);
	}

	public void unregistryEntity(String entityName) {
		tables.remove(entityName);
		daos.remove(entityName);
	}

	public void restartEntity(String entityName) {
		daos.remove(entityName);
	}

	public DataSourceDescriptor getDSDescriptor() {
		return new DataSourceDescriptor(URL);
	}
}
