/*
 * Stores download records in the t_downloadInfo table and keeps an in-memory cache of the
 * unfinished ones. init must run first: it loads every row whose status isn't finished, fixes each
 * currentLen against the file on disk, and sorts the cache newest ID first. Lookups try the cache
 * and then fall back to a database query. Writes go to the database first and then patch the
 * cached entry. All work locks on DownloadInfoDao.class, so every instance shares one lock.
 */
package com.zalbera.voiceevaluation.logic.download.dao;

import com.zalbera.service.db.base.BaseDao;
import com.zalbera.service.download.entity.DownloadStatus;
import com.zalbera.service.log.Logger;
import com.zalbera.service.utils.file.FileUtil;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadInfo;
import com.zalbera.voiceevaluation.logic.download.entity.DownloadStopMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DownloadInfoDao extends BaseDao <DownloadInfo, Long> {

    /**
     * 日志Tag
     */
    private static final String TAG = DownloadInfoDao.class.getSimpleName();


    /**
     * init replaces this reference with the list the query returns. A list obtained earlier from
     * getDownloadInfoList then no longer receives changes.
     */
    private List <DownloadInfo> downloadInfoList = Collections
            .synchronizedList(new ArrayList <DownloadInfo>());

    /**
     * Orders records by ID in descending order.
     */
    private DownloadInfoComparator downloadInfoComparator = new DownloadInfoComparator();
    /**
     * 创建表
     */
    @Override
    protected String createTable() {
        StringBuilder builder = new StringBuilder();
        builder.append("create table if not exists  t_downloadInfo (");
        // The ID is supplied by generateRecordId and is not autoincremented by the database.
        builder.append("id Integer primary key , ");
        builder.append("url TEXT not null,");
        builder.append("filePath TEXT not null, ");
        builder.append("displayName TEXT, ");
        builder.append("status Integer, ");
        builder.append("totalLen Long, ");
        builder.append("currentLen Long,");
        builder.append("startTime Long,");
        builder.append("finishTime Long,");
        builder.append("userId TEXT, ");
        builder.append("httpTaskType TEXT,");
        builder.append("priority  Integer,");
        builder.append("stopMode Integer,");
        builder.append("downloadMaxSizeKey TEXT,");
        // Only one row may exist per filePath, even when the URLs differ.
        builder.append("unique(filePath))");
        return builder.toString();
    }

    /**
     * 初始化
     */
    public boolean init() {
        boolean result = true;
        synchronized (DownloadInfoDao.class) {
            this.downloadInfoList.clear();
            //初始化等待下载的信息
            downloadInfoList = super.query("select * from " + super.getTableName() + " where status !=" + DownloadStatus.finished.getValue(), null, DownloadInfo.class);
            for (DownloadInfo downloadInfo :
                    downloadInfoList) {
                //判断存储的文件当前大小是否和下载对象的当前大小一致，不一致时，优先获取文件的当前大小为准
                updateCurrentLength(downloadInfo);
            }
            // For example, IDs 3, 7, 5 become 7, 5, 3.
            Collections.sort(downloadInfoList, downloadInfoComparator);
            Logger.i(TAG, "downloadInfoList = " + downloadInfoList, true);
        }
        return result;
    }

    /**
     * A missing file reports length 0, which resets currentLen to 0. A file longer than a known
     * totalLen is treated as corrupt: the method tries to delete it and marks the record failed
     * either way. With totalLen still 0 the partial file is kept.
     */
    private void updateCurrentLength(DownloadInfo downloadInfo) {
        boolean needUpdate = false;
        File currentData = new File(downloadInfo.getFilePath());
        Long currentLength = currentData.length();
        if (currentLength.longValue() != downloadInfo.getCurrentLen().longValue()) {
            downloadInfo.setCurrentLen(currentLength);
            needUpdate = true;
        }
        // Example: totalLen is 1000 and the file holds 1200 bytes, so the file is deleted,
        // currentLen becomes 0 and the status becomes failed. If the delete fails, currentLen
        // stays 1200 and the record is still marked failed.
        if (downloadInfo.getTotalLen() != 0 && currentLength > downloadInfo.getTotalLen()) {
            boolean isDelete = FileUtil.deleteFile(currentData);
            if (isDelete) {
                downloadInfo.setCurrentLen(0L);
                downloadInfo.setStatus(DownloadStatus.failed.getValue());
                needUpdate = true;
            } else {
                downloadInfo.setStatus(DownloadStatus.failed.getValue());
                needUpdate = true;
            }
        }
        if (needUpdate) {
            this.updateRecord(downloadInfo);
        }
    }

    public int updateRecord(DownloadInfo record) {
        int result = 0;
        // The row is matched by ID only; the other fields of record are what gets written.
        DownloadInfo queryCondition = new DownloadInfo();
        queryCondition.setId(record.getId());
        synchronized (DownloadInfoDao.class) {
            try {
                // A thrown error is only logged. result stays 0, so the cache below is left
                // untouched.
                result = super.update(record, queryCondition);
            } catch (Throwable e) {
                Logger.e(TAG, e.getLocalizedMessage(), e);
            }
            // The cache entry is replaced only when at least one row changed. A record that isn't
            // cached is not added.
            if (result > 0) {
                for (int i = 0; i < downloadInfoList.size(); i++) {
                    if (downloadInfoList.get(i).getId().intValue() == record.getId().intValue()) {
                        downloadInfoList.set(i, record);
                        break;
                    }
                }
            }
        }
        return result;
    }

    public DownloadInfo findRecordById(int downloadID) {
        DownloadInfo result = null;
        synchronized (DownloadInfoDao.class) {
            Iterator <DownloadInfo> iterator = downloadInfoList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = iterator.next();
                // The Integer ID is unboxed, so this compares values, not references.
                if (downloadInfo.getId() == downloadID) {
                    result = downloadInfo;
                    break;
                }
            }
            // Finished records aren't cached, so they are found only through this database query.
            // The result isn't added to the cache, and null means no row exists.
            if (result == null) {
                DownloadInfo queryCondition = new DownloadInfo();
                queryCondition.setId(downloadID);
                List <DownloadInfo> recordList = super.query(queryCondition, DownloadInfo.class, null, null, null);
                if (recordList.size() > 0) {
                    result = recordList.get(0);
                }
            }
        }
        return result;
    }

    public DownloadInfo findRecord(String url, String filePath) {
        DownloadInfo result = null;
        synchronized (DownloadInfoDao.class) {
            Iterator <DownloadInfo> iterator = downloadInfoList.iterator();
            while (iterator.hasNext()) {
                DownloadInfo downloadInfo = iterator.next();
                // Both the URL and the file path must match.
                if (downloadInfo.getUrl().equals(url) && downloadInfo.getFilePath().equals(filePath)) {
                    result = downloadInfo;
                    break;
                }
            }
            if (result == null) {
                DownloadInfo queryCondition = new DownloadInfo();
                queryCondition.setUrl(url);
                queryCondition.setFilePath(filePath);
                List <DownloadInfo> recordList = super.query(queryCondition, DownloadInfo.class, null, null, null);

                if (recordList.size() > 0) {
                    result = recordList.get(0);
                }
            }
        }
        return result;
    }


    public List <DownloadInfo> findRecord(String filePath) {
        List <DownloadInfo> recordList = null;
        synchronized (DownloadInfoDao.class) {
            DownloadInfo queryCondition = new DownloadInfo();
            queryCondition.setFilePath(filePath);
            // Reads the database directly without checking the cache, so it also returns finished
            // records.
            recordList = super.query(queryCondition, DownloadInfo.class, null, null, null);
        }
        return recordList;
    }

    public DownloadInfo findRecordByFilePath(String filePath) {
        List <DownloadInfo> downloadInfoList = findRecord(filePath);
        // Because filePath is unique in the table, the list holds at most one record.
        return downloadInfoList.isEmpty() ? null : downloadInfoList.get(0);
    }

    /**
     * 修改当前长度
     *
     * @param downloadId
     * @param length
     */
    public void updateCurrentLen(int downloadId, Long length) {
        synchronized (DownloadInfoDao.class) {
            DownloadInfo record = new DownloadInfo();
            record.setCurrentLen(length);
            DownloadInfo condition = new DownloadInfo();
            condition.setId(downloadId);
            // Writes the database row first, then updates the cached object in place.
            super.update(record, condition);
            for (DownloadInfo downloadInfo : downloadInfoList) {
                if (downloadInfo.getId().equals(downloadId)) {
                    downloadInfo.setCurrentLen(length);
                    break;
                }
            }
        }
    }

    /**
     * Changes only the cached object. The database row keeps its old currentLen until
     * updateCurrentLen or updateRecord writes it.
     */
    public void updateMemeryCurrentLen(int downloadId, Long length) {
        synchronized (DownloadInfoDao.class) {
            for (DownloadInfo record : downloadInfoList) {
                if (record.getId() == downloadId) {
                    record.setCurrentLen(length);
                    break;
                }
            }
        }
    }

    /**
     * 获取下一个下载ID
     *
     * @return
     */
    private Integer generateRecordId() {
        // An empty table gives a null maximum, so the first ID is 1. A maximum of 41 gives 42. The
        // caller holds the class lock, so two adds can't read the same maximum.
        String selectMax = "select max(id) as maxValue from " + super.getTableName();
        int result = 0;
        synchronized (DownloadInfoDao.class) {
            List <Map <String, Object>> maxValueList = super.query(selectMax, (String[]) null);
            // An aggregate query without GROUP BY returns exactly one row, even on an empty table.
            Map <String, Object> maxValueMap = maxValueList.get(0);
            Object maxValue = maxValueMap.get("maxValue");
            if (maxValue != null) {
                result = Integer.parseInt(String.valueOf(maxValue));
            }
        }
        return result + 1;
    }


    /**
     * 添加下载记录
     *
     * @param url                下载地址
     * @param filePath           文件路径
     * @param taskType           下载类型
     * @param priority           优先级
     * @param downloadMaxSizeKey
     * @return
     */
    public int addRecrod(String url, String filePath, String displayName, String taskType, int priority, String downloadMaxSizeKey) {
        synchronized (DownloadInfoDao.class) {
            // Returns -1 when the same URL and path are already known, whether from the cache or
            // from the database.
            DownloadInfo existingRecord = findRecord(url, filePath);
            if (existingRecord == null) {
                DownloadInfo record = new DownloadInfo();
                record.setId(generateRecordId());
                record.setUrl(url);
                record.setFilePath(filePath);
                record.setDisplayName(displayName);
                record.setHttpTaskType(taskType);
                record.setStatus(DownloadStatus.waitting.getValue());
                record.setTotalLen(0L);
                record.setCurrentLen(0L);
                record.setStartTime(System.currentTimeMillis());
                record.setFinishTime(0L);
                record.setPriority(priority);
                record.setStopMode(DownloadStopMode.auto.getValue());
                record.setDownloadMaxSizeKey(downloadMaxSizeKey);
                super.insert(record);
                // Appended to the end without re-sorting, so the cache is no longer fully in
                // descending ID order. findAllAutoCancelRecords sorts its own copy.
                downloadInfoList.add(record);
                return record.getId();
            } else {
                return -1;
            }
        }
    }

    /**
     * 移除下载
     *
     * @param id
     * @return
     */
    public boolean removeRecord(int id) {
        // Deletes by ID in the database and then drops the cached entry. It returns true even when
        // no row matched.
        DownloadInfo downloadRecord = new DownloadInfo();
        downloadRecord.setId(id);
        synchronized (DownloadInfoDao.class) {
            super.delete(downloadRecord);
            for (int i = 0; i < downloadInfoList.size(); i++) {
                if (downloadInfoList.get(i).getId() == id) {
                    downloadInfoList.remove(i);
                    break;
                }
            }
        }
        return true;
    }

    /**
     * 移除内存中下载
     *
     * @param id
     * @return
     */
    public boolean removeRecordFromMemery(int id) {
        // Only the cache entry is dropped; the database row stays.
        synchronized (DownloadInfoDao.class) {
            for (int i = 0; i < downloadInfoList.size(); i++) {
                if (downloadInfoList.get(i).getId() == id) {
                    downloadInfoList.remove(i);
                    break;
                }
            }
        }
        return true;
    }


    /**
     * Returns the live cache, not a copy. This class's own methods iterate it while holding
     * DownloadInfoDao.class.
     */
    public List <DownloadInfo> getDownloadInfoList() {
        return downloadInfoList;
    }

    public List <DownloadInfo> findAllAutoCancelRecords() {
        List <DownloadInfo> downloadInfoList = new ArrayList <DownloadInfo>();
        synchronized (DownloadInfoDao.class) {
            for (int i = 0; i < this.downloadInfoList.size(); i++) {
                DownloadInfo downloadInfo = this.downloadInfoList.get(i);
                // Keeps cached records that aren't failed and whose stopMode is auto, copied into
                // a new list sorted newest first.
                if (downloadInfo.getStatus() != DownloadStatus.failed.getValue()
                        && downloadInfo.getStopMode() == DownloadStopMode.auto.getValue()) {
                    downloadInfoList.add(downloadInfo);
                }
            }
        }
        if (!downloadInfoList.isEmpty())
            Collections.sort(downloadInfoList, downloadInfoComparator);
        return downloadInfoList;
    }

    public List <DownloadInfo> getAllDownInfos() {
        DownloadInfo where = new DownloadInfo();
        // The empty condition matches every row, finished ones included, ordered by ID descending.
        // This query runs without the class lock.
        return query(where, DownloadInfo.class, "id desc", null, null);
    }

    class DownloadInfoComparator implements Comparator <DownloadInfo> {

        @Override
        public int compare(DownloadInfo first, DownloadInfo second) {
            // Example: with first = 3 and second = 7 the result is 4, which is positive, so 7
            // sorts before 3.
            return second.getId() - first.getId();
        }

    }

}
