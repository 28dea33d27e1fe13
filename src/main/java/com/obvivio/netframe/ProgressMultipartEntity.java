/*
 * Wraps the stream given to writeTo in a counting filter, so that each write of the multipart body
 * reports the running byte count to an IOBufferListener. Each report also carries the total
 * content length and the owning RequestParameter. The listener is read when writeTo runs, so
 * setIOListener must be called before the body is written for progress to be reported.
 */
package com.obvivio.netframe;

import com.obvivio.netframe.apachebase.MultipartEntity;
import com.obvivio.netframe.apachebase.Part;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ProgressMultipartEntity extends MultipartEntity {

	private RequestParameter rq;
	private IOBufferListener ioListener;

	public ProgressMultipartEntity(Part[] part, RequestParameter rq) {
		super(part);
		this.rq = rq;
	}

	public void setIOListener(IOBufferListener ioListener) {
		this.ioListener = ioListener;
	}

	@Override
	public void writeTo(final OutputStream outstream) throws IOException {
		super.writeTo(new CountingOutputStream(outstream, ioListener));
	}

	public class CountingOutputStream extends FilterOutputStream {

		private final IOBufferListener listener;
		private long transferred;
		private long length = 0;

		public CountingOutputStream(final OutputStream out, final IOBufferListener listener) {
			super(out);
			this.listener = listener;
			this.transferred = 0;
			// The total is whatever the base entity reports as its content length at the moment
			// the stream is created, and it stays fixed for the rest of this write.
			this.length = getContentLength();
		}

		/**
		 * Forwards straight to the wrapped stream instead of calling super, because
		 * FilterOutputStream's array write would loop through write(int) byte by byte and count
		 * every byte a second time.
		 */
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			this.transferred += len;
			if (this.listener != null) {
				this.listener.upBufferd(rq, this.transferred, this.length);
			}
		}

		public void write(int b) throws IOException {
			out.write(b);
			this.transferred++;
			if (this.listener != null) {
				this.listener.upBufferd(rq, this.transferred, this.length);
			}
		}
	}

}
