package com.galnovik.android.melridex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.http.base.MyService;
import com.galnovik.android.melridex.model.DeviceInfo;
import com.galnovik.android.melridex.model.ServerInfo;
import com.galnovik.android.melridex.model.SystemInfo;
import com.galnovik.android.melridex.operate.factory.AutobackupImageOperateFactory;
import com.galnovik.android.melridex.operate.factory.PushOperateFactory;
import com.galnovik.android.melridex.operate.factory.SettingOperateFactory;
import com.galnovik.android.melridex.runnables.ServerRunnable;
import com.galnovik.android.melridex.util.Utils;
import com.melridex.client.MelridexAPI;
import com.melridex.client.ServiceCache;
import com.melridex.client.beans.Services;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;
import com.melridex.server.MelridexServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Shared set-up of the start-up, log-in, settings and push screen tests: the server replacement on
 * a port with a fresh data folder, the doorplate setting pointed at it, the server address stored
 * the way the server-choice screens store it, and (for jobs behind log-in) a user signed in behind
 * the licence check.
 */
final class AppTestSupport {

	MelridexServer server;
	File dataDir;
	String url;

	/** Starts the server on {@code port} (0 = free); extra server.properties lines may be given. */
	void start(int port, String... settings) throws Exception {
		resetAppState();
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
		if (server != null) {
			server.stop();
		}
		System.clearProperty("melridex.doorplate");
		resetAppState();
	}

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

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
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
}
