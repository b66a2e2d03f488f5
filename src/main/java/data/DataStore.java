package data;

/**
 * The store an app.model.DataHolder is given. Nothing calls a member on it.
 */
public class DataStore {
}
