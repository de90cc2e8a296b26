package com.melridex.standin;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Stand-in for the Sina / Tencent Weibo posting service, which can't be had here. A post is not
 * sent anywhere: it is appended, one line per post ("<platform>\t<text>", line breaks in the text
 * written as "\n"), to the outbox file weibo_outbox.txt in the app's files folder. Only the member
 * the app calls is present.
 */
public class WeiboStandIn {

	static final String OUTBOX = "weibo_outbox.txt";

	/**
	 * Posts text to the named platform. Returns false when the text is empty or the outbox can't
	 * be written.
	 */
	public static synchronized boolean post(Context context, String platform, String text) {
		if (text == null || text.trim().length() == 0) {
			return false;
		}
		File outbox = new File(context.getFilesDir(), OUTBOX);
		Writer writer = null;
		try {
			writer = new OutputStreamWriter(new FileOutputStream(outbox, true), "UTF-8");
			writer.write(platform + "\t" + text.replace("\n", "\\n") + "\n");
			return true;
		} catch (IOException e) {
			return false;
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
					// nothing to do
				}
			}
		}
	}
}
