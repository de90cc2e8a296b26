/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * The file calls: metadata, revisions, restore, search, full_search, filter, albumlist, files
 * (download), thumbnails, links and medias (and the link pages they give), fileops, remark, the
 * uploads (files_put raw and in blocks, files_sec, paramsdata + storage PUT + create_file,
 * thumbnailup) and the share calls.
 */
package com.melridex.server;

import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.MelridexLink;
import com.melridex.client.api.beans.Result;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.api.beans.Source;
import com.melridex.server.FileTree.Loc;
import com.melridex.server.Req.ApiError;
import com.melridex.server.Store.Link;
import com.melridex.server.Store.Node;
import com.melridex.server.Store.Share;
import com.melridex.server.Store.Thumb;
import com.melridex.server.Store.Upload;
import com.melridex.server.Store.User;
import com.melridex.server.Store.Ver;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

final class FilesApi {

	private final Store store;
	private final FileTree tree;
	private final MelridexServer server;
	/** One lock per upload in progress, so two requests never write the same part file at once. */
	private final Map<String, Object> uploadLocks = new ConcurrentHashMap<String, Object>();

	FilesApi(MelridexServer server, Store store, FileTree tree) {
		this.server = server;
		this.store = store;
		this.tree = tree;
	}

	private static String root(String root) {
		return root == null || root.isEmpty() ? "app_folder" : root;
	}

	// ================================================================ reading

