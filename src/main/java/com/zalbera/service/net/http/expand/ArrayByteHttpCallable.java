/*
 * Reads the whole response entity into a byte array and passes it to the subclass's
 * onHandleResponseData, whatever the response code. An IOException while reading is rethrown as an
 * HttpException that carries the IO error code.
 */
package com.zalbera.service.net.http.expand;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.callable.AbstractHttpCallable;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.util.EntityUtils;

public abstract class ArrayByteHttpCallable extends AbstractHttpCallable {

    @Override
    public void onSuccess(HttpEntity httpEntity, int responseCode) {
        try {
            onHandleResponseData(EntityUtils.toByteArray(httpEntity));
        } catch (IOException e) {
            throw new HttpException(ServiceExceptionCode.ioExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
        }
    }

    public abstract void onHandleResponseData(byte[] datas);

}
