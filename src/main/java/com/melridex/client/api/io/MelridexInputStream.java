package com.melridex.client.api.io;

import com.melridex.client.ProgressListener;
import com.melridex.client.api.beans.MelridexFileInfo;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;

/**
 * 下载的数据流(文件、缩略图、短信备份、联系人头像)。用完必须关闭。
 * 响应不是 2xx 时构造即抛出 MelridexServerException。
 */
public class MelridexInputStream extends FilterInputStream {

	private final HttpUriRequest request;
	private final MelridexFileInfo info;

	public MelridexInputStream(HttpUriRequest request, HttpResponse response) throws MelridexException {
		super(null);
		this.request = request;
		int code = response.getStatusLine().getStatusCode();
		if (code < 200 || code >= 300) {
			MelridexServerException e = new MelridexServerException(response);
			request.abort();
			throw e;
		}
		HttpEntity entity = response.getEntity();
		if (entity == null) {
			throw new MelridexException("Didn't get entity from HttpResponse");
		}
		try {
			in = entity.getContent();
		} catch (IOException e) {
			throw new MelridexIOException(e);
		}
		info = new MelridexFileInfo();
		info.setContentLength(entity.getContentLength());
		Header type = entity.getContentType();
		if (type != null) {
			info.setMimeType(type.getValue());
		}
	}

	void closeQuietly() {
		try {
			close();
		} catch (IOException e) {
			// ignore
		}
	}

	public MelridexFileInfo getFileInfo() {
		return info;
	}

	@Override
	public void close() throws IOException {
		// 未读完时中止请求，连接不再复用
		request.abort();
		try {
			in.close();
		} catch (IOException e) {
			// ignore
		}
	}

	/**
	 * 把整个流复制到 output，之后关闭本流和 output。
	 * 监听者状态为 WAIT 时暂停，为 STOP 时中止并抛出 InterruptedException。
	 */
	public void copyStreamToOutput(OutputStream output, ProgressListener listener)
			throws MelridexException, InterruptedException {
		try {
			Copier.copy(this, new Copier.Sink() {
				@Override
				public void write(byte[] b, int off, int len) throws IOException {
					output.write(b, off, len);
				}
			}, info.getContentLength(), listener);
			output.flush();
		} catch (IOException e) {
			throw new MelridexIOException(e);
		} finally {
			closeQuietly();
			try {
				output.close();
			} catch (IOException e) {
				// ignore
			}
		}
	}
}
