/*
 * Contract for a generic data access object over entity type T: single and batch insert, update
 * and delete with an example object as the filter, and queries by example, by raw SQL with bound
 * arguments, by count, or sorted and paged.
 */
package com.zalbera.service.db.interfaces;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * BaseDao接口
 *
 * @param <T>
 * @param <ID>
 */
public interface IBaseDao<T, ID extends Serializable> {


    Long insert(T data) throws Exception;

    Integer batchInsert(List<T> dataList) throws Exception;

    int update(T data, T where) throws Exception;

    int delete(T where) throws Exception;

    Integer batchDelete(List<T> dataList) throws Exception;

    List<T> query(T where, Class<T> clazz);

    List<Map<String, Object>> query(String sql, String[] selectionArgs);

    List<T> query(String sql, String[] selectionArgs, Class<T> clazz);

    Long queryCount(T where);

    List<T> query(T where, Class<T> clazz, String sortOrder, Integer startLimit, Integer endLimit);
}
