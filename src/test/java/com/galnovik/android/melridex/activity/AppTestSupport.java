package com.galnovik.android.melridex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.LocalNavigation;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.db.EboxDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.model.SystemInfo;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.melridex.operate.factory.DetailOperateFactory;
import com.galnovik.android.melridex.operate.factory.DialogFactory;
import com.galnovik.android.melridex.operate.factory.MoveOperateFactory;
import com.galnovik.android.melridex.operate.factory.PushOperateFactory;
import com.galnovik.android.melridex.operate.factory.SearchOperateFactory;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.operate.factory.ShareOperateFactory;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.runnables.ServerRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.MelridexAPI;
import com.melridex.client.ServiceCache;
import com.melridex.client.beans.Services;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;
import com.melridex.server.MelridexServer;

import org.json.JSONObject;
import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

/**
 * Shared set-up of the screen tests: the server replacement on a port with a fresh data folder,
 * the doorplate setting pointed at it, the server address stored the way the server-choice
 * screens store it, and (for jobs behind log-in) a user signed in behind the licence check;
 * plus the cloud-file helpers (files on the server, the file tab and its rows).
 * As a test's {@code @Rule} it stops the server after each test ({@link #signedIn} also starts it
 * and signs user test in before each test).
 */
final class AppTestSupport extends ExternalResource {

	MelridexServer server;
	File dataDir;
	String url;

	/** server.properties lines of {@link #signedIn}; null = started by the test itself */
	private String[] settings;

	/** A rule that starts the server (with these extra server.properties lines) and signs user test in. */
	static AppTestSupport signedIn(String... settings) {
		AppTestSupport env = new AppTestSupport();
		env.settings = settings;
		return env;
	}

	@Override
	protected void before() throws Throwable {
		if (settings != null) {
			start(0, settings);
			signIn("test", "123456");
		}
	}

	@Override
	protected void after() {
		stop();
	}

