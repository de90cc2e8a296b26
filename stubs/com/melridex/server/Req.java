/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * One HTTP request as the handlers see it: decoded path, merged query/form/multipart params,
 * the token, and the helpers that write the reply.
 */
package com.melridex.server;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class Req {

	/** An error reply: HTTP status plus {"error":..,"code":..}. */
	static final class ApiError extends RuntimeException {
		private static final long serialVersionUID = 1L;
		final int status;

		ApiError(int status, String msg) {
			super(msg);
			this.status = status;
		}
	}

	/** A file part of a multipart body. */
	static final class Part {
		final String fileName;
		final byte[] data;

		Part(String fileName, byte[] data) {
			this.fileName = fileName;
			this.data = data;
		}
	}

	static final long MAX_FORM = 256L * 1024 * 1024;

	final HttpExchange ex;
	final String method;
	/** Percent-decoded path. */
	final String path;
	final Map<String, List<String>> params = new LinkedHashMap<String, List<String>>();
	final Map<String, Part> files = new LinkedHashMap<String, Part>();
	private boolean replied;

	Req(HttpExchange ex) throws IOException {
		this.ex = ex;
		this.method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
		this.path = decodePath(ex.getRequestURI().getRawPath());
		parseForm(ex.getRequestURI().getRawQuery());
		String ct = header("Content-Type");
		if (ct != null) {
			String lct = ct.toLowerCase(Locale.ROOT);
			// upload calls take the body as the file itself, whatever type the client says
			boolean raw = path.contains("/files_put/") || path.startsWith("/storage/") || path.contains("/upload_photo");
			if (lct.startsWith("application/x-www-form-urlencoded") && !raw) {
				parseForm(new String(readAll(MAX_FORM), StandardCharsets.UTF_8));
			} else if (lct.startsWith("multipart/form-data")) {
				String boundary = attr(ct, "boundary");
				if (boundary == null) {
					throw new ApiError(400, "multipart body without boundary");
				}
				parseMultipart(readAll(MAX_FORM), boundary);
			}
		}
	}

	// ---------------------------------------------------------------- params

	String header(String name) {
		return ex.getRequestHeaders().getFirst(name);
	}

	/** Value of a param, or null. */
	String p(String name) {
		List<String> v = params.get(name);
		return v == null || v.isEmpty() ? null : v.get(0);
	}

	String p(String name, String def) {
		String v = p(name);
		return v == null ? def : v;
	}

	/** A required param: missing or empty gives 400. */
	String need(String name) {
		String v = p(name);
		if (v == null || v.isEmpty()) {
			throw new ApiError(400, "missing parameter " + name);
		}
		return v;
	}

	/** Values of an array param sent as name[] (or repeated name). */
	List<String> list(String name) {
		List<String> out = new ArrayList<String>();
		List<String> a = params.get(name + "[]");
		if (a != null) {
			out.addAll(a);
		}
		List<String> b = params.get(name);
		if (b != null) {
			out.addAll(b);
		}
		return out;
	}

	long l(String name, long def) {
		String v = p(name);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, "bad number in " + name);
		}
	}

	int i(String name, int def) {
		return (int) l(name, def);
	}

	boolean b(String name, boolean def) {
		String v = p(name);
		if (v == null || v.isEmpty()) {
			return def;
		}
		return "true".equalsIgnoreCase(v) || "1".equals(v);
	}

	/** The access token: access_token in the query/form, or "Authorization: Bearer ..". */
	String token() {
		String t = p("access_token");
		if (t != null && !t.isEmpty()) {
			return t;
		}
		String auth = header("Authorization");
		if (auth != null) {
			auth = auth.trim();
			if (auth.regionMatches(true, 0, "Bearer ", 0, 7)) {
				return auth.substring(7).trim();
			}
		}
		return null;
	}

	/** "http://host:port" as the client reached this server. */
	String baseUrl() {
		String host = header("Host");
		if (host == null || host.isEmpty()) {
			host = "127.0.0.1:" + ex.getLocalAddress().getPort();
		}
		return "http://" + host;
	}

	InputStream body() {
		return ex.getRequestBody();
	}

	byte[] readAll(long max) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
			if (bos.size() > max) {
				throw new ApiError(413, "request body too large");
			}
		}
		return bos.toByteArray();
	}

	// ---------------------------------------------------------------- replies

	boolean replied() {
		return replied;
	}

	void json(int status, String json) throws IOException {
		send(status, json.getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
	}

	void error(int status, String msg) throws IOException {
		com.google.gson.JsonObject o = new com.google.gson.JsonObject();
		o.addProperty("error", msg == null ? "error" : msg);
		o.addProperty("code", status);
		json(status, o.toString());
	}

	void html(int status, String html) throws IOException {
		send(status, html.getBytes(StandardCharsets.UTF_8), "text/html; charset=utf-8");
	}

	void send(int status, byte[] body, String type) throws IOException {
		replied = true;
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		if (body.length == 0) {
			ex.sendResponseHeaders(status, -1);
		} else {
			ex.sendResponseHeaders(status, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
		}
		ex.close();
	}

	/**
	 * Sends a stored file, honouring a "Range: bytes=s-e" header (206) as the ranged download
	 * asks for it.
	 */
	void sendFile(File f, String type, String downloadName) throws IOException {
		long len = f.length();
		long start = 0;
		long end = len - 1;
		int status = 200;
		String range = header("Range");
		if (range != null && range.startsWith("bytes=") && len > 0) {
			String spec = range.substring(6).split(",")[0].trim();
			int dash = spec.indexOf('-');
			try {
				if (dash == 0) {
					long n = Long.parseLong(spec.substring(1));
					start = Math.max(0, len - n);
				} else if (dash > 0) {
					start = Long.parseLong(spec.substring(0, dash));
					if (dash < spec.length() - 1) {
						end = Math.min(end, Long.parseLong(spec.substring(dash + 1)));
					}
				}
			} catch (NumberFormatException e) {
				start = 0;
				end = len - 1;
			}
			if (start >= len || start > end) {
				ex.getResponseHeaders().set("Content-Range", "bytes */" + len);
				error(416, "range not satisfiable");
				return;
			}
			status = 206;
			ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + len);
		}
		replied = true;
		ex.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		ex.getResponseHeaders().set("Accept-Ranges", "bytes");
		if (downloadName != null) {
			ex.getResponseHeaders().set("Content-Disposition",
					"attachment; filename*=UTF-8''" + java.net.URLEncoder.encode(downloadName, "UTF-8").replace("+", "%20"));
		}
		long count = len == 0 ? 0 : end - start + 1;
		if (count == 0) {
			ex.sendResponseHeaders(status, -1);
			ex.close();
			return;
		}
		ex.sendResponseHeaders(status, count);
		OutputStream out = ex.getResponseBody();
		RandomAccessFile raf = new RandomAccessFile(f, "r");
		try {
			raf.seek(start);
			byte[] buf = new byte[65536];
			long left = count;
			while (left > 0) {
				int n = raf.read(buf, 0, (int) Math.min(buf.length, left));
				if (n < 0) {
					break;
				}
				out.write(buf, 0, n);
				left -= n;
			}
		} finally {
			raf.close();
			ex.close();
		}
	}

	// ---------------------------------------------------------------- parsing

	private void add(String name, String value) {
		List<String> v = params.get(name);
		if (v == null) {
			v = new ArrayList<String>();
			params.put(name, v);
		}
		v.add(value);
	}

	private void parseForm(String raw) {
		if (raw == null || raw.isEmpty()) {
			return;
		}
		for (String pair : raw.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			add(formDecode(k), formDecode(v));
		}
	}

	private static String formDecode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	/** Percent-decoding of a path ("+" stays "+", as in a URI path). */
	static String decodePath(String raw) {
		if (raw == null) {
			return "/";
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int k = 0; k < raw.length(); k++) {
			char c = raw.charAt(k);
			if (c == '%' && k + 2 < raw.length()) {
				try {
					bos.write(Integer.parseInt(raw.substring(k + 1, k + 3), 16));
					k += 2;
					continue;
				} catch (NumberFormatException e) {
					// kept as typed
				}
			}
			byte[] b = String.valueOf(c).getBytes(StandardCharsets.UTF_8);
			bos.write(b, 0, b.length);
		}
		return new String(bos.toByteArray(), StandardCharsets.UTF_8);
	}

	/** Value of attribute a in a header like 'multipart/form-data; boundary="x"'. */
	static String attr(String header, String a) {
		for (String piece : header.split(";")) {
			String t = piece.trim();
			int eq = t.indexOf('=');
			if (eq > 0 && t.substring(0, eq).trim().equalsIgnoreCase(a)) {
				String v = t.substring(eq + 1).trim();
				if (v.length() >= 2 && v.startsWith("\"") && v.endsWith("\"")) {
					v = v.substring(1, v.length() - 1);
				}
				return v;
			}
		}
		return null;
	}

	private void parseMultipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] next = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] hdrEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		if (pos < 0) {
			throw new ApiError(400, "bad multipart body");
		}
		pos += delim.length;
		while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
			while (pos < body.length && (body[pos] == '\r' || body[pos] == '\n')) {
				pos++;
			}
			int he = indexOf(body, hdrEnd, pos);
			if (he < 0) {
				break;
			}
			String headers = new String(body, pos, he - pos, StandardCharsets.UTF_8);
			int dataStart = he + hdrEnd.length;
			int dataEnd = indexOf(body, next, dataStart);
			if (dataEnd < 0) {
				break;
			}
			byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
			String name = null;
			String fileName = null;
			Charset cs = StandardCharsets.UTF_8;
			for (String line : headers.split("\r\n")) {
				int colon = line.indexOf(':');
				if (colon < 0) {
					continue;
				}
				String hn = line.substring(0, colon).trim();
				String hv = line.substring(colon + 1).trim();
				if (hn.equalsIgnoreCase("Content-Disposition")) {
					name = attr(hv, "name");
					fileName = attr(hv, "filename");
				} else if (hn.equalsIgnoreCase("Content-Type")) {
					String c = attr(hv, "charset");
					if (c != null) {
						try {
							cs = Charset.forName(c);
						} catch (Exception e) {
							cs = StandardCharsets.UTF_8;
						}
					}
				}
			}
			if (name != null) {
				if (fileName != null) {
					files.put(name, new Part(fileName, data));
				} else {
					add(name, new String(data, cs));
				}
			}
			pos = dataEnd + next.length;
		}
	}

	private static int indexOf(byte[] hay, byte[] needle, int from) {
		outer:
		for (int k = Math.max(0, from); k <= hay.length - needle.length; k++) {
			for (int j = 0; j < needle.length; j++) {
				if (hay[k + j] != needle[j]) {
					continue outer;
				}
			}
			return k;
		}
		return -1;
	}

	static List<String> segments(String path) {
		if (path == null) {
			return Collections.emptyList();
		}
		List<String> out = new ArrayList<String>();
		for (String s : path.split("/")) {
			if (s.isEmpty() || s.equals(".")) {
				continue;
			}
			if (s.equals("..")) {
				throw new ApiError(400, "bad path");
			}
			out.add(s);
		}
		return out;
	}
}
