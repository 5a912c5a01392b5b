/*
 * Stores the links between download tasks and their downloads in t_download_taskInfo. Each row
 * ties one taskId to one downloadId and that download's status. downloadId and downloadStatus are
 * TEXT columns, so IDs are matched as strings. Every BaseDao operation is overridden to run under
 * a lock on DownloadTaskInfoDao.class, so calls through any instance of this dao run one at a
 * time. The helper methods build condition objects and go through these locked overrides.
 */
package com.zalbera.voiceevaluation.logic.download.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadTaskDb;

import java.util.List;
import java.util.Map;

public class DownloadTaskInfoDao extends BaseDao <DownloadTaskDb, Long> {
    /**
     * 日志Tag
     */
    private static final String TAG = DownloadTaskInfoDao.class.getSimpleName();

    @Override
    protected String createTable() {
        StringBuilder sb = new StringBuilder();
        sb.append("create table if not exists t_download_taskInfo (");
        sb.append("id");
        // The row key is generated by the database. taskId is a separate column that can repeat
        // across rows.
        sb.append(" INTEGER PRIMARY KEY AUTOINCREMENT ,");
        sb.append("taskId INTEGER,");
        sb.append("downloadId TEXT,");
        sb.append("downloadStatus TEXT,");
        // A download can appear only once within a task, but it may belong to several tasks.
        sb.append("unique(taskId,downloadId)");
        sb.append(")");
        return sb.toString();
    }

    public Integer getMaxTaskId() {
        String maxSQL = "select max(taskId) as maxTaskId from " + super.getTableName();
        // Goes through the locked query override.
        List <Map <String, Object>> resultList = query(maxSQL, (String[]) null);
        if (!resultList.isEmpty()) {
            Object maxValue = resultList.get(0).get("maxTaskId");
            // An empty table returns one row whose maximum is null, so the method returns 0.
            return maxValue == null ? 0 : Integer.valueOf(maxValue.toString());
        } else {
            Logger.d(TAG, "resultList is empty.", false);
        }
        // Reached only when the query returns no rows at all.
        return 1;
    }

    public int update(String downloadId, String downloadStatus) {
        DownloadTaskDb record = new DownloadTaskDb();
        record.setDownloadStatus(downloadStatus);
        DownloadTaskDb downloadTaskCondition = new DownloadTaskDb();
        // The match is on downloadId alone, so the status changes on this download's row in every
        // task that contains it. The return value is the number of rows changed.
        downloadTaskCondition.setDownloadId(downloadId);
        return update(record, downloadTaskCondition);
    }

    public List <DownloadTaskDb> queryByTaskId(Integer taskId) {
        DownloadTaskDb downloadTaskCondition = new DownloadTaskDb();
        downloadTaskCondition.setTaskId(taskId);
        // Returns every row of one task.
        return query(downloadTaskCondition, DownloadTaskDb.class);
    }


    public List <DownloadTaskDb> queryByDownloadId(Integer downloadId) {
        DownloadTaskDb downloadTaskCondition = new DownloadTaskDb();
        // Converts the ID to a string to match the TEXT column. A null ID becomes "null", which
        // matches no real row.
        downloadTaskCondition.setDownloadId(String.valueOf(downloadId));
        return query(downloadTaskCondition, DownloadTaskDb.class);
    }

    /**
     * 查询未完成的下载任务
     *
     * @return
     */
    public List <DownloadTaskDb> queryByDownloadErrorList() {
        // Returns every row whose status differs from the finished value, across all tasks.
        String sql = "select * from " +
                getTableName() + " where downloadStatus != " + DownloadStatus.finished.getValue();
        return query(sql, null, DownloadTaskDb.class);
    }

    @Override
    public Long insert(DownloadTaskDb entity) {
        // Locks on the class object, so separate instances still exclude each other. The same
        // applies to every override below.
        synchronized (DownloadTaskInfoDao.class) {
            return super.insert(entity);
        }
    }

    @Override
    public int delete(DownloadTaskDb entity) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.delete(entity);
        }
    }

    @Override
    public int update(DownloadTaskDb entity, DownloadTaskDb where) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.update(entity, where);
        }
    }

    @Override
    public List <DownloadTaskDb> query(DownloadTaskDb entity, Class <DownloadTaskDb> clazz) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(entity, clazz);
        }
    }

    @Override
    public Long queryCount(DownloadTaskDb entity) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.queryCount(entity);
        }
    }

    @Override
    public List <DownloadTaskDb> query(String sql, String[] selectionArgs, Class <DownloadTaskDb> clazz) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(sql, selectionArgs, clazz);
        }
    }

    @Override
    public List <Map <String, Object>> query(String sql, String[] selectionArgs) {
        synchronized (DownloadTaskInfoDao.class) {
            return super.query(sql, selectionArgs);
        }
    }
}
