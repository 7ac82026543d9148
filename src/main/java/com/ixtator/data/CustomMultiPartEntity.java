/*
 * Passes each chunk of the multipart body through to the real stream, then tells the listener the
 * running byte count and the total length, which is read once before writing starts.
 */
package com.ixtator.data;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;

/**
 * A multipart body that reports how many of its bytes have been written.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(HttpMultipartMode mode, ProgressListener listener) {
		super(mode);
		this.listener = listener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		final long total = getContentLength();
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				// The count goes up only after the write returns, so a write that throws is never
				// reported; chunks of 4096 then 100 bytes report 4096, then 4196.
				transferred += len;
				listener.transferred(transferred, total);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred, total);
			}
		});
	}

	public interface ProgressListener {
		void transferred(long num, long total);
	}
}
