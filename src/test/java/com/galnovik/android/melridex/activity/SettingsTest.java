package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.prefs;
import static com.galnovik.android.melridex.activity.AppTestSupport.settle;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.common.app.MyApplication;
import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.exception.ExceptionFile;
import com.galnovik.android.melridex.model.SystemInfo;
import com.galnovik.android.melridex.util.Utils;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.MelridexAPI;
import com.melridex.client.session.AppKeyPair;
import com.melridex.client.session.AuthSession;
import com.melridex.client.session.Session;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

/**
 * Jobs J14-J23: the settings screen (CloudSettingActivity) and the pages it opens, against the
 * server replacement, begun behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private CloudSettingActivity settings;

	private static String str(int id) {
		return RuntimeEnvironment.getApplication().getString(id);
	}

	private CloudSettingActivity openSettings() {
		settings = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		return settings;
	}

	/** Clicks a view of the settings screen and builds the screen it starts. */
	private <T extends android.app.Activity> T open(int id, Class<T> screen) {
		settings.findViewById(id).performClick();
		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	private static void type(android.app.Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private JSONArray feedback() throws Exception {
		return env.serverState().getJSONArray("feedback");
	}

	private boolean feedbackHas(String part) throws Exception {
		JSONArray all = feedback();
		for (int i = 0; i < all.length(); i++) {
			if (all.getJSONObject(i).getString("text").contains(part)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the server accepts this password for the user (a password grant). */
	private boolean serverAccepts(String user, String password) {
		try {
			AuthSession session = new AuthSession(new AppKeyPair("YOUR_APP_KEY", "YOUR_APP_SECRET"),
					Session.AccessType.APP_FOLDER);
			session.setAPISERVER(env.url);
			MelridexAPI<AuthSession> api = new MelridexAPI<AuthSession>(session);
			session.getAccessToken(new String[] { "grant_type", "password", "username", user, "password",
					api.toDESPassWord(password, "YOUR_CLIENT_ID"), "client_id", "YOUR_CLIENT_ID",
					"client_secret", "YOUR_CLIENT_SECRET" });
			return session.isLinked();
		} catch (Exception e) {
			return false;
		}
	}

	/** J14: the account page shows the server address and the signed-in user. */
	@Test
	public void accountDetails() throws Exception {
		openSettings();
		assertEquals("test", text(settings, R.id.lw_setting_user_name));
		CloudAccountDetailsActivity details = open(R.id.lw_setting_account, CloudAccountDetailsActivity.class);
		assertEquals(env.url, text(details, R.id.lw_service_url_text));
		assertEquals("test", text(details, R.id.lw_user_name_text));
		assertEquals(str(R.string.version), text(details, R.id.lw_version_text));
	}

	/** J15: the password rules and a wrong old password show their messages; a good change is kept. */
	@Test
	public void changePassword() throws Exception {
		openSettings();
		CloudModifyPasswordActivity page = open(R.id.lw_modify_password, CloudModifyPasswordActivity.class);

		type(page, R.id.current_psw, "123456");
		type(page, R.id.new_psw, "abc");
		type(page, R.id.confirm_new_psw, "abc");
		page.findViewById(R.id.btn_feedback).performClick();
		waitForToast("密码必须大于等于5位，小于等于20位数字、字符组合");

		type(page, R.id.current_psw, "wrong-old");
		type(page, R.id.new_psw, "newpass1");
		type(page, R.id.confirm_new_psw, "newpass1");
		page.findViewById(R.id.btn_feedback).performClick();
		waitForToast("原始密码不正确");
		assertFalse(page.isFinishing());

		type(page, R.id.current_psw, "123456");
		page.findViewById(R.id.btn_feedback).performClick();
		waitForToast("密码修改成功");
		assertTrue(page.isFinishing());
		assertTrue(serverAccepts("test", "newpass1"));
		assertFalse(serverAccepts("test", "123456"));
	}

	/** J15: a confirmation differing only in letter case is refused; the old password stays. */
	@Test
	public void changePasswordConfirmationCaseMatters() throws Exception {
		openSettings();
		CloudModifyPasswordActivity page = open(R.id.lw_modify_password, CloudModifyPasswordActivity.class);
		type(page, R.id.current_psw, "123456");
		type(page, R.id.new_psw, "newpass1");
		type(page, R.id.confirm_new_psw, "NEWPASS1");
		page.findViewById(R.id.btn_feedback).performClick();
		assertEquals("确认密码必须相等", ShadowToast.getTextOfLatestToast());
		settle();
		assertFalse(page.isFinishing());
		assertTrue(serverAccepts("test", "123456"));
		assertFalse(serverAccepts("test", "newpass1"));
	}

	/** J16: the cache size of the user's folder is shown; clearing (confirmed) deletes it. */
	@Test
	public void clearCache() throws Exception {
		final File cached = new File(MelridexContext.mSystemInfo.getUserSdPath(), "down/report.txt");
		cached.getParentFile().mkdirs();
		Files.write(cached.toPath(), new byte[2048]);
		openSettings();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Utils.getSize(2048).equals(text(settings, R.id.lw_temp_tv));
			}
		});

		settings.findViewById(R.id.lw_clear_temp).performClick();
		View dialog = AppTestSupport.latestWindow();
		assertEquals("将清除下载到本地的文件，确认清除？", text(dialog, R.id.lw_textViewHint));
		dialog.findViewById(R.id.lw_btn_ok).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return Utils.getSize(0).equals(text(settings, R.id.lw_temp_tv));
			}
		});
		assertFalse(cached.exists());
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** J17: a newer version on the server is offered and downloaded; the same version is up to date. */
	@Test
	public void checkForUpgrade() throws Exception {
		openSettings();
		settings.findViewById(R.id.lw_update_version).performClick();
		final View[] dialog = new View[1];
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				View w = AppTestSupport.latestWindow();
				dialog[0] = w;
				return w.findViewById(R.id.lw_textViewHint) != null
						&& text(w, R.id.lw_textViewHint).contains("1.0.1");
			}
		});
		dialog[0].findViewById(R.id.lw_btn_ok).performClick();
		final File apk = new File(MelridexContext.mSystemInfo.getSdPath(), "android-1.0.1.apk");
		final File offered = new File(env.dataDir, "packages/melridex-android-1.0.1.apk");
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				Intent it = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
				return it != null && Intent.ACTION_VIEW.equals(it.getAction());
			}
		});
		assertTrue(apk.isFile());
		assertTrue(java.util.Arrays.equals(Files.readAllBytes(offered.toPath()), Files.readAllBytes(apk.toPath())));

		// the server now offers the version the app has
		Files.write(new File(env.dataDir, "version.json").toPath(),
				"{\"android\":{\"current\":\"1.0.0\",\"package\":\"melridex-android-1.0.1.apk\"}}"
						.getBytes(StandardCharsets.UTF_8));
		settings.findViewById(R.id.lw_update_version).performClick();
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				String t = ShadowToast.getTextOfLatestToast();
				return t != null && t.startsWith("当前已是最新版本");
			}
		});
	}

	/** J17: a package that no longer matches the hash offered with it is not installed. */
	@Test
	public void upgradeNotMatchingItsHashIsNotInstalled() throws Exception {
		openSettings();
		settings.findViewById(R.id.lw_update_version).performClick();
		final View[] dialog = new View[1];
		waitFor(() -> (dialog[0] = AppTestSupport.latestWindow()).findViewById(R.id.lw_btn_ok) != null);
		// the server's package changes after the offer was made
		Files.write(new File(env.dataDir, "packages/melridex-android-1.0.1.apk").toPath(), "another build".getBytes("UTF-8"));
		dialog[0].findViewById(R.id.lw_btn_ok).performClick();
		waitForToast(settings.getString(R.string.download_false));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
	}

	/** J18: empty feedback is refused; a text is thanked for and reaches the server. */
	@Test
	public void sendFeedback() throws Exception {
		openSettings();
		CloudFeedbackActivity page = open(R.id.lw_feedback_manage, CloudFeedbackActivity.class);
		page.findViewById(R.id.btn_feedback).performClick();
		waitForToast("意见不能为空");
		assertFalse(page.isFinishing());

		type(page, R.id.lw_feedback_content, "上传太慢了");
		page.findViewById(R.id.btn_feedback).performClick();
		waitForToast("感谢您的反馈！");
		assertTrue(page.isFinishing());
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return feedbackHas("上传太慢了");
			}
		});
	}

	/** J19: the error log is thanked for, sent to the server and removed. */
	@Test
	public void uploadErrorLog() throws Exception {
		final File log = new File(ExceptionFile.getInstance().getStorePath());
		log.getParentFile().mkdirs();
		Files.write(log.toPath(), "java.lang.IllegalStateException: disk full".getBytes(StandardCharsets.UTF_8));
		openSettings();
		settings.findViewById(R.id.lw_upload_log_file).performClick();
		waitForToast(str(R.string.lw_thank_upload_log));
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() throws Exception {
				return feedbackHas("disk full") && !log.exists();
			}
		});
	}

	/** J20: the notify and Wi-Fi-only switches are stored and come back after a restart. */
	@Test
	public void switchesPersist() throws Exception {
		openSettings();
		CheckBox notify = (CheckBox) settings.findViewById(R.id.switchMessageTip);
		CheckBox wifi = (CheckBox) settings.findViewById(R.id.switchWifiTip);
		boolean notifyBefore = notify.isChecked();
		boolean wifiBefore = wifi.isChecked();
		notify.performClick();
		wifi.performClick();

		// the app starts again: its settings come from what was stored
		MelridexContext.mSystemInfo = new SystemInfo();
		MelridexContext.application = new MyApplication();
		CloudSettingActivity again = Robolectric.buildActivity(CloudSettingActivity.class).setup().get();
		assertEquals(!notifyBefore, ((CheckBox) again.findViewById(R.id.switchMessageTip)).isChecked());
		assertEquals(!wifiBefore, ((CheckBox) again.findViewById(R.id.switchWifiTip)).isChecked());
	}

	/** J21: the about page shows the version; its agreement link opens the agreement. */
	@Test
	public void aboutAndAgreement() throws Exception {
		openSettings();
		CloudAboutActivity about = open(R.id.lw_about_manage, CloudAboutActivity.class);
		assertEquals(String.format(str(R.string.about_title), str(R.string.version)), text(about, R.id.lw_about_title_tv));
		about.findViewById(R.id.lw_agreement).performClick();
		assertEquals(CloudAgreementActivity.class.getName(),
				shadowOf(about).getNextStartedActivity().getComponent().getClassName());
	}

	/** J22: quit (confirmed) forgets the log-in, wipes local data, unlinks and opens the log-in screen. */
	@Test
	public void quitToLogin() throws Exception {
		openSettings();
		settings.findViewById(R.id.lw_exit_apk).performClick();
		View dialog = AppTestSupport.latestWindow();
		assertEquals("退出将重新登录，确认退出？", text(dialog, R.id.lw_textViewHint));
		dialog.findViewById(R.id.lw_btn_ok).performClick();

		Intent next = shadowOf(settings).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertFalse(MelridexContext.mApi.getSession().isLinked());
		assertFalse(prefs().contains("isAutoLogin"));
		assertFalse(prefs().contains("username"));
		assertNull(ActionDB.getAccounts(RuntimeEnvironment.getApplication()));
		// the server address stays for the next log-in
		assertEquals(env.url, prefs().getString("default_ServerAddress", null));
	}

	/** J23: on the dashboard reached by log-in, Back once warns; twice in a row ends the app. */
	@Test
	@SuppressWarnings("removal")
	public void exitByDoubleBack() throws Exception {
		MelridexContext.mSystemInfo.setLoginFromType(MelridexConst.LOGIN_FROM_LOGIN);
		Intent it = new Intent(RuntimeEnvironment.getApplication(), EntryActivity.class);
		it.putExtra("userid", "test");
		it.putExtra("userType", "0");
		EntryActivity entry = Robolectric.buildActivity(EntryActivity.class, it).setup().get();
		settle();

		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		assertTrue(entry.onKeyDown(KeyEvent.KEYCODE_BACK, back));
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(entry.isFinishing());

		final Integer[] status = new Integer[1];
		SecurityManager before = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int code) {
				status[0] = code;
				throw new SecurityException("exit " + code);
			}

			@Override
			public void checkPermission(java.security.Permission perm) {
			}
		});
		try {
			entry.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		} catch (SecurityException expected) {
			// System.exit(0) was called
		} finally {
			System.setSecurityManager(before);
		}
		assertEquals(Integer.valueOf(0), status[0]);
		assertTrue(entry.isFinishing());
		// end() ran: the app's start-up state is reset for the next start
		assertFalse(MelridexContext.SystemInitialized);
	}
}
