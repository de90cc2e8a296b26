package com.galnovik.android.melridex.common.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.galnovik.android.melridex.bean.SmsBean;

import java.util.List;

public class AddShortMessage {
	/** ColumnName：地址 */
	public final String ADDRESS = "address";
	/** ColumnName: 日期 */
	public final String DATE = "date";
	/** ColumnName: 是否已读 */
	public final String READ = "read";
	/** ColumnName: 状态 */
	public final String STATUS = "status";
	/** ColumnName: 类型 */
	public final String TYPE = "type";
	/** ColumnName: 信息体 */
	public final String BODY = "body";
	public static Uri mSmsUri = Uri.parse("content://sms/inbox");
	/** 收信箱消息标记 */
	public String MESSAGE_TYPE_INBOX = "1";
	/** 发信箱消息标记 */
	public String MESSAGE_TYPE_SENT = "2";

	public ContentValues values = new ContentValues();
	public String smRemarkInfo[];

	public AddShortMessage(List<SmsBean> SMSList, Context cx) {

		for (SmsBean sms : SMSList) {
			ContentResolver res = cx.getContentResolver();
			Cursor cursor = res.query(
					Uri.parse("content://sms/inbox"),
					null,
					"_id = ?",
					new String[] { String.valueOf(sms.getId()) },
					null);
			Integer count = 0;
			try {
				count = cursor.getCount();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
			if (count <= 0) {

				values.clear();
				values.put(ADDRESS, sms.getAddress());
				values.put(BODY, sms.getBody());
				values.put(DATE, sms.getDate());
				values.put(READ, sms.getRead());
				values.put(STATUS, -1);
				values.put("service_center", sms.getServiceCenter());

				if (sms.getType().equals(MESSAGE_TYPE_INBOX)) {
					mSmsUri = Uri.parse("content://sms/inbox");
					values.put(TYPE, MESSAGE_TYPE_INBOX);
				}
				if (sms.getType().equals(MESSAGE_TYPE_SENT)) {
					mSmsUri = Uri.parse("content://sms/sent");
					values.put(TYPE, MESSAGE_TYPE_SENT);
				}
				cx.getContentResolver().insert(mSmsUri, values);
			}
		}
	}
}
