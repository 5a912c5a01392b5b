/*
 * Base implementation of a single HTTP GET or POST request on Apache HttpClient that reports
 * results through an IHttpCallable rather than through return values. execute() applies overrides
 * from the RequestParamHolder, builds the request object, attaches headers and the POST body, logs
 * the request, then sends it on the shared client with an inner response handler. The handler
 * checks the pause and cancel flags, treats only 200 and 206 as success, and passes the response
 * headers and then the entity to the callback. Transport failures are rethrown as HttpException
 * with one code per failure kind, and failure paths abort the request.
 */
package com.zalbera.service.net.http.core.service;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.HttpException;
import com.zalbera.service.net.http.core.ThreadSafeHttpClient;
import com.zalbera.service.net.http.core.callable.IHttpCallable;
import com.zalbera.service.net.http.core.entity.HttpLogInfo;
import com.zalbera.service.net.http.core.entity.HttpRequestKey;
import com.zalbera.service.net.http.core.entity.RequestParamHolder;
import com.zalbera.service.net.http.core.entity.RequestType;
import com.zalbera.service.utils.date.DateUtil;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NoHttpResponseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.ConnectionPoolTimeoutException;
import org.apache.http.conn.HttpHostConnectException;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public abstract class AbstractHttpService implements IHttpService{
	
	public static final String HTTP_PROTOCOL = "http://";

	public final static String TAG = AbstractHttpService.class.getSimpleName();

	/**
	 * Null until set; setConnectionTimeout and setConnectionTime both write this field.
	 */
	private Integer connectionTime;
	private Integer readTime;
	private String url;
	/**
	 * Headers that are actually sent: addHttpHeader writes them, and they are copied onto each new
	 * request under this map's lock. Entries persist across executes, so a later request repeats
	 * them unless they are overwritten.
	 */
	private Map<String,String> headerFields=Collections.synchronizedMap(new HashMap<String,String>());

	/**
	 * Per-request overrides: at the start of execute(), each non-null type or timeout in the
	 * holder replaces this object's value.
	 */
	private RequestParamHolder requestParamSetHolder=new RequestParamHolder();
	
	/**
	 * Caller-filled map exposed by getHttpHeaderMap(). Each execute() feeds its entries through
	 * addHttpHeader, so Range values are reformatted and entries with null values are dropped.
	 */
	private Map<String,String> httpHeaderMap = Collections.synchronizedMap(new HashMap<String,String>());

	private IHttpCallable httpCallable;
	
	/**
	 * POST body: an empty array sends an empty entity, and null sends no entity.
	 */
	private byte []requestData=new byte[0];


	// http请求相关信息
	private HttpRequestBase httpRequest;
	/**
	 * Obtained from ThreadSafeHttpClient when the object is constructed; execute() fails with
	 * httpObjectNullCode if it is null.
	 */
	private HttpClient httpClient = ThreadSafeHttpClient.getHttpClient();
	private RequestType requestType = RequestType.Post;
	private HttpResponseHandler httpResponseHandler = new HttpResponseHandler();

	/**
	 * One-way flags: nothing shown clears them, so once either is set, every later execute() fails
	 * before sending.
	 */
	private AtomicBoolean pause = new AtomicBoolean(false);
	private AtomicBoolean cancel = new AtomicBoolean(false);

	public void setUrl(String url) {
		this.url=url;
	}

	public void setReadTimeout(int readTime) {
		this.readTime = readTime;
	}

	public void setConnectionTimeout(int connectionTime) {
		this.connectionTime = connectionTime;
	}

	public void setRequestType(RequestType requestType) {
		this.requestType = requestType;
	}

	/**
	 * add请求头域
	 */
	public void constructHttpHeader() {
		// Must run after constructHttpRequest so that httpRequest is the new request; it first
		// merges httpHeaderMap into headerFields, then copies every headerFields entry onto the
		// request.
		Set<String> keySet=httpHeaderMap.keySet();
		Iterator<String> iter = keySet.iterator();
		while(iter.hasNext()){
			String key =iter.next();
			addHttpHeader(key,httpHeaderMap.get(key));
		}
		if(httpRequest != null && headerFields!=null){
			// Holding the synchronized map's lock keeps concurrent addHttpHeader calls from
			// changing it during iteration.
			synchronized (headerFields) {
				//加上缓存的头域
				keySet =  headerFields.keySet();
				iter = keySet.iterator();
				while(iter.hasNext()){
					String key =iter.next();
					Logger.d(TAG, "key = "+key+" , value = "+headerFields.get(key), false);
					httpRequest.addHeader(key,headerFields.get(key));
				}
			}
		}
	}

	/**
	 * 执行http请求
	 */
	public void execute() {
		if(this.url == null){
			throw new HttpException(ServiceExceptionCode.urlExceptionCode.getCodeValue(), "url is null.");
		}
		// Holder values win over the setters; a null holder value leaves the current setting
		// untouched.
		if(requestParamSetHolder.getRequestType()!=null){
			this.setRequestType(requestParamSetHolder.getRequestType());
		}
		if(requestParamSetHolder.getConnectionTime()!=null){
			this.setConnectionTime(requestParamSetHolder.getConnectionTime());
		}
		if(requestParamSetHolder.getReadTime()!=null){
			this.setReadTime(requestParamSetHolder.getReadTime());
		}
		// The order matters: the request must exist before headers and body are attached, and the
		// body step casts it to HttpPost.
		this.constructHttpRequest(requestType);
		this.constructHttpHeader();
		this.constructHttpRequestBody(requestType);
		if(httpClient == null||httpRequest==null){
			throw new HttpException(ServiceExceptionCode.httpObjectNullCode.getCodeValue(), "httpClient="+httpClient+",httpRequest="+httpRequest);
		}
		try {			
			saveHttpRequestLogInfo(headerFields);

	        // Checked after building but before sending. HttpException is unchecked and is not an
	        // IOException, so it passes the catches below straight to the caller.
	        if(isCancel()){
				throw new HttpException(ServiceExceptionCode.taskCancelCode.getCodeValue(), "task cancel.");
			}
			if(isPause()){
				throw new HttpException(ServiceExceptionCode.taskPauseCode.getCodeValue(), "task pause.");
			}
			// Response handling runs inside this call through HttpResponseHandler, so callbacks
			// fire before execute() returns.
			httpClient.execute(httpRequest, httpResponseHandler);
		} catch (ConnectionPoolTimeoutException e) {
			// Catches run from subtype to supertype: ConnectionPoolTimeoutException is a
			// ConnectTimeoutException and HttpHostConnectException is a SocketException, so
			// reordering them would give these failures the broader code.
			throw new HttpException(ServiceExceptionCode.connectionPoolTimeoutCode.getCodeValue(), e.getLocalizedMessage(), e);
		} catch (ConnectTimeoutException e) {
			throw new HttpException(ServiceExceptionCode.connectTimeout.getCodeValue(), e.getLocalizedMessage(), e);
		}catch (SocketTimeoutException e) {
			throw new HttpException(ServiceExceptionCode.socketTimeout.getCodeValue(), e.getLocalizedMessage(), e);
		}catch (ClientProtocolException e) {
			throw new HttpException(ServiceExceptionCode.clientProtocolCode.getCodeValue(), e.getLocalizedMessage(), e);
		}catch (HttpHostConnectException e) {
			throw new HttpException(ServiceExceptionCode.httpHttpHostConnectExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
		}catch(SocketException e){
			throw new HttpException(ServiceExceptionCode.socketExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
		}catch(NoHttpResponseException e){
			// A server that closes without answering gets the same code as a socket failure.
			throw new HttpException(ServiceExceptionCode.socketExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
		}catch (IOException e) {
			throw new HttpException(ServiceExceptionCode.httpIOExceptionCode.getCodeValue(), e.getLocalizedMessage(), e);
		}
	}
	
	public void handleResponseCode(int responseCode){
		// Only logs the code; the handler calls it before deciding between success and failure.
		Logger.i(TAG, "milo http request  url:"+url+" responseCode:"+responseCode, true);
	}
	
	public void handleException(HttpException httpException){
		// Aborts first so the request is released before the callback runs.
		abortRequest();
		Logger.i(TAG, "handleException start", false);
		Logger.i(TAG, "milo http request  url:"+url+" httpExcptionCode:"+httpException.getErrorCode(), true);
		if(httpCallable != null){
			httpCallable.onHttpError(httpException);
		}
		Logger.i(TAG, "handleException end.", false);
	}
	
	/**
	 * 添加请求头
	 * @param field 请求头域名
	 * @param value 请求头域值
	 */
	public void addHttpHeader(String field, String value) {
		// Entries with a null field or value are logged and skipped; a repeated field replaces the
		// earlier value.
		if(field != null && value != null){
			// Range values are start offsets: value 1024 is stored as "bytes=1024-", which asks
			// for everything from that byte onward.
			if(field.equals(HttpRequestKey.HEAD_RANGE)){
				StringBuffer breakPointStr = new StringBuffer("bytes=");
				breakPointStr.append(value);
				breakPointStr.append('-');
				headerFields.put(HttpRequestKey.HEAD_RANGE, breakPointStr.toString());
				Logger.i(TAG, "milo download point:"+value, true);
			}else{
				headerFields.put(field, value);
			}
		}else{
			Logger.w(TAG, "http header add field failed, field="+field+";value="+value);
		}

	}

	/**
	 * 暂停请求
	 * @return false 暂停失败,true 暂停成功
	 */
	public boolean pause() {
		// Returns true only for the call that flips the flag; a second pause() returns false.
		return pause.compareAndSet(false, true);
	}

	/**
	 * 取消请求
	 * @return false 取消失败, true 取消成功
	 */
	public boolean cancel() {
		return cancel.compareAndSet(false, true);
	}

	/**
	 * 构建http请求体
	 */
	@SuppressWarnings("deprecation")
	private void constructHttpRequestBody(RequestType requestType) {
		// Relies on constructHttpRequest having built an HttpPost for Post; a GET never gets a
		// body.
		if(RequestType.Post == requestType && requestData!=null){
			HttpEntity httpEntity = new ByteArrayEntity(requestData);
			((HttpPost)httpRequest).setEntity(httpEntity);
		}
	}

	/**
	 * 构建http请求对象
	 */
	private void constructHttpRequest(RequestType requestType) {
		String encodeUrl = null;
		if(url != null){
			// Only spaces are escaped. HttpPost and HttpGet throw IllegalArgumentException for an
			// invalid URI, which is mapped to urlExceptionCode.
			encodeUrl = url.replaceAll(" ", "%20");//替换空格
		}
		try {
			if(RequestType.Post == requestType){
				this.httpRequest = new HttpPost(encodeUrl);
			}else if(RequestType.Get  == requestType){
				this.httpRequest = new HttpGet(encodeUrl);
			}else{
				// An unsupported type leaves httpRequest as it was, so if it is still null,
				// execute() fails with httpObjectNullCode.
				Logger.i(TAG, "request type unsupported.", true);
			}
		} catch (IllegalArgumentException e) {
			throw new HttpException(ServiceExceptionCode.urlExceptionCode.getCodeValue(), e);
		} catch (Exception e) {
			throw new HttpException(ServiceExceptionCode.urlExceptionCode.getCodeValue(), e);
		}
		if(httpRequest != null){
			HttpParams params = httpRequest.getParams();
			// The fields hold the setters' values, or the holder's where execute() copied them in.
			// Zero or negative values are ignored, leaving the client's defaults in place.
			if(this.connectionTime!=null&&this.connectionTime.intValue()>0){
				HttpConnectionParams.setConnectionTimeout(params, this.connectionTime);
			}
			
			if(this.readTime!=null&&this.readTime.intValue()>0){
				HttpConnectionParams.setSoTimeout(params, this.readTime);
			}
		}
	}

	/**
	 * Runs inside httpClient.execute and always returns null because results go to the callback.
	 * HttpClient releases the entity once this returns, so onSuccess must read it before
	 * returning.
	 */
	private class HttpResponseHandler extends BasicResponseHandler {
		@Override
		public String handleResponse(HttpResponse response) {
			try {
				// Second flag check, which catches a pause or cancel set while the request was in
				// flight.
				if(isCancel()){
					throw new HttpException(ServiceExceptionCode.taskCancelCode.getCodeValue(), "task cancel.");
				}
				if(isPause()){
					throw new HttpException(ServiceExceptionCode.taskPauseCode.getCodeValue(), "task pause.");
				}
				
				int responseCode = response.getStatusLine().getStatusCode();
				handleResponseCode(responseCode);
				if((responseCode!=HttpStatus.SC_OK)&&(responseCode!=HttpStatus.SC_PARTIAL_CONTENT)){// 此处考虑到断点续传，所以加上这个判断
					// Any other code, such as 404, aborts the request and goes to
					// onHttpResponseError instead of throwing, so execute() returns normally.
					abortRequest();
					if(httpCallable!=null){
						httpCallable.onHttpResponseError(responseCode);
					}
					return null;
				}

				HttpEntity httpEntity = response.getEntity();
				
				Header[] headers = response.getAllHeaders();
				Map<String,String> responseHeader =new HashMap<String,String>();
				
				for(int i =0;i<headers.length;i++){
					// When a header name appears more than once, the last value wins.
					responseHeader.put(headers[i].getName(), headers[i].getValue());
					Logger.d(TAG, headers[i].toString(), false);
				}
				
				if(httpCallable!=null){
					httpCallable.onResponseHeader(responseHeader);
				}
				
				
				// The headers have already been delivered by the time a missing entity raises this
				// error.
				if (httpEntity == null) {
					throw new HttpException(ServiceExceptionCode.httpObjectNullCode.getCodeValue(), "httpEntity is null");
				}

				// http响应内容
				if(httpCallable!=null){
					httpCallable.onSuccess(httpEntity,responseCode);
				}
				return null;
			} catch (HttpException e) {
				// Aborts, then rethrows; the exception escapes through httpClient.execute to the
				// caller of execute().
				abortRequest();
				throw e;
			} 
		}
	}

	public boolean isPause(){
		return pause.get();
	}
	
	public boolean isCancel(){
		return cancel.get();
	}
	
	public void setHttpCallable(IHttpCallable httpCallable) {
		this.httpCallable = httpCallable;
	}
	
	public IHttpCallable getHttpCallable() {
		return httpCallable;
	}
	
	public byte[] getRequestData() {
		return requestData;
	}

	public void setRequestData(byte[] requestData) {
		this.requestData = requestData;
	}

	public Integer getReadTime() {
		return readTime;
	}

	/**
	 * Writes the same field as setReadTimeout; this boxed form accepts the holder's Integer in
	 * execute().
	 */
	public void setReadTime(Integer readTime) {
		this.readTime = readTime;
	}

	public Integer getConnectionTime() {
		return connectionTime;
	}

	public void setConnectionTime(Integer connectionTime) {
		this.connectionTime = connectionTime;
	}

	public RequestType getRequestType() {
		return requestType;
	}
	
	public String getUrl() {
		return url;
	}

	public Integer getReadTimeout() {
		return readTime;
	}
	
	public Integer getConnectionTimeout() {
		return connectionTime;
	}
	
	public Map<String, String> getHttpHeaderMap() {
		return httpHeaderMap;
	}

	public RequestParamHolder getRequestParamSetHolder() {
		return requestParamSetHolder;
	}

	public void abortRequest() {
		// Does nothing when no request has been built yet or it is already aborted.
		if(httpRequest!=null&&!httpRequest.isAborted()){
			httpRequest.abort();
		}
	}
	
	/**
	 * 记录http请求日志信息
	 * @param headerFields
	 * @throws UnsupportedEncodingException
	 */
	private void  saveHttpRequestLogInfo(Map<String, String> headerFields) throws UnsupportedEncodingException{
		HttpLogInfo logInfo = new HttpLogInfo();
		logInfo.setInterfaceName(this.url);
		// One timestamp serves as both the log time and the request time.
		String requestTime = DateUtil.getSimpleDateString(DateUtil.getDate());
		logInfo.setRecordLogTime(requestTime);
		logInfo.setRequestTime(requestTime);
		logInfo.setType("0-\u53d1\u8d77\u8bf7\u6c42");
        // The body is decoded as UTF-8 only for the log line; a null body logs null.
        logInfo.setRequestData(requestData == null ? null : new String(requestData,"UTF-8"));
      Logger.i(TAG, "milo http request " + " request data:" + logInfo, true);
	}
}
