/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * What the server keeps, all in its data folder:
 *   users.txt          user:password, one a line (seeded, then written by register/modify_password)
 *   server.properties  settings (space, block size, flags the server-info answer gives ...)
 *   version.json       current app version per app type, packages/ holds the package files
 *   doorplate.txt      names answered by the doorplate lookup
 *   notices.json       notices every user gets as push messages
 *   state.json         everything else: file trees and revisions, tokens, devices, shares, links,
 *                      uploads in progress, sms history, contacts, messages, feedback
 *   blobs/             file contents by SHA-1, parts/ uploads in progress, thumbs/ thumbnails,
 *   sms/               sms backups, photos/ contact photos, outbox/ mails sent by sendemail
 * A new data folder is filled from the seed folder (stubs/melridex-server) on first start.
 */
package com.melridex.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

final class Store {

	// ================================================================ kept state

	static final class State {
		long nextUserId = 1;
		long nextContactId = 1;
		Map<String, User> users = new LinkedHashMap<String, User>();
		Map<String, Token> tokens = new HashMap<String, Token>();
		Map<String, ReqToken> requestTokens = new HashMap<String, ReqToken>();
		/** client hash (lower case) -> blob id, for instant upload. */
		Map<String, String> hashIndex = new HashMap<String, String>();
		List<Share> shares = new ArrayList<Share>();
		Map<String, Link> links = new HashMap<String, Link>();
		Map<String, Upload> uploads = new HashMap<String, Upload>();
		/** client hash (lower case) -> thumbnail the client uploaded. */
		Map<String, Thumb> thumbs = new HashMap<String, Thumb>();
		List<Feedback> feedback = new ArrayList<Feedback>();
		List<Msg> notices = new ArrayList<Msg>();
	}

	static final class User {
		long id;
		String name;
		String nick;
		String email = "";
		String phone = "";
		/** Space in bytes; null = the default from server.properties. */
		Long space;
		long created;
		String apiKey;
		String secretKey;
		long revCounter;
		Node root;
		List<Device> devices = new ArrayList<Device>();
		List<SmsBackup> sms = new ArrayList<SmsBackup>();
		List<JsonObject> contacts = new ArrayList<JsonObject>();
		C2 contacts2 = new C2();
		List<Msg> messages = new ArrayList<Msg>();
		Set<String> readNotices = new LinkedHashSet<String>();
		PushBind push;
	}

	static final class Device {
		int id;
		String uuid;
		String name;
		String type;
		String info;
		long first;
		long last;
	}

	static final class Token {
		String key;
		String secret;
		String user;
		int device;
		long created;
	}

	static final class ReqToken {
		String key;
		String secret;
		String clientId;
		String user;
		int device;
		long created;
	}

	static final class Node {
		String name;
		boolean dir;
		boolean deleted;
		long created;
		long modified;
		long rev;
		String remark;
		/** Files: current content. */
		String blob;
		long bytes;
		String hash;
		List<Ver> vers;
		/** Folders: children by lower-case name. */
		LinkedHashMap<String, Node> kids;
	}

	static final class Ver {
		long rev;
		String blob;
		long bytes;
		String hash;
		long modified;
		boolean deleted;
	}

	static final class Share {
		long id;
		String owner;
		/** The folder as the owner sees it. */
		String path;
		long created;
		/** member (lower case) -> the folder name it has in the member's root. */
		LinkedHashMap<String, String> members = new LinkedHashMap<String, String>();
	}

	static final class Link {
		String id;
		String owner;
		List<String> paths = new ArrayList<String>();
		String password;
		long created;
		long expires;
		boolean media;
		int hits;
	}

	static final class Upload {
		String id;
		String kind;
		String user;
		String owner;
		String ownerPath;
		String path;
		String hash;
		long size;
		long created;
		/** Received byte ranges [start,end) of a block upload. */
		List<long[]> ranges = new ArrayList<long[]>();
	}

	static final class Thumb {
		String file;
		String latitude;
		String longitude;
		long time;
	}

	static final class SmsBackup {
		String signature;
		String updatetime;
		long time;
		long bytes;
		int count;
		String device;
	}

	static final class C2 {
		int rev;
		int nextRid = 1;
		/** rid -> contact. */
		LinkedHashMap<Integer, C2Item> items = new LinkedHashMap<Integer, C2Item>();
		List<C2Version> history = new ArrayList<C2Version>();
	}

	static final class C2Item {
		int rid;
		int cid;
		String vcard;
		String vhash;
		String clientVer;
		int action;
		int rev;
	}

	static final class C2Version {
		int rev;
		long time;
		String device;
		int count;
		int added;
		/** rid -> vcard of every live contact at this version. */
		LinkedHashMap<Integer, String> vcards = new LinkedHashMap<Integer, String>();
		LinkedHashMap<Integer, Integer> cids = new LinkedHashMap<Integer, Integer>();
	}

	static final class Msg {
		String uuid;
		String title;
		String sender;
		String content;
		long time;
		boolean read;
	}

	static final class Feedback {
		String user;
		String device;
		String text;
		long time;
	}

