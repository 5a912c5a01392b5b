package com.zalbera.service.db.base;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.db.annotations.DbFieldProperty;
import com.zalbera.service.db.annotations.DbFields;
import com.zalbera.service.db.annotations.DbTables;
import com.zalbera.service.db.exception.DaoException;
import com.zalbera.service.db.interfaces.IBaseDao;
import com.zalbera.service.exception.ServiceExceptionCode;

import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Query-by-example SQLite DAO: the table comes from createTable(), a field maps to the column of
 * its name (or @DbFields), and null fields are left out of values and conditions.
 */
public abstract class BaseDao<T, ID extends Serializable> implements IBaseDao<T, ID> {

	/**
	 * The match is case-insensitive: for "CREATE TABLE IF NOT EXISTS user (id integer)", group 1
	 * is user.
	 */
	private static final Pattern TABLE_NAME = Pattern.compile(
			"create\\s+table\\s+(?:if\\s+not\\s+exists\\s+)?(\\w+)", Pattern.CASE_INSENSITIVE);

	private SQLiteDatabase database;
	private Class<T> entityClass;
	private String tableName;
	/**
	 * Maps column name to field and is filled by init. Subclass fields are found before superclass
	 * fields, and the first field found for a column wins.
	 */
	private final Map<String, Field> columnFields = new LinkedHashMap<String, Field>();
	/**
	 * volatile, so a thread that sees true from isInit also sees the columnFields that init filled
	 * before setting it.
	 */
	private volatile boolean init;

	protected abstract String createTable();

	public boolean isInit() {
		return init;
	}

	/**
	 * synchronized so two threads cannot fill columnFields at once. Calling it again binds the DAO
	 * to the new class and database.
	 */
	public synchronized void init(Class<T> entityClass, SQLiteDatabase database) {
		this.entityClass = entityClass;
		this.database = database;
		// Clears the cached name so that getTableName works it out again for this entity class,
		// instead of returning the name from an earlier init.
		this.tableName = null;
		this.tableName = getTableName();
		try {
			// The DDL runs on every init, so a statement without if not exists throws SQLException
			// once the table exists. That exception becomes a DaoException.
			database.execSQL(createTable());
			Set<String> columns = new HashSet<String>();
			// Reads the column names the table really has, so a field without a column is never
			// written or read.
			Cursor cursor = database.rawQuery("PRAGMA table_info(" + getTableName() + ")", null);
			try {
				while (cursor.moveToNext()) {
					columns.add(cursor.getString(cursor.getColumnIndex("name")));
				}
			} finally {
				cursor.close();
			}
			columnFields.clear();
			// Walks from the entity class up to, but not including, Object. A field with the same
			// column as a field found earlier is skipped by the containsKey test.
			for (Class<?> c = entityClass; c != null && c != Object.class; c = c.getSuperclass()) {
				for (Field field : c.getDeclaredFields()) {
					String column = columnName(field);
					// static and transient fields are left out even when a column of that name
					// exists.
					if (columns.contains(column) && !columnFields.containsKey(column)
							&& (field.getModifiers() & (Modifier.STATIC | Modifier.TRANSIENT)) == 0) {
						// Makes private fields readable and writable later without
						// IllegalAccessException.
						field.setAccessible(true);
						columnFields.put(column, field);
					}
				}
			}
		} catch (SQLException e) {
			throw new DaoException(ServiceExceptionCode.databaseNullCode.getCodeValue(), e);
		}
		// Set last, so isInit reports true only once columnFields is complete.
		init = true;
	}

	private static String columnName(Field field) {
		DbFields dbFields = field.getAnnotation(DbFields.class);
		return dbFields == null || dbFields.columnName().length() == 0 ? field.getName() : dbFields.columnName();
	}

	/** Worked out once at init: @DbTables, else the name in createTable(). */
	public String getTableName() {
		// Once init has stored the name, it is returned directly and the steps below are skipped.
		if (tableName != null) {
			return tableName;
		}
		// Before init, entityClass is null, and only the createTable() text is used.
		DbTables tables = entityClass == null ? null : entityClass.getAnnotation(DbTables.class);
		if (tables != null && tables.tableName().length() > 0) {
			return tables.tableName();
		}
		Matcher matcher = TABLE_NAME.matcher(createTable());
		if (!matcher.find()) {
			throw new DaoException(ServiceExceptionCode.paramsErrorCode.getCodeValue(), "no table name in " + createTable());
		}
		return matcher.group(1);
	}

