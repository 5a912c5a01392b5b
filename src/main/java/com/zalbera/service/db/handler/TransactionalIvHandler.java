package com.zalbera.service.db.handler;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * 事务注解InvocationHandler 实现
 * 
 */
public class TransactionalIvHandler implements InvocationHandler {
	private static final String TAG = TransactionalIvHandler.class.getName();
	private Object target;
	private String databasePath;

	/**
	 * Only the path is kept; each call takes the manager's current database, so a reopened or
	 * recreated manager is followed.
	 */
	public TransactionalIvHandler(Object target, String databasePath) {
		this.target = target;
		this.databasePath = databasePath;
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object retObj = null;
		SQLiteDatabase database = DaoManagerFactory.getDaoManger(databasePath).getDatabase();
		if (null == database) {
			Logger.e(TAG, "database is null");
		} else {
			boolean transactional = false;

			// Any @DbTransactional method runs in a transaction, whatever its autoCommit value
			// says.
			if (method.isAnnotationPresent(DbTransactional.class)) {
				transactional = true;
			}

			// Exceptions from the target are logged and passed on to the caller; without
			// setTransactionSuccessful the transaction rolls back. A transaction that could not begin
			// is not ended.
			if (transactional) {
				database.beginTransaction();
				try {
					retObj = method.invoke(target, args);
					database.setTransactionSuccessful();
				} catch (SQLiteDatabaseLockedException ex) {
					Logger.e(TAG, "database is locked.", ex);
				} catch (Exception ex) {
					Logger.e(TAG, ex.getLocalizedMessage(), ex);
					throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
				} finally {
					try {
						// A lock failure while ending the transaction waits 50 ms and then returns
						// without retrying.
						database.endTransaction();
					} catch (SQLiteDatabaseLockedException ex) {
						Logger.e(TAG, "database is locked.", ex);
						//database死锁时暂停50毫秒
						ThreadUtil.sleepCurrentThread(50L);
					}
				}
			} else {
				try {
					retObj = method.invoke(target, args);
				} catch (Exception ex) {
					Logger.e(TAG, ex.getLocalizedMessage(), ex);
					throw ex instanceof InvocationTargetException ? ex.getCause() : ex;
				}
			}
		}
		return retObj;
	}

}
