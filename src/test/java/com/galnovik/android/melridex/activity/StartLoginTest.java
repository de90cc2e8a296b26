package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.prefs;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.widget.HeadBar;

import com.galnovik.android.melridex.bean.ServerBean;
import com.galnovik.android.melridex.common.MelridexConstants;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.session.AuthSession;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Jobs J1-J8: app start, auto-login, server choice, log-in and registration against the server
 * replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLoginTest {

	@Rule
	public final AppTestSupport env = new AppTestSupport();

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	/** Runs the splash screen until it starts its next screen, and returns that intent. */
	private Intent runSplash() throws Exception {
		final SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
		final Intent[] next = new Intent[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				next[0] = shadowOf(splash).getNextStartedActivity();
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** The app's start up to its log-in screen, as a user gets there. */
	private LoginActivity startAtLogin() throws Exception {
		Intent next = runSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(LoginActivity.class, next).setup().get();
	}

	private void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/** J1: the splash screen pings the stored server, gets its flags and lands on the log-in screen. */
	@Test
	public void appStartReachesLogin() throws Exception {
		env.start(0);
		AppTestSupport.storeAddresses(env.url);
		LoginActivity login = startAtLogin();
		// the server-info answer was taken: registration is open on this server
		assertEquals(1, MelridexContext.mServerInfo.getEnableReg());
		assertTrue(login.findViewById(R.id.text_register).isShown());
		assertTrue(login.findViewById(R.id.text_visitor).isShown());
	}

	/** J2: auto-login with a stored token ends at the licence message, local data wiped, log-in screen. */
	@Test
	public void autoLoginRefusedByLicence() throws Exception {
		env.start(0);
		env.signIn("test", "123456");
		// a new start of the app: only what is stored remains
		AppTestSupport.resetAppState();
		assertTrue(ActionDB.getAccounts(RuntimeEnvironment.getApplication()) != null);

		Intent next = runSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(str(R.string.error_lisence_date), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs().getBoolean("isAutoLogin", false));
		assertNull(prefs().getString("username", null));
		assertNull(ActionDB.getAccounts(RuntimeEnvironment.getApplication()));
	}

	/** J2: auto-login with a token the server has withdrawn goes back to the log-in screen, local data wiped. */
	@Test
	public void autoLoginWithWithdrawnTokenIsRefused() throws Exception {
		env.start(0);
		env.signIn("test", "123456");
		AuthSession mine = MelridexContext.mApi.getSession();
		AuthSession withdraw = new AuthSession(mine.getAppKeyPair(), mine.getAccessType(), mine.getAccessTokenPair());
		withdraw.setAPISERVER(env.url);
		withdraw.unlink();
		AppTestSupport.resetAppState();

		Intent next = runSplash();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertNull(ActionDB.getAccounts(RuntimeEnvironment.getApplication()));
	}

	/** J6: empty fields are refused; a good log-in gets a token from the server, then the licence message. */
	@Test
	public void loginWithPassword() throws Exception {
		env.start(0);
		AppTestSupport.storeAddresses(env.url);
		LoginActivity login = startAtLogin();

		login.findViewById(R.id.btn_login).performClick();
		waitForToast("账号不能为空！");
		type(login, R.id.edit_name, "test");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码不能为空！");

		type(login, R.id.edit_password, "123456");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast(str(R.string.error_lisence_date));
		// the server issued a token to the user before the app refused the licence
		JSONObject tokens = env.serverState().getJSONObject("tokens");
		boolean issued = false;
		for (Iterator<String> it = tokens.keys(); it.hasNext();) {
			issued |= "test".equals(tokens.getJSONObject(it.next()).getString("user"));
		}
		assertTrue(issued);
		assertNull(shadowOf(login).getNextStartedActivity());
		assertFalse(login.isFinishing());
	}

	private static boolean hasToken(JSONObject state, String user) throws Exception {
		JSONObject tokens = state.getJSONObject("tokens");
		for (Iterator<String> it = tokens.keys(); it.hasNext();) {
			if (user.equals(tokens.getJSONObject(it.next()).getString("user"))) {
				return true;
			}
		}
		return false;
	}

	/** Position of the row showing this address (the stored set keeps no order). */
	private static int rowOf(ListView lv, String addr) {
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (addr.equals(((ServerBean) lv.getAdapter().getItem(i)).getPc())) {
				return i;
			}
		}
		return -1;
	}

	private static boolean ticked(ListView lv, String addr) {
		int pos = rowOf(lv, addr);
		View row = lv.getAdapter().getView(pos, null, lv);
		return row.findViewById(R.id.cbListArraw).getVisibility() == View.VISIBLE;
	}

	/** J3: picking a stored address (a doorplate name) ticks it, keeps it as default and pings it. */
	@Test
	public void chooseServerAddress() throws Exception {
		env.start(0);
		AppTestSupport.storeAddresses(env.url, "http://melridex");
		LoginChooseSeerverActivity choose = Robolectric.buildActivity(LoginChooseSeerverActivity.class).setup().get();
		final ListView lv = (ListView) choose.findViewById(R.id.lw_address_list);
		assertEquals(2, lv.getAdapter().getCount());
		assertTrue(ticked(lv, env.url));

		shadowOf(lv).performItemClick(rowOf(lv, "http://melridex"));
		assertTrue(ticked(lv, "http://melridex"));
		assertFalse(ticked(lv, env.url));
		assertEquals("http://melridex", prefs().getString("default_ServerAddress", null));
		// the name was looked up at the doorplate (this server) and the server answered the ping
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return "http://melridex".equals(MelridexContext.mServerInfo.getMainName())
						&& MelridexContext.mServerInfo.getUrl() != null
						&& MelridexContext.mServerInfo.getUrl().endsWith(":" + env.server.getPort());
			}
		});
		assertEquals(1, MelridexContext.mServerInfo.getEnableReg());
	}

	/** J4: a malformed address is refused; a good one is stored and becomes the default. */
	@Test
	public void addServerAddress() throws Exception {
		env.start(0);
		LoginAddSeerverActivity add = Robolectric.buildActivity(LoginAddSeerverActivity.class).setup().get();
		HeadBar bar = (HeadBar) add.findViewById(R.id.lw_headbar);

		type(add, R.id.addserver_edt, "not an address");
		bar.getRightItem().performClick();
		waitForToast("服务器地址不正确！");
		assertFalse(add.isFinishing());
		assertFalse(prefs().contains("ServerAddress"));

		type(add, R.id.addserver_edt, env.url);
		bar.getRightItem().performClick();
		assertTrue(add.isFinishing());
		assertTrue(prefs().getStringSet("ServerAddress", null).contains(env.url));
		assertEquals(env.url, prefs().getString("default_ServerAddress", null));
	}

	/** J5: a long press asks for confirmation; OK removes the address from the list and the store. */
	@Test
	public void deleteServerAddress() throws Exception {
		env.start(0);
		String other = "http://other.example:8080";
		AppTestSupport.storeAddresses(env.url, other);
		LoginChooseSeerverActivity choose = Robolectric.buildActivity(LoginChooseSeerverActivity.class).setup().get();
		ListView lv = (ListView) choose.findViewById(R.id.lw_address_list);

		int pos = rowOf(lv, other);
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(pos, null, lv), pos, pos);
		View dialog = AppTestSupport.latestWindow();
		assertEquals("确认要执行删除操作吗？", ((TextView) dialog.findViewById(R.id.lw_textViewHint)).getText().toString());
		dialog.findViewById(R.id.lw_btn_ok).performClick();

		assertEquals(1, lv.getAdapter().getCount());
		assertFalse(prefs().getStringSet("ServerAddress", null).contains(other));
		assertEquals(env.url, prefs().getString("default_ServerAddress", null));
		// a restart reads the store from its file: the address is gone there too
		File stored = new File(choose.getDataDir(), "shared_prefs/" + MelridexConstants.prefs_serveraddr + ".xml");
		assertFalse(new String(Files.readAllBytes(stored.toPath()), "UTF-8").contains(other));
	}

	/** J5: deleting an address above the default keeps the tick on the default; the long press selects nothing. */
	@Test
	public void deleteAddressKeepsDefaultTicked() throws Exception {
		env.start(0);
		AppTestSupport.storeAddresses(env.url, "http://a.example:8080", "http://b.example:8080");
		List<String> order = new ArrayList<String>(prefs().getStringSet("ServerAddress", null));
		prefs().edit().putString("default_ServerAddress", order.get(2)).commit();
		LoginChooseSeerverActivity choose = Robolectric.buildActivity(LoginChooseSeerverActivity.class).setup().get();
		ListView lv = (ListView) choose.findViewById(R.id.lw_address_list);
		assertTrue(ticked(lv, order.get(2)));

		// a finger held on the first row past the long-press time, then lifted
		View row = lv.getChildAt(0);
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, row.getTop() + 5, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
		t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 20, row.getTop() + 5, 0));
		AppTestSupport.latestWindow().findViewById(R.id.lw_btn_ok).performClick();

		assertEquals(2, lv.getAdapter().getCount());
		assertFalse(prefs().getStringSet("ServerAddress", null).contains(order.get(0)));
		assertEquals(order.get(2), prefs().getString("default_ServerAddress", null));
		assertTrue(ticked(lv, order.get(2)));
	}

	/** J7: the visitor log-in uses the demo address and account test/123456, then the licence message. */
	@Test
	public void visitorLogin() throws Exception {
		// the demo server address of the resources (lw_activity_login_online_feel) is this machine's port 8080
		env.start(8080);
		AppTestSupport.storeAddresses(env.url);
		LoginActivity login = startAtLogin();
		login.findViewById(R.id.text_visitor).performClick();
		waitForToast(str(R.string.error_lisence_date));
		assertTrue(hasToken(env.serverState(), "test"));
		// the visitor log-in is not remembered
		assertFalse(prefs().getBoolean("isAutoLogin", false));
	}

	/** J7 then J6: after a visitor log-in the log-in button checks its fields again (demo flag reset). */
	@Test
	public void loginAfterVisitorChecksFields() throws Exception {
		env.start(8080);
		AppTestSupport.storeAddresses(env.url);
		LoginActivity login = startAtLogin();
		login.findViewById(R.id.text_visitor).performClick();
		waitForToast(str(R.string.error_lisence_date));

		login.findViewById(R.id.btn_login).performClick();
		assertEquals("账号不能为空！", ShadowToast.getTextOfLatestToast());
	}

	/** J8: registration checks its rules and the server's answer; a new user can then log in. */
	@Test
	public void registerAccount() throws Exception {
		env.start(0);
		AppTestSupport.storeAddresses(env.url);
		LoginActivity login = startAtLogin();
		login.findViewById(R.id.text_register).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(CloudRegisterActivity.class.getName(), next.getComponent().getClassName());
		CloudRegisterActivity reg = Robolectric.buildActivity(CloudRegisterActivity.class, next).setup().get();

		type(reg, R.id.lw_reg_name, "newuser");
		type(reg, R.id.lw_reg_password, "secret1");
		type(reg, R.id.lw_reg_confirm, "secret1");
		reg.findViewById(R.id.lw_btn_register).performClick();
		waitForToast("请仔细阅读协议，并确认");

		((CheckBox) reg.findViewById(R.id.checkbox)).setChecked(true);
		type(reg, R.id.lw_reg_confirm, "secret2");
		reg.findViewById(R.id.lw_btn_register).performClick();
		waitForToast("两次密码输入不一致");

		type(reg, R.id.lw_reg_name, "test");
		type(reg, R.id.lw_reg_confirm, "secret1");
		reg.findViewById(R.id.lw_btn_register).performClick();
		waitForToast("用户名已经存在");
		assertFalse(reg.isFinishing());

		type(reg, R.id.lw_reg_name, "newuser");
		reg.findViewById(R.id.lw_btn_register).performClick();
		waitForToast("注册成功，赶紧登录体验吧！");
		assertTrue(reg.isFinishing());
		assertTrue(env.serverState().getJSONObject("users").has("newuser"));

		// the new user gets a token through the log-in screen, then the licence message
		type(login, R.id.edit_name, "newuser");
		type(login, R.id.edit_password, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast(str(R.string.error_lisence_date));
		assertTrue(hasToken(env.serverState(), "newuser"));
	}
}
