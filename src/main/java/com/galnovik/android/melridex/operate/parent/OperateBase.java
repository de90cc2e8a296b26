/*
 * Concrete generic subclass of AbstractListOperate whose onResponse is empty, so any object of
 * this type discards every server reply.
 */
package com.galnovik.android.melridex.operate.parent;

import android.os.Bundle;

import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.melridex.client.exception.MelridexServerException;

public class OperateBase<T> extends AbstractListOperate<T> {

	@Override
	public void onResponse(int reqestID, Bundle extras, boolean success, String response, Object obj, MelridexServerException err) {
	}

}
