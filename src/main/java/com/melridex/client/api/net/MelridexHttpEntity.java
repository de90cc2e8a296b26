/*
 * Wraps an outgoing HTTP entity so that, while writeTo streams its bytes, an inner stream counts
 * them and reports progress to a ProgressListener no more often than the listener's interval.
 * Counting starts at a given offset, so a resumed upload reports absolute totals. The listener's
 * status can pause the array writes or abort them with an IOException that propagates out of
 * writeTo.
 */
package com.melridex.client.api.net;

import com.melridex.client.ProgressListener;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

public class MelridexHttpEntity extends HttpEntityWrapper {

	private final ProgressListener listener;
	private final long length;
	private final long startPos;
	
	public MelridexHttpEntity(HttpEntity wrapped, long pos, ProgressListener lis){
		super(wrapped);
		this.listener = lis;
		// The wrapped entity's content length is passed to every callback as the total, and the
		// HttpEntity contract makes it negative when the length is unknown.
		this.length = wrapped.getContentLength();
		this.startPos = pos;
	}
	
	@Override
	public void writeTo(OutputStream out) throws IOException {
		wrappedEntity.writeTo(new CountingOutputStream(out));
	}

	private class CountingOutputStream extends FilterOutputStream {

		// 最后一次监听的时间(毫秒)
		private long lastListened = 0;
		
		private long intervalMs = 0;
		private long transferred = 0;
		// 上次回调时已传输的字节数
		private long speed = 0;
		
		public CountingOutputStream(OutputStream out) {
			super(out);
			this.intervalMs = listener.progressInterval();
			// Seeding with startPos makes the totals absolute. Resuming at 1000, a first write of
			// 4096 bytes reports a delta of 5096 and a total of 5096, because the count at the
			// last callback starts at 0.
			this.transferred = this.transferred + startPos;
		}

		@Override
		public void write(byte[] b, int off, int len) throws IOException {
			out.write(b, off, len);
			transferred += len;
			// 当前时间(毫秒)
			long currentTime = System.currentTimeMillis();
			// lastListened starts at 0, so the first write always reports. Later writes report
			// only once more than intervalMs has passed since the last report.
			if (currentTime - lastListened > intervalMs) {
				lastListened = currentTime; 
				listener.onProgress(transferred-speed, transferred, length);
				this.speed = transferred;
				
				//传输过程中进行暂停操作
				while(listener.getStatus() == ProgressListener.ProType.WAIT){
					try {
						Thread.sleep(100);
					} catch (InterruptedException e) {
					}
					// While paused, this re-reports every 100 ms with no bytes sent since the
					// last report.
					listener.onProgress(0, transferred, length);	
				}
				
				//中断传输
				if(listener.getStatus() == ProgressListener.ProType.STOP) {
					throw new IOException("handler stop");
				}
			}
		}

		@Override
		public void write(int b) throws IOException {
			// The array write above calls out.write directly rather than FilterOutputStream's
			// per-byte loop, so no byte is counted twice. Only the array path checks for pause and
			// stop.
			super.write(b);
			transferred += 1;
			// 当前时间(毫秒)
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastListened > intervalMs) {
				lastListened = currentTime; 
				listener.onProgress(transferred-speed, transferred, length);
				this.speed = transferred;
			}
		}

	}
}
