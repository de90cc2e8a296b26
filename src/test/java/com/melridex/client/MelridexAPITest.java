package com.melridex.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.melridex.client.api.beans.Account;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Entry;
import com.melridex.client.api.beans.MelridexLink;
import com.melridex.client.api.beans.Phone;
import com.melridex.client.api.beans.Result;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.api.beans.UpGrade;
import com.melridex.client.api.enums.ThumbFormat;
import com.melridex.client.api.enums.ThumbSize;
import com.melridex.client.api.io.MelridexInputStream;
import com.melridex.client.beans.Count;
import com.melridex.client.beans.LContact;
import com.melridex.client.beans.LContactHistory;
import com.melridex.client.beans.push.Message;
import com.melridex.client.beans.push.PResult;
import com.melridex.client.beans.sms.SmsHistory;
import com.melridex.client.exception.MelridexException;
import com.melridex.client.exception.MelridexIOException;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.exception.MelridexUnlinkedException;
import com.melridex.client.session.AccessTokenPair;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;
import com.melridex.server.MelridexServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The SDK against the server replacement, one test per kind of call. The data the reading calls
 * ask for is stored first, then the server is restarted on the same data folder.
 */
public class MelridexAPITest {

	@ClassRule
	public static final TemporaryFolder TMP = new TemporaryFolder();

	private static final byte[] A1 = "first version".getBytes(StandardCharsets.UTF_8);
	private static final byte[] A2 = "hello melridex world, second version".getBytes(StandardCharsets.UTF_8);
	private static final String SMS = "<?xml version='1.0' encoding='UTF-8'?><smses>"
			+ "<sms address=\"10086\" body=\"hi\" type=\"1\"/></smses>";
	private static byte[] png;

	private static File data;
	private static MelridexServer server;
	private static MelridexAPI<AuthSession> api;

