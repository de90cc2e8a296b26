/*
 * Creates a share link for a chosen set of files and turns the link into one of several outputs:
 * an SMS draft, clipboard text, an email screen, the system share chooser, a microblog share
 * screen or a QR code popup. initSharePopup must run before show or any click, because it creates
 * both the popup and the wait dialog that onClick and onResponse use. setDetails must supply the
 * file list before a click. onClick hides the popup, shows the wait dialog and passes an action
 * number to createShare, which queues a CreateLinkRunnable; onResponse later branches on that same
 * number. createShare also stores the file names in fields that every text builder reads.
 */
package com.galnovik.android.melridex.operate;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.galnovik.android.melridex.activity.LinkEmailActivity;
import com.galnovik.android.melridex.activity.ShareWeiboActivity;
import com.galnovik.android.melridex.http.base.OperationListener;
import com.galnovik.android.melridex.interf.ListOperateCallback;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.runnables.CreateLinkRunnable;
import com.galnovik.android.melridex.util.MyClipboardManager;
import com.galnovik.android.melridex.util.ThumbnailUtil;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.melridex.widget.PopupDialog;
import com.galnovik.android.melridex.widget.WaitDialog;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.MelridexLink;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.util.List;

public class LinkOperate extends AbstractListOperate implements View.OnClickListener {
	View shareView;
	PopupDialog sharePopupWindow;

	WaitDialog waitDialog;

	
	/**
	 * Filled by createShare from the most recent request; linkEmail and all message builders read
	 * these, so they always describe the last files sent for a link.
	 */
	String[] names;
	String[] types;

	

	/**
	 * Set through setDetails and read by createShare on every click; a null list makes createShare
	 * throw.
	 */
	List<Details> listsDetails;

	/**
	 * The context is cast and stored as the callback, so it must implement ListOperateCallback
	 * itself; the callback argument is not kept.
	 */
	public LinkOperate(Context context, ListOperateCallback callback) {
		this.cxt = context;
		this.callback = (ListOperateCallback) context;

	}

	/**
	 * Each call builds a new popup and a new wait dialog and binds all seven buttons to this
	 * object, replacing whatever an earlier call created.
	 */
	public PopupWindow initSharePopup() {
		sharePopupWindow = new PopupDialog(getCxt(), R.layout.lw_popup_link);
		sharePopupWindow.setAutoHide();

		shareView = sharePopupWindow.getView();

		View shareSms = shareView.findViewById(R.id.share_sms);
		shareSms.setOnClickListener(this);
		
		View shareCopyUrl = shareView.findViewById(R.id.share_copy_url);
		shareCopyUrl.setOnClickListener(this);
		
		View shareEmail = shareView.findViewById(R.id.share_email);
		shareEmail.setOnClickListener(this);
		
		View shareOther = shareView.findViewById(R.id.share_other);
		shareOther.setOnClickListener(this);
		
		View sinaWeiboShare = shareView.findViewById(R.id.share_sinaweibo);
		sinaWeiboShare.setOnClickListener(this);
		
		View tengxunWeiboShare = shareView.findViewById(R.id.share_tengxunweibo);
		tengxunWeiboShare.setOnClickListener(this);
		
		
		View qrcodeShare = shareView.findViewById(R.id.qrcode);
		qrcodeShare.setOnClickListener(this);
		
		// Shown in onClick and dismissed in onResponse, so it must exist before the first click.
		waitDialog = new WaitDialog(cxt);
		
		
		return sharePopupWindow;
	}

	public void show() {
		sharePopupWindow.show();

	}

