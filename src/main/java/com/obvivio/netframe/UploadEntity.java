package com.obvivio.netframe;

import com.obvivio.netframe.apachebase.EntityPart;
import com.obvivio.netframe.apachebase.StreamableEntity;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * 实体输出消息体，
 *
 */
public class UploadEntity extends StreamableEntity
{
	private HttpRequest request;
	private IOBufferListener listener;

	public UploadEntity(EntityPart[] parts, HttpRequest request) {
		super(parts);
		this.request = request;
	}

	public void setListener(IOBufferListener listener) {
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outputstream) throws IOException {
		// A new counting stream is built on each writeTo, so every write starts counting from
		// zero.
		super.writeTo(new CountingStream(outputstream, listener));
	}

	// 封装输出流，主要用于实时上传进度
	public class CountingStream extends FilterOutputStream
	{
		private final IOBufferListener listener;					// 上传进度监听器
		private long bytesWritten;								// 已写字节数
		private long contentLength = 0;							// 输出数据总长度

		public CountingStream(OutputStream out, IOBufferListener listener) {
			super(out);
			this.listener = listener;
			this.bytesWritten = 0;
			// The total is read once when the stream is wrapped, so every progress call in one
			// write reports the same total.
			this.contentLength = getContentLength();
		}

		/**
		 * write data and report the progress to the listener
		 * @param bytes
		 * @param off
		 * @param len
		 * @throws IOException
		 */
		@Override
		public void write(byte[] bytes, int off, int len) throws IOException {
			// The array goes straight to out rather than through FilterOutputStream's per-byte
			// loop, so each byte is counted once.
			this.out.write(bytes, off, len);
			// The count grows only after the underlying write returns, so bytes from a failed
			// write are never reported.
			this.bytesWritten += len;
			// If setListener was never called, the listener is null and the upload runs without
			// progress reports.
			if (this.listener != null)
				this.listener.upBufferd(UploadEntity.this.request, this.bytesWritten, this.contentLength);
		}

		/**
		 * write data and report the progress to the listener
		 * @param value
		 * @throws IOException
		 */
		@Override
		public void write(int value) throws IOException {
			this.out.write(value);
			this.bytesWritten += 1;
			if (this.listener != null)
				this.listener.upBufferd(UploadEntity.this.request, this.bytesWritten, this.contentLength);
		}
	}
}