	@BeforeClass
	public static void storeData() throws Exception {
		png = image(200, 100);
		data = TMP.newFolder("data");
		server = new MelridexServer(0, data);
		server.start();
		api = new MelridexAPI<AuthSession>(session(server));
		passwordLogin(api, "admin", "admin");

		put("/docs/a.txt", A1);
		put("/docs/a.txt", A2);
		put("/相册/p.png", png);
		api.smsBackup(new ByteArrayInputStream(SMS.getBytes(StandardCharsets.UTF_8)), SMS.getBytes(StandardCharsets.UTF_8).length);
		Contact c = new Contact();
		c.setFirstName("三");
		c.setLastName("张");
		Phone p = new Phone();
		p.setMobile("13800000000");
		c.setPhones(p);
		Contact wrapper = new Contact();
		wrapper.setContacts(Collections.singletonList(c));
		api.contactsUpload(wrapper);
		String body = "{\"rev\":0,\"updated\":1,\"contents\":[{\"vcard\":\"BEGIN:VCARD\\nVERSION:2.1\\nN:Li;Si\\nEND:VCARD\","
				+ "\"client_ver\":\"1\",\"cid\":7,\"rid\":0,\"rev\":0,\"action\":0}]}";
		assertTrue(api.contacts2Upload(URLEncoder.encode(Base64.encode(body.getBytes("UTF-8")), "utf-8")).isState());

		server.stop();
		server = new MelridexServer(0, data);
		server.start();
		api.getSession().setAPISERVER(url(server));
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void sessionGrantsAndUnlink() throws Exception {
		MelridexAPI<AuthSession> other = new MelridexAPI<AuthSession>(session(server));
		try {
			passwordLogin(other, "admin", "wrong");
			fail();
		} catch (MelridexServerException e) {
			assertEquals(401, e.error);
		}
		assertFalse(other.getSession().isLinked());

		AuthSession.AuthInfo info = other.getSession().getAuthInfo();
		other.getSession().authorize(new String[] {"oauth_token", info.requestTokenPair.key, "user_name", "admin",
				"password", "admin", "device_name", "unit_test", "device_type", "1", "device_info", "t"});
		other.getSession().retrieveAccessToken(info.requestTokenPair);
		assertTrue(other.getSession().isLinked());
		assertEquals("admin", other.accountInfo().getObjectPath().substring(1));

		MelridexAPI<AuthSession> visitor = new MelridexAPI<AuthSession>(session(server));
		visitor.getSession().getAccessToken(new String[] {"grant_type", "custom", "username", "test", "client_id",
				"YOUR_APP_KEY", "client_secret", "YOUR_APP_SECRET", "device_name", "d", "device_type", "4"});
		assertTrue(visitor.getSession().isLinked());

		AccessTokenPair old = other.getSession().getAccessTokenPair();
		other.getSession().unlink();
		assertFalse(other.getSession().isLinked());
		try {
			other.accountInfo();
			fail();
		} catch (MelridexUnlinkedException e) {
			// expected
		}
		// the server drops the old token too (the unlink call runs in the background)
		other.getSession().setAccessTokenPair(old);
		int code = 0;
		for (int i = 0; i < 50 && code != 402; i++) {
			try {
				other.accountInfo();
				Thread.sleep(100);
			} catch (MelridexServerException e) {
				code = e.error;
			}
		}
		assertEquals(402, code);

		assertEquals(1, api.modifyPassword("bad", "admin2").getCode());
		assertEquals(0, api.modifyPassword("admin", "admin2").getCode());
		passwordLogin(new MelridexAPI<AuthSession>(session(server)), "admin", "admin2");
		assertEquals(0, api.modifyPassword("admin2", "admin").getCode());
	}

	@Test
	public void readingCallsListStoredFiles() throws Exception {
		Account acc = api.accountInfo();
		assertEquals(4096, acc.getBlockSize());
		assertTrue(acc.getUsedSpace() >= A2.length + png.length);

		Entry docs = api.metadata("/docs", 0, null, true, null);
		assertEquals(1, docs.getContents().size());
		Entry a = docs.getContents().get(0);
		assertEquals("/docs/a.txt", a.getPath());
		assertEquals(A2.length, a.getBytes());
		assertNotNull(a.getModified());

		List<Entry> revs = api.revisions("/docs/a.txt", 0);
		assertEquals(2, revs.size());
		assertEquals(A1.length, revs.get(1).getBytes());

		assertEquals("/docs/a.txt", api.search("/docs", "a.tx", 0, false).get(0).getPath());
		List<Entry> full = api.fullSearch("/docs", "melridex", 0, 150, false);
		assertEquals(1, full.size());
		assertTrue(full.get(0).getSummary().contains("melridex"));
		List<String> photos = new ArrayList<String>();
		for (Entry e : api.filter(1, 0, 0, 0, 0, false)) {
			photos.add(e.getPath());
		}
		assertTrue(photos.contains("/相册/p.png"));
		Entry album = api.album("/相册", 0, 100, 0, 0, false);
		assertEquals(1, album.getContents().size());
		assertTrue(album.getContents().get(0).isThumbExists());

		Count count = api.count(true, new String[0]);
		assertTrue(count.getFiles() >= 2);
		assertEquals(photos.size(), count.getImages());
		assertEquals(photos.size(), api.count(false, new String[] {"images"}).getImages());
		assertEquals(0, api.count(false, new String[] {"images"}).getFiles());

		MelridexServerException missing = null;
		try {
			api.metadata("/docs/none.txt", 0, null, false, null);
		} catch (MelridexServerException e) {
			missing = e;
		}
		assertEquals(404, missing.error);
	}

	@Test
	public void transfersUpAndDown() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		assertEquals(A2.length, api.getFile("/docs/a.txt", null, out, null).getContentLength());
		assertArrayEquals(A2, out.toByteArray());
		assertEquals(Long.valueOf(A2.length), api.getFileLength("/docs/a.txt", null));

		File part = TMP.newFile("part.txt");
		Files.write(part.toPath(), new byte[] {A2[0], A2[1], A2[2]});
		api.getFile("/docs/a.txt", null, 3, 7, part, null);
		assertEquals("hello me", new String(Files.readAllBytes(part.toPath()), StandardCharsets.UTF_8));

		ByteArrayOutputStream thumb = new ByteArrayOutputStream();
		api.getThumbnail("/相册/p.png", thumb, ThumbSize.ICON_64x64, ThumbFormat.JPEG, null);
		assertEquals(64, ImageIO.read(new ByteArrayInputStream(thumb.toByteArray())).getWidth());
		// the link goes to the image loader without any header
		HttpURLConnection c = (HttpURLConnection) new URL(api.thumbLink("/相册/p.png", "1", ThumbSize.ICON_128x128,
				ThumbFormat.JPEG)).openConnection();
		assertEquals(200, c.getResponseCode());
		assertNotNull(ImageIO.read(c.getInputStream()));

		// blocks, as UploaderRunnable sends them
		byte[] big = new byte[10];
		for (int i = 0; i < big.length; i++) {
			big[i] = (byte) ('0' + i);
		}
		String h = sha1(big);
		Entry first = api.postMultipartFile("/up/b.bin", new ByteArrayInputStream(big, 6, 4), 4, h, 10, 6, true, null, null);
		assertTrue(first.isSuccess());
		assertEquals(0, first.getOffset());
		assertNull(first.getPath());
		Entry done = api.postMultipartFile("/up/b.bin", new ByteArrayInputStream(big, 0, 6), 6, h, 10, 0, true, null, null);
		assertEquals("/up/b.bin", done.getPath());
		assertArrayEquals(big, read("/up/b.bin"));

		assertEquals(10, api.putFileSec("/up/same.bin", h, null).getBytes());
		MelridexServerException inTheWay = null;
		try {
			api.putFileSec("/up", h, null);
		} catch (MelridexServerException e) {
			inTheWay = e;
		}
		assertEquals(409, inTheWay.error);

		byte[] c3 = "stored through paramsdata".getBytes(StandardCharsets.UTF_8);
		assertEquals("/up/c.txt", api.paramsData("/up/c.txt", new ByteArrayInputStream(c3), sha1(c3), c3.length, 0, null).getPath());
		assertArrayEquals(c3, read("/up/c.txt"));

		File report = TMP.newFile("report.txt");
		Files.write(report.toPath(), A1);
		assertEquals("/应用数据/医检报告/report.txt", api.uploadAppdata(2, report.getPath(), A1.length, 0, null).getPath());
		assertTrue(api.postThumbnail(new ByteArrayInputStream(png), png.length, sha1(A1), null, null).isSuccess());
		assertTrue(api.metadata("/应用数据/医检报告/report.txt", 0, null, false, null).isThumbExists());
	}

