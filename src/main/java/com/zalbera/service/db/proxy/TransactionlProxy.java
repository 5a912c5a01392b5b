package com.zalbera.service.db.proxy;

import com.zalbera.service.base.DefaultProxyFactory;
import com.zalbera.service.db.handler.TransactionalIvHandler;

/**
 * 事务操作代理,处理数据库的事务
 */
public class TransactionlProxy {
    /**
     * The returned proxy routes calls on target through a TransactionalIvHandler built with sign,
     * so callers must use the proxy, not target, to get that handling.
     */
    public static <T> T createTransactionlProxy(T target, String sign) {
        TransactionalIvHandler handler = new TransactionalIvHandler(target, sign);
        return DefaultProxyFactory.createProxy(target, handler);
    }
}
