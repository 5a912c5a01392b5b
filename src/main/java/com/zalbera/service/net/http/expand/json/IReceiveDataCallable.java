/*
 * Callback through which field validation reports the failing field, its description and the
 * object.
 */
package com.zalbera.service.net.http.expand.json;

import java.lang.reflect.Field;

/**
 * json中对json中数据进行解析时的回调使用接口
 *
 */
public interface IReceiveDataCallable<M> {
    void onResponseDataError(Field field, String fieldsDes, M data);
}