	@Test
	public void fileOperationsLinksAndShares() throws Exception {
		assertTrue(api.createFolder("/ops").isDir());
		api.copy("/docs/a.txt", "/ops/a.txt");
		api.move("/ops/a.txt", "/ops/moved.txt");
		assertArrayEquals(A2, read("/ops/moved.txt"));
		api.delete("/ops/moved.txt");
		assertEquals(0, api.metadata("/ops", 0, null, true, null).getContents().size());
		put("/ops/r.txt", A1);
		put("/ops/r.txt", A2);
		long firstRev = api.revisions("/ops/r.txt", 0).get(1).getRev();
		api.restore("/ops/r.txt", String.valueOf(firstRev));
		assertArrayEquals(A1, read("/ops/r.txt"));

		assertEquals(0, api.uploadRemarks("/docs/a.txt", "重要").getCode());
		assertEquals("/docs/a.txt", api.filter(7, 0, 0, 0, 0, false).get(0).getPath());

		MelridexLink media = api.media("/相册/p.png", true);
		assertTrue(media.getUrl().startsWith(url(server)));
		MelridexLink link = api.link("/docs", new String[] {"a.txt"});
		assertNotNull(link.getPassword());
		assertTrue(link.getExpires().getTime() > System.currentTimeMillis());
		assertTrue(api.sendEmail(new String[] {"friend@example.com"}, "look").isSuccess());

		api.createFolder("/共享");
		Result created = api.sharesCreate("/共享", new String[] {"test"});
		assertTrue(((Result) created.getData().get(0)).isSuccess());
		Shares mine = api.shares();
		assertEquals("/共享", mine.getContents().get(0).getPath());
		assertEquals(2, mine.getContents().get(0).getType());
		assertEquals("test", api.sharesMetadata("/共享").getContents().get(0).getUid());
		api.sharesExclude("/共享", new String[] {"test"});
		assertTrue(api.shares().getContents().isEmpty());
		api.sharesCreate("/共享", new String[] {"test"});
		api.sharesDisband("/共享");
		assertTrue(api.shares().getContents().isEmpty());
	}

