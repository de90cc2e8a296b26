/*
 * Static string helpers. They trim ASCII and full-width spaces, compare strings and Vectors of
 * strings case-insensitively with null treated as "", read a stream as Big5 text into bytes,
 * format byte counts for display, append null-safely and test for blank text. The Vector
 * comparison reuses the single-string comparison element by element.
 */
package com.galnovik.android.melridex.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.NumberFormat;
import java.util.Vector;

public class StringUtils {
	public static String trim(String content) {
		if (content != null && !content.equals("")) {
			// The character class holds the full-width space U+3000 and the ASCII space, so tabs
			// and newlines are kept. Null and "" are returned unchanged.
			content = content.replaceAll("^[　 ]+|[　 ]+$", "");
			return content;
		}

		return content;
	}

	public static String leftTrim(String content) {
		if (content != null && !content.equals("")) {
			content = content.replaceAll("^[　 ]+", "");
			return content;
		}

		return content;
	}

	public static String rightTrim(String content) {
		if (content != null && !content.equals("")) {
			content = content.replaceAll("[　 ]+$", "");
			return content;
		}

		return content;
	}

	/**
	 * 比较两个字符串（忽略大小写，null视为空串）
	 */
	public static boolean stringEquale(String a, String b) {
		if (a == null) {
			a = "";
		}
		if (b == null) {
			b = "";
		}
		// Because of the substitutions above, null and "" count as equal to each other.
		return a.equalsIgnoreCase(b);
	}

	/**
	 * Reads the stream line by line as Big5 text and joins the lines with nothing between them,
	 * since readLine drops line terminators.
	 */
	public static byte[] inputStreamToByte(InputStream in) {
		BufferedReader becr = null;
		try {

			StringBuilder sb = new StringBuilder();
			byte[] bReturn = {};

			try {
				becr = new BufferedReader(new InputStreamReader(in, "Big5"));
				String inputLine = "";
				while ((inputLine = becr.readLine()) != null) {
					sb.append(inputLine);
				}

				String sContent = sb.toString();
				// getBytes uses the platform default charset, so the returned bytes are in that
				// encoding, not Big5.
				bReturn = sContent.getBytes();
			}

			catch (IOException e) {
				// If reading fails, bReturn was never assigned, so an empty array is returned.
				e.printStackTrace();
			}
			return bReturn;

		} finally {
			if (null != becr) {
				try {
					// Closing the reader also closes the wrapped input stream.
					becr.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Two Vectors are equal when both are null, or when they have the same size and every pair at
	 * the same index is equal under the case-insensitive, null-as-empty rule.
	 */
	public static boolean stringEquale(Vector<String> a, Vector<String> b) {
		boolean bReturn = true;
		if (a == null && b == null) {
			bReturn = true;
		} else if (a != null && b == null) {
			bReturn = false;
		} else if (a == null && b != null) {
			bReturn = false;
		} else if (a.size() != b.size()) {
			bReturn = false;
		} else {
			for (int i = 0; i < a.size(); i++) {
				if (!stringEquale(a.get(i), b.get(i))) {
					bReturn = false;
					break;
				}
			}
		}

		return bReturn;
	}

	/**
	 * Divides by 1024 until the value is under 1024, up to terabytes, and prints it with exactly
	 * maxdot fraction digits in the default locale's format. For example, 1536 with maxdot 2 gives
	 * 1.5 and "1.50KB". Only the byte case has a space before its unit.
	 */
	public static String getSize(long size, Integer mindot, Integer maxdot) {
		String sSize = "";
		NumberFormat nFormat = NumberFormat.getInstance();
		double bsize = size;
		// Values under 1024, including negative ones, are printed as whole bytes with no fraction.
		if (bsize < 1024) {
			sSize = new StringBuilder(Integer.toString((int) bsize)).append(" B").toString();
		} else {
			nFormat.setMaximumFractionDigits(maxdot);// 设置保留小数位
			nFormat.setMinimumFractionDigits(maxdot);
			double ksize = bsize / 1024;
			if (ksize < 1024) {
				sSize = nFormat.format(ksize);
				sSize = new StringBuilder(sSize).append("KB").toString();
			} else {
				double msize = ksize / 1024;
				if (msize < 1024) {
					sSize = nFormat.format(msize);
					sSize = new StringBuilder(sSize).append("M").toString();
				} else {
					double gsize = msize / 1024;
					if (gsize < 1024) {
						sSize = nFormat.format(gsize);
						sSize = new StringBuilder(sSize).append("G").toString();
					} else {
						double tsize = gsize / 1024;
						sSize = nFormat.format(tsize);
						sSize = new StringBuilder(sSize).append("T").toString();
					}
				}
			}
		}

		return sSize;
	}

	/**
	 * The same buffer is modified and returned, so calls can be chained.
	 */
	public static StringBuffer append(StringBuffer value, String str) {
		if (str == null) {
			str = "";
		}
		value.append(str);
		return value;
	}
	
	public static boolean isEmpty(String str) {
		if(str == null) {
			return true;
		}
		// trim drops characters at or below U+0020, so whitespace-only text counts as empty.
		// Full-width spaces do not.
		return str.trim().isEmpty();
	}
}
