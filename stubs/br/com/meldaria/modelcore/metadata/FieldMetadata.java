/* Stand-in for the ERP host (see README): the description of a field, or of one of its options. */
package br.com.meldaria.modelcore.metadata;

public class FieldMetadata {

	private final String description;

	public FieldMetadata(String description) {
		this.description = description;
	}

	public String getDescription() {
		return description;
	}
}
