/*
 * Looks up one stored object by string id; PersistenceUtils treats null as not found.
 */
package ua.raldaria.isadandroid.library.operation;

import java.sql.SQLException;

public interface Queryable<T>
{
	public T queryForId(String id) throws SQLException;
}
