package com.galnovik.android.melridex.task.sms;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.galnovik.android.melridex.activity.SmsSyncActivity;
import com.galnovik.android.melridex.bean.SmsBean;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.PullParseService;
import com.melridex.client.api.io.MelridexInputStream;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

/**
 * 短信 恢复
 * 
 * 
 */
public class SetSmsTask extends AsyncTask<Void, Integer, Boolean> {
	private SmsSyncActivity smsSyncActivity;
	Handler mHandler;
	/**
	 * This is cleared when the server backup is empty. onPostExecute then sends no what 5, because
	 * code 5 has already sent what 7.
	 */
	boolean isSendEnd = true;

	public SetSmsTask(SmsSyncActivity smsSyncActivity, Handler handler) {
		this.smsSyncActivity = smsSyncActivity;
		this.mHandler = handler;
	}

	@Override
	protected void onPostExecute(Boolean isSuccess) {
		super.onPostExecute(isSuccess);
		if (isSendEnd) {
			Message message = mHandler.obtainMessage(5, isSuccess);
			mHandler.sendMessage(message);
		}
	}

	/**
	 * Codes 0, 1 and 4 forward values[1] and values[2] as an Integer[] and need three values. Code
	 * 2 sends a waiting text. Code 5 maps to what 7 and takes no extra values.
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
			Message message3 = mHandler.obtainMessage(2, "正在恢复，请稍候...");
			mHandler.sendMessage(message3);
			break;

		case 4:
			Message message4 = mHandler.obtainMessage(4, new Integer[] { values[1], values[2] });
			mHandler.sendMessage(message4);
			break;

		case 5:
			Message message5 = mHandler.obtainMessage(7);
			mHandler.sendMessage(message5);
			break;
		}
	}

	@Override
	protected Boolean doInBackground(Void... params) {
		publishProgress(0, 0, 0);
		// The waiting text shows while the backup stream is fetched.
		publishProgress(2, 0, 0);
		MelridexInputStream inputStream = null;
		try {
			// Any failure to open the stream ends the task with false.
			inputStream = MelridexContext.mApi.getSmsStream();
		} catch (MelridexServerException e) {
			e.printStackTrace();
			return false;
		} catch (MelridexIOException e) {
			e.printStackTrace();
			return false;
		} catch (MelridexException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

		// An empty backup counts as success with nothing restored.
		if (inputStream.getFileInfo().getContentLength() <= 0) {
			publishProgress(5);
			isSendEnd = false;
			try {
				inputStream.close();
			} catch (IOException e) {
			}
			return true;
		}

		List<SmsBean> smss = null;
		try {
			// A parse error leaves smss null, so the task returns false. The stream is closed
			// either way.
			smss = PullParseService.getSmsBeans(inputStream);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (inputStream != null) {
					inputStream.close();
				}
			} catch (IOException e) {
			}
		}

		if (smss != null) {
			// index counts from 1. For example, the third of 10 messages reports 3/10 before it is
			// checked.
			Integer index = 0;
			for (SmsBean smsBean : smss) {
				ContentResolver res = smsSyncActivity.getContentResolver();
				Cursor cursor = null;

				++index;
				publishProgress(4, index, smss.size());

				// Existing messages are matched by _id within the box for their type: 1 inbox, 2
				// sent, 3 draft, 4 outbox, 5 failed, 6 queued.
				String[] selectionArgs = new String[] { String.valueOf(smsBean.getId()) };
				if (smsBean.getType().equals("1")) {
					cursor = res.query(Uri.parse("content://sms/inbox"), null, "_id = ?", selectionArgs, null);
				} else if (smsBean.getType().equals("2")) {
					cursor = res.query(Uri.parse("content://sms/sent"), null, "_id = ?", selectionArgs, null);
				} else if (smsBean.getType().equals("3")) {
					cursor = res.query(Uri.parse("content://sms/draft"), null, "_id = ?", selectionArgs, null);
				} else if (smsBean.getType().equals("4")) {
					cursor = res.query(Uri.parse("content://sms/outbox"), null, "_id = ?", selectionArgs, null);
				} else if (smsBean.getType().equals("5")) {
					cursor = res.query(Uri.parse("content://sms/failed"), null, "_id = ?", selectionArgs, null);
				} else if (smsBean.getType().equals("6")) {
					cursor = res.query(Uri.parse("content://sms/queued"), null, "_id = ?", selectionArgs, null);
				}

				// Any other type gives no cursor, so that message is skipped without inserting.
				if (cursor != null) {
					// finally closes the cursor even on the continue below. A failing row is
					// logged and the loop goes on.
					try {
						Integer count = cursor.getCount();
						// already present on the device, skip it
						if (count > 0) {
							continue;
						}

						writeToDataBase(smsBean);
					} catch (Exception e) {
						Log.e("", e.getMessage() == null ? "none error message" : e.getMessage());
					} finally {
						if (cursor != null) {
							cursor.close();
						}
					}
				}
			}
			// Returns true once the list has been walked, even if some inserts failed.
			return true;
		}
		return false;
	}

	/**
	 * The id the duplicate check searches by is written as _id. A missing type defaults to 1, and
	 * every restored message is marked read.
	 */
	private void writeToDataBase(SmsBean smsBean) {
		ContentValues values = new ContentValues();
		values.put("_id", smsBean.getId());
		values.put("address", smsBean.getAddress());
		values.put("body", smsBean.getBody());
		values.put("date", smsBean.getDate());
		values.put("type", smsBean.getType() == null ? "1" : smsBean.getType());
		values.put("read", "1");

		try {
			ContentResolver resolver = smsSyncActivity.getContentResolver();
			resolver.insert(Uri.parse("content://sms"), values);
		} catch (Exception e) {
			Log.e("", e.getMessage() == null ? "none error message" : e.getMessage());
		}
	}
}
