/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * The users' file trees: path lookup (case-insensitive, case-kept; a shared folder appears in
 * each member's root), revisions, space, the Entry replies, file kinds, text for full-text
 * search and thumbnails made from stored images. Callers hold the store lock for tree access.
 */
package com.melridex.server;

import com.melridex.client.api.beans.Entry;
import com.melridex.server.Req.ApiError;
import com.melridex.server.Store.Node;
import com.melridex.server.Store.Share;
import com.melridex.server.Store.User;
import com.melridex.server.Store.Ver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.imageio.ImageIO;

final class FileTree {

	/** A path as one user asked for it, resolved to the tree that holds it. */
	static final class Loc {
		User owner;
		/** Segments in the owner's tree. */
		List<String> ownerSegs = new ArrayList<String>();
		/** The node (maybe deleted), or null when nothing is there. */
		Node node;
		/** The parent folder node, when it exists. */
		Node parent;
		/** True when a file stands where a folder of the path should be. */
		boolean blocked;
		/** Path as the asker sees it. */
		String display;
		/** The share when the path runs through a shared folder of someone else. */
		Share mount;
		boolean mountRoot;

		boolean exists() {
			return node != null && !node.deleted;
		}

		String ownerPath() {
			return "/" + String.join("/", ownerSegs);
		}

		String name() {
			return ownerSegs.isEmpty() ? "" : ownerSegs.get(ownerSegs.size() - 1);
		}
	}

	final Store store;

	FileTree(Store store) {
		this.store = store;
	}

	static String key(String s) {
		return s.toLowerCase(Locale.ROOT);
	}

	// ================================================================ lookup

	Loc resolve(User asker, String path) {
		List<String> segs = Req.segments(path);
		Loc loc = new Loc();
		List<String> display = new ArrayList<String>();
		int from = 0;
		loc.owner = asker;
		if (!segs.isEmpty()) {
			for (Share s : store.st.shares) {
				String mountName = s.members.get(key(asker.name));
				if (mountName != null && mountName.equalsIgnoreCase(segs.get(0))) {
					User owner = store.user(s.owner);
					if (owner == null) {
						continue;
					}
					loc.owner = owner;
					loc.mount = s;
					loc.ownerSegs.addAll(Req.segments(s.path));
					display.add(mountName);
					from = 1;
					loc.mountRoot = segs.size() == 1;
					break;
				}
			}
		}
		// walk the owner's tree to the start of the asked part
		Node node = loc.owner.root;
		Node parent = null;
		List<String> walked = new ArrayList<String>();
		for (String s : loc.ownerSegs) {
			parent = node;
			node = node != null && node.dir ? node.kids.get(key(s)) : null;
			walked.add(node != null ? node.name : s);
		}
		if (loc.mount != null && (node == null || node.deleted || !node.dir)) {
			throw new ApiError(404, "shared folder is gone");
		}
		loc.ownerSegs = walked;
		for (int k = from; k < segs.size(); k++) {
			String s = segs.get(k);
			if (node != null && !node.dir && !node.deleted) {
				loc.blocked = true;
			}
			parent = node;
			node = node != null && node.dir ? node.kids.get(key(s)) : null;
			String shown = node != null ? node.name : s;
			loc.ownerSegs.add(shown);
			display.add(shown);
		}
		loc.node = node;
		loc.parent = parent != null && parent.dir ? parent : null;
		loc.display = "/" + String.join("/", display);
		return loc;
	}

	/** An existing (not deleted) node, else 404. */
	Loc existing(User asker, String path) {
		Loc loc = resolve(asker, path);
		if (!loc.exists()) {
			throw new ApiError(404, "not found: " + path);
		}
		return loc;
	}

	/** The share whose folder is exactly this owner path, or null. */
	Share shareAt(User owner, String ownerPath) {
		for (Share s : store.st.shares) {
			if (s.owner.equalsIgnoreCase(owner.name) && s.path.equalsIgnoreCase(ownerPath)) {
				return s;
			}
		}
		return null;
	}

	// ================================================================ entries

	Entry entry(Loc loc, String root) {
		return entry(loc.node, loc.display, loc.owner, loc.ownerPath(), root, loc.mountRoot);
	}

