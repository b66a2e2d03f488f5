/*
 * Keeps the DataStore given to its constructor in a final field.
 */
package app.model;

import data.DataStore;

public class DataHolder {

	private final DataStore data;
	
	public DataHolder(DataStore data) {
		this.data = data;
	}
}
