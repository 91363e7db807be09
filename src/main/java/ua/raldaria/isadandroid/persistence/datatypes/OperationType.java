package ua.raldaria.isadandroid.persistence.datatypes;

import com.j256.ormlite.field.FieldType;
import com.j256.ormlite.field.SqlType;
import com.j256.ormlite.field.types.StringType;

import ua.raldaria.isadandroid.library.operation.Operation;

/**
 * Stores a field of type Operation (or a subclass) as the operation's id. Like a foreign field
 * that is not refreshed, reading gives an operation that carries only the id: its owner loads the
 * real one with Operation.getOperationById (see ContentImpl.postConstruct). Registered by
 * ApplicationOpenHelper.
 */
public class OperationType extends StringType {
	private static final OperationType _singleton = new OperationType();

	public static OperationType getSingleton() {
		return _singleton;
	}

	private OperationType() {
		super(SqlType.STRING, new Class<?>[] { Operation.class });
	}

	@Override
	public Object javaToSqlArg(FieldType fieldType, Object javaObject) {
		// Only the id is written to the column.
		return ((Operation<?>) javaObject).getId();
	}

	@Override
	public Object sqlArgToJava(FieldType fieldType, Object sqlArg, int columnPos) {
		// The result is always a plain Operation, never the stored subclass, so instanceof checks
		// on the field fail until the owner replaces it.
		Operation<Void> operation = new Operation<Void>();
		operation.setId((String) sqlArg);
		return operation;
	}
}