	Entry entry(Node n, String display, User owner, String ownerPath, String root, boolean mountRoot) {
		Entry e = Beans.make(Entry.class, "path", display, "root", root, "rev", n.rev, "modified", n.modified,
				"dir", n.dir, "deleted", n.deleted, "remark", n.remark);
		if (n.dir) {
			long type = 1;
			if (mountRoot) {
				type = 3;
			} else if (shareAt(owner, ownerPath) != null) {
				type = 2;
			}
			Beans.set(e, "type", type);
			Beans.set(e, "hash", dirHash(n));
			Beans.set(e, "size", "0 bytes");
		} else {
			Beans.set(e, "type", 0L);
			Beans.set(e, "hash", n.hash);
			Beans.set(e, "bytes", n.bytes);
			Beans.set(e, "size", human(n.bytes));
			Beans.set(e, "mimeType", mime(n.name));
			String kind = kind(n.name);
			boolean image = "image".equals(kind);
			boolean video = "video".equals(kind);
			boolean uploadedThumb = n.hash != null && store.st.thumbs.containsKey(key(n.hash));
			Beans.set(e, "thumbExists", image || video || uploadedThumb);
			Beans.set(e, "thumbUpload", video && !uploadedThumb);
		}
		return e;
	}

	/** Entry of a folder with its listed children (deleted ones only when asked). */
	Entry listing(Loc loc, String root, boolean includeDeleted, int limit) {
		Entry e = entry(loc, root);
		if (!loc.node.dir) {
			return e;
		}
		List<Entry> kids = new ArrayList<Entry>();
		String base = loc.display.equals("/") ? "" : loc.display;
		for (Node k : loc.node.kids.values()) {
			if (k.deleted && !includeDeleted) {
				continue;
			}
			kids.add(entry(k, base + "/" + k.name, loc.owner, join(loc.ownerPath(), k.name), root, false));
		}
		if (loc.display.equals("/")) {
			for (Share s : store.st.shares) {
				String mountName = s.members.get(key(loc.owner.name));
				if (mountName == null || loc.mount != null) {
					continue;
				}
				User owner = store.user(s.owner);
				if (owner == null) {
					continue;
				}
				Loc m = resolve(loc.owner, "/" + mountName);
				if (m.exists()) {
					kids.add(entry(m, root));
				}
			}
		}
		if (kids.size() > limit) {
			throw new ApiError(406, "too many entries (" + kids.size() + ")");
		}
		Beans.set(e, "contents", kids);
		return e;
	}

	static String join(String dir, String name) {
		return dir.endsWith("/") ? dir + name : dir + "/" + name;
	}

	static String dirHash(Node n) {
		StringBuilder sb = new StringBuilder();
		for (Node k : n.kids.values()) {
			sb.append(k.name).append(':').append(k.rev).append(':').append(k.deleted).append(';');
		}
		return Store.sha1(sb.toString());
	}

	static String human(long bytes) {
		if (bytes < 1024) {
			return bytes + " bytes";
		}
		String[] units = {"KB", "MB", "GB", "TB"};
		double v = bytes;
		int u = -1;
		while (v >= 1024 && u < units.length - 1) {
			v /= 1024;
			u++;
		}
		return String.format(Locale.ROOT, "%.1f %s", v, units[u]);
	}

	// ================================================================ changes

	long nextRev(User owner) {
		return ++owner.revCounter;
	}

	/** Used space: current contents of every file that is not deleted. */
	long used(User u) {
		return used(u.root);
	}

	private long used(Node n) {
		if (n.deleted) {
			return 0;
		}
		if (!n.dir) {
			return n.bytes;
		}
		long sum = 0;
		for (Node k : n.kids.values()) {
			sum += used(k);
		}
		return sum;
	}

	void checkSpace(User owner, long adding) {
		if (adding > 0 && used(owner) + adding > store.spaceOf(owner)) {
			throw new ApiError(507, "over quota");
		}
	}

