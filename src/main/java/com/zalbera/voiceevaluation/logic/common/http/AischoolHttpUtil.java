/*
 * Builds JSON requests to backend interfaces and file uploads, and hands each JSON request to the
 * shared thread pool manager, so results come back only through callbacks. Each JSON entry point
 * fills a RequestHolder with the request entity, the URL and a chain of callbacks. In that chain,
 * DefaultJsonHttpCallable is given the response class and feeds one of two callables.
 * SimpleJsonHttpCallable sends the full header set, including the logged-in user's token, and
 * NoHeadSimpleJsonHttpCallable sends only content type, API version and application ID. Either one
 * ends in onSuccess or onFailed on the caller's ISimpleJsonCallable. Uploads add a fixed directory
 * type and storage path, then go through the inherited upload.
 */
package com.zalbera.voiceevaluation.logic.common.http;

import com.zalbera.aischool.service.entity.BaseResponse;
import com.zalbera.service.base.SingletonFactory;
import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.net.http.HttpUtil;
import com.zalbera.service.net.http.core.callable.HttpTask;
import com.zalbera.service.net.http.core.entity.HttpPoolParameter;
import com.zalbera.service.net.http.core.entity.RequestHolder;
import com.zalbera.service.net.http.expand.json.DefaultJsonHttpCallable;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.pool.core.ServiceTask;
import com.zalbera.service.pool.core.ThreadPoolFactory;
import com.zalbera.voiceevaluation.logic.common.http.entity.HttpUploadAPIRsp;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadInfo;
import com.zalbera.voiceevaluation.logic.common.http.entity.UploadResult;
import com.zalbera.voiceevaluation.ui.app.AppConstants;
import com.zalbera.voiceevaluation.ui.app.AppSharedPreferencesConfigUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Iterator;
import java.util.Map;

/**
 * http工具类<br>
 */
public class AischoolHttpUtil extends HttpUtil
{
    
    /**
     * 日志标签
     */
    private static final String TAG = AischoolHttpUtil.class.getSimpleName();
    
    /**
     * Sent as the dirType request parameter on every call to upload(String, File, Map,
     * IHttpUploadCallable).
     */
    public static final String UPLOAD_DIR_TYPE = "2";
    
    /***
     * 调用后台接口，增加请求信息头
     * 
     * @param requestInfo 请求参数
     * @param interfaceName 接口名称
     * @param responseClass 响应信息类型
     * @param httpCallable http回调
     * @param <T> 请求信息实体类
     * @param <M> 响应信息
     */
    public static <T extends Serializable, M extends BaseResponse<M>> void callInterfaceAddHead(final T requestInfo,
            String interfaceName, Class<M> responseClass, final ISimpleJsonCallable<M> httpCallable)
    {
        // The configured server address and interfaceName are joined as they are, with no
        // separator added, so the slash between them must come from one of the two strings.
        String url = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp() + interfaceName;
        // Goes through the same path as the absolute-URL variant, so the user headers and the
        // auth-code filter below apply here too.
        callInterfaceAddHeadWithAbsUrl(requestInfo, url, responseClass, httpCallable);
    }
    
    /**
     * Takes a complete URL and sends the full CommonJsonHttpCallable header set, which includes
     * the user's account and token when someone is logged in.
     */
    public static <T extends Serializable, M extends BaseResponse<M>> void callInterfaceAddHeadWithAbsUrl(final T requestInfo,
            String url, Class<M> responseClass, final ISimpleJsonCallable<M> httpCallable)
    {
        RequestHolder<T> requestHolder = new RequestHolder<T>();
        requestHolder.setRequestInfo(requestInfo);
        requestHolder.setUrl(url);
        // Outcomes pass outward through the layers: DefaultJsonHttpCallable, then
        // SimpleJsonHttpCallable, which turns server results into onSucceed or onFailed, then the
        // filter below, then the caller's httpCallable.
        requestHolder.setHttpCallable(new DefaultJsonHttpCallable<M>(responseClass, new SimpleJsonHttpCallable<M>(
                new ISimpleJsonCallable<M>()
                {
                    // A message whose result code equals AppConstants.AUTH_FAILED_CODE is
                    // swallowed here, so the caller gets neither onSuccess nor onFailed. A null
                    // message, or one with no ServerResult, is still forwarded.
                    @Override
                    public void onSuccess(M jsonMessage)
                    {
                        // 结果码为172001时不回调成功
                        if (jsonMessage == null || jsonMessage.getServerResult() == null
                                || !AppConstants.AUTH_FAILED_CODE.equals(jsonMessage.getServerResult().getResultCode()))
                        {
                            
                            if (httpCallable != null)
                            {
                                httpCallable.onSuccess(jsonMessage);
                            }
                        }
                        
                    }
                    
                    // Failures pass straight through with their code and message unchanged;
                    // network and HTTP status errors arrive with a null message.
                    @Override
                    public void onFailed(int errorCode, String errorMessage)
                    {
                        if (httpCallable != null)
                        {
                            httpCallable.onFailed(errorCode, errorMessage);
                        }
                    }
                })));
        // The task runs with the pool settings from HttpPoolParameter.getInstance() and is wrapped
        // in a ServiceTask for the thread pool manager.
        HttpTask<T> httpTask = new HttpTask<T>(HttpPoolParameter.getInstance(), requestHolder);
        ThreadPoolFactory.getIThreadPoolManager()
                .execute(new ServiceTask<Integer>(httpTask));
    }
    
