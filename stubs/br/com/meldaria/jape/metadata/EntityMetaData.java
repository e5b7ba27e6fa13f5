/* Stand-in for the ERP host (see README): an entity name and the table it stands for. */
package br.com.meldaria.jape.metadata;

public class EntityMetaData {

	private final String name;
	private final String tableName;

	public EntityMetaData(String name, String tableName) {
		this.name = name;
		this.tableName = tableName;
	}

	public String getName() {
		return name;
	}

	public String getTableName() {
		return tableName;
	}
}