	private Object fieldValue(Field field, T entity) {
		try {
			// A primitive field is boxed and never null, so an int field left at 0 is still
			// written and still matched as 0.
			Object value = field.get(entity);
			// Booleans become 1 or 0, matching the integers that readColumn turns back into a
			// boolean with != 0. For example, true is written, and matched, as 1.
			return value instanceof Boolean ? (((Boolean) value) ? 1 : 0) : value;
		} catch (IllegalAccessException e) {
			throw new DaoException(ServiceExceptionCode.paramsErrorCode.getCodeValue(), e);
		}
	}

	private ContentValues toValues(T entity) {
		ContentValues values = new ContentValues();
		for (Map.Entry<String, Field> entry : columnFields.entrySet()) {
			Object value = fieldValue(entry.getValue(), entity);
			// Blobs stay binary. Every other non-null value is put as its toString, so a Long 5 is
			// stored as "5" and converted by SQLite's column affinity.
			if (value instanceof byte[]) {
				values.put(entry.getKey(), (byte[]) value);
			} else if (value != null) {
				values.put(entry.getKey(), value.toString());
			}
		}
		return values;
	}

	/** The where clause of the example's non-null fields; its arguments are added to args. */
	private String toWhere(T where, List<String> args) {
		// A null example means no condition. update, query and queryCount then cover every row,
		// while delete returns 0.
		if (where == null) {
			return null;
		}
		StringBuilder clause = new StringBuilder();
		for (Map.Entry<String, Field> entry : columnFields.entrySet()) {
			Object value = fieldValue(entry.getValue(), where);
			if (value == null) {
				continue;
			}
			DbFieldProperty property = entry.getValue().getAnnotation(DbFieldProperty.class);
			// Fuzzy fields match as substrings: the value ab becomes "column like ?" with the
			// argument %ab%.
			boolean fuzzy = property != null && property.fuzzy();
			clause.append(clause.length() == 0 ? "" : " and ").append(entry.getKey()).append(fuzzy ? " like ?" : " = ?");
			// Each argument is added in the same pass as its placeholder, so args stays in step
			// with the ? marks.
			args.add(fuzzy ? "%" + value + "%" : value.toString());
		}
		// Returns null when every field is null, so callers can leave out the where keyword.
		return clause.length() == 0 ? null : clause.toString();
	}

	@Override
	public Long insert(T data) {
		try {
			// insertOrThrow returns the new rowid. A constraint violation becomes a DaoException
			// instead of the -1 that insert would return.
			return database.insertOrThrow(getTableName(), null, toValues(data));
		} catch (SQLException e) {
			throw new DaoException(ServiceExceptionCode.paramsErrorCode.getCodeValue(), e);
		}
	}

	@Override
	public Integer batchInsert(List<T> dataList) {
		// One transaction makes the batch all or nothing: if an insert throws,
		// setTransactionSuccessful is skipped and endTransaction rolls everything back.
		database.beginTransaction();
		try {
			for (T data : dataList) {
				insert(data);
			}
			database.setTransactionSuccessful();
			// Returns the list size rather than a count of rows, since each insert either
			// succeeded or threw.
			return dataList.size();
		} finally {
			database.endTransaction();
		}
	}

	/** SET from the non-null fields of data, WHERE from the non-null fields of where. */
	@Override
	public int update(T data, T where) {
		List<String> args = new ArrayList<String>();
		// With a null clause, database.update changes every row of the table.
		String clause = toWhere(where, args);
		return database.update(getTableName(), toValues(data), clause, args.toArray(new String[args.size()]));
	}

	/** An example with no set field deletes nothing. */
	@Override
	public int delete(T where) {
		List<String> args = new ArrayList<String>();
		String clause = toWhere(where, args);
		// database.delete with a null where clause would empty the table.
		if (clause == null) {
			return 0;
		}
		return database.delete(getTableName(), clause, args.toArray(new String[args.size()]));
	}