	/** Makes the folders above loc (reviving deleted ones); 409 if a file is in the way. */
	Node makeParents(Loc loc) {
		if (loc.ownerSegs.isEmpty()) {
			throw new ApiError(403, "the root cannot be written");
		}
		Node node = loc.owner.root;
		long now = System.currentTimeMillis();
		for (int k = 0; k < loc.ownerSegs.size() - 1; k++) {
			String s = loc.ownerSegs.get(k);
			Node next = node.kids.get(key(s));
			if (next == null) {
				next = Store.newDir(s, now);
				next.rev = nextRev(loc.owner);
				node.kids.put(key(s), next);
				node.modified = now;
			} else if (next.deleted) {
				if (!next.dir) {
					node.kids.remove(key(s));
					next = Store.newDir(s, now);
					node.kids.put(key(s), next);
				}
				next.deleted = false;
				next.modified = now;
				next.rev = nextRev(loc.owner);
			} else if (!next.dir) {
				throw new ApiError(409, "a file is in the way: " + s);
			}
			node = next;
		}
		loc.parent = node;
		return node;
	}

	/**
	 * Puts a new version of a file at loc. overwrite=false renames "a.txt" to "a (1).txt" when a
	 * file is there. 409 when a folder is in the way, 507 when space runs out.
	 */
	Loc putFile(User asker, Loc loc, String blob, long bytes, String hash, boolean overwrite) {
		if (loc.blocked) {
			throw new ApiError(409, "a file is in the way of " + loc.display);
		}
		if (loc.exists() && loc.node.dir) {
			throw new ApiError(409, "a folder is at " + loc.display);
		}
		if (loc.exists() && !overwrite) {
			String name = loc.name();
			int dot = name.lastIndexOf('.');
			String stem = dot > 0 ? name.substring(0, dot) : name;
			String ext = dot > 0 ? name.substring(dot) : "";
			String parentPath = loc.display.substring(0, loc.display.length() - name.length());
			for (int k = 1;; k++) {
				Loc other = resolve(asker, parentPath + stem + " (" + k + ")" + ext);
				if (!other.exists()) {
					return putFile(asker, other, blob, bytes, hash, true);
				}
			}
		}
		long old = loc.exists() ? loc.node.bytes : 0;
		checkSpace(loc.owner, bytes - old);
		Node parent = makeParents(loc);
		long now = System.currentTimeMillis();
		Node n = loc.node;
		if (n == null || n.dir) {
			n = new Node();
			n.name = loc.name();
			n.created = now;
			n.vers = new ArrayList<Ver>();
			parent.kids.put(key(n.name), n);
		}
		n.deleted = false;
		n.blob = blob;
		n.bytes = bytes;
		n.hash = hash;
		n.modified = now;
		n.rev = nextRev(loc.owner);
		Ver v = new Ver();
		v.rev = n.rev;
		v.blob = blob;
		v.bytes = bytes;
		v.hash = hash;
		v.modified = now;
		n.vers.add(v);
		parent.modified = now;
		if (hash != null && !hash.isEmpty()) {
			store.st.hashIndex.put(key(hash), blob);
		}
		loc.node = n;
		loc.parent = parent;
		return loc;
	}

	/** Creates a folder (and the folders above it); 403 when something is already there. */
	Loc mkdir(Loc loc) {
		if (loc.blocked) {
			throw new ApiError(403, "a file is in the way of " + loc.display);
		}
		if (loc.exists()) {
			throw new ApiError(403, "already exists: " + loc.display);
		}
		Node parent = makeParents(loc);
		long now = System.currentTimeMillis();
		Node n = loc.node;
		if (n != null && n.dir) {
			n.deleted = false;
		} else {
			if (n != null) {
				parent.kids.remove(key(n.name));
			}
			n = Store.newDir(loc.name(), now);
			parent.kids.put(key(n.name), n);
		}
		n.modified = now;
		n.rev = nextRev(loc.owner);
		parent.modified = now;
		loc.node = n;
		return loc;
	}

	/** Marks a node and everything under it deleted (revisions are kept). */
	void delete(Loc loc) {
		long rev = nextRev(loc.owner);
		markDeleted(loc.node, rev, System.currentTimeMillis());
		if (loc.parent != null) {
			loc.parent.modified = System.currentTimeMillis();
		}
		// shares of the folder or below it end with it
		String op = key(loc.ownerPath());
		store.st.shares.removeIf(s -> s.owner.equalsIgnoreCase(loc.owner.name)
				&& (key(s.path).equals(op) || key(s.path).startsWith(op + "/")));
	}