	@Override
	public void onClick(View v) {
		sharePopupWindow.hide();
		waitDialog.show();
		
		int id = v.getId();
		// Without a network the wait dialog is closed at once and no request is queued; the share
		// popup stays hidden.
		if (Utils.hasNoNet(cxt)) {
			waitDialog.dismiss();
		}
		else if (id == R.id.share_sms) {
			// Each button maps to a fixed action number, and onResponse branches on the same
			// values, so a new button needs a matching number in both places.
			Integer action = 32;
			createShare(action);
		} 
		else if (id == R.id.share_copy_url) {						
			Integer action = 33;
			createShare(action);			
		} 
		else if (id == R.id.share_email) {
			Integer action = 34;
			createShare(action);			
		}	
		else if (id == R.id.share_other) {
			Integer action = 35;
			createShare(action);		
		} 
		else if (id == R.id.share_sinaweibo) {
			Integer action = 36;
			createShare(action);		
		} 
		else if (id == R.id.share_tengxunweibo) {
			Integer action = 37;
			createShare(action);	
		} 
		else if (id == R.id.qrcode) {
			Integer action = 51;
			createShare(action);	
		} 
		
	}

	
	/**
	 * Opens the email screen with the link URL and the file names and types kept by createShare;
	 * the password extra is added only when it is non-empty.
	 */
	private void linkEmail(MelridexLink melridexLink) {
		Intent intent = new Intent (cxt, LinkEmailActivity.class);				
		intent.putExtra("url", melridexLink.getUrl());
		intent.putExtra("names", names);
		intent.putExtra("types", types);
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			intent.putExtra("password", melridexLink.getPassword());
		}
		((Activity) cxt).startActivity(intent);
	}

	private void createShare(Integer action) {

		// For example, details at /a/x.txt and /a/y.jpg give names {x.txt, y.jpg} and path /a.
		// Only the last entry's parent is sent as the path. An empty list gives empty arrays and
		// leaves the path as "/".
		String[] names = new String[listsDetails.size()];
		String[] types = new String[listsDetails.size()];
		String path = "/";
		for (int i = 0; i < listsDetails.size(); i++) {
			File file = new File(listsDetails.get(i).getPath());
			names[i] = file.getName();
			types[i] = String.valueOf(listsDetails.get(i).getFileType());
			path = file.getParent();
		}
		
		// Kept for the output methods, which run later in onResponse and have no other access to
		// the names.
		this.names = names;
		this.types = types;
		
		extras = new Bundle();
		extras.putSerializable("path", path);
		extras.putSerializable("names", names);
		extras.putInt("action", action);
		// One runnable is reused across clicks; setData swaps in the new bundle instead of
		// building another runnable.
		if (runnable == null) {
			runnable = new CreateLinkRunnable(extras,
					(OperationListener) cxt);
		} else {
			((CreateLinkRunnable) runnable).setData(extras);
		}
		getmApplication().request(runnable);
	}

	@Override
	public void onResponse(int code, Bundle extras, boolean success,
			String message, Object data, MelridexServerException e) {
		// On failure the error goes to httpFalse and no output is produced.
		if (success) {
			// The cast relies on the runnable returning a MelridexLink as data whenever success is
			// true.
			MelridexLink melridexLink = (MelridexLink) data;			
			if(code==32){
				loadSendSms(melridexLink);
			}else if(code==33){
				copyShareUrl(melridexLink);
			}else if(code==34){
				linkEmail(melridexLink);
			}
			else if(code==35){
				otherShare(melridexLink);
			} else if(code==36){
				executeShare(melridexLink,code);		
			} else if(code==37){
				executeShare(melridexLink,code);	
			} 
			else if(code==38){
				executeShare(melridexLink,code);
			} 
			else if(code==51){
				executeLinkQrcode(melridexLink);
			} 
		} else {
			httpFalse(e);	
		}
		// Runs after success and failure alike, so the wait dialog opened in onClick is always
		// closed here.
		waitDialog.dismiss();
	}

	/**
	 * 二维码
	 * @param melridexLink
	 */
	public void executeLinkQrcode(MelridexLink melridexLink) {
		
		// With a password, the encoded text holds a labelled address line and a labelled code
		// line. Otherwise it is just the URL.
		StringBuilder sb = new StringBuilder("");
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			sb = new StringBuilder("地址:");
			sb.append(melridexLink.getUrl()).append("  \n\n");
			sb.append("提取码:").append(melridexLink.getPassword()).append("");
		}
		else
		{
			sb.append(melridexLink.getUrl()); 
		}
		// Each call renders a fresh 512 by 512 bitmap and shows it in a new popup.
		Bitmap mbitmap = ThumbnailUtil.createQRImage(sb.toString(), 512, 512);
		
		PopupDialog popupDialog = new PopupDialog(cxt, R.layout.lw_link_qrcode);
		ImageView qrcode = (ImageView)popupDialog.getContentView().findViewById(R.id.qrcode);
		qrcode.setImageBitmap(mbitmap);
		popupDialog.setAutoHide();
		popupDialog.show();
	}

	/**
	 * 短信分享
	 * @param melridexLink
	 */
	public void loadSendSms(MelridexLink melridexLink) {
		
		// An smsto URI with no recipient opens the messaging app with an empty recipient, and
		// sms_body pre-fills the draft.
		Uri smsToUri = Uri.parse("smsto:");
		Intent intent = new Intent(android.content.Intent.ACTION_SENDTO,smsToUri);
		// The prefix differs for one file versus several. Only a single file's name goes between
		// the quotes; for example {a.txt} yields the name quoted, while two names leave the quotes
		// empty before the address part.
		StringBuilder sb = new StringBuilder(names.length==1?"分享了一个文件\"":"分享了几个文件\"");
		if (names.length==1) {		
			sb.append(names[0]);
		}
		sb.append("\",查看地址:").append(melridexLink.getUrl()); // url
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			sb.append(",提取码:").append(melridexLink.getPassword());
		}
		
		intent.putExtra("sms_body", sb.toString());
		getCxt().startActivity(intent);
	}


	/**
	 * 拷贝地址
	 */
	public void copyShareUrl(MelridexLink melridexLink) {

		// Builds the same shape of text as the SMS draft, with a different prefix, then copies it
		// and shows a success message.
		MyClipboardManager myclipboard = new MyClipboardManager();
		StringBuilder sb = new StringBuilder(names.length==1?"我给你分享了一个文件\"":"我给你分享了几个文件\"");
		if (names.length==1) {		
			sb.append(names[0]);
		}
		sb.append("\",查看地址:").append(melridexLink.getUrl()); // url
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			sb.append(",提取码:").append(melridexLink.getPassword());
		}
		
		myclipboard.copyToClipboard(cxt, sb.toString());
		Utils.MessageBox(cxt, cxt.getResources().getString(R.string.share_copy_url_success));
	}

	/**
	 * 第三方分享
	 */
	protected void otherShare(MelridexLink melridexLink){
		StringBuilder sb = new StringBuilder(names.length==1?"我给你分享了一个文件\"":"我给你分享了几个文件\"");
		if (names.length==1) {		
			sb.append(names[0]);
		}
		sb.append("\",查看地址:").append(melridexLink.getUrl()); // url
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			sb.append(",提取码:").append(melridexLink.getPassword());
		}
		
		// Sends plain text through the system chooser titled with the current activity title,
		// started for a result under request code 2007; the wait dialog is closed here and again
		// in onResponse.
		Intent lIntent = new Intent(Intent.ACTION_SEND);
		lIntent.putExtra("android.ebox.point.send", true);
		lIntent.setType("text/plain");
		lIntent.putExtra(Intent.EXTRA_SUBJECT, "分享");
		lIntent.putExtra(Intent.EXTRA_TEXT, sb.toString());
		((Activity) cxt).startActivityForResult(Intent.createChooser(
				lIntent, ((Activity) cxt).getTitle()), 2007);
		waitDialog.dismiss();
	}

	public void setDetails(List<Details> listsDetails) {
		this.listsDetails = listsDetails;
	}
	
	/**
	 * The code is forwarded as shareType and also picks the display name; a code other than 36, 37
	 * or 38 leaves the name null.
	 */
	public void executeShare(MelridexLink melridexLink, Integer code){
		Intent itShareWeibo = new Intent(cxt, ShareWeiboActivity.class); 
		itShareWeibo.putExtra("shareUrl", melridexLink.getUrl());
		itShareWeibo.putExtra("shareType", code);
		StringBuilder sb = new StringBuilder(names.length==1?"我分享了一个文件\"":"我分享了几个文件\"");
		if (names.length==1) {		
			sb.append(names[0]);
		}
		sb.append("\",查看地址:").append(melridexLink.getUrl()); // url
		if (melridexLink.getPassword() != null && !"".equals(melridexLink.getPassword()))
		{
			sb.append(",提取码:").append(melridexLink.getPassword());
		}
		itShareWeibo.putExtra("content", sb.toString());
		String name = null;
		if(code.intValue()==36){
			name = "新浪微博";
		}else if(code.intValue()==37){
			name = "腾讯微博";
		}else if(code.intValue()==38){
			name = "微信";
		}
		itShareWeibo.putExtra("name", name);		
		cxt.startActivity(itShareWeibo);
		
	}
}
