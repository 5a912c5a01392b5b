/*
 * Wraps an Apache HttpMime multipart entity so that a callback learns how many bytes of the
 * request body have been written. writeTo hands the real output stream to a CountingOutputStream.
 * That stream forwards each write and then passes the running total to the listener's
 * onSizeChange. Each writeTo call makes a new counter, so writing the same entity twice reports
 * from zero again. The listener is called without a null check, so it must be set before the body
 * is written.
 */
package com.zalbera.service.net.http.upload.entity;

import com.zalbera.service.net.http.upload.interfaces.IUploadResumeCallable;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

public class CustomMultiPartEntity<M> extends MultipartEntity {
	private final IUploadResumeCallable<M> listener;
	
	public CustomMultiPartEntity(IUploadResumeCallable<M> listener) {
        super();
        this.listener = listener;
    }

    public CustomMultiPartEntity(final HttpMultipartMode mode,
    		IUploadResumeCallable<M> listener) {
        // A null boundary leaves MultipartEntity to generate one, and the part text is encoded as
        // UTF-8.
        super(mode, null, Charset.forName("UTF-8"));
        this.listener = listener;
    }

    public CustomMultiPartEntity(HttpMultipartMode mode, String boundary, Charset charset,
    		IUploadResumeCallable<M> listener) {
        super(mode, boundary, charset);
        this.listener = listener;
    }


    @Override
    public void writeTo(final OutputStream outstream) throws IOException {
        super.writeTo(new CountingOutputStream<M>(outstream, listener));
    }

    /**
     * The count grows only after the wrapped stream accepts the bytes, so a write that throws is
     * never reported. For example, writes of 4096, 4096 and 100 bytes report 4096, 8192 and 8292.
     */
    public static class CountingOutputStream<M> extends FilterOutputStream {

        private final IUploadResumeCallable<M> listener;
        private long transferred;

        public CountingOutputStream(final OutputStream out, IUploadResumeCallable<M> listener) {
            super(out);
            this.listener = listener;
            this.transferred = 0;
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Writing the whole slice straight to the wrapped stream avoids FilterOutputStream's
            // default. That default would push the array through write(int) and report once per
            // byte.
            out.write(b, off, len);
            this.transferred += len;
            this.listener.onSizeChange(this.transferred);
        }

        @Override
        public void write(int b) throws IOException {
            out.write(b);
            this.transferred++;
            this.listener.onSizeChange(this.transferred);
        }
    }
}
