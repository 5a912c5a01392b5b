/*
 * Holds the SQLite connection for one file path and the DAO instances built on it. The constructor
 * opens or creates the file, making its parent directory first. reOpenDatabase closes and opens it
 * again, and closing clears the DAO cache, so DAOs fetched afterwards are initialised against the
 * new connection. getDataHelper creates each DAO class once, then initialises it with the current
 * database if it is not yet initialised.
 */
package com.zalbera.service.db.manager;

import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.base.ProtoFactory;
import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.db.exception.DaoException;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * 数据库引擎数据库操作总管理器</br> 为同一数据库，保证数据库引擎全局唯一实例
 * 
 */
public class DaoManager {
	private static final String TAG = DaoManager.class.getName();
	private SQLiteDatabase database;
	/**
	 * One DAO per DAO class, shared by every caller of getDataHelper on this manager.
	 */
	private ConcurrentMap<Class<?>, BaseDao<?, Long>> daoMap = new ConcurrentHashMap<Class<?>, BaseDao<?, Long>>();
	private byte[] databaseLock = new byte[] {};
	private String databasePath;

	public DaoManager(String databasePath) {
		this.databasePath = databasePath;
		openDatabase();
	}

	/**
	 * 数据库是否打开
	 */
	public boolean isDatabaseIsOpen() {
		return null == database ? false : database.isOpen();
	}

	/**
	 * 打开数据库链接
	 */
	private synchronized DaoManager openDatabase() {
		// Throws DaoException on a null path, or when the parent directory cannot be made.
		if (null == databasePath) {
			throw new DaoException(ServiceExceptionCode.databaseNullCode.getCodeValue(), "databasePath is null");
		}

		// An open connection is kept as it is, so repeated calls never open a second one.
		if (isDatabaseIsOpen()) {
			Logger.w(TAG, "database is already open.");
		} else {
			boolean success = FileUtil.makeDir(new File(databasePath).getParentFile());
			if (!success) {
				throw new DaoException(ServiceExceptionCode.initFileCode.getCodeValue(), "create databse dir " + new File(databasePath).getPath() + " failed");
			}
			database = SQLiteDatabase.openOrCreateDatabase(databasePath, null);
			Logger.d(TAG, "database open success.", true);
		}

		return this;
	}

	/**
	 * 关闭数据库链接
	 */
	public synchronized void closeDatabase() {
		if (null == database) {
			Logger.d(TAG, "database is null.", false);
		} else {
			if (database.isOpen()) {
				database.close();
				Logger.d(TAG, "database closed success.", true);
			} else {
				Logger.e(TAG, "datababase is already closed.");
			}

			// Cleared even when the connection was already closed, because those DAOs were
			// initialised with the old connection.
			daoMap.clear();
		}
	}

	/**
	 * 重新打开数据库链接
	 */
	public synchronized DaoManager reOpenDatabase() {
		Logger.i(TAG, "reopen database:" + database, true);
		closeDatabase();
		openDatabase();

		return this;
	}

	/**
	 * 获取数据帮助类
	 * 
	 * @param clazz
	 *            要创建的Dao类型
	 * @param entityClass
	 *            实体类类型
	 * @return Dao
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T extends BaseDao<M, Long>, M> T getDataHelper(Class<T> clazz, Class<M> entityClass) {
		// Keyed by DAO class only, so a later call with another entityClass returns the instance
		// already set up for the first one.
		BaseDao<M, Long> dataHelper = (BaseDao<M, Long>) daoMap.get(clazz);

		if (null == dataHelper) {
			dataHelper = ProtoFactory.createInstance(clazz);
			daoMap.putIfAbsent(clazz, dataHelper);
		}

		if (!dataHelper.isInit()) {
			dataHelper.init(entityClass, database);
		}

		return (T) dataHelper;
	}

	public SQLiteDatabase getDatabase() {
		return database;
	}

	public byte[] getDatabaseLock() {
		return databaseLock;
	}

	public String getDatabasePath() {
		return databasePath;
	}

	/**
	 * WARNING MAYBE RESET DATABASE
	 * @param databasePath
	 */
	public void setDatabasePath(String databasePath) {
		// Only the field changes; the open connection keeps its old file until reOpenDatabase
		// runs.
		this.databasePath = databasePath;
	}
}