	private static void markDeleted(Node n, long rev, long now) {
		if (n.deleted) {
			return;
		}
		n.deleted = true;
		n.rev = rev;
		n.modified = now;
		if (n.dir) {
			for (Node k : n.kids.values()) {
				markDeleted(k, rev, now);
			}
		} else {
			Ver v = new Ver();
			v.rev = rev;
			v.blob = n.blob;
			v.bytes = n.bytes;
			v.hash = n.hash;
			v.modified = now;
			v.deleted = true;
			n.vers.add(v);
		}
	}

	/** Copies the live part of a node (a fresh history) into the place of to. */
	Loc copy(User asker, Loc from, Loc to) {
		if (to.blocked) {
			throw new ApiError(403, "a file is in the way of " + to.display);
		}
		if (to.exists()) {
			throw new ApiError(403, "already exists: " + to.display);
		}
		if (from.owner == to.owner && isInside(to.ownerPath(), from.ownerPath())) {
			throw new ApiError(403, "cannot copy a folder into itself");
		}
		checkSpace(to.owner, used(from.node));
		if (!from.node.dir) {
			return putFile(asker, to, from.node.blob, from.node.bytes, from.node.hash, true);
		}
		mkdir(to);
		for (Node k : new ArrayList<Node>(from.node.kids.values())) {
			if (k.deleted) {
				continue;
			}
			Loc kf = resolve(asker, join(from.display, k.name));
			Loc kt = resolve(asker, join(to.display, k.name));
			copy(asker, kf, kt);
		}
		return resolve(asker, to.display);
	}

	/** Moves/renames; a case-only rename of the same node is allowed. */
	Loc move(User asker, Loc from, Loc to) {
		boolean sameNode = to.node == from.node;
		if (!sameNode && to.exists()) {
			throw new ApiError(403, "already exists: " + to.display);
		}
		if (to.blocked) {
			throw new ApiError(403, "a file is in the way of " + to.display);
		}
		if (from.mountRoot) {
			throw new ApiError(403, "a shared folder of another user cannot be moved");
		}
		if (from.owner != to.owner) {
			Loc made = copy(asker, from, to);
			delete(from);
			return made;
		}
		if (!sameNode && isInside(to.ownerPath(), from.ownerPath())) {
			throw new ApiError(403, "cannot move a folder into itself");
		}
		String oldOwnerPath = from.ownerPath();
		Node n = from.node;
		from.parent.kids.remove(key(n.name));
		Node parent = makeParents(to);
		Node there = parent.kids.get(key(to.name()));
		if (there != null && there != n) {
			// a deleted node of that name: its history goes with it
			parent.kids.remove(key(to.name()));
		}
		long now = System.currentTimeMillis();
		n.name = to.name();
		n.rev = nextRev(to.owner);
		n.modified = now;
		parent.kids.put(key(n.name), n);
		parent.modified = now;
		from.parent.modified = now;
		String newOwnerPath = to.ownerPath();
		for (Share s : store.st.shares) {
			if (s.owner.equalsIgnoreCase(from.owner.name)) {
				if (key(s.path).equals(key(oldOwnerPath))) {
					s.path = newOwnerPath;
				} else if (key(s.path).startsWith(key(oldOwnerPath) + "/")) {
					s.path = newOwnerPath + s.path.substring(oldOwnerPath.length());
				}
			}
		}
		return resolve(asker, to.display);
	}

	static boolean isInside(String path, String folder) {
		String p = key(path);
		String f = key(folder);
		return p.equals(f) || p.startsWith(f.endsWith("/") ? f : f + "/");
	}

	/** Every node below loc (depth first), with the path it is shown under. */
	void walk(Node n, String display, boolean includeDeleted, Visitor v) {
		for (Node k : n.kids.values()) {
			if (k.deleted && !includeDeleted) {
				continue;
			}
			String p = join(display, k.name);
			v.visit(k, p);
			if (k.dir) {
				walk(k, p, includeDeleted, v);
			}
		}
	}

