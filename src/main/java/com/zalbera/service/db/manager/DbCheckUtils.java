/*
 * Brings tables of a local SQLite database in line with a reference schema. createMemeryDb runs
 * the configured CREATE statements into an in-memory database. dbCheck then compares one table's
 * columns, by name and type, with that copy: it creates the table if absent, or drops and
 * recreates it if the columns differ. It records each finished table in SharedPreferences under a
 * key built from user id, version and table name, so the check runs once per key. The setters fill
 * static state shared by all instances, so they and createMemeryDb belong before dbCheck;
 * releaseDb frees the in-memory copy.
 */
package com.zalbera.service.db.manager;

import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DbCheckUtils {
	
	public static void setTableCreateList(List<String> tableCreateList) {
		DbCheckUtils.tableCreateList = tableCreateList;
	}

	public static List<String> getTableCreateList() {
		return tableCreateList;
	}

	public static void setNewVersion(String newVersion) {
		DbCheckUtils.newVersion = newVersion;
	}

	public static void setUserId(String userId) {
		DbCheckUtils.userId = userId;
	}

	public static void setSharedPreferences(SharedPreferences preferences) {
		DbCheckUtils.preferences = preferences;
	}

	/**
	 * Each entry is one SQL statement for createMemeryDb and may span several lines.
	 */
	private static List<String> tableCreateList = null;
	//新的内存db变量
	private static SQLiteDatabase newDatabase = null;
	private static final String TAG = "DbCheckUtils";
	private static SharedPreferences preferences = null;
	private static String userId = null;
	private static String newVersion = null;
	
	/**
	 * Stored per table once dbCheck has finished with it; isTableHadCheck compares against this
	 * value.
	 */
	private static final String CHECK_OK = "200";

	public static void createMemeryDb() {
		Logger.i(TAG, "createMemeryDb start", false);
		// With a null or empty list, no in-memory database is created and dbCheck has no reference
		// schema.
		if (null == tableCreateList || tableCreateList.isEmpty()) {
			Logger.i(TAG, "createMemeryDb tableCreateList is null", false);
			return;
		}
		// The in-memory database is reused across calls; statements for tables it already holds
		// fail and are only logged.
		if (null == newDatabase) {
			Logger.i(TAG, "createMemeryDb new database", false);
			newDatabase = SQLiteDatabase.create(null);
		}
		for (String sql : tableCreateList) {
			// Line breaks become spaces so a multi-line statement runs as one line; entries left
			// blank are skipped.
			sql = sql.replaceAll("\r\n", " ").replaceAll("\n", " ");
			if ("".equals(sql.trim())) {
				continue;
			}
			try {
				newDatabase.execSQL(sql);
			} catch (SQLException e) {
				Logger.w(TAG, "createMemeryDb 执行sql语句异常:" + sql + "\n" + e.toString());
			}

		}
		Logger.i(TAG, "createMemeryDb end", false);
	}
	
	public void dbCheck(String tableName,SQLiteDatabase database) {
		
		if (null == database || tableName == null) {
			Logger.i(TAG, "dbCheck database == null or tableName == null", false);
			return;
		}
		String localDbPath = database.getPath();
		// Only a database whose path contains both strings is checked; any other returns at once.
		if (localDbPath != null && localDbPath.contains("aischool") && localDbPath.contains("logic.db")) {

			// Tables already tagged for this user and version are not compared again.
			if(isTableHadCheck(tableName)) {
				return;
			}
			Logger.i(TAG, "start dbCheck.......tableName:" + tableName, true);
			
			boolean isTableExist = isTableExist(tableName,database);
			Logger.i(TAG, "dbCheck table:" + tableName + "  ,isTableExist:" + isTableExist, false);
			// For a missing table, the reference SQL creates it and nothing is dropped.
			if (!isTableExist) {
				String createSql = getNewTableCreateSql(tableName,newDatabase);
				createNewTable(createSql,tableName,database,false);
				saveTableCheckTag(tableName,CHECK_OK);
				return;
			}

			Map<String, String> oldTableColMap = getTableColMap(tableName,database);
			Map<String, String> newTableColMap = getTableColMap(tableName,newDatabase);
			boolean isEqual = isTableEqual(tableName,oldTableColMap, newTableColMap);
			Logger.i(TAG, "dbCheck table:" + tableName + "  ,isEqual:" + isEqual, true);
			// If the column sets differ, the local table is dropped, its rows with it, and rebuilt
			// from the reference SQL.
			if (!isEqual) {
				String createSql = getNewTableCreateSql(tableName,newDatabase);
				createNewTable(createSql, tableName,database,true);
			}
			
			saveTableCheckTag(tableName, CHECK_OK);
			Logger.i(TAG, "end testCheckDb.......", true);
		}
	}
	
	private boolean isTableExist(String tableName, SQLiteDatabase database) {
		if (null == database || tableName == null) {
			Logger.i(TAG, "isTableExist database == null or tableName == null", false);
			return false;
		}
		boolean ret = false;
		Cursor cursor = null;
		try {
			// A count above zero means the schema catalogue lists the table; any query error is
			// logged and yields false.
			String sql = "select count(*) as c from Sqlite_master where type ='table' and name = ? ";
			cursor = database.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor != null) {
				if (cursor.moveToNext()) {
					int count = cursor.getInt(0);
					if (count > 0) {
						ret = true;
					}
				}

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "isTableExist exception....");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}
		return ret;
	}
	
	private Map<String, String> getTableColMap(String tableName, SQLiteDatabase database) {
		Map<String, String> retMap = null;
		if (null == database || tableName == null) {
			Logger.i(TAG, "getTableColMap database == null or tableName == null", false);
			return retMap;
		}
		Cursor cursor = null;
		try {
			String sql = "PRAGMA table_info(" + tableName.trim() + ")";
			cursor = database.rawQuery(sql, null);
			if (cursor != null) {
				retMap = new HashMap<String, String>();
				// Each column becomes a key "name-type", so id INTEGER gives "id-INTEGER" and both
				// a rename and a type change alter the key. With no rows, the first read throws,
				// and after the catch the map comes back empty.
				cursor.moveToFirst();
				int fieldNameIndex = cursor.getColumnIndex("name");
				int fieldTypeIndex = cursor.getColumnIndex("type");
				String fieldNameValue = null;
				String fieldTypeValue = null;
				String key = null;
				String value = null;
				do {
					fieldNameValue = cursor.getString(fieldNameIndex);
					fieldTypeValue = cursor.getString(fieldTypeIndex);
					if (null == fieldNameValue || null == fieldNameValue) {
						continue;
					}
					key = new StringBuilder(fieldNameValue).append("-").append(fieldTypeValue).toString();

					value = key;
					retMap.put(key, value);
				} while (cursor.moveToNext());

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "getTableColMap exception....");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}
		return retMap;
	}
	
	private boolean isTableEqual(String tableName, Map<String, String> oldTableColMap,
			Map<String, String> newTableColMap) {
		// Missing or empty column info on either side counts as equal, so the table is not
		// rebuilt.
		if (null == oldTableColMap || oldTableColMap.isEmpty() || null == newTableColMap || newTableColMap.isEmpty()) {
			Logger.i(TAG, "isTableEqual table:" + tableName + "localTableColMap or newTableColMap is null", false);
			return true;
		}
		boolean ret = true;
		Logger.i(TAG, "isTableEqual table:" + tableName + " ,localTableColMap:" + oldTableColMap.toString(), true);
		Logger.i(TAG, "isTableEqual table:" + tableName + " ,newTableColMap:" + newTableColMap.toString(), true);

		int newSize = newTableColMap.size();
		int oldSize = oldTableColMap.size();

		// Different column counts differ at once: {id-INTEGER, name-TEXT} against {id-INTEGER,
		// name-TEXT, age-INTEGER} gives 2 != 3.
		if (newSize != oldSize) {
			Logger.i(TAG, "isTableEqual table:" + tableName + ",newSize:" + newSize + " != oldSize:" + oldSize,
					true);
			return false;
		}

		Set<String> keySet = newTableColMap.keySet();
		String newColValue = null;
		String oldColValue = null;
		// With equal sizes, finding every new key in the old map is enough: {id-INTEGER,
		// name-TEXT} against {id-INTEGER, name-VARCHAR} stops at name-VARCHAR.
		for (String key : keySet) {
			newColValue = newTableColMap.get(key);
			oldColValue = oldTableColMap.get(key);
			if (null != newColValue && newColValue.equals(oldColValue)) {
				continue;
			}

			ret = false;

			Logger.i(TAG, "isTableEqual table:" + tableName + ",newColValue:" + newColValue + " not equal locaCollValue:"
					+ oldColValue, true);
			break;
		}

		return ret;
	}
	
	private String getNewTableCreateSql(String tableName,SQLiteDatabase database) {
		String createSql = null;
		if (null == database || tableName == null) {
			Logger.i(TAG, "getNewTableCreateSql database == null or tableName == null", false);
			return createSql;
		}
		Cursor cursor = null;
		try {
			// Reads the stored CREATE statement of the table; if several rows come back the last
			// wins, and no row leaves null.
			String sql = "SELECT sql FROM sqlite_master WHERE type = 'table' AND name= ? ";

			cursor = database.rawQuery(sql, new String[] { tableName.trim() });
			if (cursor != null) {
				cursor.moveToFirst();
				int fieldSqlIndex = cursor.getColumnIndex("sql");
				do {
					createSql = cursor.getString(fieldSqlIndex);

				} while (cursor.moveToNext());

				cursor.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "getNewTableCreateSql exception....");
		} finally {
			if (cursor != null && !cursor.isClosed()) {
				cursor.close();
				cursor = null;
			}

		}
		return createSql;
	}
	
	private boolean createNewTable(String createSql, String tableName, SQLiteDatabase database,boolean isNeedDeleteOld) {
		if (null == database || createSql == null) {
			Logger.i(TAG, "createNewTable database == null or sql == null", false);
			return false;
		}
		boolean ret = false;
		// Drop and create share one transaction. If execSQL throws, the transaction is still ended,
		// which rolls it back, and the exception goes to the caller.
		database.beginTransaction();
		try {
			Logger.i(TAG, "createNewTable tableName:" + tableName + " ,isNeedDeleteOld:" + isNeedDeleteOld + " ,sql:" + createSql, true);
			// 删除
			if(isNeedDeleteOld) {
				String deleteSql = "DROP TABLE " + tableName.trim();
				database.execSQL(deleteSql);
			}
		

			// 直接根据sql创建
			boolean isExist = isTableExist(tableName,database);
			// Logged only, to show whether the table still exists after any drop.
			Logger.i(TAG, "createNewTable tableName:" + tableName + " ,old table eixst status:" + isExist, false);

			database.execSQL(createSql);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}
		return ret;
	}
	
	private void saveTableCheckTag(String tableName,String value) {
		// Without preferences nothing is saved, so each later dbCheck compares the table again.
		if (null == preferences || tableName == null || value == null) {
			return;

		}
		String key = getPrefsKey(tableName);
		// commit writes the value before returning.
		preferences.edit().putString(key, value).commit();
		Logger.i(TAG, "saveTableCheckTag tableName:" + tableName + " ,value:" + value, false);
	}
	
	private boolean isTableHadCheck(String tableName) {
		if (null == preferences || tableName == null) {
			return false;

		}
		boolean ret = false;
		String key = getPrefsKey(tableName);
		String value = preferences.getString(key, "");
		if (null != value && CHECK_OK.equals(value)) {
			ret = true;
		}

		Logger.i(TAG, "isTableHadCheck tableName:" + tableName + " ,ret:" + ret, false);
		return ret;
	}
	
	private String getPrefsKey(String tableName) {
		// With userId "42", newVersion "3" and table "user" the key is "42_3_user"; an unset
		// userId or version appears as "null".
		return new StringBuilder(String.valueOf(userId)).append("_").append(newVersion).append("_").append(tableName)
				.toString();
	}
	
	public void releaseDb() {
		try {
			// Setting it to null lets the next createMemeryDb build a fresh in-memory database.
			if (null != newDatabase) {
				newDatabase.close();
				newDatabase = null;
			}

		} catch (Exception e) {
			e.printStackTrace();
			Logger.w(TAG, "releaseDb exception....");
		}
	}

}
