package ua.raldaria.isadandroid.persistence;

import java.sql.SQLException;

/**
 * This interface marks class to have database representation.
 */
public interface Persistable {
	void persist() throws SQLException;

	void unpersist() throws SQLException;
}
