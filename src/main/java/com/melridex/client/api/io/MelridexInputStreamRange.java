package com.melridex.client.api.io;

import com.melridex.client.ProgressListener;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 分段(Range)下载的数据流，写入本地文件的对应位置。
 */
public class MelridexInputStreamRange extends MelridexInputStream {

	private final HttpResponse response;

	public MelridexInputStreamRange(HttpUriRequest request, HttpResponse response) throws MelridexException {
		super(request, response);
		this.response = response;
	}

	/**
	 * 把收到的数据从 startPos 起写入 file(不截断文件其余部分)，之后关闭本流。
	 * 进度中的字节数只计本次传输。
	 */
	public void copyStreamToOutput(File file, long startPos, long endPos, ProgressListener listener)
			throws MelridexException, InterruptedException {
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(file, "rw");
			// 206 carries the asked range; any other answer sent the whole file, written from the start
			raf.seek(response.getStatusLine().getStatusCode() == HttpStatus.SC_PARTIAL_CONTENT ? startPos : 0);

			final RandomAccessFile out = raf;
			Copier.copy(this, new Copier.Sink() {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					out.write(b, off, len);
				}
			}, getFileInfo().getContentLength(), listener);
		} catch (IOException e) {
			throw new MelridexIOException(e);
		} finally {
			closeQuietly();
			if (raf != null) {
				try {
					raf.close();
				} catch (IOException e) {
					// ignore
				}
			}
		}
	}
}
