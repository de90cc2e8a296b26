/*
 * Sends a message to a list of e-mail addresses through MelridexContext.mApi.sendEmail, with
 * addresses and text taken from the Bundle when the operation is built. A returned Entry flagged
 * as successful is passed to sendSuccessMsg. A null Entry and one whose isSuccess is false both
 * produce the same not-OK message.
 */
package com.galnovik.android.melridex.runnables;

import android.os.Bundle;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.http.base.AbstractOperation;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.util.MLog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.exception.MelridexServerException;

import java.net.URLEncoder;

public class SendmailRunnable extends AbstractOperation {
	// 接收到的值
	private String[] emails;
	private String content;

	public SendmailRunnable(Bundle bundle, OperationListener listener) {
		super(19, bundle, listener);
		setData(bundle);
	}

	public void setData(Bundle bundle) {
		super.setExtras(bundle);
		emails = bundle.getStringArray("emails");
		content = bundle.getString("content");
		// The one-argument URLEncoder.encode uses the platform default charset, so e.g. "a b&c" is
		// stored as "a+b%26c" before sending. A missing "content" key gives null here, and the
		// encode call throws, failing the constructor.
		content = URLEncoder.encode(content);
	}

	@Override
	public void handleOperation() {
		MLog.d(getClass().getSimpleName(), "## start SendmailRunnable ");
		Sendmail();
		MLog.d(getClass().getSimpleName(), "end SendmailRunnable ");
	}

	/**
	 * Server exceptions carry their own message, while any other exception is reported with the
	 * net_error string; both paths are also logged.
	 */
	private void Sendmail() {
		try {
			Entry result = MelridexContext.mApi.sendEmail(emails, content);
			if (result == null) {
				sendNotOlayMsg(0, MelridexContext.cxt.getString(R.string.rename_false)); // 服务器出错
			} else if (result.isSuccess()) {
				sendSuccessMsg(null, result);
			} else {
				sendNotOlayMsg(0, MelridexContext.cxt.getString(R.string.rename_false)); // 服务器出错
			}
		} catch (MelridexServerException e) {
			sendExceptionMsg(e);
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info " + e.getMessage());
		} catch (Exception e) {
			sendExceptionMsg(e, MelridexContext.cxt.getString(R.string.net_error));
			e.printStackTrace();
			MLog.e(getClass().getSimpleName(), "## ReNameBuilder is wrong error info " + e.getMessage());
		}
	}
}