	interface Visitor {
		void visit(Node n, String display);
	}

	// ================================================================ kinds

	private static final Map<String, String> KINDS = new HashMap<String, String>();
	private static final Map<String, String> MIMES = new HashMap<String, String>();

	private static void kinds(String kind, String... exts) {
		for (String e : exts) {
			KINDS.put(e, kind);
		}
	}

	static {
		kinds("image", "jpg", "jpeg", "png", "gif", "bmp", "webp");
		kinds("video", "mp4", "3gp", "avi", "mkv", "mov", "wmv", "flv", "rmvb", "rm", "m4v", "mpg", "mpeg", "ts");
		kinds("music", "mp3", "wav", "amr", "aac", "ogg", "flac", "m4a", "wma", "mid", "ape");
		kinds("document", "txt", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "pdf", "wps", "et", "dps", "rtf",
				"csv", "md", "log", "xml", "html", "htm", "json", "vcf");
		kinds("application", "apk", "ipa", "exe");
		kinds("archive", "zip", "rar", "7z", "tar", "gz", "bz2", "tgz", "xz", "jar");
		String[][] m = {{"jpg", "image/jpeg"}, {"jpeg", "image/jpeg"}, {"png", "image/png"}, {"gif", "image/gif"},
				{"bmp", "image/bmp"}, {"webp", "image/webp"}, {"mp4", "video/mp4"}, {"3gp", "video/3gpp"},
				{"avi", "video/x-msvideo"}, {"mkv", "video/x-matroska"}, {"mov", "video/quicktime"},
				{"mp3", "audio/mpeg"}, {"wav", "audio/wav"}, {"amr", "audio/amr"}, {"ogg", "audio/ogg"},
				{"txt", "text/plain"}, {"html", "text/html"}, {"htm", "text/html"}, {"xml", "text/xml"},
				{"json", "application/json"}, {"csv", "text/csv"}, {"md", "text/markdown"}, {"log", "text/plain"},
				{"pdf", "application/pdf"}, {"doc", "application/msword"},
				{"docx", "application/vnd.openxmlformats-officedocument.wordprocessingml.document"},
				{"xls", "application/vnd.ms-excel"},
				{"xlsx", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"},
				{"ppt", "application/vnd.ms-powerpoint"},
				{"pptx", "application/vnd.openxmlformats-officedocument.presentationml.presentation"},
				{"apk", "application/vnd.android.package-archive"}, {"zip", "application/zip"},
				{"rar", "application/x-rar-compressed"}, {"7z", "application/x-7z-compressed"},
				{"gz", "application/gzip"}, {"vcf", "text/x-vcard"}};
		for (String[] p : m) {
			MIMES.put(p[0], p[1]);
		}
	}

	static String ext(String name) {
		int dot = name.lastIndexOf('.');
		return dot < 0 ? "" : key(name.substring(dot + 1));
	}

	/** image, video, music, document, application, archive or other. */
	static String kind(String name) {
		String k = KINDS.get(ext(name));
		return k == null ? "other" : k;
	}

	static String mime(String name) {
		String m = MIMES.get(ext(name));
		return m == null ? "application/octet-stream" : m;
	}

	/** filter type of the app (1 image, 2 document, 3 video, 4 music, 5 app, 6 archive, 7 favourite). */
	static boolean matchesType(Node n, int type) {
		switch (type) {
		case 0:
			return true;
		case 1:
			return "image".equals(kind(n.name));
		case 2:
			return "document".equals(kind(n.name));
		case 3:
			return "video".equals(kind(n.name));
		case 4:
			return "music".equals(kind(n.name));
		case 5:
			return "application".equals(kind(n.name));
		case 6:
			return "archive".equals(kind(n.name));
		case 7:
			return n.remark != null && !n.remark.trim().isEmpty();
		default:
			throw new ApiError(400, "unknown type " + type);
		}
	}

	// ================================================================ text of files

	private static final Set<String> TEXT = new HashSet<String>(Arrays.asList("txt", "csv", "md", "log", "xml",
			"html", "htm", "json", "vcf", "java", "c", "h", "js", "css", "ini", "properties", "rtf"));
	private static final Pattern TAG = Pattern.compile("<[^>]*>");

	/** Text of a stored file for full-text search, or null when it has none. */
	String text(Node n) {
		if (n.dir || n.blob == null || n.bytes > 20L * 1024 * 1024) {
			return null;
		}
		File f = store.blob(n.blob);
		String ext = ext(n.name);
		try {
			if (TEXT.contains(ext)) {
				String s = decode(Files.readAllBytes(f.toPath()));
				if (ext.equals("html") || ext.equals("htm") || ext.equals("xml")) {
					s = TAG.matcher(s).replaceAll(" ");
				}
				return s;
			}
			if (ext.equals("docx") || ext.equals("xlsx") || ext.equals("pptx")) {
				StringBuilder sb = new StringBuilder();
				ZipInputStream zin = new ZipInputStream(new FileInputStream(f));
				try {
					ZipEntry ze;
					while ((ze = zin.getNextEntry()) != null) {
						String nm = ze.getName();
						if (nm.equals("word/document.xml") || nm.equals("xl/sharedStrings.xml")
								|| (nm.startsWith("ppt/slides/slide") && nm.endsWith(".xml"))) {
							String xml = new String(readAll(zin), StandardCharsets.UTF_8);
							Matcher m = Pattern.compile(">([^<]+)<").matcher(xml);
							while (m.find()) {
								sb.append(m.group(1)).append(' ');
							}
						}
					}
				} finally {
					zin.close();
				}
				return sb.toString();
			}
		} catch (IOException e) {
			return null;
		}
		return null;
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
		}
		return bos.toByteArray();
	}

