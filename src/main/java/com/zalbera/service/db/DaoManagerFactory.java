/*
 * Keeps one DaoManager per database path in a static map: getDaoManger opens and caches a manager
 * on first use, and destory closes it and drops it from the map. Both are synchronized on the
 * class, so the get-then-put cannot build two managers for one path.
 */
package com.zalbera.service.db;

import com.zalbera.service.db.manager.DaoManager;
import com.zalbera.service.log.Logger;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class DaoManagerFactory {
    private static final String TAG = DaoManagerFactory.class.getSimpleName();

    private static ConcurrentMap<String,DaoManager> daoManagerCache = new ConcurrentHashMap<String,DaoManager>();

    public static synchronized DaoManager getDaoManger(String databasePath) {
        Logger.i(TAG,"execute getDaoManger method.databasePath = "+databasePath, false);

        DaoManager result = daoManagerCache.get(databasePath);
        if(null==result){
            result = new DaoManager(databasePath);
            daoManagerCache.putIfAbsent(databasePath,result);
        }
        return result;
    }

    /**
     * Closes before removing, so anyone still holding this manager sees a closed database; a later
     * getDaoManger for the same path builds a new manager.
     */
    public static synchronized void destory(String databasePath) {
        DaoManager result = daoManagerCache.get(databasePath);
        if(null!=result){
            result.closeDatabase();
            daoManagerCache.remove(databasePath);
        }
    }

    public static ConcurrentMap<String,DaoManager> getDaoManagerCache() {
        return daoManagerCache;
    }

}
