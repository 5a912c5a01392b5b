/*
 * Resumes an upload by sending only the bytes of the file from offset onward, reusing the parent's
 * execute. It replaces the entity with a CustomMultiPartEntity that is given the resume callback.
 * It also replaces the file part with one whose length and content both start at offset.
 */
package com.zalbera.service.net.http.upload.core;

import com.zalbera.service.net.http.upload.entity.CustomMultiPartEntity;
import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;

import org.apache.commons.io.IOUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * 断点续传上传：从offset开始发送文件，发送进度交给IUploadResumeCallable.onSizeChange
 */
public class HttpUploadResumeFileServiceImpl<M> extends HttpUploadFileServiceImpl<M> {

	private final long offset;

	private final IUploadResumeCallable<M> resumeCallable;

	public HttpUploadResumeFileServiceImpl(String url, File file, Class<M> clazz, Map<String, String> params,
			IUploadResumeCallable<M> callable, long offset) {
		super(url, file, clazz, params, callable);
		// Kept separately with its narrower type, because the parent stores only the base
		// callback.
		this.resumeCallable = callable;
		this.offset = offset;
	}

	@Override
	protected MultipartEntity createEntity() {
		return new CustomMultiPartEntity<M>(HttpMultipartMode.BROWSER_COMPATIBLE, resumeCallable);
	}

	@Override
	protected FileBody createFileBody() {
		// Sent as application/octet-stream under the file's own name.
		return new FileBody(file, ContentType.DEFAULT_BINARY, file.getName()) {
			@Override
			public long getContentLength() {
				// Must match what writeTo sends. A 1000-byte file with offset 400 gives 600, and
				// an offset past the end gives 0 rather than a negative length.
				return Math.max(0, file.length() - offset);
			}

			@Override
			public void writeTo(OutputStream out) throws IOException {
				InputStream in = new FileInputStream(file);
				try {
					// Skips offset bytes and copies the rest; a length of -1 means there is no
					// limit.
					IOUtils.copyLarge(in, out, offset, -1);
					out.flush();
				} finally {
					// The file stream is closed even when the copy fails. The output stream is
					// left to the entity.
					in.close();
				}
			}
		};
	}
}