	/** UTF-8 when the bytes are UTF-8, else GBK (Chinese text files). */
	static String decode(byte[] b) {
		try {
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(java.nio.ByteBuffer.wrap(b)).toString();
		} catch (CharacterCodingException e) {
			try {
				return new String(b, Charset.forName("GBK"));
			} catch (RuntimeException x) {
				return new String(b, StandardCharsets.ISO_8859_1);
			}
		}
	}

	/** A piece of text around the first match, at most len chars. */
	static String summary(String text, int at, int len) {
		if (len <= 0) {
			return null;
		}
		int start = Math.max(0, at - len / 3);
		int end = Math.min(text.length(), start + len);
		start = Math.max(0, Math.min(start, end - len));
		return text.substring(start, end).replaceAll("\\s+", " ").trim();
	}

	// ================================================================ thumbnails

	/** A thumbnail (w x h box, aspect kept) of an image file, or null when it is not readable. */
	byte[] thumbnail(File src, int w, int h, String format) throws IOException {
		String fmt = "png".equalsIgnoreCase(format) ? "png" : "jpeg";
		File cache = new File(store.sub("thumbs"), src.getName() + "_" + w + "x" + h + "." + fmt);
		if (cache.isFile()) {
			return Files.readAllBytes(cache.toPath());
		}
		BufferedImage img;
		try {
			img = ImageIO.read(src);
		} catch (IOException | RuntimeException e) {
			img = null;
		}
		if (img == null) {
			return null;
		}
		double scale = Math.min(1.0, Math.min((double) w / img.getWidth(), (double) h / img.getHeight()));
		int tw = Math.max(1, (int) Math.round(img.getWidth() * scale));
		int th = Math.max(1, (int) Math.round(img.getHeight() * scale));
		BufferedImage out = new BufferedImage(tw, th, fmt.equals("png") ? BufferedImage.TYPE_INT_ARGB
				: BufferedImage.TYPE_INT_RGB);
		Graphics2D g = out.createGraphics();
		try {
			g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
			if (!fmt.equals("png")) {
				g.setColor(Color.WHITE);
				g.fillRect(0, 0, tw, th);
			}
			g.drawImage(img, 0, 0, tw, th, null);
		} finally {
			g.dispose();
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ImageIO.write(out, fmt, bos);
		byte[] data = bos.toByteArray();
		File tmp = File.createTempFile("thumb", ".tmp", store.sub("thumbs"));
		Files.write(tmp.toPath(), data);
		Files.move(tmp.toPath(), cache.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		return data;
	}
}