	@Override
	public Integer batchDelete(List<T> dataList) {
		int count = 0;
		// Sums the per-example counts inside one transaction. An example with no set field adds 0.
		database.beginTransaction();
		try {
			for (T data : dataList) {
				count += delete(data);
			}
			database.setTransactionSuccessful();
			return count;
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public List<T> query(T where, Class<T> clazz) {
		return query(where, clazz, null, null, null);
	}

	/** startLimit is the first row (from 0), endLimit the row after the last. */
	@Override
	public List<T> query(T where, Class<T> clazz, String sortOrder, Integer startLimit, Integer endLimit) {
		List<String> args = new ArrayList<String>();
		String clause = toWhere(where, args);
		StringBuilder sql = new StringBuilder("select * from ").append(getTableName());
		if (clause != null) {
			sql.append(" where ").append(clause);
		}
		if (sortOrder != null) {
			sql.append(" order by ").append(sortOrder);
		}
		if (startLimit != null || endLimit != null) {
			int start = startLimit == null ? 0 : startLimit;
			// In SQLite, limit -1 means no upper bound. startLimit 20 with endLimit 30 gives limit
			// 10 offset 20; endLimit 30 alone gives limit 30 offset 0.
			sql.append(" limit ").append(endLimit == null ? -1 : endLimit - start).append(" offset ").append(start);
		}
		return query(sql.toString(), args.toArray(new String[args.size()]), clazz);
	}

	@Override
	public List<T> query(String sql, String[] selectionArgs, Class<T> clazz) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				// clazz needs an accessible no-argument constructor. A failure to create it
				// becomes a DaoException.
				T entity = clazz.newInstance();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Columns with no mapped field, such as a computed count(*), are skipped. SQL
					// NULL leaves the field at its default value.
					Field field = columnFields.get(cursor.getColumnName(i));
					if (field != null && !cursor.isNull(i)) {
						field.set(entity, readColumn(cursor, i, field.getType()));
					}
				}
				result.add(entity);
			}
		} catch (ReflectiveOperationException e) {
			throw new DaoException(ServiceExceptionCode.paramsErrorCode.getCodeValue(), e);
		} finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * Picks the cursor getter from the field's declared type. Any type not listed falls through to
	 * getString.
	 */
	private static Object readColumn(Cursor cursor, int i, Class<?> type) {
		if (type == Integer.class || type == int.class) {
			return cursor.getInt(i);
		} else if (type == Long.class || type == long.class) {
			return cursor.getLong(i);
		} else if (type == Double.class || type == double.class) {
			return cursor.getDouble(i);
		} else if (type == Float.class || type == float.class) {
			return cursor.getFloat(i);
		} else if (type == Short.class || type == short.class) {
			return cursor.getShort(i);
		} else if (type == Boolean.class || type == boolean.class) {
			// A boolean field reads true for any non-zero integer, matching the 1 or 0 that
			// fieldValue writes.
			return cursor.getInt(i) != 0;
		} else if (type == byte[].class) {
			return cursor.getBlob(i);
		}
		return cursor.getString(i);
	}

	@Override
	public List<Map<String, Object>> query(String sql, String[] selectionArgs) {
		List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
		Cursor cursor = database.rawQuery(sql, selectionArgs);
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> row = new LinkedHashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Values follow the type SQLite stored rather than any entity class: integers
					// become Long, reals Double, blobs byte[], and text String. NULL is kept as a
					// null entry, so the key is still present.
					switch (cursor.getType(i)) {
						case Cursor.FIELD_TYPE_INTEGER: row.put(cursor.getColumnName(i), cursor.getLong(i)); break;
						case Cursor.FIELD_TYPE_FLOAT: row.put(cursor.getColumnName(i), cursor.getDouble(i)); break;
						case Cursor.FIELD_TYPE_BLOB: row.put(cursor.getColumnName(i), cursor.getBlob(i)); break;
						case Cursor.FIELD_TYPE_NULL: row.put(cursor.getColumnName(i), null); break;
						default: row.put(cursor.getColumnName(i), cursor.getString(i));
					}
				}
				result.add(row);
			}
		} finally {
			cursor.close();
		}
		return result;
	}

	@Override
	public Long queryCount(T where) {
		List<String> args = new ArrayList<String>();
		String clause = toWhere(where, args);
		// Uses the same where clause as query, so the count equals the size of query(where, clazz)
		// without limits.
		Cursor cursor = database.rawQuery("select count(*) from " + getTableName()
				+ (clause == null ? "" : " where " + clause), args.toArray(new String[args.size()]));
		try {
			// count(*) returns one row. The 0 covers a cursor that has none.
			return cursor.moveToFirst() ? cursor.getLong(0) : 0L;
		} finally {
			cursor.close();
		}
	}
}
