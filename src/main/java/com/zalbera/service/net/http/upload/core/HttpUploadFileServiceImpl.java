/*
 * Uploads one file synchronously as a multipart POST through the shared ThreadSafeHttpClient and
 * reports the outcome to a callback. execute checks the file, builds the entity from createEntity,
 * adds each parameter as a UTF-8 text part and the file last through createFileBody, then posts
 * and reads the reply body as UTF-8. A 200 reply is parsed from JSON into clazz and passed to
 * onSuccess. Any other status, an I/O error or a runtime error goes to onFailed. A subclass
 * overrides createEntity and createFileBody to change how the body is built.
 */
package com.zalbera.service.net.http.upload.core;

import com.zalbera.service.exception.ServiceExceptionCode;
import com.zalbera.service.log.Logger;
import com.zalbera.service.net.http.core.ThreadSafeHttpClient;
import com.zalbera.service.net.http.upload.interfaces.IUploadCallable;
import com.zalbera.service.utils.json.FastJsonUtil;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;

/**
 * 文件上传：参数和文件(字段名file)以multipart POST发送，应答JSON解析为给定类。
 * 回调的字符串参数是本地文件路径。
 */
public class HttpUploadFileServiceImpl<M> implements IUploadService<M> {

	private static final String TAG = HttpUploadFileServiceImpl.class.getSimpleName();

	/** 文件字段名 */
	public static final String FILE_FIELD = "file";

	protected static final Charset UTF_8 = Charset.forName("UTF-8");

	protected final String url;
	protected final File file;
	protected final Class<M> clazz;
	protected final Map<String, String> params;
	protected final IUploadCallable<M> callable;

	public HttpUploadFileServiceImpl(String url, File file, Class<M> clazz, Map<String, String> params,
			IUploadCallable<M> callable) {
		this.url = url;
		this.file = file;
		this.clazz = clazz;
		this.params = params;
		this.callable = callable;
	}

	/** 文件部分 */
	protected FileBody createFileBody() throws IOException {
		return new FileBody(file);
	}

	protected MultipartEntity createEntity() {
		// BROWSER_COMPATIBLE mode with UTF-8 lets non-ASCII names pass as raw UTF-8. The null
		// boundary lets the library generate one.
		return new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE, null, UTF_8);
	}

	@Override
	public void execute() {
		// The path is worked out before the check, so even a missing file is named in the failure
		// callback; it is null when no file was given.
		String localFile = file == null ? null : file.getPath();
		if (file == null || !file.isFile()) {
			// A null file, a directory or a path that does not exist all fail here, before any
			// network call.
			callable.onFailed(ServiceExceptionCode.fileUploadFailedCode.getCodeValue(), "file not found", localFile);
			return;
		}
		try {
			MultipartEntity entity = createEntity();
			// params may be null, in which case only the file part is sent.
			if (params != null) {
				for (Map.Entry<String, String> param : params.entrySet()) {
					entity.addPart(param.getKey(), new StringBody(param.getValue(), UTF_8));
				}
			}
			entity.addPart(FILE_FIELD, createFileBody());
			HttpPost post = new HttpPost(url);
			post.setEntity(entity);
			HttpResponse response = ThreadSafeHttpClient.getHttpClient().execute(post);
			int status = response.getStatusLine().getStatusCode();
			// The body is read for failures too, so onFailed gets the server's text. Reading it
			// fully also releases the pooled connection. A response with no entity gives null.
			String body = response.getEntity() == null ? null : EntityUtils.toString(response.getEntity(), "UTF-8");
			if (status != HttpStatus.SC_OK) {
				// The HTTP status itself, for example 500, is passed as the failure code in place
				// of a service code.
				callable.onFailed(status, body, localFile);
				return;
			}
			callable.onSuccess(FastJsonUtil.fromJson(body, clazz), localFile);
		} catch (IOException e) {
			Logger.e(TAG, "upload " + localFile + " failed", e);
			callable.onFailed(ServiceExceptionCode.httpIOExceptionCode.getCodeValue(), e.getMessage(), localFile);
		} catch (RuntimeException e) {
			// Runtime errors from building the request, posting it or parsing the reply are logged
			// and reported with the upload-failed code instead of being thrown.
			Logger.e(TAG, "upload " + localFile + " failed", e);
			callable.onFailed(ServiceExceptionCode.fileUploadFailedCode.getCodeValue(), e.getMessage(), localFile);
		}
	}
}