	@Test
	public void smsAndContactBackups() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		api.getSms(out, null);
		assertEquals(SMS, out.toString("UTF-8"));
		MelridexInputStream in = api.getSmsStream();
		assertEquals(SMS.getBytes(StandardCharsets.UTF_8).length, in.getFileInfo().getContentLength());
		in.close();
		SmsHistory history = api.smshistory();
		assertEquals(1, history.getContents().size());
		assertEquals(history.getContents().get(0).getUpdatetime(), api.smshistoryInfo());

		Contact list = api.contactsList(0, 10000, 0, -1);
		Contact c = list.getContacts().get(0);
		assertEquals("13800000000", c.getPhones().getMobile());
		byte[] photo = image(20, 20);
		assertTrue(api.putContactPhoto((int) c.getId(), new ByteArrayInputStream(photo), photo.length, null).isSuccess());
		long[] counts = api.contactsCount(0);
		assertEquals(1, counts[0]);
		assertEquals(1, counts[2]);
		String photoPath = api.contactsList(0, 10000, 0, -1).getContacts().get(0).getPhoto().getPhoto();
		InputStream ps = api.getContactPhotoStream(photoPath);
		assertArrayEquals(photo, readAll(ps));
		assertTrue(api.contactsDelete(String.valueOf(c.getId())).isSuccess());
		assertEquals(0, api.contactsCount(0)[0]);

		assertEquals(1, api.getRemotecontactNum().getCount());
		LContact down = api.contacts2Download(0, 0);
		assertEquals(7, down.getContents().get(0).getCid());
		assertTrue(down.getContents().get(0).getVcard().contains("N:Li;Si"));
		LContactHistory day = api.contacts2History().getContents().get(0);
		assertEquals(1, day.getContents().get(0).getSummary().getAddCount());

