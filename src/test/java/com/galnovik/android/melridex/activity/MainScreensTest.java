package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.settle;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.DoInitBeforMain;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.CrashHandler;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.MelridexAPI;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Jobs J9-J13: the main tabs, the tool grid, the dashboard, the return to the splash screen and
 * crash reports, begun behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class MainScreensTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	/** The screens are opened as the log-in opens them: user name and user type 0. */
	private static Intent fromLogin(Class<?> screen) {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), screen);
		it.putExtra("userid", "test");
		it.putExtra("userType", "0");
		return it;
	}

	/** DoInitBeforMain runs once a process; a new process starts without it. */
	static void freshInit() throws Exception {
		Field f = DoInitBeforMain.class.getDeclaredField("_instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** J9: the radios switch the file / transfer / more tabs; the upload radio opens the upload dialog. */
	@Test
	public void mainTabs() throws Exception {
		freshInit();
		CloudTabActivity tabs = Robolectric.buildActivity(CloudTabActivity.class, fromLogin(CloudTabActivity.class))
				.setup().get();
		assertEquals("file", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.radioTransfer).performClick();
		assertEquals("upload", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.radioMore).performClick();
		assertEquals("more", tabs.getTabHost().getCurrentTabTag());
		tabs.findViewById(R.id.radioFile).performClick();
		assertEquals("file", tabs.getTabHost().getCurrentTabTag());

		tabs.findViewById(R.id.radioUpload).performClick();
		assertNotNull(AppTestSupport.latestWindow().findViewById(R.id.btnUploadImge));
		// the upload radio shows the dialog and leaves the tab as it was
		assertEquals("file", tabs.getTabHost().getCurrentTabTag());
	}

	private static int toolPosition(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (name.equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
				return i;
			}
		}
		return -1;
	}

	/** J10: the tool grid offers the tools the server enables; each opens its screen; the head button opens settings. */
	@Test
	public void toolGrid() throws Exception {
		OperatorActivity tools = Robolectric.buildActivity(OperatorActivity.class).setup().get();
		GridView grid = (GridView) tools.findViewById(R.id.lw_operator_itemview);
		// contacts and SMS are enabled by this server, push messages are not
		assertTrue(toolPosition(grid, "通讯录同步") >= 0);
		assertTrue(toolPosition(grid, "短信备份") >= 0);
		assertEquals(-1, toolPosition(grid, "消息中心"));
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("相册备份", ((TextView) cell.findViewById(R.id.lw_operator_view_txt)).getText().toString());

		shadowOf(grid).performItemClick(toolPosition(grid, "通讯录同步"));
		Intent next = shadowOf(tools).getNextStartedActivity();
		assertEquals(ContactsActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("fromEntry", false));
		shadowOf(grid).performItemClick(toolPosition(grid, "我的共享"));
		assertEquals(MyShareActivity.class.getName(), shadowOf(tools).getNextStartedActivity().getComponent().getClassName());

		tools.findViewById(R.id.lw_head_btn_right).performClick();
		assertEquals(CloudSettingActivity.class.getName(),
				shadowOf(tools).getNextStartedActivity().getComponent().getClassName());
	}

	/**
	 * J11: the dashboard refreshes the account; the server's licence never verifies, so the
	 * refresh is refused: local data wiped, session unlinked, no counts asked for.
	 */
	@Test
	public void dashboardRefreshRefusedByLicence() throws Exception {
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, fromLogin(EntryActivity.class)).setup().get();
		String filesBefore = ((TextView) entry.findViewById(R.id.filesCount)).getText().toString();
		// this server offers contacts and SMS backup
		assertEquals(View.VISIBLE, entry.findViewById(R.id.btnAddressSync).getVisibility());
		assertEquals(View.VISIBLE, entry.findViewById(R.id.btnSmsSync).getVisibility());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ActionDB.getAccounts(RuntimeEnvironment.getApplication()) == null
						&& !MelridexContext.mApi.getSession().isLinked();
			}
		});
		settle();
		// the local video count is shown; the server counts were not asked for
		assertEquals("0" + entry.getString(R.string.lw_unit_ge),
				((TextView) entry.findViewById(R.id.backupVideoCount)).getText().toString());
		assertEquals(filesBefore, ((TextView) entry.findViewById(R.id.filesCount)).getText().toString());
	}

	/**
	 * Device limit on the dashboard's account refresh: with no verifiable licence the app allows
	 * 30 devices; from a 31st device the refresh is refused with the device-limit message (code
	 * 410 must reach the screen, not be turned into 502).
	 */
	@Test
	public void dashboardShowsDeviceLimit() throws Exception {
		for (int i = 1; i <= 30; i++) {
			AuthSession session = new AuthSession(new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET"),
					Session.AccessType.APP_FOLDER);
			session.setAPISERVER(env.url);
			MelridexAPI<AuthSession> api = new MelridexAPI<AuthSession>(session);
			session.getAccessToken(new String[] { "grant_type", "password", "username", "test", "password",
					api.toDESPassWord("123456", "YOUR_CLIENT_ID"), "client_id", "YOUR_CLIENT_ID", "client_secret",
					"YOUR_CLIENT_SECRET", "device_name", "phone-" + i, "device_type", "4", "device_info", "test" });
		}
		env.signIn("test", "123456", "phone-31");
		Robolectric.buildActivity(EntryActivity.class, fromLogin(EntryActivity.class)).setup();
		AppTestSupport.waitForToast(RuntimeEnvironment.getApplication().getString(R.string.error_devices_num));
		assertNull(ActionDB.getAccounts(RuntimeEnvironment.getApplication()));
	}

	/** J12: a screen resumed after the API object is gone returns to the splash screen. */
	@Test
	public void returnToSplashWithoutApi() throws Exception {
		MelridexContext.mApi = null;
		CloudSettingActivity settings = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(SplashScreenActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(settings.isFinishing());
	}

	/** J13: crashes are written to reports; the next start sends them once signed in, and removes them. */
	@Test
	public void crashReportSentOnNextStart() throws Exception {
		CrashHandler.getInstance().init(RuntimeEnvironment.getApplication());
		for (final String what : new String[] { "upload queue broken", "thumbnail cache broken" }) {
			Thread worker = new Thread(new Runnable() {
				@Override
				public void run() {
					throw new IllegalStateException(what);
				}
			});
			worker.start();
			worker.join();
		}
		final File crashDir = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crash");
		assertEquals(2, crashDir.listFiles().length);

		// the app starts again, before any session is linked; then the user signs in
		MelridexContext.mApi = null;
		MelridexContext.application = new MyApplication();
		env.signIn("test", "123456");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				String all = env.serverState().getJSONArray("feedback").toString();
				return all.contains("upload queue broken") && all.contains("thumbnail cache broken")
						&& crashDir.listFiles().length == 0;
			}
		});
	}
}