	void metadata(Req r, User u, String root, String path) throws IOException {
		String hash = r.p("hash");
		boolean list = r.b("list", true);
		int limit = (int) Math.max(1, r.l("file_limit", 10000));
		boolean includeDeleted = r.b("include_deleted", false);
		String rev = r.p("rev");
		String reply;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			if (loc.node == null || (loc.node.deleted && !includeDeleted && rev == null)) {
				throw new ApiError(404, "not found: " + path);
			}
			if (rev != null && !rev.isEmpty() && !loc.node.dir) {
				Ver v = version(loc.node, rev);
				Entry e = tree.entry(loc, root(root));
				Beans.set(e, "rev", v.rev);
				Beans.set(e, "bytes", v.bytes);
				Beans.set(e, "size", FileTree.human(v.bytes));
				Beans.set(e, "hash", v.hash);
				Beans.set(e, "modified", v.modified);
				Beans.set(e, "deleted", v.deleted);
				reply = Beans.json(e);
			} else if (loc.node.dir && hash != null && hash.equals(FileTree.dirHash(loc.node))) {
				r.send(304, new byte[0], null);
				return;
			} else if (loc.node.dir && list) {
				reply = Beans.json(tree.listing(loc, root(root), includeDeleted, limit));
			} else {
				reply = Beans.json(tree.entry(loc, root(root)));
			}
		}
		r.json(200, reply);
	}

	private static Ver version(Node n, String rev) {
		long want;
		try {
			want = Long.parseLong(rev.trim());
		} catch (NumberFormatException e) {
			throw new ApiError(400, "bad rev " + rev);
		}
		for (Ver v : n.vers) {
			if (v.rev == want) {
				return v;
			}
		}
		throw new ApiError(404, "no revision " + rev);
	}

	void revisions(Req r, User u, String root, String path) throws IOException {
		int limit = (int) Math.max(1, r.l("rev_limit", 1000));
		List<Entry> out = new ArrayList<Entry>();
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			if (loc.node == null) {
				throw new ApiError(404, "not found: " + path);
			}
			if (loc.node.dir) {
				throw new ApiError(406, "a folder has no revisions");
			}
			for (int k = loc.node.vers.size() - 1; k >= 0 && out.size() < limit; k--) {
				Ver v = loc.node.vers.get(k);
				Entry e = tree.entry(loc, root(root));
				Beans.set(e, "rev", v.rev);
				Beans.set(e, "bytes", v.bytes);
				Beans.set(e, "size", FileTree.human(v.bytes));
				Beans.set(e, "hash", v.hash);
				Beans.set(e, "modified", v.modified);
				Beans.set(e, "deleted", v.deleted);
				out.add(e);
			}
		}
		r.json(200, Beans.json(out));
	}

	void restore(Req r, User u, String root, String path) throws IOException {
		String rev = r.need("rev");
		String reply;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			if (loc.node == null || loc.node.dir) {
				throw new ApiError(404, "no file at " + path);
			}
			Ver v = version(loc.node, rev);
			if (v.deleted) {
				throw new ApiError(400, "revision " + rev + " is a deletion");
			}
			tree.putFile(u, loc, v.blob, v.bytes, v.hash, true);
			store.save();
			reply = Beans.json(tree.entry(loc, root(root)));
		}
		r.json(200, reply);
	}

	void search(Req r, User u, String root, String path) throws IOException {
		final String q = r.need("query").toLowerCase(Locale.ROOT);
		final int limit = (int) Math.max(1, r.l("file_limit", 10000));
		final boolean del = r.b("include_deleted", false);
		final List<Entry> out = new ArrayList<Entry>();
		synchronized (store) {
			final Loc base = tree.existing(u, path);
			if (!base.node.dir) {
				throw new ApiError(406, "not a folder: " + path);
			}
			final String rt = root(root);
			tree.walk(base.node, base.display, del, (n, display) -> {
				if (out.size() < limit && n.name.toLowerCase(Locale.ROOT).contains(q)) {
					out.add(entryAt(u, n, display, rt));
				}
			});
		}
		r.json(200, Beans.json(out));
	}

	/** Entry of a node found by a walk (its share type is looked up through the path). */
	private Entry entryAt(User u, Node n, String display, String root) {
		Loc loc = tree.resolve(u, display);
		if (loc.node == n) {
			return tree.entry(loc, root);
		}
		return tree.entry(n, display, u, display, root, false);
	}

	void fullSearch(Req r, User u, String root, String path) throws IOException {
		final String q = r.need("query").toLowerCase(Locale.ROOT);
		final int limit = (int) Math.max(1, r.l("file_limit", 10000));
		final int sumLen = (int) r.l("summary_length", 0);
		final boolean del = r.b("include_deleted", false);
		final List<Object[]> files = new ArrayList<Object[]>();
		synchronized (store) {
			Loc base = tree.existing(u, path);
			if (!base.node.dir) {
				throw new ApiError(406, "not a folder: " + path);
			}
			tree.walk(base.node, base.display, del, (n, display) -> {
				if (!n.dir) {
					files.add(new Object[] {n, display});
				}
			});
		}
		List<Entry> out = new ArrayList<Entry>();
		for (Object[] f : files) {
			if (out.size() >= limit) {
				break;
			}
			Node n = (Node) f[0];
			String text = tree.text(n);
			if (text == null) {
				continue;
			}
			int at = text.toLowerCase(Locale.ROOT).indexOf(q);
			if (at < 0) {
				continue;
			}
			synchronized (store) {
				Entry e = entryAt(u, n, (String) f[1], root(root));
				Beans.set(e, "summary", FileTree.summary(text, at, sumLen));
				out.add(e);
			}
		}
		r.json(200, Beans.json(out));
	}

	/** Files of one kind in the user's own tree, sorted (order 0 name, 1 time, 2 size; mode 1 = descending). */
	void filter(Req r, User u) throws IOException {
		final int type = r.i("type", 0);
		int offset = (int) Math.max(0, r.l("offset", 0));
		int limit = (int) r.l("limit", 10000);
		if (limit <= 0) {
			limit = 10000;
		}
		final boolean del = r.b("include_deleted", false);
		final List<Object[]> found = new ArrayList<Object[]>();
		String reply;
		synchronized (store) {
			tree.walk(u.root, "/", del, (n, display) -> {
				if (!n.dir && FileTree.matchesType(n, type)) {
					found.add(new Object[] {n, display});
				}
			});
			sort(found, r.i("order", 0), r.i("mode", 0));
			List<Entry> out = new ArrayList<Entry>();
			for (int k = offset; k < found.size() && out.size() < limit; k++) {
				out.add(entryAt(u, (Node) found.get(k)[0], (String) found.get(k)[1], "app_folder"));
			}
			reply = Beans.json(out);
		}
		r.json(200, reply);
	}

	private static void sort(List<Object[]> list, int order, int mode) {
		Comparator<Object[]> c;
		if (order == 1) {
			c = Comparator.comparingLong(o -> ((Node) o[0]).modified);
		} else if (order == 2) {
			c = Comparator.comparingLong(o -> ((Node) o[0]).bytes);
		} else {
			c = Comparator.comparing(o -> ((String) o[1]).toLowerCase(Locale.ROOT));
		}
		if (mode == 1) {
			c = c.reversed();
		}
		Collections.sort(list, c);
	}

	/** The photos of a folder (and the folders in it), as the folder's Entry with contents. */
	void album(Req r, User u, String root, String path) throws IOException {
		int offset = (int) Math.max(0, r.l("offset", 0));
		int limit = (int) r.l("limit", 10000);
		if (limit <= 0) {
			limit = 10000;
		}
		boolean del = r.b("include_deleted", false);
		final List<Object[]> found = new ArrayList<Object[]>();
		String reply;
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			if (!loc.node.dir) {
				throw new ApiError(406, "not a folder: " + path);
			}
			tree.walk(loc.node, loc.display, del, (n, display) -> {
				if (!n.dir && "image".equals(FileTree.kind(n.name))) {
					found.add(new Object[] {n, display});
				}
			});
			sort(found, r.i("order", 1), r.i("mode", 1));
			List<Entry> kids = new ArrayList<Entry>();
			for (int k = offset; k < found.size() && kids.size() < limit; k++) {
				kids.add(entryAt(u, (Node) found.get(k)[0], (String) found.get(k)[1], root(root)));
			}
			Entry e = tree.entry(loc, root(root));
			Beans.set(e, "contents", kids);
			reply = Beans.json(e);
		}
		r.json(200, reply);
	}

	void download(Req r, User u, String path) throws IOException {
		File f;
		String name;
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			if (loc.node.dir) {
				throw new ApiError(404, "a folder cannot be downloaded: " + path);
			}
			f = store.blob(loc.node.blob);
			name = loc.node.name;
		}
		r.sendFile(f, FileTree.mime(name), null);
	}

	void thumbnail(Req r, User u, String path) throws IOException {
		int w = 128;
		int h = 128;
		String size = r.p("size", "128x128").toLowerCase(Locale.ROOT);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)x(\\d+)").matcher(size);
		if (m.find()) {
			w = Math.max(1, Math.min(2048, Integer.parseInt(m.group(1))));
			h = Math.max(1, Math.min(2048, Integer.parseInt(m.group(2))));
		} else if (size.equals("xs")) {
			w = h = 32;
		} else if (size.equals("s") || size.equals("small")) {
			w = h = 64;
		} else if (size.equals("l") || size.equals("large")) {
			w = 640;
			h = 480;
		} else if (size.equals("xl")) {
			w = 1024;
			h = 768;
		}
		String format = r.p("format", "JPEG");
		File src;
		File uploaded = null;
		boolean image;
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			if (loc.node.dir) {
				throw new ApiError(404, "a folder has no thumbnail");
			}
			src = store.blob(loc.node.blob);
			Thumb t = loc.node.hash == null ? null : store.st.thumbs.get(FileTree.key(loc.node.hash));
			if (t != null) {
				uploaded = new File(store.sub("thumbs"), t.file);
			}
			image = "image".equals(FileTree.kind(loc.node.name));
			if (!image && uploaded == null) {
				throw new ApiError(404, "no thumbnail for " + path);
			}
		}
		byte[] data = image ? tree.thumbnail(src, w, h, format) : null;
		if (data == null && uploaded != null && uploaded.isFile()) {
			data = tree.thumbnail(uploaded, w, h, format);
		}
		if (data == null) {
			throw new ApiError(415, "the file is not a readable image");
		}
		r.send(200, data, "png".equalsIgnoreCase(format) ? "image/png" : "image/jpeg");
	}

	// ================================================================ links

	void link(Req r, User u, String path, boolean media) throws IOException {
		List<String> names = r.list("name");
		Link l = new Link();
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			if (media) {
				if (loc.node.dir) {
					throw new ApiError(403, "a folder is not a media file");
				}
				l.paths.add(loc.display);
			} else if (names.isEmpty()) {
				l.paths.add(loc.display);
			} else {
				if (!loc.node.dir) {
					throw new ApiError(400, "names must be inside a folder");
				}
				for (String n : names) {
					Loc item = tree.existing(u, FileTree.join(loc.display, n));
					l.paths.add(item.display);
				}
			}
			l.id = store.randomHex(8);
			l.owner = u.name;
			l.created = System.currentTimeMillis();
			l.media = media;
			if (media) {
				l.expires = l.created + 4L * 3600 * 1000;
			} else {
				l.expires = l.created + store.cfgLong("link_days", 7) * 24L * 3600 * 1000;
				l.password = String.format(Locale.ROOT, "%04d", store.randomInt(10000));
			}
			store.st.links.put(l.id, l);
			store.save();
		}
		MelridexLink ml = Beans.make(MelridexLink.class, "url", r.baseUrl() + "/l/" + l.id, "expires", l.expires,
				"password", l.password);
		r.json(200, Beans.json(ml));
	}

	/** GET /l/<id>[/<n>]?pwd=..: the link itself (a page, or the file). */
	void serveLink(Req r, String id, int item) throws IOException {
		Link l;
		List<Object[]> items = new ArrayList<Object[]>();
		synchronized (store) {
			l = store.st.links.get(id);
			if (l == null) {
				throw new ApiError(404, "no such link");
			}
			if (System.currentTimeMillis() > l.expires) {
				throw new ApiError(410, "the link has expired");
			}
			if (l.password != null && !l.password.equals(r.p("pwd"))) {
				if (r.p("pwd") != null) {
					r.html(403, page("Melridex", "<p>提取码不正确 / wrong password</p>" + form(id)));
				} else {
					r.html(200, page("Melridex", "<p>" + esc(l.owner) + " 分享了文件 / shared files</p>" + form(id)));
				}
				return;
			}
			User owner = store.user(l.owner);
			if (owner == null) {
				throw new ApiError(404, "no such link");
			}
			for (String p : l.paths) {
				Loc loc = tree.resolve(owner, p);
				if (loc.exists()) {
					items.add(new Object[] {loc.node, p});
				}
			}
			l.hits++;
			store.save();
		}
		if (items.isEmpty()) {
			throw new ApiError(404, "the shared files are gone");
		}
		if (item < 0 && items.size() == 1 && !((Node) items.get(0)[0]).dir) {
			item = 0;
		}
		String pwd = l.password == null ? "" : "?pwd=" + l.password;
		if (item >= 0) {
			if (item >= items.size()) {
				throw new ApiError(404, "no such item");
			}
			Node n = (Node) items.get(item)[0];
			if (n.dir) {
				StringBuilder sb = new StringBuilder("<ul>");
				synchronized (store) {
					for (Node k : n.kids.values()) {
						if (!k.deleted) {
							sb.append("<li>").append(esc(k.name)).append(k.dir ? "/" : " (" + FileTree.human(k.bytes) + ")")
									.append("</li>");
						}
					}
				}
				r.html(200, page(n.name, sb.append("</ul>").toString()));
				return;
			}
			r.sendFile(store.blob(n.blob), FileTree.mime(n.name), l.media ? null : n.name);
			return;
		}
		StringBuilder sb = new StringBuilder("<ul>");
		for (int k = 0; k < items.size(); k++) {
			Node n = (Node) items.get(k)[0];
			sb.append("<li><a href=\"/l/").append(id).append('/').append(k).append(pwd).append("\">")
					.append(esc(n.name)).append(n.dir ? "/" : "").append("</a></li>");
		}
		r.html(200, page("Melridex", sb.append("</ul>").toString()));
	}

	private static String form(String id) {
		return "<form method=\"get\" action=\"/l/" + id + "\">提取码 / password: <input name=\"pwd\"/>"
				+ "<input type=\"submit\" value=\"OK\"/></form>";
	}

	static String page(String title, String body) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body>"
				+ body + "</body></html>";
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ================================================================ fileops

	void fileops(Req r, User u, String op) throws IOException {
		String root = root(r.p("root"));
		String reply;
		synchronized (store) {
			if (op.equals("create_folder")) {
				Loc loc = tree.resolve(u, r.need("path"));
				tree.mkdir(loc);
				reply = Beans.json(tree.entry(loc, root));
			} else if (op.equals("delete")) {
				Loc loc = tree.existing(u, r.need("path"));
				if (loc.ownerSegs.isEmpty() || loc.mountRoot) {
					throw new ApiError(403, "cannot delete " + loc.display);
				}
				tree.delete(loc);
				reply = Beans.json(tree.entry(loc, root));
			} else if (op.equals("move") || op.equals("copy")) {
				Loc from = tree.existing(u, r.need("from_path"));
				Loc to = tree.resolve(u, r.need("to_path"));
				if (from.ownerSegs.isEmpty() || to.ownerSegs.isEmpty()) {
					throw new ApiError(403, "the root cannot be moved or copied");
				}
				Loc made = op.equals("move") ? tree.move(u, from, to) : tree.copy(u, from, to);
				reply = Beans.json(tree.entry(made, root));
			} else {
				throw new ApiError(404, "unknown fileops call " + op);
			}
			store.save();
		}
		r.json(200, reply);
	}

	void remark(Req r, User u) throws IOException {
		String remark = r.p("remark", "");
		synchronized (store) {
			Loc loc = tree.existing(u, r.need("path"));
			loc.node.remark = remark.isEmpty() ? null : remark;
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Result.class, "code", 0L, "success", true, "msg", remark)));
	}

	// ================================================================ uploads

	private Object uploadLock(String id) {
		return uploadLocks.computeIfAbsent(id, k -> new Object());
	}

	private File part(String id) {
		return new File(store.sub("parts"), id + ".part");
	}

	/** The upload in progress for this user, path, hash and size (made when new). */
	private Upload upload(User u, Loc loc, String hash, long size, String kind) {
		String id = Store.sha1(kind + "\n" + u.name.toLowerCase(Locale.ROOT) + "\n" + loc.display.toLowerCase(Locale.ROOT)
				+ "\n" + hash + "\n" + size);
		Upload up = store.st.uploads.get(id);
		if (up == null) {
			up = new Upload();
			up.id = id;
			up.kind = kind;
			up.user = u.name;
			up.path = loc.display;
			up.hash = hash;
			up.size = size;
			up.created = System.currentTimeMillis();
			store.st.uploads.put(id, up);
		}
		return up;
	}

	/** Checks the place and the space before bytes are taken. */
	private void precheck(Loc loc, long size) {
		if (loc.blocked || (loc.exists() && loc.node.dir)) {
			throw new ApiError(409, "a file or folder is in the way of " + loc.display);
		}
		if (loc.ownerSegs.isEmpty()) {
			throw new ApiError(403, "the root cannot be written");
		}
		tree.checkSpace(loc.owner, size - (loc.exists() ? loc.node.bytes : 0));
	}

	/** Turns a finished part file into the file at the upload's path; returns the reply JSON. */
	private String finish(User u, Upload up, String root, boolean overwrite) throws IOException {
		File f = part(up.id);
		String blob = store.putBlob(f);
		synchronized (store) {
			store.st.uploads.remove(up.id);
			Loc loc = tree.resolve(u, up.path);
			tree.putFile(u, loc, blob, up.size, up.hash, overwrite);
			store.save();
			return Beans.json(tree.entry(loc, root));
		}
	}

	/** POST files_put: a raw body from offset, or a multipart block (file, hash, size, offset). */
	void filesPut(Req r, User u, String root, String path) throws IOException {
		boolean overwrite = r.b("overwrite", true);
		if (r.files.containsKey("file")) {
			putBlock(r, u, root(root), path, overwrite);
			return;
		}
		String hash = r.p("hash", "");
		long size = r.l("size", -1);
		long offset = r.l("offset", 0);
		if (size < 0) {
			throw new ApiError(400, "missing parameter size");
		}
		Upload up;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			precheck(loc, size);
			up = upload(u, loc, hash, size, "raw");
			store.save();
		}
		String reply;
		int status;
		synchronized (uploadLock(up.id)) {
			File f = part(up.id);
			long have = f.length();
			if (offset > have) {
				r.json(449, Beans.json(Beans.make(Entry.class, "success", false, "offset", have, "bytes", size,
						"hash", hash, "description", "resume from " + have)));
				return;
			}
			long got = offset;
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			try {
				raf.setLength(offset);
				raf.seek(offset);
				InputStream in = r.body();
				byte[] buf = new byte[65536];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (got + n > size) {
						raf.setLength(offset);
						throw new ApiError(400, "more bytes than size " + size);
					}
					raf.write(buf, 0, n);
					got += n;
				}
			} finally {
				raf.close();
			}
			if (got == size) {
				reply = finish(u, up, root(root), overwrite);
				status = 200;
			} else {
				reply = Beans.json(Beans.make(Entry.class, "success", false, "offset", got, "bytes", size, "hash", hash,
						"description", "resume from " + got));
				status = 449;
			}
		}
		r.json(status, reply);
	}

	private void putBlock(Req r, User u, String root, String path, boolean overwrite) throws IOException {
		Req.Part file = r.files.get("file");
		String hash = r.p("hash", file.fileName);
		long size = r.l("size", -1);
		long offset = r.l("offset", 0);
		if (size < 0) {
			throw new ApiError(400, "missing parameter size");
		}
		if (offset < 0 || offset + file.data.length > size) {
			throw new ApiError(400, "block " + offset + "+" + file.data.length + " lies outside size " + size);
		}
		Upload up;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			precheck(loc, size);
			up = upload(u, loc, hash, size, "blocks");
			store.save();
		}
		String reply;
		synchronized (uploadLock(up.id)) {
			RandomAccessFile raf = new RandomAccessFile(part(up.id), "rw");
			try {
				if (raf.length() < size) {
					raf.setLength(size);
				}
				raf.seek(offset);
				raf.write(file.data);
			} finally {
				raf.close();
			}
			long gap;
			synchronized (store) {
				addRange(up.ranges, offset, offset + file.data.length);
				gap = firstGap(up.ranges, size);
				store.save();
			}
			if (gap >= size) {
				reply = finish(u, up, root, overwrite);
			} else {
				reply = Beans.json(Beans.make(Entry.class, "success", true, "offset", gap, "bytes", size, "hash", hash,
						"blockLength", (long) file.data.length, "description", blockState(up.ranges, size,
								file.data.length)));
			}
		}
		r.json(200, reply);
	}

	private static void addRange(List<long[]> ranges, long s, long e) {
		if (e <= s) {
			return;
		}
		ranges.add(new long[] {s, e});
		ranges.sort(Comparator.comparingLong(a -> a[0]));
		List<long[]> merged = new ArrayList<long[]>();
		for (long[] x : ranges) {
			if (!merged.isEmpty() && merged.get(merged.size() - 1)[1] >= x[0]) {
				long[] last = merged.get(merged.size() - 1);
				last[1] = Math.max(last[1], x[1]);
			} else {
				merged.add(new long[] {x[0], x[1]});
			}
		}
		ranges.clear();
		ranges.addAll(merged);
	}

	private static long firstGap(List<long[]> ranges, long size) {
		long at = 0;
		for (long[] x : ranges) {
			if (x[0] > at) {
				return at;
			}
			at = Math.max(at, x[1]);
		}
		return Math.min(at, size);
	}

	/** One character per block of this length: 1 received, 0 missing. */
	private static String blockState(List<long[]> ranges, long size, long block) {
		if (block <= 0) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		for (long s = 0; s < size; s += block) {
			long e = Math.min(size, s + block);
			boolean have = false;
			for (long[] x : ranges) {
				have |= x[0] <= s && x[1] >= e;
			}
			sb.append(have ? '1' : '0');
		}
		return sb.toString();
	}

	/** POST files_sec: makes the file from a stored file with the same hash; 404 when unknown. */
	void filesSec(Req r, User u, String root, String path) throws IOException {
		String hash = r.need("hash");
		boolean overwrite = r.b("overwrite", true);
		String reply;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			String blob = store.st.hashIndex.get(FileTree.key(hash));
			if (blob == null || !store.blob(blob).isFile()) {
				throw new ApiError(404, "no stored file has hash " + hash);
			}
			long bytes = store.blob(blob).length();
			precheck(loc, bytes);
			tree.putFile(u, loc, blob, bytes, hash, overwrite);
			store.save();
			reply = Beans.json(tree.entry(loc, root(root)));
		}
		r.json(200, reply);
	}

	/** POST paramsdata: the file when the hash is known, else where to PUT the bytes (Source). */
	void paramsData(Req r, User u, String root, String path) throws IOException {
		String hash = r.need("hash");
		long size = r.l("size", -1);
		boolean overwrite = r.b("overwrite", true);
		if (size < 0) {
			throw new ApiError(400, "missing parameter size");
		}
		String reply;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			String blob = store.st.hashIndex.get(FileTree.key(hash));
			if (blob != null && store.blob(blob).isFile() && store.blob(blob).length() == size) {
				precheck(loc, size);
				tree.putFile(u, loc, blob, size, hash, overwrite);
				store.save();
				reply = Beans.json(tree.entry(loc, root(root)));
			} else {
				precheck(loc, size);
				Upload up = upload(u, loc, hash, size, "storage");
				store.save();
				Map<String, Object> request = new LinkedHashMap<String, Object>();
				request.put("hash", hash);
				Map<String, String> header = new LinkedHashMap<String, String>();
				header.put("X-Melridex-Upload", up.id);
				Source s = Beans.make(Source.class, "uri", r.baseUrl() + "/storage/" + up.id, "request", request,
						"header", header, "isBreakpoint", (int) store.cfgLong("is_breakpoint", 1), "style", "code",
						"successCode", "201");
				reply = Beans.json(s);
			}
		}
		r.json(200, reply);
	}

	/** PUT /storage/<id>: the bytes of an upload announced by paramsdata. */
	void storagePut(Req r, String id) throws IOException {
		Upload up;
		synchronized (store) {
			up = store.st.uploads.get(id);
		}
		if (up == null || !"storage".equals(up.kind)) {
			throw new ApiError(404, "no such upload");
		}
		if (r.p("hash") != null && !r.p("hash").equalsIgnoreCase(up.hash)) {
			throw new ApiError(400, "hash does not match the upload");
		}
		long len = -1;
		String cl = r.header("Content-Length");
		if (cl != null) {
			try {
				len = Long.parseLong(cl.trim());
			} catch (NumberFormatException e) {
				len = -1;
			}
		}
		synchronized (uploadLock(up.id)) {
			File f = part(up.id);
			long have = f.length();
			// a breakpoint upload sends only the bytes after what is already here
			long start = len >= 0 && have > 0 && have + len == up.size ? have : 0;
			long got = start;
			RandomAccessFile raf = new RandomAccessFile(f, "rw");
			try {
				raf.setLength(start);
				raf.seek(start);
				InputStream in = r.body();
				byte[] buf = new byte[65536];
				int n;
				while ((n = in.read(buf)) != -1) {
					if (got + n > up.size) {
						raf.setLength(start);
						throw new ApiError(400, "more bytes than size " + up.size);
					}
					raf.write(buf, 0, n);
					got += n;
				}
			} finally {
				raf.close();
			}
			com.google.gson.JsonObject o = new com.google.gson.JsonObject();
			o.addProperty("status", got == up.size ? "1" : "0");
			o.addProperty("received", got);
			r.json(got == up.size ? 201 : 200, o.toString());
		}
	}

	/** POST create_file: makes the file from the bytes PUT to storage. */
	void createFile(Req r, User u, String root, String path) throws IOException {
		String hash = r.need("hash");
		long size = r.l("size", -1);
		boolean overwrite = r.b("overwrite", true);
		Upload up;
		synchronized (store) {
			Loc loc = tree.resolve(u, path);
			String id = Store.sha1("storage\n" + u.name.toLowerCase(Locale.ROOT) + "\n"
					+ loc.display.toLowerCase(Locale.ROOT) + "\n" + hash + "\n" + size);
			up = store.st.uploads.get(id);
			if (up == null) {
				throw new ApiError(404, "nothing was uploaded for " + path);
			}
		}
		String reply;
		synchronized (uploadLock(up.id)) {
			if (part(up.id).length() != up.size) {
				throw new ApiError(400, "upload incomplete: " + part(up.id).length() + " of " + up.size);
			}
			reply = finish(u, up, root(root), overwrite);
		}
		r.json(200, reply);
	}

	/** POST thumbnailup: a thumbnail for the files with this hash (multipart file, hash, latitude, longitude). */
	void thumbnailUp(Req r, User u) throws IOException {
		Req.Part file = r.files.get("file");
		if (file == null) {
			throw new ApiError(400, "missing file part");
		}
		String hash = r.p("hash", file.fileName);
		if (hash == null || hash.isEmpty()) {
			throw new ApiError(400, "missing parameter hash");
		}
		String name = "up_" + Store.sha1(hash.toLowerCase(Locale.ROOT)) + ".img";
		File tmp = File.createTempFile("upthumb", ".tmp", store.sub("thumbs"));
		Files.write(tmp.toPath(), file.data);
		Files.move(tmp.toPath(), new File(store.sub("thumbs"), name).toPath(),
				java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		// thumbnails made from an earlier upload are stale now
		File[] old = store.sub("thumbs").listFiles((d, n) -> n.startsWith(name + "_"));
		if (old != null) {
			for (File o : old) {
				o.delete();
			}
		}
		synchronized (store) {
			Thumb t = new Thumb();
			t.file = name;
			t.latitude = r.p("latitude");
			t.longitude = r.p("longitude");
			t.time = System.currentTimeMillis();
			store.st.thumbs.put(FileTree.key(hash), t);
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Entry.class, "success", true, "hash", hash, "bytes", (long) file.data.length,
				"thumbExists", true, "thumbUpload", false)));
	}

	// ================================================================ shares

	/** Shares where the user is owner (type 2) or member (type 3). */
	void sharesList(Req r, User u) throws IOException {
		List<Shares> items = new ArrayList<Shares>();
		synchronized (store) {
			for (Share s : store.st.shares) {
				if (s.owner.equalsIgnoreCase(u.name)) {
					items.add(Beans.make(Shares.class, "path", s.path, "type", 2L, "time", Store.time(s.created),
							"count", (long) s.members.size(), "uid", s.owner));
				} else if (s.members.containsKey(u.name.toLowerCase(Locale.ROOT))) {
					items.add(Beans.make(Shares.class, "path", "/" + s.members.get(u.name.toLowerCase(Locale.ROOT)),
							"type", 3L, "time", Store.time(s.created), "count", (long) s.members.size(), "uid",
							s.owner));
				}
			}
		}
		r.json(200, Beans.json(Beans.make(Shares.class, "contents", items, "count", (long) items.size())));
	}

	/** The share of the folder at path (as the asker sees it), or 404. */
	private Share shareOf(User u, Loc loc) {
		Share s = loc.mountRoot ? loc.mount : (loc.mount == null ? tree.shareAt(u, loc.ownerPath()) : null);
		if (s == null) {
			throw new ApiError(404, "not a shared folder: " + loc.display);
		}
		return s;
	}

	void sharesMetadata(Req r, User u, String path) throws IOException {
		List<Shares> items = new ArrayList<Shares>();
		Share s;
		String reply;
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			s = shareOf(u, loc);
			for (String m : s.members.keySet()) {
				User mu = store.user(m);
				items.add(Beans.make(Shares.class, "uid", mu == null ? m : mu.name, "path", loc.display, "type",
						loc.mountRoot ? 3L : 2L, "time", Store.time(s.created)));
			}
			reply = Beans.json(Beans.make(Shares.class, "contents", items, "count", (long) items.size(), "path",
					loc.display, "type", loc.mountRoot ? 3L : 2L, "uid", s.owner, "time", Store.time(s.created)));
		}
		r.json(200, reply);
	}

	void sharesCreate(Req r, User u, String path) throws IOException {
		List<String> names = r.list("names");
		if (names.isEmpty()) {
			throw new ApiError(400, "missing parameter names[]");
		}
		List<Result> data = new ArrayList<Result>();
		boolean any = false;
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			if (loc.mount != null) {
				throw new ApiError(403, "a folder shared with you cannot be shared again");
			}
			if (!loc.node.dir || loc.ownerSegs.isEmpty()) {
				throw new ApiError(403, "only a folder below the root can be shared");
			}
			Share s = tree.shareAt(u, loc.ownerPath());
			if (s == null) {
				for (Share o : store.st.shares) {
					if (o.owner.equalsIgnoreCase(u.name)
							&& (FileTree.isInside(o.path, loc.ownerPath()) || FileTree.isInside(loc.ownerPath(), o.path))) {
						throw new ApiError(403, "a shared folder cannot hold or lie in another one");
					}
				}
				int mine = 0;
				for (Share o : store.st.shares) {
					mine += o.owner.equalsIgnoreCase(u.name) ? 1 : 0;
				}
				if (mine >= store.cfgLong("max_shares", 5)) {
					throw new ApiError(508, "no more than " + store.cfgLong("max_shares", 5) + " shared folders");
				}
				s = new Share();
				s.owner = u.name;
				s.path = loc.ownerPath();
				s.created = System.currentTimeMillis();
				s.id = s.created;
			}
			for (String name : names) {
				User m = store.user(name == null ? null : name.trim());
				if (m == null) {
					data.add(Beans.make(Result.class, "code", 404L, "success", false, "msg", name));
				} else if (m == u) {
					data.add(Beans.make(Result.class, "code", 403L, "success", false, "msg", name));
				} else if (s.members.containsKey(m.name.toLowerCase(Locale.ROOT))) {
					data.add(Beans.make(Result.class, "code", 0L, "success", true, "msg", m.name));
				} else {
					s.members.put(m.name.toLowerCase(Locale.ROOT), mountName(m, loc.name(), u.name));
					server.message(m, "共享通知", u.name, u.name + " 与您共享了文件夹 " + loc.name());
					data.add(Beans.make(Result.class, "code", 0L, "success", true, "msg", m.name));
					any = true;
				}
			}
			if (any && !store.st.shares.contains(s)) {
				store.st.shares.add(s);
			}
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Result.class, "code", 0L, "success", true, "data", data)));
	}

	/** The name the shared folder gets in the member's root (kept apart from what is there). */
	private String mountName(User m, String base, String owner) {
		String name = base;
		for (int k = 0;; k++) {
			if (k == 1) {
				name = base + " (" + owner + ")";
			} else if (k > 1) {
				name = base + " (" + owner + " " + k + ")";
			}
			Node there = m.root.kids.get(FileTree.key(name));
			boolean taken = there != null && !there.deleted;
			for (Share s : store.st.shares) {
				String other = s.members.get(m.name.toLowerCase(Locale.ROOT));
				taken |= other != null && other.equalsIgnoreCase(name);
			}
			if (!taken) {
				return name;
			}
		}
	}

	/** The owner ends the share; a member leaves it. */
	void sharesDisband(Req r, User u, String path) throws IOException {
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			Share s = shareOf(u, loc);
			if (s.owner.equalsIgnoreCase(u.name)) {
				store.st.shares.remove(s);
				for (String m : s.members.keySet()) {
					User mu = store.user(m);
					if (mu != null) {
						server.message(mu, "共享通知", u.name, u.name + " 解散了共享文件夹 " + loc.name());
					}
				}
			} else {
				s.members.remove(u.name.toLowerCase(Locale.ROOT));
				if (s.members.isEmpty()) {
					store.st.shares.remove(s);
				}
			}
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Result.class, "code", 0L, "success", true)));
	}

	/** The owner takes members out of the share. */
	void sharesExclude(Req r, User u, String path) throws IOException {
		List<String> names = r.list("names");
		List<Result> data = new ArrayList<Result>();
		synchronized (store) {
			Loc loc = tree.existing(u, path);
			Share s = shareOf(u, loc);
			if (!s.owner.equalsIgnoreCase(u.name)) {
				throw new ApiError(403, "only the owner can take members out");
			}
			for (String name : names) {
				String k = name == null ? "" : name.trim().toLowerCase(Locale.ROOT);
				boolean was = s.members.remove(k) != null;
				data.add(Beans.make(Result.class, "code", was ? 0L : 404L, "success", was, "msg", name));
				User mu = store.user(k);
				if (was && mu != null) {
					server.message(mu, "共享通知", u.name, u.name + " 取消了与您共享的文件夹 " + loc.name());
				}
			}
			if (s.members.isEmpty()) {
				store.st.shares.remove(s);
			}
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Result.class, "code", 0L, "success", true, "data", data)));
	}
}
