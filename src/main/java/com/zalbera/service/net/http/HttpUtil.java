package com.zalbera.service.net.http;

import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.HttpPoolParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.expand.json.CustomHeaderHttpCallable;
import com.zalbera.service.net.http.expand.json.CustomHttpCallable;
import com.zalbera.service.net.http.expand.json.CustomRequestParamsHttpCallable;
import com.zalbera.service.net.http.expand.json.DefaultJsonHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomHeaderHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomHttpCallable;
import com.zalbera.service.net.http.expand.json.ICustomRequestParamsCallable;
import com.zalbera.service.net.http.expand.json.IJsonCallable;
import com.zalbera.service.net.http.expand.json.IJsonHttpCallable;
import com.zalbera.service.net.http.expand.json.JsonHttpCallable;
import com.zalbera.service.net.http.upload.core.HttpUploadFileServiceImpl;
import com.zalbera.service.net.http.upload.core.HttpUploadResumeFileServiceImpl;
import com.zalbera.service.net.http.upload.core.IUploadService;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;
import com.zalbera.service.pool.ThreadUtil;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.service.pool.interfaces.IRunnableExecuteWork;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Description: 发送http请求入口 <br>
 */
public class HttpUtil {

    /**
     * 发送http请求---子线程处理
     *
     * @param requestParams 请求实体
     * @param path          路径
     * @param clazz         返回结构类
     * @param httpCallable  业务实现类
     * @param <T>           请求实体
     * @param <M>           返回结构类
     */
    public static <T extends Serializable, M> void sendRequest(T requestParams,
                                                               String path, Class<M> clazz, IJsonCallable<M> httpCallable) {

        // Every sendRequest overload builds the same holder: optional body, URL and a callable
        // chain. Only the adapter wrapped inside DefaultJsonHttpCallable differs by callback type.
        RequestHolder<T> parameter = new RequestHolder<T>();
        parameter.setRequestInfo(requestParams);
        parameter.setUrl(path);
        // The plain IJsonCallable is first adapted to the IJsonHttpCallable shape by
        // JsonHttpCallable; DefaultJsonHttpCallable then uses clazz to turn the response into M.
        parameter.setHttpCallable(
                new DefaultJsonHttpCallable<M>(clazz, new JsonHttpCallable<M>(httpCallable)));

        // All requests share the singleton pool parameters, so connection settings cannot be set
        // per call here.
        HttpTask<T> task = new HttpTask<T>(HttpPoolParameter.getInstance(), parameter);
        // Submission returns at once; results arrive only through the callable, on a pool thread.
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(task));
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param path         路径
     * @param clazz        结构类
     * @param httpCallable 业务实现类
     * @param <M>          结构类
     */
    public static <M> void sendRequest(String path, Class<M> clazz, IJsonCallable<M> httpCallable) {

        // A null body is passed through to the task; the overload chosen depends on the static
        // type of httpCallable.
        HttpUtil.sendRequest(null, path, clazz, httpCallable);
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param requestParams 请求实体
     * @param path          路径
     * @param clazz         返回结构类
     * @param httpCallable  业务实现类
     * @param <T>           请求实体
     * @param <M>           返回结构类
     */
    public static <T extends Serializable, M> void sendRequest(T requestParams,
                                                               String path, Class<M> clazz, IJsonHttpCallable<M> httpCallable) {

        RequestHolder<T> parameter = new RequestHolder<T>();
        parameter.setRequestInfo(requestParams);
        parameter.setUrl(path);
        // IJsonHttpCallable already has the shape DefaultJsonHttpCallable expects, so no extra
        // adapter is used.
        parameter.setHttpCallable(
                new DefaultJsonHttpCallable<M>(clazz, httpCallable));

        HttpTask<T> task = new HttpTask<T>(HttpPoolParameter.getInstance(), parameter);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(task));
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param path         路径
     * @param clazz        结构类
     * @param httpCallable 业务实现类
     * @param <M>          结构类
     */
    public static <M> void sendRequest(String path, Class<M> clazz, IJsonHttpCallable<M> httpCallable) {

        HttpUtil.sendRequest(null, path, clazz, httpCallable);
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param requestParams 请求实体
     * @param path          路径
     * @param clazz         返回结构类
     * @param httpCallable  业务实现类
     * @param <T>           请求实体
     * @param <M>           返回结构类
     */
    public static <T extends Serializable, M> void sendRequest(T requestParams, String path,
                                                               Class<M> clazz, ICustomRequestParamsCallable<M> httpCallable) {

        RequestHolder<T> parameter = new RequestHolder<T>();
        parameter.setRequestInfo(requestParams);
        parameter.setUrl(path);
        // CustomRequestParamsHttpCallable adapts a callable that supplies its own request
        // parameters.
        parameter.setHttpCallable(new DefaultJsonHttpCallable<M>(clazz,
                new CustomRequestParamsHttpCallable<M>(httpCallable)));

        HttpTask<T> task = new HttpTask<T>(HttpPoolParameter.getInstance(), parameter);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(task));
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param path         路径
     * @param clazz        结构类
     * @param httpCallable 业务实现类
     * @param <M>          结构类
     */
    public static <M> void sendRequest(String path, Class<M> clazz,
                                       ICustomRequestParamsCallable<M> httpCallable) {

        HttpUtil.sendRequest(null, path, clazz, httpCallable);
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param requestParams 请求实体
     * @param path          路径
     * @param clazz         返回结构类
     * @param httpCallable  业务实现类
     * @param <T>           请求实体
     * @param <M>           返回结构类
     */
    public static <T extends Serializable, M> void sendRequest(T requestParams, String path,
                                                               Class<M> clazz, ICustomHttpCallable<M> httpCallable) {

        RequestHolder<T> parameter = new RequestHolder<T>();
        parameter.setRequestInfo(requestParams);
        parameter.setUrl(path);
        // CustomHttpCallable adapts the fully custom callback type into the JSON callable chain.
        parameter.setHttpCallable(new DefaultJsonHttpCallable<M>(clazz,
                new CustomHttpCallable<M>(httpCallable)));

        HttpTask<T> task = new HttpTask<T>(HttpPoolParameter.getInstance(), parameter);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(task));
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param path         路径
     * @param clazz        结构类
     * @param httpCallable 业务实现类
     * @param <M>          结构类
     */
    public static <M> void sendRequest(String path, Class<M> clazz,
                                       ICustomHttpCallable<M> httpCallable) {

        // The null cast is resolved by the ICustomHttpCallable parameter type, which selects the
        // matching overload.
        HttpUtil.sendRequest(null, path, clazz, httpCallable);
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param requestParams 请求实体
     * @param path          路径
     * @param clazz         返回结构类
     * @param httpCallable  业务实现类
     * @param <T>           请求实体
     * @param <M>           返回结构类
     */
    public static <T extends Serializable, M> void sendRequest(T requestParams, String path,
                                                               Class<M> clazz, ICustomHeaderHttpCallable<M> httpCallable) {

        RequestHolder<T> parameter = new RequestHolder<T>();
        parameter.setRequestInfo(requestParams);
        parameter.setUrl(path);
        // CustomHeaderHttpCallable adapts a callable that supplies its own request headers.
        parameter.setHttpCallable(new DefaultJsonHttpCallable<M>(clazz,
                new CustomHeaderHttpCallable<M>(httpCallable)));

        HttpTask<T> task = new HttpTask<T>(HttpPoolParameter.getInstance(), parameter);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<T>(task));
    }

    /**
     * 发送http请求---子线程处理
     *
     * @param path         路径
     * @param clazz        结构类
     * @param httpCallable 业务实现类
     * @param <M>          结构类
     */
    public static <M> void sendRequest(String path, Class<M> clazz,
                                       ICustomHeaderHttpCallable<M> httpCallable) {

        HttpUtil.sendRequest(null, path, clazz, httpCallable);
    }

    /**
     * Description: 文件上传，开启新线程进行操作 <br>
     *
     * @param url        路径
     * @param file       文件
     * @param params     上传参数，可为空
     * @param clazz      返回结构类
     * @param callable   业务实现类
     * @param <M>        返回结构类
     */
    public static <M> IUploadService<M> upload(final String url, final File file,
                                               final Map<String, String> params, final Class<M> clazz,
                                               final IUploadCallable<M> callable) {

        // The service is built on the caller's thread, so construction failures surface here
        // rather than in the worker.
        final IUploadService<M> service = new HttpUploadFileServiceImpl<M>(url, file, clazz, params, callable);

        // execute() runs on a thread from ThreadUtil; this method does not wait for it.
        ThreadUtil.execute(new IRunnableExecuteWork() {

            @Override
            public void run() {

                service.execute();
            }
        });

        // Returned at once, before the upload has started or finished, so the caller holds the
        // running service.
        return service;
    }

    /**
     * Description: 断点续传文件上传，开启新线程进行操作 <br>
     *
     * @param url        路径
     * @param file       文件
     * @param params     上传参数，可为空
     * @param clazz      返回结构类
     * @param callable   业务实现类
     * @param offset     断点续传开始位置偏移
     * @param <M>        返回结构类
     */
    public static <M> IUploadService<M> uploadRandomAccessFile(final String url, final File file,
                                                               final Map<String, String> params, final Class<M> clazz,
                                                               final IUploadResumeCallable<M> callable, final long offset) {

        // offset is the byte position where upload resumes; 0 starts from the beginning of the
        // file.
        final IUploadService<M> service = new HttpUploadResumeFileServiceImpl<M>(url, file, clazz, params, callable, offset);

        // Same threading as upload: a background run and an immediate return.
        ThreadUtil.execute(new IRunnableExecuteWork() {

            @Override
            public void run() {

                service.execute();
            }
        });

        return service;
    }

    /**
     * Description: 文件上传，开启新线程进行操作 <br>
     *
     * @param url        路径
     * @param file       文件
     * @param clazz      返回结构类
     * @param callable   业务实现类
     * @param <M>        返回结构类
     */
    public static <M> IUploadService<M> upload(final String url, final File file,
                                               final Class<M> clazz, final IUploadCallable<M> callable) {

        // Passes no extra form parameters; params may be null, per the documented contract.
        return upload(url, file, null, clazz, callable);
    }
}
