package ua.raldaria.isadandroid.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import java.sql.SQLException;

import ua.raldaria.isadandroid.model.FolioPart;

/**
 * Stores a field of type FolioPart (or a subclass) as the part's local storage id. A part lives
 * in either the article or the other part table, so reading looks it up with FolioPart.queryForId.
 * Registered by ApplicationOpenHelper.
 */
public class FolioPartType extends StringType {
	private static final FolioPartType _singleton = new FolioPartType();

	public static FolioPartType getSingleton() {
		return _singleton;
	}

	private FolioPartType() {
		// The column is a string; the class array tells ORMLite which field types this persister
		// serves.
		super(SqlType.STRING, new Class<?>[] { FolioPart.class });
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		return ((FolioPart<?>) javaObject).getLocalStorageId();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) throws SQLException {
		// Reading a row costs one more query per field of this type.
		return FolioPart.queryForId((String) sqlArg);
	}
}
