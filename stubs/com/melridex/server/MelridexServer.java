/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * A small working server on the JDK's own HTTP server that the SDK (com.melridex.client), the app
 * and examples.Demo talk to. It keeps what it is told in a data folder (see Store) and computes
 * each reply from what was stored before.
 *
 * Start:  java -cp <classes and Gson> com.melridex.server.MelridexServer <port> <data folder> [bind address]
 *         (port 0 = a free port; a new data folder is filled from stubs/melridex-server).
 * In-process (tests):  MelridexServer s = new MelridexServer(0, dir); s.start(); ... s.getPort(); s.stop();
 *
 * URL layout (as RESTUtility builds it): <host>[/any prefix]/api.php/1/<call>[/<root>/<path>]?params,
 * token as access_token=.. or "Authorization: Bearer ..". Errors: status + {"error":..,"code":..}.
 * Besides the API: GET /nic/info/doorplate/<name>, PUT /storage/<id> (paramsdata uploads),
 * GET /l/<id> (links and media links), GET /packages/<file> (upgrade packages).
 */
package com.melridex.server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melridex.client.api.beans.Account;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.Result;
import com.melridex.client.beans.Count;
import com.melridex.client.beans.Services;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.server.Req.ApiError;
import com.melridex.server.Store.Device;
import com.melridex.server.Store.Feedback;
import com.melridex.server.Store.Msg;
import com.melridex.server.Store.PushBind;
import com.melridex.server.Store.ReqToken;
import com.melridex.server.Store.Share;
import com.melridex.server.Store.Token;
import com.melridex.server.Store.User;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class MelridexServer {

	private final int requestedPort;
	private final InetAddress bind;
	private final Store store;
	private final FileTree tree;
	private final FilesApi files;
	private final BackupApi backup;
	private HttpServer http;
	private ExecutorService pool;

	public MelridexServer(int port, File dataDir) {
		this(port, dataDir, InetAddress.getLoopbackAddress());
	}

	public MelridexServer(int port, File dataDir, InetAddress bind) {
		this.requestedPort = port;
		this.bind = bind;
		this.store = new Store(dataDir);
		this.tree = new FileTree(store);
		this.files = new FilesApi(this, store, tree);
		this.backup = new BackupApi(store);
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: MelridexServer <port> <data folder> [bind address, default 127.0.0.1]");
			System.exit(2);
		}
		InetAddress bind = args.length > 2 ? InetAddress.getByName(args[2]) : InetAddress.getLoopbackAddress();
		final MelridexServer s = new MelridexServer(Integer.parseInt(args[0]), new File(args[1]), bind);
		s.start();
		System.out.println("Melridex server stand-in on http://" + bind.getHostAddress() + ":" + s.getPort()
				+ "  data: " + new File(args[1]).getAbsolutePath());
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		Thread.currentThread().join();
	}

	public synchronized void start() throws IOException {
		if (http != null) {
			return;
		}
		store.open();
		http = HttpServer.create(new InetSocketAddress(bind, requestedPort), 64);
		final AtomicInteger n = new AtomicInteger();
		pool = Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "melridex-server-" + n.incrementAndGet());
			t.setDaemon(true);
			return t;
		});
		http.setExecutor(pool);
		http.createContext("/", this::handle);
		http.start();
	}

	public synchronized void stop() {
		if (http != null) {
			http.stop(0);
			http = null;
			pool.shutdownNow();
			try {
				pool.awaitTermination(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			pool = null;
		}
	}

	public int getPort() {
		HttpServer h = http;
		return h == null ? requestedPort : h.getAddress().getPort();
	}

	// ================================================================ dispatch

	private void handle(HttpExchange ex) {
		Req r = null;
		try {
			r = new Req(ex);
			route(r);
			if (!r.replied()) {
				throw new ApiError(500, "no reply");
			}
		} catch (ApiError e) {
			reply(ex, r, e.status, e.getMessage());
		} catch (IOException e) {
			// the client went away
			ex.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			reply(ex, r, 500, "server error: " + e);
		}
	}

	private static void reply(HttpExchange ex, Req r, int status, String msg) {
		try {
			if (r == null) {
				ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				JsonObject o = new JsonObject();
				o.addProperty("error", msg);
				o.addProperty("code", status);
				byte[] b = o.toString().getBytes(StandardCharsets.UTF_8);
				ex.sendResponseHeaders(status, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			} else if (!r.replied()) {
				r.error(status, msg);
			} else {
				ex.close();
			}
		} catch (IOException | RuntimeException e) {
			ex.close();
		}
	}

	private void route(Req r) throws IOException {
		String p = r.path;
		int api = p.indexOf("/api.php/");
		if (api >= 0) {
			String rest = p.substring(api + "/api.php/".length());
			int slash = rest.indexOf('/');
			api(r, slash < 0 ? "" : rest.substring(slash));
			return;
		}
		if (p.startsWith("/nic/info/doorplate/")) {
			doorplate(r, p.substring("/nic/info/doorplate/".length()));
		} else if (p.startsWith("/storage/")) {
			if (!r.method.equals("PUT") && !r.method.equals("POST")) {
				throw new ApiError(405, "PUT the bytes");
			}
			files.storagePut(r, p.substring("/storage/".length()));
		} else if (p.startsWith("/l/")) {
			String[] parts = p.substring(3).split("/");
			int item = -1;
			if (parts.length > 1) {
				try {
					item = Integer.parseInt(parts[1]);
				} catch (NumberFormatException e) {
					throw new ApiError(404, "no such item");
				}
			}
			files.serveLink(r, parts[0], item);
		} else if (p.startsWith("/packages/")) {
			String name = p.substring("/packages/".length());
			File f = new File(store.sub("packages"), name);
			if (name.contains("/") || name.contains("\\") || name.startsWith(".") || !f.isFile()) {
				throw new ApiError(404, "no such package");
			}
			r.sendFile(f, FileTree.mime(name), name);
		} else if (p.equals("/")) {
			r.html(200, FilesApi.page("Melridex", "<p>Melridex server stand-in</p>"));
		} else {
			throw new ApiError(404, "unknown path " + p);
		}
	}

	/** Calls under /api.php/1; rest starts with "/". */
	private void api(Req r, String rest) throws IOException {
		List<String> segs = new ArrayList<String>();
		for (String s : rest.split("/")) {
			if (!s.isEmpty()) {
				segs.add(s);
			}
		}
		String c0 = segs.isEmpty() ? "" : segs.get(0);
		String c1 = segs.size() > 1 ? segs.get(1) : "";
		// calls that need no token
		switch (c0) {
		case "server_info":
			serverInfo(r);
			return;
		case "register":
			register(r);
			return;
		case "CheckVersion":
			checkVersion(r);
			return;
		case "services_culster":
			services(r);
			return;
		case "oauth2":
			if (c1.equals("token")) {
				tokenGrant(r);
				return;
			}
			break;
		case "oauth":
			switch (c1) {
			case "request_token":
				requestToken(r);
				return;
			case "authorize":
				authorize(r);
				return;
			case "access_token":
				accessToken(r);
				return;
			case "unlink":
				unlink(r);
				return;
			default:
				break;
			}
			break;
		default:
			break;
		}
		Auth a = auth(r);
		User u = a.user;
		// "<call>/<root>/<path>" calls
		switch (c0) {
		case "files":
			files.download(r, u, pathAfter(segs, 2));
			return;
		case "metadata":
			files.metadata(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "revisions":
			files.revisions(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "restore":
			files.restore(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "search":
			files.search(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "full_search":
			files.fullSearch(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "albumlist":
			files.album(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "thumbnails":
			files.thumbnail(r, u, pathAfter(segs, 2));
			return;
		case "links":
			files.link(r, u, pathAfter(segs, 2), false);
			return;
		case "medias":
			files.link(r, u, pathAfter(segs, 2), true);
			return;
		case "files_put":
			files.filesPut(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "files_sec":
			files.filesSec(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "paramsdata":
			files.paramsData(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "create_file":
			files.createFile(r, u, root(segs, 1), pathAfter(segs, 2));
			return;
		case "filter":
			files.filter(r, u);
			return;
		case "fileops":
			files.fileops(r, u, c1);
			return;
		case "remark":
			files.remark(r, u);
			return;
		case "thumbnailup":
			files.thumbnailUp(r, u);
			return;
		case "shares":
			switch (c1) {
			case "list":
				files.sharesList(r, u);
				return;
			case "metadata":
				files.sharesMetadata(r, u, pathAfter(segs, 3));
				return;
			case "create":
				files.sharesCreate(r, u, pathAfter(segs, 3));
				return;
			case "disband":
				files.sharesDisband(r, u, pathAfter(segs, 3));
				return;
			case "exclude":
				files.sharesExclude(r, u, pathAfter(segs, 3));
				return;
			default:
				break;
			}
			break;
		case "account":
			if (c1.equals("info")) {
				accountInfo(r, a);
				return;
			}
			break;
		case "count":
			count(r, u);
			return;
		case "feedback":
			feedback(r, a);
			return;
		case "modify_password":
			modifyPassword(r, u);
			return;
		case "sendemail":
			sendEmail(r, u);
			return;
		case "sms_backup":
			backup.smsBackup(r, u, deviceName(a));
			return;
		case "sms_download":
			backup.smsDownload(r, u);
			return;
		case "sms_history":
			backup.smsHistory(r, u);
			return;
		case "sms_history_info":
			backup.smsHistoryInfo(r, u);
			return;
		case "sms_delete":
			backup.smsDelete(r, u);
			return;
		case "contacts":
			if (c1.equals("api")) {
				backup.contacts(r, u, segs.size() > 2 ? segs.get(2) : "");
				return;
			}
			if (c1.equals("api2")) {
				backup.contacts2(r, u, segs.size() > 2 ? segs.get(2) : "", deviceName(a));
				return;
			}
			break;
		case "message_list":
			messageList(r, u);
			return;
		case "message_request":
			messageRequest(r, u);
			return;
		case "request_channelid":
			pushBind(r, u);
			return;
		case "unbind_channelid":
			pushUnbind(r, u);
			return;
		default:
			break;
		}
		throw new ApiError(404, "unknown call " + rest);
	}

	private static String root(List<String> segs, int k) {
		return segs.size() > k ? segs.get(k) : "app_folder";
	}

	private static String pathAfter(List<String> segs, int k) {
		if (segs.size() <= k) {
			return "/";
		}
		return "/" + String.join("/", segs.subList(k, segs.size()));
	}

	// ================================================================ tokens

	static final class Auth {
		User user;
		Token token;
	}

	private Auth auth(Req r) {
		String key = r.token();
		synchronized (store) {
			Token t = key == null ? null : store.st.tokens.get(key);
			User u = t == null ? null : store.user(t.user);
			if (u == null) {
				throw new ApiError(key == null ? 401 : 402, key == null ? "no access token" : "invalid access token");
			}
			Auth a = new Auth();
			a.user = u;
			a.token = t;
			return a;
		}
	}

	private Device device(User u, int id) {
		for (Device d : u.devices) {
			if (d.id == id) {
				return d;
			}
		}
		return null;
	}

	private String deviceName(Auth a) {
		synchronized (store) {
			Device d = device(a.user, a.token.device);
			return d == null || d.name == null ? "" : d.name;
		}
	}

	/** The device the client names (device_name/type/info), made on first sight. */
	private Device deviceOf(User u, Req r) {
		String name = r.p("device_name", "");
		String type = r.p("device_type", "");
		String info = r.p("device_info", "");
		long now = System.currentTimeMillis();
		for (Device d : u.devices) {
			if (d.name.equals(name) && d.type.equals(type) && d.info.equals(info)) {
				d.last = now;
				return d;
			}
		}
		Device d = new Device();
		d.id = u.devices.size() + 1;
		d.uuid = UUID.randomUUID().toString();
		d.name = name;
		d.type = type;
		d.info = info;
		d.first = now;
		d.last = now;
		u.devices.add(d);
		return d;
	}

	/** The password as typed: DES form (hex of Base64 of DES/CBC, key = IV = 8 chars of the client id) when it decodes. */
	static String typedPassword(String sent, String clientId) {
		if (sent == null) {
			return null;
		}
		String k = clientId != null && clientId.length() >= 8 ? clientId.substring(0, 8) : "YOUR_CLI";
		if (sent.length() >= 16 && sent.length() % 2 == 0 && sent.matches("[0-9A-Fa-f]+")) {
			try {
				byte[] b64 = new byte[sent.length() / 2];
				for (int i = 0; i < b64.length; i++) {
					b64[i] = (byte) Integer.parseInt(sent.substring(2 * i, 2 * i + 2), 16);
				}
				byte[] enc = Base64.getDecoder().decode(new String(b64, StandardCharsets.US_ASCII).trim());
				byte[] kb = k.getBytes(StandardCharsets.UTF_8);
				Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
				c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(kb, 0, 8, "DES"), new IvParameterSpec(kb, 0, 8));
				return new String(c.doFinal(enc), StandardCharsets.UTF_8);
			} catch (Exception e) {
				// not the DES form: compared as typed
			}
		}
		return sent;
	}

	private User checkPassword(String name, String sent, String clientId) {
		User u = name == null ? null : store.user(name.trim());
		String stored = u == null ? null : store.password(u.name);
		if (stored == null || !stored.equals(typedPassword(sent, clientId))) {
			throw new ApiError(401, "wrong user name or password");
		}
		return u;
	}

	private String issueToken(User u, Device d) {
		Token t = new Token();
		t.key = store.randomHex(20);
		t.secret = store.randomHex(20);
		t.user = u.name;
		t.device = d.id;
		t.created = System.currentTimeMillis();
		store.st.tokens.put(t.key, t);
		store.save();
		JsonObject o = new JsonObject();
		o.addProperty("access_token", t.key);
		o.addProperty("token_secret", t.secret);
		o.addProperty("uid", String.valueOf(u.id));
		return o.toString();
	}

	/** POST oauth2/token: grant_type password (DES password) or custom (user name only). */
	private void tokenGrant(Req r) throws IOException {
		String grant = r.p("grant_type", "password");
		String reply;
		synchronized (store) {
			User u;
			if (grant.equals("password")) {
				u = checkPassword(r.need("username"), r.p("password", ""), r.p("client_id"));
			} else if (grant.equals("custom")) {
				u = store.user(r.need("username").trim());
				if (u == null) {
					throw new ApiError(401, "unknown user");
				}
			} else {
				throw new ApiError(400, "unsupported grant_type " + grant);
			}
			reply = issueToken(u, deviceOf(u, r));
		}
		r.json(200, reply);
	}

	private void requestToken(Req r) throws IOException {
		ReqToken t = new ReqToken();
		synchronized (store) {
			t.key = store.randomHex(16);
			t.secret = store.randomHex(16);
			t.clientId = r.p("client_id");
			t.created = System.currentTimeMillis();
			long hourAgo = t.created - 3600 * 1000L;
			store.st.requestTokens.values().removeIf(o -> o.created < hourAgo);
			store.st.requestTokens.put(t.key, t);
			store.save();
		}
		JsonObject o = new JsonObject();
		o.addProperty("oauth_token", t.key);
		o.addProperty("oauth_token_secret", t.secret);
		r.json(200, o.toString());
	}

	private void authorize(Req r) throws IOException {
		synchronized (store) {
			ReqToken t = store.st.requestTokens.get(r.need("oauth_token"));
			if (t == null) {
				throw new ApiError(401, "unknown request token");
			}
			String name = r.p("user_name", r.p("username"));
			User u = checkPassword(name, r.p("password", ""), t.key);

			t.user = u.name;
			t.device = deviceOf(u, r).id;
			store.save();
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		r.json(200, o.toString());
	}

	private void accessToken(Req r) throws IOException {
		String reply;
		synchronized (store) {
			ReqToken t = store.st.requestTokens.get(r.need("oauth_token"));
			if (t == null || t.user == null) {
				throw new ApiError(401, "request token not authorized");
			}
			store.st.requestTokens.remove(t.key);
			User u = store.user(t.user);
			reply = issueToken(u, device(u, t.device));
		}
		r.json(200, reply);
	}

	private void unlink(Req r) throws IOException {
		String key = r.token();
		boolean had;
		synchronized (store) {
			had = key != null && store.st.tokens.remove(key) != null;
			store.save();
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", had ? "ok" : "none");
		r.json(200, o.toString());
	}

	// ================================================================ account, server info, register

	private void accountInfo(Req r, Auth a) throws IOException {
		String reply;
		synchronized (store) {
			User u = a.user;
			Device d = device(u, a.token.device);
			String site = store.cfg("site_id", "melridex-local");
			// The licence this server gives is not signed: it holds no key, so it never verifies.
			String licence = "unsigned||" + Base64.getEncoder().encodeToString(
					("{\"site\":\"" + site + "\",\"user\":\"" + u.name + "\"}").getBytes(StandardCharsets.UTF_8));
			Account acc = Beans.make(Account.class, "uid", String.valueOf(u.id), "did", d == null ? "" : d.uuid,
					"displayName", u.nick, "email", u.email, "phone", u.phone, "objectPath", "/" + u.name, "siteID", site,
					"apiKey", u.apiKey, "secretKey", u.secretKey, "licenseInfo", licence, "deviceID",
					d == null ? 0L : (long) d.id, "space", (double) store.spaceOf(u), "usedSpace",
					(double) tree.used(u), "blockSize", store.cfgLong("block_size", 4096));
			reply = Beans.json(acc);
		}
		r.json(200, reply);
	}

	private void serverInfo(Req r) throws IOException {
		JsonObject o = new JsonObject();
		o.addProperty("regurl", r.baseUrl() + "/api.php/1/register");
		o.addProperty("status", store.cfg("status", "1"));
		o.addProperty("defaultsize", store.cfgLong("default_space", 10L * 1024 * 1024 * 1024));
		o.addProperty("enableReg", store.cfgLong("enable_reg", 1));
		o.addProperty("enableContacts", store.cfgLong("enable_contacts", 1));
		o.addProperty("enableFullSearch", store.cfgLong("enable_full_search", 1));
		o.addProperty("enableSms", store.cfgLong("enable_sms", 1));
		if (!store.cfg("enable_push", "").isEmpty()) {
			o.addProperty("enableBdMessagePush", store.cfgLong("enable_push", 0));
		}
		if (!store.cfg("password_protected", "").isEmpty()) {
			o.addProperty("passwordProtected", store.cfgLong("password_protected", 1));
		}
		if (!store.cfg("forget_pw_url", "").isEmpty()) {
			o.addProperty("forgetPwUrl", store.cfg("forget_pw_url", ""));
		}
		JsonObject dm = new JsonObject();
		dm.addProperty("source", store.cfg("data_source", "local"));
		dm.addProperty("isBreakpoint", store.cfgLong("is_breakpoint", 1));
		dm.addProperty("hash", store.cfg("hash", "sha1"));
		dm.addProperty("hashWhole", store.cfgLong("hash_whole", 1));
		o.add("dataMode", dm);
		r.json(200, o.toString());
	}

	/** GET /nic/info/doorplate/<name>: names in doorplate.txt ("name" = this server, "name=host[;internet]"). */
	private void doorplate(Req r, String name) throws IOException {
		File f = new File(store.dir, "doorplate.txt");
		String host = null;
		String internet = null;
		if (f.isFile()) {
			for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#")) {
					continue;
				}
				int eq = t.indexOf('=');
				String n = eq < 0 ? t : t.substring(0, eq).trim();
				if (!n.equalsIgnoreCase(name)) {
					continue;
				}
				if (eq < 0) {
					String self = r.header("Host");
					if (self == null || self.isEmpty()) {
						self = "127.0.0.1:" + getPort();
					}
					host = self;
					internet = self;
				} else {
					String[] hosts = t.substring(eq + 1).trim().split(";");
					host = hosts[0].trim();
					internet = hosts.length > 1 ? hosts[1].trim() : host;
				}
				break;
			}
		}
		if (host == null) {
			throw new ApiError(404, "no doorplate " + name);
		}
		JsonObject msg = new JsonObject();
		msg.addProperty("host", host);
		msg.addProperty("internet", internet);
		JsonObject o = new JsonObject();
		o.add("msg", msg);
		r.json(200, o.toString());
	}

	private static final Pattern NAME_CHARS = Pattern.compile("[\\p{L}\\p{N}_.@-]+");

	/**
	 * POST register (username, password, confirm): {"code":n} with the codes RegisterOperate shows:
	 * 1 done, 2 name taken, 3 password 5-20, 4 name length 2-128, 5 special characters, 6 name
	 * ends with a dot, 7 registration closed, 10 user limit reached.
	 */
	private void register(Req r) throws IOException {
		String name = r.p("username", "").trim();
		String pw = r.p("password", "");
		String confirm = r.p("confirm", pw);
		int code;
		synchronized (store) {
			if (store.cfgLong("enable_reg", 1) != 1) {
				code = 7;
			} else if (store.cfgLong("max_users", 0) > 0 && store.userCount() >= store.cfgLong("max_users", 0)) {
				code = 10;
			} else if (name.length() < 2 || name.length() > 128) {
				code = 4;
			} else if (!NAME_CHARS.matcher(name).matches()) {
				code = 5;
			} else if (name.endsWith(".")) {
				code = 6;
			} else if (pw.length() < 5 || pw.length() > 20 || !pw.equals(confirm)) {
				code = 3;
			} else if (store.password(name) != null) {
				code = 2;
			} else {
				User u = store.addUser(name, pw);
				message(u, "欢迎", "Melridex", "欢迎使用 Melridex 云存储，" + u.name + "！");
				store.save();
				code = 1;
			}
		}
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		r.json(200, o.toString());
	}

	private void modifyPassword(Req r, User u) throws IOException {
		String old = r.p("old_password", "");
		String neu = r.p("new_password", "");
		long code;
		synchronized (store) {
			if (!old.equals(store.password(u.name))) {
				code = 1;
			} else if (neu.length() < 5 || neu.length() > 20 || !neu.matches("[\\x21-\\x7e]+")) {
				code = 2;
			} else {
				store.setPassword(u.name, neu);
				code = 0;
			}
		}
		r.json(200, Beans.json(Beans.make(Result.class, "code", code, "success", code == 0)));
	}

	// ================================================================ version, services, count

	/** GET CheckVersion (app_type, version): the offer in version.json for that app type. */
	private void checkVersion(Req r) throws IOException {
		String type = r.p("app_type", "android");
		File vf = new File(store.dir, "version.json");
		JsonObject reply = new JsonObject();
		if (vf.isFile()) {
			JsonObject all = JsonParser.parseString(new String(Files.readAllBytes(vf.toPath()), StandardCharsets.UTF_8))
					.getAsJsonObject();
			JsonObject v = all.has(type) && all.get(type).isJsonObject() ? all.getAsJsonObject(type) : null;
			if (v != null) {
				JsonObject offer = new JsonObject();
				offer.addProperty("current", v.get("current").getAsString());
				offer.addProperty("requirements", v.has("requirements") ? v.get("requirements").getAsString() : "");
				if (v.has("upgrade_info")) {
					offer.add("upgrade_info", v.get("upgrade_info"));
				}
				if (v.has("package")) {
					String pkg = v.get("package").getAsString();
					File pf = new File(store.sub("packages"), pkg);
					if (pf.isFile()) {
						JsonObject full = new JsonObject();
						full.addProperty("url", r.baseUrl() + "/packages/" + pkg);
						full.addProperty("hash", Store.sha1(pf));
						full.addProperty("size", pf.length());
						JsonObject packages = new JsonObject();
						packages.add("full", full);
						offer.add("packages", packages);
					}
				}
				reply.add("offers", offer);
			}
		}
		r.json(200, reply.toString());
	}

	private void services(Req r) throws IOException {
		List<Services> list = new ArrayList<Services>();
		list.add(Beans.make(Services.class, "name", "api", "url", r.baseUrl()));
		list.add(Beans.make(Services.class, "name", "storage", "url", r.baseUrl() + "/storage"));
		r.json(200, Beans.json(Beans.make(Services.class, "services", list)));
	}

	/** POST count (keys[], is_all): numbers of kept things of each kind. */
	private void count(Req r, User u) throws IOException {
		List<String> keys = r.list("keys");
		boolean all = r.b("is_all", false) || keys.isEmpty();
		final long[] n = new long[7];
		String reply;
		synchronized (store) {
			tree.walk(u.root, "/", false, (node, display) -> {
				if (node.dir) {
					return;
				}
				n[0]++;
				String kind = FileTree.kind(node.name);
				if (kind.equals("image")) {
					n[1]++;
				} else if (kind.equals("video")) {
					n[2]++;
				} else if (kind.equals("document")) {
					n[3]++;
				}
				if (display.startsWith("/应用数据/")) {
					n[4]++;
				}
			});
			long shares = 0;
			for (Share s : store.st.shares) {
				if (s.owner.equalsIgnoreCase(u.name) || s.members.containsKey(u.name.toLowerCase(Locale.ROOT))) {
					shares++;
				}
			}
			long contacts = backup.liveContacts2(u);
			if (contacts == 0) {
				contacts = backup.liveContacts1(u);
			}
			long smses = u.sms.isEmpty() ? 0 : u.sms.get(u.sms.size() - 1).count;
			Count c = new Count();
			if (all || keys.contains("files")) {
				c.setFiles(n[0]);
			}
			if (all || keys.contains("images")) {
				c.setImages(n[1]);
			}
			if (all || keys.contains("videoes")) {
				c.setVideoes(n[2]);
			}
			if (all || keys.contains("documents")) {
				c.setDocuments(n[3]);
			}
			if (all || keys.contains("extend")) {
				c.setExtend(n[4]);
			}
			if (all || keys.contains("shares")) {
				c.setShares(shares);
			}
			if (all || keys.contains("contacts")) {
				c.setContacts(contacts);
			}
			if (all || keys.contains("smses")) {
				c.setSmses(smses);
			}
			reply = Beans.json(c);
		}
		r.json(200, reply);
	}

	// ================================================================ feedback, mail

	private void feedback(Req r, Auth a) throws IOException {
		String text = r.need("description");
		String dev = deviceName(a);
		int id;
		synchronized (store) {
			Feedback f = new Feedback();
			f.user = a.user.name;
			f.device = dev;
			f.text = text;
			f.time = System.currentTimeMillis();
			store.st.feedback.add(f);
			id = store.st.feedback.size();
			store.save();
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		o.addProperty("id", id);
		r.json(200, o.toString());
	}

	private static final Pattern EMAIL = Pattern.compile("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");

	/** GET sendemail (email[], content): the mail is written to the outbox folder. */
	private void sendEmail(Req r, User u) throws IOException {
		List<String> to = new ArrayList<String>();
		for (String e : r.list("email")) {
			if (e != null && EMAIL.matcher(e.trim()).matches()) {
				to.add(e.trim());
			}
		}
		String content = r.need("content");
		if (to.isEmpty()) {
			r.json(200, Beans.json(Beans.make(Entry.class, "success", false, "description", "no valid address")));
			return;
		}
		String body;
		try {
			body = java.net.URLDecoder.decode(content, "UTF-8");
		} catch (IllegalArgumentException e) {
			body = content;
		}
		long now = System.currentTimeMillis();
		String name = now + "-" + u.name.replaceAll("[^\\p{L}\\p{N}_.-]", "_") + "-" + store.randomHex(3) + ".eml";
		StringBuilder mail = new StringBuilder();
		mail.append("From: ").append(u.name).append(" <").append(u.email == null || u.email.isEmpty()
				? u.name + "@melridex.local" : u.email).append(">\r\n");
		mail.append("To: ").append(String.join(", ", to)).append("\r\n");
		mail.append("Date: ").append(new java.util.Date(now)).append("\r\n");
		mail.append("Subject: ").append(u.name).append(" shared files with you\r\n");
		mail.append("Content-Type: text/html; charset=utf-8\r\n\r\n");
		mail.append(body).append("\r\n");
		Files.write(new File(store.sub("outbox"), name).toPath(), mail.toString().getBytes(StandardCharsets.UTF_8));
		r.json(200, Beans.json(Beans.make(Entry.class, "success", true, "description", name, "path", "/outbox/" + name,
				"bytes", (long) mail.length(), "modified", now)));
	}

	// ================================================================ push messages

	/** Keeps a message for a user (caller holds the store lock). */
	void message(User u, String title, String sender, String content) {
		Msg m = new Msg();
		m.uuid = UUID.randomUUID().toString();
		m.title = title;
		m.sender = sender;
		m.content = content;
		m.time = System.currentTimeMillis();
		u.messages.add(m);
	}

	private Message bean(Msg m) {
		return Beans.make(Message.class, "uuid", m.uuid, "title", m.title, "sender", m.sender, "content", m.content,
				"sendTime", m.time);
	}

	private void messageList(Req r, User u) throws IOException {
		String reply;
		synchronized (store) {
			List<Msg> all = new ArrayList<Msg>(u.messages);
			all.addAll(store.st.notices);
			Collections.sort(all, Comparator.comparingLong((Msg m) -> m.time).reversed());
			List<Message> out = new ArrayList<Message>();
			for (Msg m : all) {
				out.add(bean(m));
			}
			reply = Beans.json(Beans.make(PResult.class, "code", 0, "data", out));
		}
		r.json(200, reply);
	}

	private void messageRequest(Req r, User u) throws IOException {
		String id = r.need("message_uuid");
		String reply = null;
		synchronized (store) {
			for (Msg m : u.messages) {
				if (m.uuid.equals(id)) {
					m.read = true;
					reply = Beans.json(Beans.make(PResult.class, "code", 0, "data", Collections.singletonList(bean(m))));
				}
			}
			for (Msg m : store.st.notices) {
				if (m.uuid.equals(id)) {
					u.readNotices.add(id);
					reply = Beans.json(Beans.make(PResult.class, "code", 0, "data", Collections.singletonList(bean(m))));
				}
			}
			if (reply == null) {
				throw new ApiError(404, "no message " + id);
			}
			store.save();
		}
		r.json(200, reply);
	}

	private void pushBind(Req r, User u) throws IOException {
		synchronized (store) {
			PushBind b = new PushBind();
			b.appid = r.p("appid");
			b.userId = r.p("user_id");
			b.channelId = r.need("channel_id");
			b.requestId = r.p("request_id");
			b.time = System.currentTimeMillis();
			u.push = b;
			store.save();
		}
		r.json(200, Beans.json(Beans.make(PResult.class, "code", 0, "data", new ArrayList<Object>())));
	}

	private void pushUnbind(Req r, User u) throws IOException {
		int code;
		synchronized (store) {
			code = u.push == null ? 1 : 0;
			u.push = null;
			store.save();
		}
		r.json(200, Beans.json(Beans.make(PResult.class, "code", code, "data", new ArrayList<Object>())));
	}
}
