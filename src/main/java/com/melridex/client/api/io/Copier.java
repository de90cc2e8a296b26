package com.melridex.client.api.io;

import com.melridex.client.ProgressListener;

import java.io.IOException;
import java.io.InputStream;

/**
 * 带进度回调的复制，两个下载流共用。
 */
final class Copier {

	interface Sink {
		void write(byte[] b, int off, int len) throws IOException;
	}

	private Copier() {
	}

	static void copy(InputStream in, Sink sink, long total, ProgressListener listener)
			throws IOException, InterruptedException {
		byte[] buf = new byte[8192];
		long done = 0;
		long reported = 0;
		long last = 0;
		long interval = listener == null ? 0 : listener.progressInterval();
		int n;
		while ((n = in.read(buf)) != -1) {
			sink.write(buf, 0, n);
			done += n;
			if (listener == null) {
				continue;
			}
			long now = System.currentTimeMillis();
			if (now - last > interval) {
				last = now;
				listener.onProgress(done - reported, done, total);
				reported = done;
				while (listener.getStatus() == ProgressListener.ProType.WAIT) {
					Thread.sleep(100);
				}
				if (listener.getStatus() == ProgressListener.ProType.STOP) {
					throw new InterruptedException("download stopped");
				}
			}
		}
		if (listener != null && done > reported) {
			listener.onProgress(done - reported, done, total);
		}
	}
}