	static final class PushBind {
		String appid;
		String userId;
		String channelId;
		String requestId;
		long time;
	}

	// ================================================================ the store

	final File dir;
	final Properties config = new Properties();
	/** lower-case name -> {name, password}, in file order. */
	private final LinkedHashMap<String, String[]> passwords = new LinkedHashMap<String, String[]>();
	private final Gson gson = new GsonBuilder().create();
	private final SecureRandom random = new SecureRandom();
	State st;

	Store(File dir) {
		this.dir = dir.getAbsoluteFile();
	}

	File sub(String name) {
		File f = new File(dir, name);
		f.mkdirs();
		return f;
	}

	synchronized void open() throws IOException {
		dir.mkdirs();
		if (!new File(dir, "users.txt").isFile()) {
			File seed = seedDir();
			if (seed == null) {
				throw new IOException("no users.txt in " + dir + " and no seed folder found "
						+ "(set -Dmelridex.server.seed=<path of stubs/melridex-server>)");
			}
			copyMissing(seed, dir);
		}
		for (String d : new String[] {"blobs", "parts", "thumbs", "sms", "photos", "outbox", "packages"}) {
			sub(d);
		}
		File props = new File(dir, "server.properties");
		if (props.isFile()) {
			Reader r = new InputStreamReader(new FileInputStream(props), StandardCharsets.UTF_8);
			try {
				config.load(r);
			} finally {
				r.close();
			}
		}
		loadUsersFile();
		File state = new File(dir, "state.json");
		if (state.isFile()) {
			Reader r = new InputStreamReader(new FileInputStream(state), StandardCharsets.UTF_8);
			try {
				st = gson.fromJson(r, State.class);
			} finally {
				r.close();
			}
		}
		if (st == null) {
			st = new State();
		}
		for (String[] np : passwords.values()) {
			profile(np[0]);
		}
		loadNotices();
		// uploads left over for more than a week are dropped
		long weekAgo = System.currentTimeMillis() - 7L * 24 * 3600 * 1000;
		for (java.util.Iterator<Upload> it = st.uploads.values().iterator(); it.hasNext();) {
			Upload u = it.next();
			if (u.created < weekAgo) {
				new File(sub("parts"), u.id + ".part").delete();
				it.remove();
			}
		}
		save();
	}

	/** The seed folder: -Dmelridex.server.seed, else stubs/melridex-server near the work dir or the classes. */
	static File seedDir() {
		String prop = System.getProperty("melridex.server.seed");
		if (prop != null && new File(prop, "users.txt").isFile()) {
			return new File(prop);
		}
		List<File> starts = new ArrayList<File>();
		starts.add(new File("").getAbsoluteFile());
		try {
			URL loc = Store.class.getProtectionDomain().getCodeSource().getLocation();
			starts.add(new File(loc.toURI()).getAbsoluteFile());
		} catch (URISyntaxException | RuntimeException e) {
			// no code source: the work dir is enough
		}
		for (File s : starts) {
			for (File d = s; d != null; d = d.getParentFile()) {
				File c = new File(d, "stubs/melridex-server");
				if (new File(c, "users.txt").isFile()) {
					return c;
				}
			}
		}
		return null;
	}

