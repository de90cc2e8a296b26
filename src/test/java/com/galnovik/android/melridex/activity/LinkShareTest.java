package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.front;
import static com.galnovik.android.melridex.activity.AppTestSupport.latestWindow;
import static com.galnovik.android.melridex.activity.AppTestSupport.names;
import static com.galnovik.android.melridex.activity.AppTestSupport.nextStartedIntent;
import static com.galnovik.android.melridex.activity.AppTestSupport.row;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.MelridexAPI;
import com.melridex.client.api.beans.Shares;
import com.melridex.client.session.AuthSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs J42-J48: links for files handed to each channel, the e-mail of a link, and folders shared
 * with users (My shares, sharing, the share's users, removing one, disbanding, leaving).
 */
@RunWith(RobolectricTestRunner.class)
public class LinkShareTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private ActivityController<CloudTabActivity> tab;
	private CloudFileActivity files;

	private void openFileTab(final String... listed) throws Exception {
		tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		files = AppTestSupport.fileTab(tab);
		waitFor(() -> names(files).containsAll(Arrays.asList(listed)));
	}

	/** Selects both files in multi-select mode, taps the bottom link button, then a channel. */
	private void linkBoth(int channel) throws Exception {
		files.findViewById(R.id.lw_head_btn_right).performClick();
		front(files, "a.txt").performClick();
		front(files, "b.txt").performClick();
		tab.get().findViewById(R.id.btnBottomLink).performClick();
		latestWindow().findViewById(channel).performClick();
	}

	private static Intent waitStarted() throws Exception {
		final Intent[] it = new Intent[1];
		waitFor(() -> (it[0] = nextStartedIntent()) != null);
		return it[0];
	}

	private String linkPrefix() {
		return env.url + "/l/";
	}

	/** J42: a link made for two files goes to SMS, the clipboard, other apps, Weibo and a QR code. */
	@Test
	public void linkHandedToEachChannel() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/a.txt", "a");
		AppTestSupport.putText(MelridexContext.mApi, "/b.txt", "b");
		openFileTab("a.txt", "b.txt");

		linkBoth(R.id.share_sms);
		Intent sms = waitStarted();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:", sms.getDataString());
		String body = sms.getStringExtra("sms_body");
		assertTrue(body, body.startsWith("分享了几个文件") && body.contains(linkPrefix()));

		linkBoth(R.id.share_copy_url);
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.share_copy_url_success)));
		ClipboardManager clip = (ClipboardManager) files.getSystemService(Context.CLIPBOARD_SERVICE);
		assertTrue(clip.getPrimaryClip().getItemAt(0).getText().toString().contains(linkPrefix()));

		linkBoth(R.id.share_other);
		Intent chooser = waitStarted();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(linkPrefix()));

		linkBoth(R.id.share_sinaweibo);
		Intent weibo = waitStarted();
		assertEquals(ShareWeiboActivity.class.getName(), weibo.getComponent().getClassName());
		assertEquals(36, weibo.getIntExtra("shareType", 0));
		ShareWeiboActivity post = Robolectric.buildActivity(ShareWeiboActivity.class, weibo).setup().get();
		assertEquals("新浪微博", ((TextView) post.findViewById(R.id.lw_head_title)).getText().toString());
		post.findViewById(R.id.lw_weibo_send).performClick();
		assertTrue(post.isFinishing());
		String outbox = new String(Files.readAllBytes(new File(post.getFilesDir(), "weibo_outbox.txt").toPath()),
				StandardCharsets.UTF_8);
		assertTrue(outbox, outbox.startsWith("SinaWeibo\t") && outbox.contains(weibo.getStringExtra("shareUrl")));

		linkBoth(R.id.qrcode);
		final View[] qr = new View[1];
		waitFor(() -> (qr[0] = latestWindow().findViewById(R.id.qrcode)) instanceof ImageView
				&& ((ImageView) qr[0]).getDrawable() instanceof BitmapDrawable);
		assertEquals(512, ((BitmapDrawable) ((ImageView) qr[0]).getDrawable()).getBitmap().getWidth());
	}

	/** J43: the e-mail of a link refuses a malformed address and reaches the server's outbox. */
	@Test
	public void emailLink() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/a.txt", "a");
		AppTestSupport.putText(MelridexContext.mApi, "/b.txt", "b");
		openFileTab("a.txt", "b.txt");
		linkBoth(R.id.share_email);
		Intent it = waitStarted();
		assertEquals(LinkEmailActivity.class.getName(), it.getComponent().getClassName());
		final LinkEmailActivity mail = Robolectric.buildActivity(LinkEmailActivity.class, it).setup().get();
		assertTrue(((TextView) mail.findViewById(R.id.contentTV)).getText().toString().contains("a.txt"));

		AutoCompleteTextView to = (AutoCompleteTextView) mail.findViewById(R.id.lw_edittext);
		to.setText("friend@");
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		waitFor(() -> ShadowToast.showedToast("请输入正确的email格式"));
		to.setText("friend@example.com");
		to.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		ListView list = (ListView) mail.findViewById(R.id.emailList);
		assertEquals("friend@example.com", list.getAdapter().getItem(0));
		((EditText) mail.findViewById(R.id.etMessage)).setText("see you");

		mail.findViewById(R.id.send_share).performClick();
		waitFor(() -> ShadowToast.showedToast("发送邮件到好友成功"));
		assertTrue(mail.isFinishing());
		File[] sent = new File(env.dataDir, "outbox").listFiles();
		assertEquals(1, sent.length);
		String text = new String(Files.readAllBytes(sent[0].toPath()), StandardCharsets.UTF_8);
		assertTrue(text, text.contains("friend@example.com") && text.contains(it.getStringExtra("url"))
				&& text.contains("see you"));
	}

	/** Opens My shares from the tool grid. */
	private MyShareActivity openMyShares() throws Exception {
		OperatorActivity tools = Robolectric.buildActivity(OperatorActivity.class).setup().get();
		GridView grid = (GridView) tools.findViewById(R.id.lw_operator_itemview);
		int pos = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View cell = grid.getAdapter().getView(i, null, grid);
			if (AppTestSupport.hasText(cell, "我的共享")) {
				pos = i;
			}
		}
		grid.performItemClick(grid.getAdapter().getView(pos, null, grid), pos, 0);
		Intent it = nextStartedIntent();
		assertEquals(MyShareActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(MyShareActivity.class, it).setup().get();
	}

	private static List<String> shares(MyShareActivity my) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < my.getAdapter().getCount(); i++) {
			Shares s = my.getAdapter().getItem(i);
			ret.add(s.getType() + ":" + s.getPath());
		}
		return ret;
	}

	/** Taps a row of My shares and opens the screen it starts. */
	private static Intent tapShare(MyShareActivity my, String typeAndPath) {
		int pos = shares(my).indexOf(typeAndPath);
		ListView lv = ((PullToRefreshListView) my.findViewById(R.id.lv)).getRefreshableView();
		lv.performItemClick(row(lv, pos), pos + 1, 0);
		return nextStartedIntent();
	}

	private static List<String> users(CloudShareUsersActivity s) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			ret.add(s.getAdapter().getItem(i).getUserName());
		}
		return ret;
	}

	private static List<String> serverShares(MelridexAPI<AuthSession> api) throws Exception {
		List<String> ret = new ArrayList<String>();
		for (Shares s : api.shares().getContents()) {
			ret.add(s.getType() + ":" + s.getPath());
		}
		return ret;
	}

	/** J44: My shares lists the folder I share (type 2) and the one shared with me (type 3). */
	@Test
	public void mySharesListed() throws Exception {
		MelridexContext.mApi.createFolder("/team");
		MelridexContext.mApi.sharesCreate("/team", new String[] { "admin" });
		MelridexAPI<AuthSession> admin = env.apiFor("admin", "admin");
		admin.createFolder("/fromadmin");
		admin.sharesCreate("/fromadmin", new String[] { "test" });

		final MyShareActivity my = openMyShares();
		waitFor(() -> shares(my).size() == 2);
		assertTrue(shares(my).containsAll(Arrays.asList("2:/team", "3:/fromadmin")));
	}

	/** J45: a folder picked in the share picker is shared with an existing user; an unknown one is answered. */
	@Test
	public void shareFolderWithUser() throws Exception {
		MelridexContext.mApi.createFolder("/team");
		final MyShareActivity my = openMyShares();
		waitFor(() -> !my.findViewById(R.id.progressbar).isShown());

		my.findViewById(R.id.lw_head_btn_right).performClick();
		Intent pick = nextStartedIntent();
		assertEquals(CloudShareSelectActivity.class.getName(), pick.getComponent().getClassName());
		final CloudShareSelectActivity select = Robolectric.buildActivity(CloudShareSelectActivity.class, pick)
				.setup().get();
		final ListView folders = ((PullToRefreshListView) select.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> folders.getAdapter().getCount() > 0 && select.getAdapter().getCount() == 1);
		folders.performItemClick(row(folders, 0), 1, 0);
		waitFor(() -> ((TextView) select.findViewById(R.id.btnSelect)).getText().toString().contains("team"));
		select.findViewById(R.id.btnSelect).performClick();
		assertTrue(select.isFinishing());
		shadowOf(my).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());

		Intent it = nextStartedIntent();
		assertEquals(CloudShareUsersActivity.class.getName(), it.getComponent().getClassName());
		final CloudShareUsersActivity share = Robolectric.buildActivity(CloudShareUsersActivity.class, it).setup()
				.get();
		EditText name = (EditText) share.findViewById(R.id.userInputText);
		// the user taps into the field (Robolectric keeps the window's focus in its shadow)
		name.requestFocus();
		shadowOf(share).setCurrentFocus(name);
		name.setText("nobody");
		share.findViewById(R.id.shareSubmit).performClick();
		waitFor(() -> ShadowToast.showedToast("不存在此用户"));
		assertTrue(users(share).isEmpty());

		name.setText("admin");
		share.findViewById(R.id.shareSubmit).performClick();
		waitFor(() -> ShadowToast.showedToast("共享成功"));
		assertEquals(Arrays.asList("admin"), users(share));
		assertEquals(Arrays.asList("3:/team"), serverShares(env.apiFor("admin", "admin")));
	}

	/** J45 (branch): a sixth shared folder is refused with the app's message; the screen stays open. */
	@Test
	public void sixthShareRefused() throws Exception {
		for (int i = 1; i <= 5; i++) {
			MelridexContext.mApi.createFolder("/s" + i);
			MelridexContext.mApi.sharesCreate("/s" + i, new String[] { "admin" });
		}
		MelridexContext.mApi.createFolder("/team");
		Details team = new Details();
		team.setPath("/team");
		// what the share picker hands on for a folder it picked
		Intent it = new Intent(AppTestSupport.app(), CloudShareUsersActivity.class).putExtra("details", team)
				.putExtra("type", "create");
		CloudShareUsersActivity share = Robolectric.buildActivity(CloudShareUsersActivity.class, it).setup().get();
		EditText name = (EditText) share.findViewById(R.id.userInputText);
		name.requestFocus();
		shadowOf(share).setCurrentFocus(name);
		name.setText("admin");
		share.findViewById(R.id.shareSubmit).performClick();
		waitFor(() -> ShadowToast.showedToast("您不能发起超过5个共享文件夹"));
		assertFalse(share.isFinishing());
		assertTrue(users(share).isEmpty());
	}

	/** Opens the users screen of my share /team, shared with admin, from My shares. */
	private CloudShareUsersActivity openTeamUsers() throws Exception {
		MelridexContext.mApi.createFolder("/team");
		MelridexContext.mApi.sharesCreate("/team", new String[] { "admin" });
		final MyShareActivity my = openMyShares();
		waitFor(() -> shares(my).contains("2:/team"));
		Intent it = tapShare(my, "2:/team");
		assertEquals("modify", it.getStringExtra("type"));
		final CloudShareUsersActivity users = Robolectric.buildActivity(CloudShareUsersActivity.class, it).setup()
				.get();
		waitFor(() -> users(users).equals(Arrays.asList("admin")));
		return users;
	}

	/** J46: a share's users are listed. */
	@Test
	public void shareUsersListed() throws Exception {
		CloudShareUsersActivity users = openTeamUsers();
		assertEquals("/team", ((TextView) users.findViewById(R.id.sharePath)).getText().toString());
	}

	/** J47: a user removed from the share leaves the list and the share on the server. */
	@Test
	public void removeUserFromShare() throws Exception {
		final CloudShareUsersActivity users = openTeamUsers();
		ListView list = (ListView) users.findViewById(R.id.userList);
		row(list, 0).findViewById(R.id.cancelShare).performClick();
		waitFor(() -> ShadowToast.showedToast("取消（admin）共享成功"));
		assertTrue(users(users).isEmpty());
		assertTrue(serverShares(env.apiFor("admin", "admin")).isEmpty());
	}

	/** J48: disbanding my share closes the screen and ends the share on the server. */
	@Test
	public void disbandShare() throws Exception {
		CloudShareUsersActivity users = openTeamUsers();
		users.findViewById(R.id.disShare).performClick();
		waitFor(() -> ShadowToast.showedToast("成功解散该共享"));
		assertTrue(users.isFinishing());
		assertTrue(serverShares(MelridexContext.mApi).isEmpty());
		assertTrue(serverShares(env.apiFor("admin", "admin")).isEmpty());
	}

	/** J48: the receiving user leaves a share shared with them. */
	@Test
	public void leaveReceivedShare() throws Exception {
		MelridexAPI<AuthSession> admin = env.apiFor("admin", "admin");
		admin.createFolder("/fromadmin");
		admin.sharesCreate("/fromadmin", new String[] { "test" });
		final MyShareActivity my = openMyShares();
		waitFor(() -> shares(my).contains("3:/fromadmin"));

		Intent it = tapShare(my, "3:/fromadmin");
		assertEquals(CloudBeShareUserActivity.class.getName(), it.getComponent().getClassName());
		CloudBeShareUserActivity be = Robolectric.buildActivity(CloudBeShareUserActivity.class, it).setup().get();
		assertEquals("admin", ((TextView) be.findViewById(R.id.lw_owner)).getText().toString());
		be.findViewById(R.id.cancel_share).performClick();
		waitFor(() -> ShadowToast.showedToast("退出共享成功"));
		assertTrue(be.isFinishing());
		assertFalse(serverShares(MelridexContext.mApi).contains("3:/fromadmin"));
		assertTrue(serverShares(admin).isEmpty());
		assertNotNull(admin.metadata("/fromadmin", 1, null, false, null));
	}
}
