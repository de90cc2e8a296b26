/*
 * Sends messages to logcat and, when enabled, appends them with a level prefix to the file kept by
 * ExceptionFile. Each level method first logs the message (e only when it is non-null). Then, only
 * if its level is at or above logLevel, it can add the caller's stack position, logs again and
 * writes the file line. All state is static: getNewInstance sets LOG_TAG to an empty string on
 * first use, and on every call sets file logging from Utils.checkSDCard().
 */
package com.galnovik.android.melridex.util;

import android.content.Context;
import android.util.Log;

import com.galnovik.android.melridex.exception.ExceptionFile;

public class MLog {
	private static String LOG_TAG;
	private static final int Log_Level_verbose = 0;
	private static final int Log_Level_debug = 1;
	private static final int Log_Level_info = 2;
	private static final int Log_Level_warn = 3;
	private static final int Log_Level_error = 4;

	/**
	 * With the level at warn (3), v, d and i stop after their first logcat call, while w and e go
	 * on to the file; w passes because 3 >= 3.
	 */
	private static int logLevel = Log_Level_warn;

	private static boolean Log_IN_FILE = false;

	private static boolean Log_WITH_POSTION = false;

	private static long curTime;
	public static MLog log;

	public static MLog getNewInstance(Context ctx) {
		if (log == null) {
			log = new MLog();
			LOG_TAG = "";
			Log_IN_FILE = true;
			Log_WITH_POSTION = false;
		}
		Log_IN_FILE = Utils.checkSDCard();
		return log;
	}

	public static void startCal() {
		curTime = System.currentTimeMillis();
	}

	public static void Cal(String log) {
		long time = System.currentTimeMillis();
		// Logs the milliseconds elapsed since startCal or the previous Cal at warn level: startCal
		// at 1000 and Cal at 1250 gives "x cost 250", and the next Cal measures from 1250.
		w(new StringBuilder(log).append(" cost ").append((time - curTime))
				.toString());
		curTime = time;
	}

	public static void v(String msg) {
		v(LOG_TAG, msg);
	}

	public static void v(String tag, String info) {
		if (info == null) info = "null";
		Log.v(tag, info);
		if (logLevel <= Log_Level_verbose) {
			if (Log_WITH_POSTION) {
				// Element 1 of a fresh stack trace is the frame that called this method, which for
				// the one-argument overload is that overload.
				info = new StringBuilder(info).append(" on ")
						.append(new Throwable().getStackTrace()[1].toString())
						.toString();
			}

			Log.v(tag, info);

			if (Log_IN_FILE) {
				// An empty tag leaves the tag out of the file line; a null tag is concatenated as
				// the text null.
				if ("".equalsIgnoreCase(tag)) {
					ExceptionFile.getInstance().writeErrorFile(
							"VERBOSE: - " + info + "\n");
				} else {
					ExceptionFile.getInstance().writeErrorFile(
							"VERBOSE: - " + tag + " - " + info + "\n");
				}
			}
		}
	}

	public static void d(String msg) {
		d(LOG_TAG, msg);
	}

	public static void d(String tag, String info) {
		if (info == null) {
			// A null message is replaced by a placeholder logged at error level, and nothing is
			// written to the file.
			info = "--------------------------none log msg!-------------------------------";
			Log.e(tag, info);
		} else {

			Log.d(tag, info);
			if (Log_Level_debug >= logLevel) {
				if (Log_WITH_POSTION) {
					info = new StringBuilder(info).append(" on ")
							.append(new Throwable().getStackTrace()[1]
									.toString()).toString();
				}

				Log.d(tag, info);
				if (Log_IN_FILE) {
					if ("".equalsIgnoreCase(tag)) {
						ExceptionFile.getInstance().writeErrorFile(
								"DEBUG: - " + info + "\n");
					} else {
						ExceptionFile.getInstance().writeErrorFile(
								"DEBUG: - " + tag + " - " + info + "\n");
					}
				}
			}
		}

	}

	public static void i(String info) {
		i(LOG_TAG, info);
	}

	public static void i(String tag, String info) {
		if (info == null) info = "null";
		Log.i(tag, info);
		if (Log_Level_info >= logLevel) {
			if (Log_WITH_POSTION) {
				info = new StringBuilder(info).append(" on ")
						.append(new Throwable().getStackTrace()[1].toString())
						.toString();
			}

			Log.i(tag, info);
			if (Log_IN_FILE) {
				if ("".equalsIgnoreCase(tag)) {
					ExceptionFile.getInstance().writeErrorFile(
							"INFO: - " + info + "\n");
				} else {
					ExceptionFile.getInstance().writeErrorFile(
							"INFO: - " + tag + " - " + info + "\n");
				}
			}
		}
	}

	public static void w(String msg) {
		w(LOG_TAG, msg);
	}

	public static void w(String tag, String info) {
		if (info == null) info = "null";
		Log.w(tag, info);

		if (Log_Level_warn >= logLevel) {
			if (Log_WITH_POSTION) {
				info = new StringBuilder(info).append(" on ")
						.append(new Throwable().getStackTrace()[1].toString())
						.toString();
			}

			Log.w(tag, info);
			if (Log_IN_FILE) {
				if ("".equalsIgnoreCase(tag)) {
					ExceptionFile.getInstance().writeErrorFile(
							"WARN: - " + info + "\n");

				} else {
					ExceptionFile.getInstance().writeErrorFile(
							"WARN: - " + tag + " - " + info + "\n");
				}
			}
		}
	}

	public static void e(String msg) {
		e(LOG_TAG, msg);
	}

	public static void e(String tag, String info) {
		if (info != null) {
			Log.e(tag, info);
		}
		if (Log_Level_error >= logLevel) {
			if (Log_WITH_POSTION) {
				info = new StringBuilder(info).append(" on ")
						.append(new Throwable().getStackTrace()[1].toString())
						.toString();
			}
			if (info != null) {
				Log.e(tag, info);
			} else {
				// A null message here is logged under LOG_TAG as a fixed notice, and the file line
				// carries the text null.
				Log.e(LOG_TAG, "info null");
			}
			if (Log_IN_FILE) {
				if ("".equalsIgnoreCase(tag)) {
					ExceptionFile.getInstance().writeErrorFile(
							"ERROR: - " + info + "\n");
				} else {
					ExceptionFile.getInstance().writeErrorFile(
							"ERROR: - " + tag + " - " + info + "\n");
				}
			}

		}
	}

	public static void e(String title, Exception e) {
		StringBuilder msg = new StringBuilder(title);
		if (e == null) {
			msg.append(": ").append("null");
		} else {
			msg.append(": ").append(e.toString());
		}
		// Goes through the one-argument e, so the line is logged under LOG_TAG as "title:
		// exception text" or "title: null".
		e(msg.toString());
	}

}
