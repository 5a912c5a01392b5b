package com.zalbera.service.db.proxy;

import com.zalbera.service.base.DefaultProxyFactory;
import com.zalbera.service.db.handler.TransactionalIvHandler;

/**
 * 事务操作代理,处理数据库的事务
 */
public class TransactionlProxy {
    /**
     * The returned proxy routes calls on target through a TransactionalIvHandler built with databasePath,
     * so callers must use the proxy, not target, to get that handling.
     */
    public static <T> T createTransactionlProxy(T target, String databasePath) {
        TransactionalIvHandler handler = new TransactionalIvHandler(target, databasePath);
        return DefaultProxyFactory.createProxy(target, handler);
    }
}