	/** Starts the server on {@code port} (0 = free); extra server.properties lines may be given. */
	void start(int port, String... settings) throws Exception {
		resetAppState();
		forgetDatabase();
		dataDir = Files.createTempDirectory("mlx-app").toFile();
		if (settings.length > 0) {
			String seed = new String(Files.readAllBytes(new File("stubs/melridex-server/server.properties").toPath()),
					StandardCharsets.UTF_8);
			StringBuilder sb = new StringBuilder(seed).append('\n');
			for (String s : settings) {
				sb.append(s).append('\n');
			}
			Files.write(new File(dataDir, "server.properties").toPath(), sb.toString().getBytes(StandardCharsets.UTF_8));
		}
		server = new MelridexServer(port, dataDir);
		server.start();
		url = "http://127.0.0.1:" + server.getPort();
		System.setProperty("melridex.doorplate", url);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// binding MyService hands over the service's own binder, as the platform does
		MyService service = Robolectric.buildService(MyService.class).create().get();
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
				new ComponentName(app(), MyService.class), service.onBind(new Intent(app(), MyService.class)));
	}

	void stop() {
		// replies still on their way belong to this test, not to the next one
		try {
			settle();
		} catch (Exception e) {
			// nothing more to let through
		}
		if (server != null) {
			server.stop();
		}
		System.clearProperty("melridex.doorplate");
		resetAppState();
		forgetDatabase();
	}

	/** Process-wide state the app keeps in statics, back to how a fresh start finds it. */
	static void resetAppState() {
		if (MelridexContext.application != null) {
			MelridexContext.application.stopServiceNow();
		}
		MelridexContext.SystemInitialized = false;
		MelridexContext.mApi = null;
		MelridexContext.application = null;
		MelridexContext.threadIsable = true;
		MelridexContext.userType = 2;
		MelridexContext.mDevice = new DeviceInfo();
		MelridexContext.mSystemInfo = new SystemInfo();
		MelridexContext.mServerInfo = new ServerInfo();
		MelridexContext.imageCache.clear();
		// the API address the SDK learnt from an earlier server's cluster list
		ServiceCache.getInstance().setServiceList(new ArrayList<Services>());
		ServiceCache.getInstance().setHasSuccessCluster(true);
		SettingOperateFactory.getInstance().destory();
		PushOperateFactory.getInstance().destory();
		AutobackupImageOperateFactory.getInstance().destory();
		DialogFactory.getInstance().destory();
		SearchOperateFactory.getInstance().destory();
		DetailOperateFactory.getInstance().destory();
		ShareOperateFactory.getInstance().destory();
		MoveOperateFactory.getInstance().destory();
		ContactsOperateFactory.getInstance().destory();
		LocalNavigation.getInstance().getAddList().clear();
		LocalNavigation.getInstance().getDeleteList().clear();
		RunningList.getInstance().getMultiDownloadList().clear();
		RunningList.getInstance().getMultiOtherList().clear();
	}

	/** The local database object keeps the context of the test that opened it. */
	static void forgetDatabase() {
		try {
			Field f = EboxDB.class.getDeclaredField("sInstance");
			f.setAccessible(true);
			f.set(null, null);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	static SharedPreferences prefs() {
		return app().getSharedPreferences(MelridexConstants.prefs_serveraddr, Context.MODE_PRIVATE);
	}

	/** Stores server addresses the way the server-choice screens do; the first is the default. */
	static void storeAddresses(String... addrs) {
		prefs().edit().putStringSet("ServerAddress", new LinkedHashSet<String>(Arrays.asList(addrs)))
				.putString("default_ServerAddress", addrs[0]).commit();
	}

	/**
	 * Begins behind the licence check as {@code user}: the app's own start (MyApplication), then a
	 * token the server issues for the password grant, kept where the app keeps it (mApi, mDevice,
	 * the accounts table) and the log-in remembered in the prefs as LoginActivity remembers it.
	 */
	void signIn(String user, String password) throws Exception {
		signIn(user, password, "robolectric");
	}

	/** As {@link #signIn(String, String)}, from the device with this name. */
	void signIn(String user, String password, String deviceName) throws Exception {
		MelridexContext.cxt = app();
		storeAddresses(url);
		MelridexContext.mServerInfo.setUrl(url);
		MelridexContext.application = new MyApplication();
		MelridexContext.SystemInitialized = true;
		// the server-info ping of the start (its flags decide which tools are offered)
		ServerBean bean = new ServerBean(url);
		bean.setIp(url);
		new ServerRunnable(app(), bean);

		AuthSession session = new AuthSession(new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET"),
				Session.AccessType.APP_FOLDER);
		session.setAPISERVER(url);
		MelridexContext.mApi = new MelridexAPI<AuthSession>(session);
		String psw = MelridexContext.mApi.toDESPassWord(password, "YOUR_CLIENT_ID");
		session.getAccessToken(new String[] { "grant_type", "password", "username", user, "password", psw,
				"client_id", "YOUR_CLIENT_ID", "client_secret", "YOUR_CLIENT_SECRET", "device_name",
				deviceName, "device_type", "4", "device_info", "test" });

		DeviceInfo device = MelridexContext.mDevice;
		device.setToken(session.getAccessTokenPair().key);
		device.setSecret(session.getAccessTokenPair().secret);
		device.setUserName(user);
		device.setTeamName("");
		device.setSuccess(true);
		Utils.setUserPath(MelridexContext.mSystemInfo.getSdPath() + Utils.getMd5(url) + File.separator + user);
		ActionDB.addAccounts(MelridexContext.cxt, device);
		prefs().edit().putBoolean("isAutoLogin", true).putString("username", user).commit();
	}

	/** What the server now holds (its state.json). */
	JSONObject serverState() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(new File(dataDir, "state.json").toPath()),
				StandardCharsets.UTF_8));
	}

	/** Another user's API object, for what that user does on the server meanwhile. */
	MelridexAPI<AuthSession> apiFor(String user, String password) throws Exception {
		AuthSession session = new AuthSession(new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET"),
				Session.AccessType.APP_FOLDER);
		session.setAPISERVER(url);
		MelridexAPI<AuthSession> api = new MelridexAPI<AuthSession>(session);
		session.getAccessToken(new String[] { "grant_type", "password", "username", user, "password",
				api.toDESPassWord(password, "YOUR_CLIENT_ID"), "client_id", "YOUR_CLIENT_ID",
				"client_secret", "YOUR_CLIENT_SECRET" });
		return api;
	}

	/** Stores a file with this text on the server for the signed-in user. */
	static void putText(MelridexAPI<AuthSession> api, String path, String text) throws Exception {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		putBytes(api, path, data);
	}

	static void putBytes(MelridexAPI<AuthSession> api, String path, byte[] data) throws Exception {
		api.postFile(path, new ByteArrayInputStream(data), Utils.getSignature(data), data.length, 0,
				true, null, null);
	}

	/**
	 * The "file" tab's CloudFileActivity, created from the tab's intent with the CloudTabActivity as
	 * its parent (Robolectric's LocalActivityManager does not start tab content activities).
	 */
	static CloudFileActivity fileTab(ActivityController<CloudTabActivity> tab) {
		ActivityController<CloudFileActivity> c = Robolectric
				.buildActivity(CloudFileActivity.class, new Intent(tab.get(), CloudFileActivity.class));
		shadowOf(c.get()).setParent(tab.get());
		return c.setup().get();
	}

	/** Bytes that tell every position apart, for download checks. */
	static byte[] bytes(int n) {
		byte[] data = new byte[n];
		for (int i = 0; i < n; i++) {
			data[i] = (byte) (i * 7 + i / 251);
		}
		return data;
	}

	/** Where a downloaded cloud file is kept on the phone. */
	static File localCopy(String cloudPath) {
		return new File(MelridexContext.mSystemInfo.getUserSdPath() + cloudPath);
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (System.currentTimeMillis() < end) {
			idle();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		idle();
		if (!condition.call()) {
			throw new AssertionError("condition not reached in time");
		}
	}

	/** Lets queued background replies arrive for a while. */
	static void settle() throws Exception {
		long end = System.currentTimeMillis() + 600;
		while (System.currentTimeMillis() < end) {
			idle();
			Thread.sleep(20);
		}
	}

	/** Runs the main looper, letting its clock move on with the real time that passed. */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
	}

	/** Waits until a toast with this text was shown. */
	static void waitForToast(final String text) throws Exception {
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowToast.showedToast(text);
			}
		});
	}

	/** The class name of the activity the given one started last (null when none). */
	static String nextStarted(android.app.Activity activity) {
		Intent it = shadowOf(activity).getNextStartedActivity();
		return it == null || it.getComponent() == null ? null : it.getComponent().getClassName();
	}

	/** The intent of the activity started last (by any screen), or null. */
	static Intent nextStartedIntent() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** Root view of the window (dialog or popup) added last, e.g. a PopupDialog on screen. */
	@SuppressWarnings("unchecked")
	static View latestWindow() throws Exception {
		Class<?> wmg = Class.forName("android.view.WindowManagerGlobal");
		Object global = wmg.getMethod("getInstance").invoke(null);
		Field f = wmg.getDeclaredField("mViews");
		f.setAccessible(true);
		List<View> views = (List<View>) f.get(global);
		return views.get(views.size() - 1);
	}

	/** A finger pulling the list down from its top and letting go. */
	static void pullDown(View ptr) {
		long t = SystemClock.uptimeMillis();
		float x = 40;
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, 5, 0));
		float[] ys = { 30, 80, 160, 260, 360 };
		for (float y : ys) {
			t += 20;
			ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, 360, 0));
	}

	/** A small JPEG picture. */
	static byte[] jpeg() throws Exception {
		BufferedImage img = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
		for (int i = 0; i < 16; i++) {
			for (int j = 0; j < 16; j++) {
				img.setRGB(i, j, (i * 16 + j) * 0x010203);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "jpg", out);
		return out.toByteArray();
	}

	/** Names of the rows the file tab lists, in order. */
	static List<String> names(CloudFileActivity files) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < files.getAdapter().getCount(); i++) {
			ret.add(files.getAdapter().getItem(i).getName());
		}
		return ret;
	}

	/** The front (the part a finger taps) of the row listing {@code name}. */
	static View front(CloudFileActivity files, String name) {
		int pos = names(files).indexOf(name);
		if (pos < 0) {
			throw new AssertionError(name + " not listed in " + names(files));
		}
		return row(files.listView, pos).findViewById(R.id.lw_list_item_cloud_front);
	}

	/** Swipes a row open (long press on it) and taps one of its buttons. */
	static void rowButton(CloudFileActivity files, String name, int button) {
		View row = row(files.listView, names(files).indexOf(name));
		row.findViewById(R.id.lw_list_item_cloud_front).performLongClick();
		row.findViewById(button).performClick();
	}

	/** Whether the view or one of its children is a text view showing this text. */
	static boolean hasText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) {
			return true;
		}
		if (v instanceof ViewGroup) {
			ViewGroup g = (ViewGroup) v;
			for (int i = 0; i < g.getChildCount(); i++) {
				if (hasText(g.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** The row view of adapter position {@code pos} in a list with header rows, bound by the list. */
	static View row(ListView listView, int pos) {
		int index = pos + listView.getHeaderViewsCount() - listView.getFirstVisiblePosition();
		View child = listView.getChildAt(index);
		if (child != null) {
			return child;
		}
		ListAdapter adapter = listView.getAdapter();
		return adapter.getView(pos + listView.getHeaderViewsCount(), null, listView);
	}
}
