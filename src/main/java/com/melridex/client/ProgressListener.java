package com.melridex.client;

/**
 * 上传/下载进度监听。传输过程中每隔 {@link #progressInterval()} 毫秒回调一次 onProgress；
 * 状态为 WAIT 时传输暂停，为 STOP 时传输中断。
 */
public abstract class ProgressListener {

	public enum ProType {
		RUN, WAIT, STOP
	}

	private volatile ProType status = ProType.RUN;

	/**
	 * @param speed 距上次回调传输的字节数
	 * @param bytes 已传输的字节数
	 * @param total 总字节数(未知时为负数)
	 */
	public abstract void onProgress(long speed, long bytes, long total);

	/**
	 * 两次回调之间的最小间隔(毫秒)。
	 */
	public long progressInterval() {
		return 500;
	}

	public ProType getStatus() {
		return status;
	}

	public void setStatus(ProType status) {
		this.status = status;
	}
}
