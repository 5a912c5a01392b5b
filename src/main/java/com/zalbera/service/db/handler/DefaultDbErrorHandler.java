package com.zalbera.service.db.handler;

import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.db.exception.DaoException;
import com.zalbera.service.db.manager.DaoManager;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;

/**
 * DatabaseErrorHandler 默认实现
 * 
 */
public class DefaultDbErrorHandler implements DatabaseErrorHandler {
	private static final String TAG = DefaultDbErrorHandler.class.getName();
	private DaoManager daoManager;

	/**
	 * A null manager is rejected here, so onCorruption never has to check for one.
	 */
	public DefaultDbErrorHandler(DaoManager daoManager) {
		if (null == daoManager) {
			throw new DaoException(ServiceExceptionCode.objectNullCode.getCodeValue(), "daoManager is null.");
		}
		this.daoManager = daoManager;
	}

	/**
	 * Defines the method to be invoked when database corruption is detected.
	 * 
	 * @param dbObj
	 *            the {@link SQLiteDatabase} object representing the database on
	 *            which corruption is detected.
	 */
	@Override
	public void onCorruption(SQLiteDatabase dbObj) {
		// Locks on the corrupted database object so two threads reporting corruption on it do not
		// reopen it at the same time.
		synchronized (dbObj) {
			Logger.e(TAG, "database corruption.");
			daoManager.reOpenDatabase();
		}
	}
}