    /***
     * 调用后台接口
     * 
     * @param requestInfo 请求参数
     * @param interfaceName 接口名称
     * @param responseClass 响应信息类型
     * @param httpCallable http回调
     * @param <T> 请求信息实体类
     * @param <M> 响应信息
     */
    public static <T extends Serializable, M extends BaseResponse<M>> void callInterface(T requestInfo,
            String interfaceName, Class<M> responseClass, final ISimpleJsonCallable<M> httpCallable)
    {
        // Unlike callInterfaceAddHead, the NoHead callable sends no device, client IP or user
        // headers and applies no auth-code filter, so every outcome reaches httpCallable.
        String url = SingletonFactory.getInstance(AppSharedPreferencesConfigUtil.class).getIp() + interfaceName;
        final RequestHolder<T> requestHolder = new RequestHolder<T>();
        requestHolder.setRequestInfo(requestInfo);
        requestHolder.setUrl(url);
        requestHolder.setHttpCallable(new DefaultJsonHttpCallable<M>(responseClass, new NoHeadSimpleJsonHttpCallable<M>(
                httpCallable)));
        HttpTask<T> httpTask = new HttpTask<T>(HttpPoolParameter.getInstance(), requestHolder);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<Integer>(httpTask));
    }
    /**
     * http接口
     * @param requestInfo
     * @param url
     * @param responseClass
     * @param httpCallable
     * @param <T>
     * @param <M>
     */
    public static <T extends Serializable, M extends BaseResponse<M>> void callAllInterface(T requestInfo, String url, Class<M> responseClass,
            final ISimpleJsonCallable<M> httpCallable){
        // Uses the URL exactly as given, with no configured address in front; otherwise it matches
        // callInterface.
        final RequestHolder<T> requestHolder = new RequestHolder<T>();
        requestHolder.setRequestInfo(requestInfo);
        requestHolder.setUrl(url);
        requestHolder.setHttpCallable(new DefaultJsonHttpCallable<M>(responseClass, new NoHeadSimpleJsonHttpCallable<M>(
                httpCallable)));
        HttpTask<T> httpTask = new HttpTask<T>(HttpPoolParameter.getInstance(), requestHolder);
        ThreadPoolFactory.getIThreadPoolManager().execute(new ServiceTask<Integer>(httpTask));
    }
    /**
     * http上传
     * @param url
     * @param file
     * @param uploadParams
     * @param uploadCallable
     */
    public static void upload(String url, File file, Map<String, String> uploadParams,
            final IHttpUploadCallable uploadCallable)
    {
        // 注意，将上传时指定的目录加入到请求参数中
        uploadParams.put("dirType", UPLOAD_DIR_TYPE);
        // 将上传的地址加上http接口
        url += "/FileStorage/httpUploadFile";
        
        // uploadParams is changed in place, so the caller's map keeps dirType afterwards, and a
        // null map fails before any upload starts. The base URL gets /FileStorage/httpUploadFile
        // appended. The overload called here is the inherited one, and it parses the response as
        // UploadResult.
        upload(url, file, uploadParams, UploadResult.class, new IUploadCallable<UploadResult>()
        {
            @Override
            public void onSuccess(UploadResult uploadResult, String localFile)
            {
                // A null parsed result counts as a failure and is sent to this object's own
                // onFailed with fileUploadFailedCode and a null message, so the caller still hears
                // about it.
                if (uploadResult != null)
                {
                    if (uploadCallable != null)
                    {
                        uploadCallable.onSuccess(uploadResult);
                    }
                }
                else
                {
                    onFailed(ServiceExceptionCode.fileUploadFailedCode.getCodeValue(),
                            null,
                            localFile);
                }
            }
            
            // Forwards the error code, message and local file path unchanged; nothing happens when
            // uploadCallable is null.
            @Override
            public void onFailed(int errorCode, String errorMsg, String localFile)
            {
                if (uploadCallable != null)
                {
                    uploadCallable.onFailed(errorCode, errorMsg, localFile);
                }
            }
        });
    }
    
    /**
     * Turns the first entry of succFiles, in that map's iteration order, into an UploadInfo: the
     * key is the remote id, the value is the remote URL, and localFile is the path. It returns
     * null when the response or its map is null or empty, and ignores any further entries.
     */
    private static UploadInfo getUpdateInfo(HttpUploadAPIRsp httpUploadAPIRsp, String localFile)
    {
        UploadInfo uploadInfo = null;
        if (httpUploadAPIRsp != null && httpUploadAPIRsp.getSuccFiles() != null
                && httpUploadAPIRsp.getSuccFiles().size() > 0)
        {
            uploadInfo = new UploadInfo();
            Iterator<String> iterator = httpUploadAPIRsp.getSuccFiles().keySet().iterator();
            // The size check above already ensures there is an entry, so this branch runs whenever
            // uploadInfo was created.
            if (iterator.hasNext())
            {
                String key = iterator.next();
                uploadInfo.setRemoteId(key);
                uploadInfo.setRemoteURL(httpUploadAPIRsp.getSuccFiles().get(key));
                uploadInfo.setFilePath(localFile);
            }
        }
        return uploadInfo;
    }
}
