package com.zalbera.service.db.handler;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;

import com.zalbera.service.db.DaoManagerFactory;
import com.zalbera.service.db.annotations.DbTransactional;
import com.zalbera.service.log.Logger;
import com.zalbera.service.pool.ThreadUtil;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;

/**
 * 事务注解InvocationHandler 实现
 * 
 */
public class TransactionalIvHandler implements InvocationHandler {
	private static final String TAG = TransactionalIvHandler.class.getName();
	private Object target;
	private SQLiteDatabase database;

	/**
	 * The database is captured once at construction; if the manager later reopens, this handler
	 * keeps the old SQLiteDatabase reference.
	 */
	public TransactionalIvHandler(Object target, String databasePath) {
		this.target = target;
		this.database = DaoManagerFactory.getDaoManger(databasePath).getDatabase();
	}

	@Override
	public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
		Object retObj = null;
		if (null == database) {
			Logger.e(TAG, "database is null");
		} else {
			boolean autoCommit = false;
			method.getAnnotations();

			// Any @DbTransactional method runs in a transaction, whatever its autoCommit value
			// says.
			if (method.isAnnotationPresent(DbTransactional.class)) {
				autoCommit = true;
			}

			// Exceptions from the target are logged and swallowed, so callers receive null instead
			// of an exception; without setTransactionSuccessful the transaction rolls back.
			if (autoCommit) {
				try {
					database.beginTransaction();
					retObj = method.invoke(target, args);
					database.setTransactionSuccessful();
				} catch (SQLiteDatabaseLockedException ex) {
					Logger.e(TAG, "database is locked.", ex);
				} catch (Exception ex) {
					Logger.e(TAG, ex.getLocalizedMessage(), ex);
				} finally {
					try {
						// A lock failure while ending the transaction waits 50 ms and then returns
						// without retrying.
						database.endTransaction();
					} catch (SQLiteDatabaseLockedException ex) {
						Logger.e(TAG, "database is locked.", ex);
						//database死锁时暂停50毫秒
						ThreadUtil.sleepCurrentThread(50l);
					}
				}
			} else {
				try {
					retObj = method.invoke(target, args);
				} catch (Exception ex) {
					Logger.e(TAG, ex.getLocalizedMessage(), ex);
				}
			}
		}
		return retObj;
	}

}