		api.smsdelete(history.getContents().get(0).getSignature());
		assertNull(api.smshistoryInfo());
	}

	@Test
	public void serviceCallsAndPush() throws Exception {
		UpGrade up = api.checkUpGrade("android", "1.0.0");
		assertEquals("1.0.1", up.getCurrentVer());
		assertTrue(up.getPath().endsWith(".apk"));
		assertEquals(url(server), api.serviceCluster().getServices().get(0).getUrl());
		assertEquals("ok", api.feedback("很好用").getString("status"));

		MelridexAPI<AuthSession> visitor = new MelridexAPI<AuthSession>(session(server));
		passwordLogin(visitor, "test", "123456");
		api.createFolder("/推送");
		api.sharesCreate("/推送", new String[] {"test"});
		List<Message> msgs = visitor.pushMessageHistory().getData();
		Message shared = null;
		for (Message m : msgs) {
			shared = "共享通知".equals(m.getTitle()) ? m : shared;
		}
		assertEquals("admin", shared.getSender());
		assertNotNull(shared.getSendTime());
		PResult<Message> one = visitor.pushMessage(shared.getUuid());
		assertEquals(shared.getTitle(), one.getData().get(0).getTitle());
		visitor.uploadPushBind("app", "u1", "channel-1", "r1");
		assertEquals(0, visitor.unbindPushMessage().getCode());
		api.sharesDisband("/推送");
	}

	@Test
	public void quotaAndDroppedConnection() throws Exception {
		File small = TMP.newFolder("small");
		Files.write(new File(small, "users.txt").toPath(), "admin:admin\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(small, "server.properties").toPath(), "default_space=16\n".getBytes(StandardCharsets.UTF_8));
		MelridexServer full = new MelridexServer(0, small);
		full.start();
		try {
			MelridexAPI<AuthSession> a = new MelridexAPI<AuthSession>(session(full));
			passwordLogin(a, "admin", "admin");
			try {
				a.postFile("/big.txt", new ByteArrayInputStream(A2), sha1(A2), A2.length, 0, true, null, null);
				fail();
			} catch (MelridexServerException e) {
				assertEquals(507, e.error);
			}
		} finally {
			full.stop();
		}

		// a server that promises 1000 bytes, sends 10 and hangs up
		final ServerSocket ss = new ServerSocket(0, 50, java.net.InetAddress.getLoopbackAddress());
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				while (!ss.isClosed()) {
					try (Socket s = ss.accept()) {
						s.getInputStream().read(new byte[8192]);
						OutputStream o = s.getOutputStream();
						o.write("HTTP/1.1 200 OK\r\nContent-Length: 1000\r\n\r\n{\"path\":\"".getBytes(StandardCharsets.US_ASCII));
						o.flush();
					} catch (Exception e) {
						// closed
					}
				}
			}
		});
		t.start();
		try {
			AuthSession s = session(server);
			s.setAPISERVER("http://127.0.0.1:" + ss.getLocalPort());
			s.setAccessTokenPair(api.getSession().getAccessTokenPair());
			MelridexAPI<AuthSession> dropped = new MelridexAPI<AuthSession>(s);
			try {
				dropped.metadata("/docs", 0, null, true, null);
				fail();
			} catch (MelridexIOException e) {
				// expected
			}
			try {
				dropped.getFile("/docs/a.txt", null, new ByteArrayOutputStream(), null);
				fail();
			} catch (MelridexIOException e) {
				// expected
			}
		} finally {
			ss.close();
		}
	}

	@Test
	public void demoLogsInAndListsTheAlbum() throws Exception {
		put("/魔漫相机/m.png", png);
		System.setProperty("melridex.server", url(server));
		PrintStream old = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		System.setOut(new PrintStream(printed, true, "UTF-8"));
		try {
			examples.Demo.main(new String[0]);
		} finally {
			System.setOut(old);
			System.clearProperty("melridex.server");
		}
		String text = printed.toString("UTF-8");
		assertTrue(text, text.contains("login success"));
		assertTrue(text, text.contains("/魔漫相机"));
	}

	// ---------------------------------------------------------------- helpers

	private static String url(MelridexServer s) {
		return "http://127.0.0.1:" + s.getPort();
	}

	private static AuthSession session(MelridexServer s) {
		AuthSession session = new AuthSession(new AppKeyPair("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET"),
				Session.AccessType.APP_FOLDER);
		session.setAPISERVER(url(s));
		return session;
	}

	/** The password grant as LoginRunnable sends it (DES password). */
	private static void passwordLogin(MelridexAPI<AuthSession> a, String user, String pass) throws Exception {
		a.getSession().getAccessToken(new String[] {"grant_type", "password", "username", user, "password",
				a.toDESPassWord(pass, "YOUR_CLIENT_ID"), "client_id", "YOUR_CLIENT_ID", "client_secret",
				"YOUR_CLIENT_SECRET", "device_name", "unit_test", "device_type", "4", "device_info", "test"});
	}

	private static Entry put(String path, byte[] b) throws Exception {
		Entry e = api.postFile(path, new ByteArrayInputStream(b), sha1(b), b.length, 0, true, null, null);
		assertEquals(path, e.getPath());
		return e;
	}

	private static byte[] read(String path) throws MelridexException, InterruptedException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		api.getFile(path, null, out, null);
		return out.toByteArray();
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String sha1(byte[] b) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte x : MessageDigest.getInstance("SHA-1").digest(b)) {
			sb.append(String.format("%02x", x));
		}
		return sb.toString();
	}

	private static byte[] image(int w, int h) throws Exception {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				img.setRGB(x, y, x < w / 2 ? 0x3366cc : 0xcc6633);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
