package com.galnovik.android.melridex.task.sms;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.Xml;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.util.DateUtils;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.nio.charset.Charset;
import java.util.Date;

import org.xmlpull.v1.XmlSerializer;

/**
 * 短信备份
 * 
 * 
 */
public class GetSmsTask extends AsyncTask<Void, Integer, Boolean> {
	Context cxt;
	Handler mHandler;
	private static final String SMS_BACK_UP = "sms_back_up.xml";

	public GetSmsTask(Context cxt, Handler handler) {
		this.cxt = cxt;
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		// what 3 carries the final result. what 6 is sent earlier, and only when the upload
		// succeeds.
		Message message = mHandler.obtainMessage(3, isSuccess);
		mHandler.sendMessage(message);
	}

	/**
	 * values[0] picks the message. Codes 0 and 1 forward values[1] (done) and values[2] (total) as
	 * an Integer[], so calls for them must pass three values. Code 2 sends a waiting text.
	 */
	@Override
	protected void onProgressUpdate(Integer... values) {
		super.onProgressUpdate(values);
		switch (values[0]) {
		case 0:
			Message message1 = mHandler.obtainMessage(0, new Integer[] { values[1], values[2] });
			mHandler.sendMessage(message1);
			break;
		case 1:
			Message message2 = mHandler.obtainMessage(1, new Integer[] { values[1], values[2] });
			mHandler.sendMessage(message2);
			break;
		case 2:
			Message message3 = mHandler.obtainMessage(2, "正在备份，请稍后...");
			mHandler.sendMessage(message3);
			break;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(0, 0, 0);

		ContentResolver res = cxt.getContentResolver();
		Cursor cursor = res.query(Uri.parse("content://sms"), null, null, null, null);
		// nums is the total for progress. For example, 120 rows give updates 1/120 through
		// 120/120.
		int nums = cursor.getCount();

		publishProgress(1, 0, nums);

		// FileOutputStream overwrites, so each run replaces the previous backup file.
		String smsPath = MelridexContext.mSystemInfo.getTmpFilePath() + SMS_BACK_UP;
		XmlSerializer xml = Xml.newSerializer();

		File f = null;
		FileOutputStream fos = null;
		try {
			f = new File(smsPath);
			try {
				fos = new FileOutputStream(f);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// If the file can't be opened, the task ends with false. The cursor is still
				// closed by finally.
				return false;
			}
			xml.setOutput(fos, "UTF-8");
			xml.startDocument(null, true);

			xml.startTag(null, "SMSS");

			int sum = 0;
			String[] keys = new String[] { "address", "body", "date", "type" };
			while (cursor.moveToNext()) {
				int id = cursor.getColumnIndex("_id");
				// This is the name of the _id column itself, so the name attribute is always
				// "_id".
				String name = cursor.getColumnName(id);

				xml.startTag(null, "sms");
				xml.attribute(null, "id", cursor.getString(id));
				xml.attribute(null, "name", name);

				for (int i = 0; i < keys.length; ++i) {
					xml.startTag(null, keys[i]);
					int index = cursor.getColumnIndex(keys[i]);
					String data = cursor.getString(index);
					MLog.i(GetSmsTask.class.getName(), Integer.toString(sum) + " key: " + keys[i] + " data: " + data);
					// A null column becomes an empty element rather than being left out.
					if (data == null) {
						data = "";
					}
					byte[] d = data.getBytes();
					String data1 = new String(d, Charset.forName("UTF-8"));

					try {
						xml.text(data1);
					} catch (Exception e) {
						xml.endTag(null, keys[i]);
						continue;
					}
					xml.endTag(null, keys[i]);
				}
				xml.endTag(null, "sms");
				sum++;

				publishProgress(1, sum, nums);
			}

			xml.endTag(null, "SMSS");
			xml.endDocument();
			xml.flush();
			// Flushed and closed before the upload, so file.length() covers the whole document.
			fos.close();

			publishProgress(2, nums, nums);
			boolean uploadSuccess = doSendFile(smsPath);

			// The count (rows written) and the time are stored only after a successful upload.
			if (uploadSuccess) {
				ActionDB.updateBackUpMeta(cxt, MelridexConst.BACKUP_SMS_COUNT, String.valueOf(sum));
				ActionDB.updateBackUpMeta(cxt, MelridexConst.BACKUP_SMS_RECENT_TIME,
						DateUtils.formateDate(new Date().getTime(), "yyyy-MM-dd HH:mm:ss"));

				Message message = mHandler.obtainMessage(6);
				mHandler.sendMessage(message);
			}
			return uploadSuccess;
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("GetSmsTast", "封装xml失败：" + e.toString());
		} finally {
			if (!cursor.isClosed()) {
				cursor.close();
			}
		}
		return false;
	}

	/**
	 * Returns true only when smsBackup returns without throwing. Every failure is printed and
	 * reported as false.
	 */
	private boolean doSendFile(String path) {
		File file = new File(path);
		try {
			FileInputStream inputStream = new FileInputStream(file);
			MelridexContext.mApi.smsBackup(inputStream, file.length());
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (MelridexServerException e) {
			e.printStackTrace();
		} catch (MelridexIOException e) {
			e.printStackTrace();
		} catch (MelridexException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
