package com.galnovik.android.melridex.operate.listopen;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.adapter.OpenSoftAdapter;
import com.galnovik.android.melridex.bean.OpenSoft;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.operate.AbstractListOperate;
import com.galnovik.android.melridex.util.FileTypeUtils;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;

import java.util.ArrayList;
import java.util.List;

/**
 * 打开文件前检查手机上有没有能打开它的程序：Office 文档要 WPS，PDF 要任一 PDF 阅读程序。
 * 没有时弹出提示，列出可下载的程序（点“下载”到应用市场），isNeedDown 为 true，调用方不再打开。
 */
public class OpenSoftDownOperate extends AbstractListOperate {

	static final String[] WPS_PACKAGES = new String[] { "cn.wps.moffice_eng", "cn.wps.moffice" };
	static final String PDF_READER_PACKAGE = "com.adobe.reader";

	private boolean needDown = false;
	private PopupDialog popupDialog;

	public OpenSoftDownOperate(Context cxt) {
		this.cxt = cxt;
	}

	/**
	 * 只有一个文件时检查它；多个（图片浏览）不需要别的程序。
	 */
	public void open(List<Details> list) {
		needDown = false;
		if (list != null && list.size() == 1) {
			open(list.get(0));
		}
	}

	public void open(Details details) {
		needDown = false;
		String name = details.getName();
		List<OpenSoft> softs = new ArrayList<OpenSoft>();
		if (FileTypeUtils.checkCanOfficeEdit(name)) {
			if (!isWpsInstalled()) {
				softs.add(wps());
			}
		} else if (FileTypeUtils.checkIsPdf(name)) {
			if (!isWpsInstalled() && !canView(details, "application/pdf")) {
				softs.add(wps());
				softs.add(new OpenSoft("Adobe Reader", Utils.getResItByFileName(cxt, 0, name),
						PDF_READER_PACKAGE));
			}
		}
		if (softs.size() > 0) {
			needDown = true;
			showTip(softs);
		}
	}

	public boolean isNeedDown() {
		return needDown;
	}

	private OpenSoft wps() {
		return new OpenSoft("WPS Office", Utils.getResItByFileName(cxt, 0, "a.doc"), WPS_PACKAGES[0]);
	}

	private boolean isWpsInstalled() {
		PackageManager pm = cxt.getPackageManager();
		for (String pkg : WPS_PACKAGES) {
			try {
				pm.getPackageInfo(pkg, 0);
				return true;
			} catch (PackageManager.NameNotFoundException e) {
				// 未安装此包
			}
		}
		return false;
	}

	private boolean canView(Details details, String mimeType) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + details.getPath()), mimeType);
		return !cxt.getPackageManager().queryIntentActivities(intent, 0).isEmpty();
	}

	private void showTip(final List<OpenSoft> softs) {
		popupDialog = new PopupDialog(cxt, R.layout.lw_popup_download_tip);
		popupDialog.setAutoHide();
		popupDialog.setCancelListen();
		TextView title = (TextView) popupDialog.findViewById(R.id.lw_download_tip_title);
		title.setText("打开此文件需要先安装以下程序");
		OpenSoftAdapter adapter = new OpenSoftAdapter(cxt);
		adapter.setDatas(softs);
		adapter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OpenSoft soft = softs.get((Integer) v.getTag());
				popupDialog.hide();
				Intent intent = new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=" + soft.getPackageName()));
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				try {
					cxt.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Utils.MessageBox(cxt, "没有可用的应用市场");
				}
			}
		});
		ListView listView = (ListView) popupDialog.findViewById(R.id.lw_download_tip_list);
		listView.setAdapter(adapter);
		popupDialog.show();
	}

	/**
	 * 不发请求
	 */
	@Override
	public void onResponse(int reqID, Bundle data, boolean result, String msg, Object obj,
			MelridexServerException se) {
	}
}