	private static void copyMissing(File from, File to) throws IOException {
		to.mkdirs();
		File[] list = from.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			File t = new File(to, f.getName());
			if (f.isDirectory()) {
				copyMissing(f, t);
			} else if (!t.exists()) {
				Files.copy(f.toPath(), t.toPath());
			}
		}
	}

	synchronized void save() {
		try {
			File tmp = new File(dir, "state.json.tmp");
			Files.write(tmp.toPath(), gson.toJson(st).getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(dir, "state.json").toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write state.json", e);
		}
	}

	// ================================================================ settings

	String cfg(String key, String def) {
		String v = config.getProperty(key);
		return v == null ? def : v.trim();
	}

	long cfgLong(String key, long def) {
		String v = config.getProperty(key);
		if (v == null || v.trim().isEmpty()) {
			return def;
		}
		try {
			return Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	long spaceOf(User u) {
		return u.space != null ? u.space : cfgLong("default_space", 10L * 1024 * 1024 * 1024);
	}

	// ================================================================ users

	private void loadUsersFile() throws IOException {
		passwords.clear();
		File f = new File(dir, "users.txt");
		if (!f.isFile()) {
			return;
		}
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8));
		try {
			String line;
			while ((line = r.readLine()) != null) {
				String t = line.trim();
				if (t.isEmpty() || t.startsWith("#")) {
					continue;
				}
				int colon = t.indexOf(':');
				if (colon <= 0) {
					continue;
				}
				String name = t.substring(0, colon).trim();
				passwords.put(name.toLowerCase(Locale.ROOT), new String[] {name, t.substring(colon + 1)});
			}
		} finally {
			r.close();
		}
	}

	private void writeUsersFile() {
		StringBuilder sb = new StringBuilder();
		sb.append("# Users of the Melridex server stand-in: name:password, one a line.\n");
		for (String[] np : passwords.values()) {
			sb.append(np[0]).append(':').append(np[1]).append('\n');
		}
		try {
			File tmp = new File(dir, "users.txt.tmp");
			Files.write(tmp.toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
			Files.move(tmp.toPath(), new File(dir, "users.txt").toPath(), StandardCopyOption.REPLACE_EXISTING,
					StandardCopyOption.ATOMIC_MOVE);
		} catch (IOException e) {
			throw new IllegalStateException("cannot write users.txt", e);
		}
	}

	synchronized String password(String name) {
		String[] np = passwords.get(name.toLowerCase(Locale.ROOT));
		return np == null ? null : np[1];
	}

	synchronized int userCount() {
		return passwords.size();
	}

	synchronized User addUser(String name, String password) {
		passwords.put(name.toLowerCase(Locale.ROOT), new String[] {name, password});
		writeUsersFile();
		return profile(name);
	}

	synchronized void setPassword(String name, String password) {
		String[] np = passwords.get(name.toLowerCase(Locale.ROOT));
		np[1] = password;
		writeUsersFile();
	}

	/** The kept record of a user in users.txt (made on first sight). */
	synchronized User profile(String name) {
		String key = name.toLowerCase(Locale.ROOT);
		User u = st.users.get(key);
		if (u == null) {
			u = new User();
			u.id = st.nextUserId++;
			u.name = name;
			u.nick = name;
			u.created = System.currentTimeMillis();
			u.apiKey = randomHex(12);
			u.secretKey = randomHex(16);
			u.root = newDir("", u.created);
			st.users.put(key, u);
		}
		return u;
	}

	/** A user known to users.txt, or null. */
	synchronized User user(String name) {
		if (name == null || !passwords.containsKey(name.toLowerCase(Locale.ROOT))) {
			return null;
		}
		return profile(passwords.get(name.toLowerCase(Locale.ROOT))[0]);
	}

	static Node newDir(String name, long time) {
		Node n = new Node();
		n.name = name;
		n.dir = true;
		n.created = time;
		n.modified = time;
		n.kids = new LinkedHashMap<String, Node>();
		return n;
	}

	private void loadNotices() throws IOException {
		File f = new File(dir, "notices.json");
		if (!f.isFile()) {
			return;
		}
		JsonElement el = JsonParser.parseString(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
		if (!el.isJsonArray()) {
			return;
		}
		JsonArray arr = el.getAsJsonArray();
		for (JsonElement e : arr) {
			JsonObject o = e.getAsJsonObject();
			String uuid = o.has("uuid") ? o.get("uuid").getAsString() : null;
			if (uuid == null) {
				continue;
			}
			boolean known = false;
			for (Msg m : st.notices) {
				known |= m.uuid.equals(uuid);
			}
			if (known) {
				continue;
			}
			Msg m = new Msg();
			m.uuid = uuid;
			m.title = o.has("title") ? o.get("title").getAsString() : "";
			m.sender = o.has("sender") ? o.get("sender").getAsString() : "";
			m.content = o.has("content") ? o.get("content").getAsString() : "";
			m.time = o.has("time") ? parseTime(o.get("time").getAsString()) : f.lastModified();
			st.notices.add(m);
		}
	}

	// ================================================================ blobs and helpers

	File blob(String id) {
		return new File(sub("blobs"), id);
	}

	/** Moves a finished file into the blob store; returns its id (SHA-1 hex). */
	String putBlob(File tmp) throws IOException {
		String id = sha1(tmp);
		File target = blob(id);
		if (target.exists()) {
			tmp.delete();
		} else {
			Files.move(tmp.toPath(), target.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		return id;
	}

	String putBlob(byte[] data) throws IOException {
		File tmp = File.createTempFile("blob", ".tmp", sub("parts"));
		Files.write(tmp.toPath(), data);
		return putBlob(tmp);
	}

	synchronized String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return hex(b);
	}

	synchronized int randomInt(int bound) {
		return random.nextInt(bound);
	}

	static String hex(byte[] b) {
		StringBuilder sb = new StringBuilder(b.length * 2);
		for (byte x : b) {
			sb.append(Character.forDigit((x >> 4) & 15, 16)).append(Character.forDigit(x & 15, 16));
		}
		return sb.toString();
	}

	static String sha1(File f) throws IOException {
		InputStream in = new FileInputStream(f);
		try {
			return digest("SHA-1", in);
		} finally {
			in.close();
		}
	}

	static String digest(String alg, InputStream in) throws IOException {
		try {
			MessageDigest md = MessageDigest.getInstance(alg);
			byte[] buf = new byte[65536];
			int n;
			while ((n = in.read(buf)) != -1) {
				md.update(buf, 0, n);
			}
			return hex(md.digest());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String sha1(String s) {
		try {
			return hex(MessageDigest.getInstance("SHA-1").digest(s.getBytes(StandardCharsets.UTF_8)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static String time(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date(millis));
	}

	static long parseTime(String s) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).parse(s).getTime();
		} catch (java.text.ParseException e) {
			return 0;
		}
	}
}
