/*
 * Downloads one remote file version to a local path, going through a temporary file named after
 * the content hash. The Details object in the "detail" extra gives the path, hash, version, start
 * offset and size. If the temp file already exists and its signature matches the hash, it is
 * copied into place with no network call. Otherwise the file is fetched into the temp file, which
 * is then moved into place. Progress and the final result go to the DownProListener and to the
 * base class's success or exception messages.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.listener.DownProListener;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.MelridexFileInfo;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;

public class DownloadRunnable extends AbstractOperation  {

	private String path;
	private String hash;
	private long fileSize;
	private Details detail;
	private String version;
	private long startPos;
	private DownProListener pListener;


	public DownloadRunnable(Bundle extras, OperationListener dListener) {
		super(13, extras, dListener);
		setData(extras);
	}

	// 设置监听
	public void setCallBack(DownProListener pListener) {
		this.pListener = pListener;
	}

	private void setData(Bundle extras) {
		detail = (Details)extras.getSerializable("detail");
		path = detail.getPath();
		hash = detail.getHash();
		version = detail.getVersion();
		// Passed to getFile as the starting offset, so a partly fetched temp file can be
		// continued.
		startPos = detail.getProValue();
		fileSize = detail.getSize();
	}

	public void run() {
		MLog.d(DownloadRunnable.class.getSimpleName() , "## start DownloadBuilder ");
		startDownload();
		MLog.d(DownloadRunnable.class.getSimpleName() , "end DownloadBuilder ");
	}

	private void startDownload() {

		MLog.d(UploaderRunnable.class.getSimpleName() , "## start download ");

		try{
			// setCallBack must be called before run, because pListener is used here without a null
			// check.
			pListener.onMessage(1, null);
			// The temp name is derived only from the hash, so two requests for the same content
			// share one temp file.
			String tmpPath = MelridexContext.mSystemInfo.getTmpFilePath() + hash;
			File tmpFile = new File(tmpPath);
			Utils.isExitParent(tmpFile);

			// 临时文件已完整存在时直接复制
			if(tmpFile.exists() && hash.equals(Utils.getSignature(tmpPath))) {
				Utils.toCopy(mService, tmpPath, path);

				pListener.onMessage(100, null);
				sendSuccessMsg(null, detail);
				return;
			}

			// A negative size means the size is not yet known, so it is asked for from the server.
			// A negative reply is then clamped to 0.
			if(fileSize < 0) {
				fileSize = MelridexContext.mApi.getFileLength(path,version);
				fileSize = Math.max(0, fileSize);
			}

			MelridexFileInfo ret = MelridexContext.mApi.getFile(path,
					version, startPos, fileSize, tmpFile, pListener);
			if(ret == null) {
				// The temp file is left in place, and the running flag is still cleared by the
				// finally block.
				sendNotOlayMsg(0, mService.getString(R.string.download_false));
				return;
			}
			Utils.toMove(mService, tmpPath, path);
			pListener.onMessage(100, null);
			sendSuccessMsg(null, detail);

		} catch (InterruptedException e) {
			sendExceptionMsg(e, mService.getString(R.string.stop_thread));
			e.printStackTrace();
			MLog.d(this.getClass().getSimpleName() , "## download is Force stop");
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName() , "## download is wrong error info "+e.getMessage());
		}  catch (Exception e) {
			sendExceptionMsg(e, mService.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(this.getClass().getSimpleName() , "## download is wrong error info "+e.getMessage());
		} finally {
			// This runs on every exit, including the early returns after the copy and after a
			// failed fetch.
			detail.setRunning(false);
		}
	}

	/**
	 * All the work is done in the overridden run(), so this hook is empty.
	 */
	@Override
	protected void handleOperation() {
	}
}
