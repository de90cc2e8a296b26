/*
 * Stand-in for the Melridex server (the server replacement; the real server can't be had here).
 * Backups the app keeps on the server: sms (sms_backup, sms_download, sms_history,
 * sms_history_info, sms_delete), contacts v1 (contacts/api/*: JSON contacts by id with photos) and
 * contacts v2 (contacts/api2/*: vCards by remote id, in numbered versions with a history).
 */
package com.melridex.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.Photo;
import com.melridex.client.beans.LContact;
import com.melridex.client.beans.LContactCount;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.beans.Summary;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.server.Req.ApiError;
import com.melridex.server.Store.C2;
import com.melridex.server.Store.C2Item;
import com.melridex.server.Store.C2Version;
import com.melridex.server.Store.SmsBackup;
import com.melridex.server.Store.User;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class BackupApi {

	private final Store store;

	BackupApi(Store store) {
		this.store = store;
	}

	// ================================================================ sms

	private File smsDir(User u) {
		return store.sub("sms/" + u.id);
	}

	private static final Pattern SMS_TAG = Pattern.compile("<sms[\\s>/]");

	/** POST sms_backup: multipart part "file" with the sms XML. */
	void smsBackup(Req r, User u, String device) throws IOException {
		Req.Part file = r.files.get("file");
		if (file == null) {
			throw new ApiError(400, "missing file part");
		}
		String sig = Store.sha1(new String(file.data, StandardCharsets.ISO_8859_1) + "#" + file.data.length);
		Matcher m = SMS_TAG.matcher(new String(file.data, StandardCharsets.UTF_8));
		int count = 0;
		while (m.find()) {
			count++;
		}
		Files.write(new File(smsDir(u), sig + ".xml").toPath(), file.data);
		long now = System.currentTimeMillis();
		SmsBackup b;
		synchronized (store) {
			b = null;
			for (SmsBackup o : u.sms) {
				if (o.signature.equals(sig)) {
					b = o;
				}
			}
			if (b != null) {
				u.sms.remove(b);
			} else {
				b = new SmsBackup();
				b.signature = sig;
				b.bytes = file.data.length;
				b.count = count;
			}
			b.time = now;
			b.updatetime = Store.time(now);
			b.device = device;
			u.sms.add(b);
			store.save();
		}
		r.json(200, Beans.json(Beans.make(Entry.class, "success", true, "hash", sig, "bytes", b.bytes, "size",
				FileTree.human(b.bytes), "modified", now, "description", b.updatetime, "path", "/sms/" + sig + ".xml")));
	}

	/** GET sms_download: the latest backup (an empty body when there is none). */
	void smsDownload(Req r, User u) throws IOException {
		File f = null;
		synchronized (store) {
			if (!u.sms.isEmpty()) {
				f = new File(smsDir(u), u.sms.get(u.sms.size() - 1).signature + ".xml");
			}
		}
		if (f == null || !f.isFile()) {
			r.send(200, new byte[0], "text/xml; charset=utf-8");
			return;
		}
		r.sendFile(f, "text/xml; charset=utf-8", null);
	}

	/** POST sms_history: the backups, oldest first. */
	void smsHistory(Req r, User u) throws IOException {
		List<SmsHistory> items = new ArrayList<SmsHistory>();
		synchronized (store) {
			for (SmsBackup b : u.sms) {
				items.add(Beans.make(SmsHistory.class, "updatetime", b.updatetime, "signature", b.signature));
			}
		}
		r.json(200, Beans.json(Beans.make(SmsHistory.class, "contents", items)));
	}

	/** POST sms_history_info: {"updatetime":..} of the latest backup; 204 (no body) when there is none. */
	void smsHistoryInfo(Req r, User u) throws IOException {
		SmsBackup last;
		synchronized (store) {
			last = u.sms.isEmpty() ? null : u.sms.get(u.sms.size() - 1);
		}
		if (last == null) {
			r.send(204, new byte[0], null);
			return;
		}
		JsonObject o = new JsonObject();
		o.addProperty("updatetime", last.updatetime);
		o.addProperty("signature", last.signature);
		o.addProperty("count", last.count);
		r.json(200, o.toString());
	}

	void smsDelete(Req r, User u) throws IOException {
		String sig = r.need("signature");
		synchronized (store) {
			SmsBackup hit = null;
			for (SmsBackup b : u.sms) {
				if (b.signature.equals(sig)) {
					hit = b;
				}
			}
			if (hit == null) {
				throw new ApiError(404, "no sms backup " + sig);
			}
			u.sms.remove(hit);
			new File(smsDir(u), sig + ".xml").delete();
			store.save();
		}
		JsonObject o = new JsonObject();
		o.addProperty("status", "ok");
		o.addProperty("signature", sig);
		r.json(200, o.toString());
	}

	// ================================================================ contacts v1

	long liveContacts1(User u) {
		long n = 0;
		for (JsonObject c : u.contacts) {
			n += isDeleted(c) ? 0 : 1;
		}
		return n;
	}

	private static boolean isDeleted(JsonObject c) {
		return c.has("is_deleted") && c.get("is_deleted").getAsBoolean();
	}

	private static long longOf(JsonObject c, String key) {
		return c.has(key) && !c.get(key).isJsonNull() ? c.get(key).getAsLong() : 0;
	}

	private JsonObject contact1(User u, long id) {
		for (JsonObject c : u.contacts) {
			if (longOf(c, "id") == id) {
				return c;
			}
		}
		return null;
	}

	private static List<Contact> beans(List<JsonObject> list) {
		List<Contact> out = new ArrayList<Contact>();
		for (JsonObject o : list) {
			out.add(Beans.GSON.fromJson(o, Contact.class));
		}
		return out;
	}

	void contacts(Req r, User u, String call) throws IOException {
		String reply;
		File photoFile = null;
		long now = System.currentTimeMillis();
		synchronized (store) {
			switch (call) {
			case "list": {
				// limit 0 (what the callers send) means no paging at all
				long limit = r.l("limit", 0);
				long offset = limit > 0 ? Math.max(0, r.l("offset", 0)) : 0;
				long time = r.l("time", 0);
				boolean withDeleted = r.l("show", -1) < 0;
				List<JsonObject> hit = new ArrayList<JsonObject>();
				int k = 0;
				for (JsonObject c : u.contacts) {
					if (longOf(c, "updated_at") <= time || (!withDeleted && isDeleted(c))) {
						continue;
					}
					if (k++ < offset) {
						continue;
					}
					if (limit > 0 && hit.size() >= limit) {
						break;
					}
					hit.add(c);
				}
				reply = Beans.json(Beans.make(Contact.class, "contacts", beans(hit), "success", true, "updatedAt",
						latest(u)));
				break;
			}
			case "count": {
				long time = r.l("time", 0);
				long live = 0;
				long modified = 0;
				long photos = 0;
				for (JsonObject c : u.contacts) {
					if (!isDeleted(c)) {
						live++;
						if (c.has("photo") && c.get("photo").isJsonObject()) {
							photos++;
						}
					}
					if (longOf(c, "updated_at") > time) {
						modified++;
					}
				}
				JsonObject o = new JsonObject();
				o.addProperty("count", live);
				o.addProperty("modify", modified);
				o.addProperty("photo_count", photos);
				reply = o.toString();
				break;
			}
			case "update": {
				Contact wrapper = Beans.GSON.fromJson(r.need("contacts"), Contact.class);
				List<Contact> sent = wrapper == null ? null : wrapper.getContacts();
				if (sent == null) {
					throw new ApiError(400, "no contacts");
				}
				List<JsonObject> done = new ArrayList<JsonObject>();
				for (Contact c : sent) {
					JsonObject o = Beans.GSON.toJsonTree(c).getAsJsonObject();
					JsonObject old = c.getId() > 0 ? contact1(u, c.getId()) : null;
					long id = old != null ? c.getId() : store.st.nextContactId++;
					if (old != null) {
						if (!o.has("photo") && old.has("photo")) {
							o.add("photo", old.get("photo"));
						}
						u.contacts.remove(old);
					}
					o.addProperty("id", id);
					o.addProperty("updated_at", now);
					o.addProperty("is_deleted", false);
					o.remove("contacts");
					o.remove("success");
					u.contacts.add(o);
					JsonObject back = o.deepCopy();
					back.addProperty("success", true);
					done.add(back);
				}
				store.save();
				reply = Beans.json(Beans.make(Contact.class, "contacts", beans(done), "success", true, "updatedAt", now));
				break;
			}
			case "delete": {
				int n = 0;
				for (String s : r.need("ids").split(",")) {
					if (s.trim().isEmpty()) {
						continue;
					}
					long id;
					try {
						id = Long.parseLong(s.trim());
					} catch (NumberFormatException e) {
						throw new ApiError(400, "bad id " + s);
					}
					JsonObject c = contact1(u, id);
					if (c != null && !isDeleted(c)) {
						c.addProperty("is_deleted", true);
						c.addProperty("updated_at", now);
						n++;
					}
				}
				store.save();
				reply = Beans.json(Beans.make(Contact.class, "success", n > 0, "updatedAt", now));
				break;
			}
			case "photo": {
				String path = r.need("path");
				File f = new File(store.sub("photos/" + u.id), new File(path).getName());
				boolean known = false;
				for (JsonObject c : u.contacts) {
					JsonElement p = c.get("photo");
					known |= p != null && p.isJsonObject() && p.getAsJsonObject().has("photo")
							&& path.equals(p.getAsJsonObject().get("photo").getAsString());
				}
				if (!known || !f.isFile()) {
					throw new ApiError(404, "no photo " + path);
				}
				reply = null;
				photoFile = f;
				break;
			}
			case "upload_photo": {
				long id = r.l("id", 0);
				JsonObject c = contact1(u, id);
				if (c == null || isDeleted(c)) {
					throw new ApiError(404, "no contact " + id);
				}
				byte[] data = readBody(r);
				String name = id + ".jpg";
				Files.write(new File(store.sub("photos/" + u.id), name).toPath(), data);
				JsonObject photo = new JsonObject();
				photo.addProperty("photo", "/" + name);
				photo.addProperty("hash", Store.sha1(new String(data, StandardCharsets.ISO_8859_1)));
				c.add("photo", photo);
				c.addProperty("updated_at", now);
				store.save();
				reply = Beans.json(Beans.make(Contact.class, "success", true, "updatedAt", now, "id", id, "photo",
						Beans.GSON.fromJson(photo, Photo.class)));
				break;
			}
			default:
				throw new ApiError(404, "unknown call contacts/api/" + call);
			}
		}
		if (photoFile != null) {
			r.sendFile(photoFile, "image/jpeg", null);
		} else {
			r.json(200, reply);
		}
	}

	private static byte[] readBody(Req r) throws IOException {
		InputStream in = r.body();
		java.io.ByteArrayOutputStream bos = new java.io.ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) != -1) {
			bos.write(buf, 0, n);
			if (bos.size() > 32 * 1024 * 1024) {
				throw new ApiError(413, "photo too large");
			}
		}
		return bos.toByteArray();
	}

	private static long latest(User u) {
		long t = 0;
		for (JsonObject c : u.contacts) {
			t = Math.max(t, longOf(c, "updated_at"));
		}
		return t;
	}

	// ================================================================ contacts v2

	long liveContacts2(User u) {
		long n = 0;
		for (C2Item i : u.contacts2.items.values()) {
			n += i.action == 1 ? 0 : 1;
		}
		return n;
	}

	void contacts2(Req r, User u, String call, String device) throws IOException {
		String reply;
		synchronized (store) {
			C2 c2 = u.contacts2;
			switch (call) {
			case "count":
				reply = Beans.json(Beans.make(LContactCount.class, "state", true, "count", (int) liveContacts2(u)));
				break;
			case "download":
				reply = Beans.json(download(c2, r.i("rev", 0), r.i("revert", 0)));
				break;
			case "upload":
				reply = Beans.json(upload(u, c2, r.need("content"), device));
				break;
			case "history":
				reply = Beans.json(history(c2));
				break;
			default:
				throw new ApiError(404, "unknown call contacts/api2/" + call);
			}
		}
		r.json(200, reply);
	}

	/** The contacts now (changed after rev when rev > 0), or, with revert=1, those of version rev. */
	private LContact download(C2 c2, int rev, int revert) {
		List<LContact> out = new ArrayList<LContact>();
		if (revert == 1 && rev > 0) {
			C2Version v = null;
			for (C2Version o : c2.history) {
				if (o.rev == rev) {
					v = o;
				}
			}
			if (v == null) {
				throw new ApiError(404, "no contacts version " + rev);
			}
			for (Map.Entry<Integer, String> e : v.vcards.entrySet()) {
				Integer cid = v.cids.get(e.getKey());
				out.add(Beans.make(LContact.class, "rid", e.getKey(), "cid", cid == null ? 0 : cid, "vcard",
						e.getValue(), "action", 0, "rev", v.rev));
			}
			return Beans.make(LContact.class, "rev", v.rev, "contents", out);
		}
		for (C2Item i : c2.items.values()) {
			if (rev > 0 && i.rev <= rev) {
				continue;
			}
			out.add(Beans.make(LContact.class, "rid", i.rid, "cid", i.cid, "vcard", i.vcard, "action", i.action, "rev",
					i.rev));
		}
		return Beans.make(LContact.class, "rev", c2.rev, "contents", out);
	}

	private static int intOf(JsonObject o, String key) {
		if (!o.has(key) || o.get(key).isJsonNull()) {
			return 0;
		}
		try {
			return o.get(key).getAsInt();
		} catch (RuntimeException e) {
			try {
				return Integer.parseInt(o.get(key).getAsString().trim());
			} catch (RuntimeException x) {
				return 0;
			}
		}
	}

	private static String strOf(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
	}

	/**
	 * The upload body: URL-encoded Base64 of {"rev","updated","contents":[{vcard,client_ver,cid,rid,
	 * rev,action}]} (action 1 = deleted); "is_revert":1 makes the kept set exactly the one sent.
	 */
	private LContactCount upload(User u, C2 c2, String content, String device) {
		JsonObject body;
		try {
			String b64 = content.indexOf('%') >= 0 ? URLDecoder.decode(content, "UTF-8") : content;
			String json = new String(Base64.getMimeDecoder().decode(b64.trim()), StandardCharsets.UTF_8);
			body = JsonParser.parseString(json).getAsJsonObject();
		} catch (IOException | RuntimeException e) {
			throw new ApiError(400, "content is not Base64 of a JSON object");
		}
		boolean revert = intOf(body, "is_revert") == 1;
		JsonArray items = body.has("contents") && body.get("contents").isJsonArray() ? body.getAsJsonArray("contents")
				: new JsonArray();
		List<C2Item> changed = new ArrayList<C2Item>();
		Set<Integer> seen = new HashSet<Integer>();
		int added = 0;
		for (JsonElement el : items) {
			if (!el.isJsonObject()) {
				continue;
			}
			JsonObject o = el.getAsJsonObject();
			int rid = intOf(o, "rid");
			int action = intOf(o, "action");
			String vcard = strOf(o, "vcard");
			C2Item it = rid > 0 ? c2.items.get(rid) : null;
			if (it == null) {
				if (action == 1 || vcard == null) {
					continue;
				}
				it = new C2Item();
				it.rid = c2.nextRid++;
				c2.items.put(it.rid, it);
				it.vcard = vcard;
				added++;
				changed.add(it);
			} else if (action == 1) {
				if (it.action != 1) {
					it.action = 1;
					changed.add(it);
				}
			} else if (vcard != null && (it.action == 1 || !vcard.equals(it.vcard))) {
				it.vcard = vcard;
				it.action = 0;
				changed.add(it);
			}
			it.cid = intOf(o, "cid");
			it.clientVer = strOf(o, "client_ver");
			seen.add(it.rid);
		}
		if (revert) {
			for (C2Item it : c2.items.values()) {
				if (it.action != 1 && !seen.contains(it.rid)) {
					it.action = 1;
					changed.add(it);
				}
			}
		}
		if (!changed.isEmpty()) {
			c2.rev++;
			for (C2Item it : changed) {
				it.rev = c2.rev;
			}
			C2Version v = new C2Version();
			v.rev = c2.rev;
			v.time = System.currentTimeMillis();
			v.device = device;
			v.added = added;
			for (C2Item it : c2.items.values()) {
				if (it.action != 1) {
					v.vcards.put(it.rid, it.vcard);
					v.cids.put(it.rid, it.cid);
				}
			}
			v.count = v.vcards.size();
			c2.history.add(v);
		}
		store.save();
		return Beans.make(LContactCount.class, "state", true, "count", (int) liveContacts2(u));
	}

	/** Versions grouped by day, newest first. */
	private LContactHistory history(C2 c2) {
		LinkedHashMap<String, List<LContactHistory>> days = new LinkedHashMap<String, List<LContactHistory>>();
		SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT);
		SimpleDateFormat time = new SimpleDateFormat("HH:mm:ss", Locale.ROOT);
		for (int k = c2.history.size() - 1; k >= 0; k--) {
			C2Version v = c2.history.get(k);
			String d = day.format(new Date(v.time));
			List<LContactHistory> list = days.get(d);
			if (list == null) {
				list = new ArrayList<LContactHistory>();
				days.put(d, list);
			}
			Summary s = Beans.make(Summary.class, "addCount", v.added, "count", v.count, "rev", v.rev);
			list.add(Beans.make(LContactHistory.class, "time", time.format(new Date(v.time)), "summary", s,
					"device_name", v.device == null ? "" : v.device, "rev", v.rev, "date", d));
		}
		List<LContactHistory> groups = new ArrayList<LContactHistory>();
		for (Map.Entry<String, List<LContactHistory>> e : days.entrySet()) {
			groups.add(Beans.make(LContactHistory.class, "date", e.getKey(), "contents", e.getValue()));
		}
		return Beans.make(LContactHistory.class, "contents", groups);
	}
}
