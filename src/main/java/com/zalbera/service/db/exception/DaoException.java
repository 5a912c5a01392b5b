/*
 * Database-layer exception that carries the ServiceException error code and message, and can also
 * hold the SQLiteDatabase it relates to.
 */
package com.zalbera.service.db.exception;

import android.database.sqlite.SQLiteDatabase;

import com.zalbera.service.exception.ServiceException;

public class DaoException extends ServiceException {
    private static final long serialVersionUID = 1L;
    /**
     * No constructor sets this; it stays null until setDatabase is called.
     */
    private SQLiteDatabase database;

    public DaoException() {
        super();
    }

    public DaoException(int code, String detailMessage) {
        super(code, detailMessage);
    }

    public DaoException(int code, Throwable throwable) {
        super(code, throwable);
    }

    public DaoException(int code, String detailMessage, Throwable throwable) {
        super(code, detailMessage, throwable);
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public void setDatabase(SQLiteDatabase database) {
        this.database = database;
    }
}
