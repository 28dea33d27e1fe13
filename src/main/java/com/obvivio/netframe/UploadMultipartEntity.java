/*
 * Adds upload progress to SimpleMultipartEntity: writeTo wraps the destination in a counting
 * stream that reports bytes written and the total to the IOBufferListener, tagged with this
 * RequestParameter. The listener must be set before writeTo, because the wrapper captures it when
 * it is created.
 */
package com.obvivio.netframe;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class UploadMultipartEntity extends SimpleMultipartEntity {

	private RequestParameter rq;
	private IOBufferListener ioListener;

	public UploadMultipartEntity(RequestParameter rq) {
		super();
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
			// Copies the enclosing entity's buffered body only to learn its length; that buffer
			// must hold the whole body before writeTo runs.
			this.length = UploadMultipartEntity.this.out.toByteArray().length;
		}

		/**
		 * Forwards the whole array at once rather than through FilterOutputStream's per-byte loop,
		 * which would count each byte twice.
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
