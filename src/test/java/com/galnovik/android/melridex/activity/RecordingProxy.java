package com.galnovik.android.melridex.activity;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a pass-through HTTP proxy in front of the server replacement that notes each call
 * the app makes (the API call name and the request body length) and, when told, cuts one call
 * off the way a dropped connection does, or holds it back for a while (a slow line), so a test can
 * see which uploads went over the wire and what the app shows meanwhile.
 */
final class RecordingProxy {

	/** One call: the API call name (e.g. "files_put") and the bytes the app sent. */
	static final class Call {
		final String name;
		final long bodyBytes;

		Call(String name, long bodyBytes) {
			this.name = name;
			this.bodyBytes = bodyBytes;
		}
	}

	private final String target;
	private final HttpServer http;
	final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
	private volatile String dropName;
	private volatile int dropAt;
	private volatile String holdName;
	private volatile int holdAt;
	private final java.util.concurrent.CountDownLatch released = new java.util.concurrent.CountDownLatch(1);

	RecordingProxy(String target) throws IOException {
		this.target = target;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", this::handle);
		http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		http.start();
	}

	String url() {
		return "http://127.0.0.1:" + http.getAddress().getPort();
	}

	void stop() {
		http.stop(0);
	}

	/** Cuts off the n-th (1-based, counted from now) call with this name. */
	void dropCall(String name, int n) {
		dropAt = n + count(name);
		dropName = name;
	}

	/** Holds the n-th (1-based, counted from now) call with this name until release(). */
	void holdCall(String name, int n) {
		holdAt = n + count(name);
		holdName = name;
	}

	void release() {
		released.countDown();
	}

	int count(String name) {
		return named(name).size();
	}

	List<Call> named(String name) {
		List<Call> ret = new ArrayList<Call>();
		synchronized (calls) {
			for (Call c : calls) {
				if (c.name.equals(name)) {
					ret.add(c);
				}
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		synchronized (calls) {
			for (Call c : calls) {
				sb.append(c.name).append('(').append(c.bodyBytes).append(") ");
			}
		}
		return sb.toString();
	}

	private static String callName(String path) {
		int at = path.indexOf("/api.php/1/");
		if (at < 0) {
			return path;
		}
		String rest = path.substring(at + "/api.php/1/".length());
		int slash = rest.indexOf('/');
		return slash < 0 ? rest : rest.substring(0, slash);
	}

	private void handle(HttpExchange ex) throws IOException {
		byte[] body = readAll(ex.getRequestBody());
		String name = callName(ex.getRequestURI().getRawPath());
		calls.add(new Call(name, body.length));
		if (name.equals(dropName) && count(name) == dropAt) {
			ex.close();
			return;
		}
		if (name.equals(holdName) && count(name) == holdAt) {
			try {
				released.await(30, java.util.concurrent.TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(target + ex.getRequestURI().toString())
				.openConnection();
		conn.setRequestMethod(ex.getRequestMethod());
		for (Map.Entry<String, List<String>> h : ex.getRequestHeaders().entrySet()) {
			String key = h.getKey();
			if (key.equalsIgnoreCase("Host") || key.equalsIgnoreCase("Content-Length")
					|| key.equalsIgnoreCase("Connection") || key.equalsIgnoreCase("Transfer-Encoding")) {
				continue;
			}
			for (String v : h.getValue()) {
				conn.addRequestProperty(key, v);
			}
		}
		if (body.length > 0) {
			conn.setDoOutput(true);
			conn.setFixedLengthStreamingMode(body.length);
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
		}
		int status = conn.getResponseCode();
		InputStream in = status >= 400 ? conn.getErrorStream() : conn.getInputStream();
		byte[] reply = in == null ? new byte[0] : readAll(in);
		String type = conn.getContentType();
		if (type != null) {
			ex.getResponseHeaders().set("Content-Type", type);
		}
		ex.sendResponseHeaders(status, reply.length == 0 ? -1 : reply.length);
		if (reply.length > 0) {
			ex.getResponseBody().write(reply);
		}
		ex.close();
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}
}
