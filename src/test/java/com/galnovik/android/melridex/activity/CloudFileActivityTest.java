package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.latestWindow;
import static com.galnovik.android.melridex.activity.AppTestSupport.row;
import static com.galnovik.android.melridex.activity.AppTestSupport.settle;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.adapter.CloudFileAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.widget.ptrlibrary.PullToRefreshListView;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.exception.MelridexServerException;
import com.melridex.client.session.AuthSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs J27-J37: the "file" tab (CloudFileActivity inside CloudTabActivity) against the server
 * replacement, begun behind the licence check as user test.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudFileActivityTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private ActivityController<CloudTabActivity> tab;
	private CloudFileActivity files;

	private void openFileTab() throws Exception {
		tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		files = AppTestSupport.fileTab(tab);
	}

	private CloudFileAdapter adapter() {
		return files.getAdapter();
	}

	private List<String> names() {
		return AppTestSupport.names(files);
	}

	private View front(String name) {
		return AppTestSupport.front(files, name);
	}

	private void rowButton(String name, int button) {
		AppTestSupport.rowButton(files, name, button);
	}

	private String text(int id) {
		return ((TextView) files.findViewById(id)).getText().toString();
	}

	private boolean onServer(String path) throws Exception {
		try {
			return !MelridexContext.mApi.metadata(path, 1, null, false, null).isDeleted();
		} catch (MelridexServerException e) {
			return false;
		}
	}

	/** Types a name into the edit dialog on screen and presses OK. */
	private static void typeInDialog(String name) {
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.lw_textFileName)).setText(name);
		dialog.findViewById(R.id.lw_btn_ok).performClick();
	}

	/** Creates a folder through the tab's upload dialog. */
	private void createFolder(String name) throws Exception {
		tab.get().findViewById(R.id.radioUpload).performClick();
		latestWindow().findViewById(R.id.btnCreateNewFolder).performClick();
		typeInDialog(name);
	}

	/** J27: a folder tree stored on the server is listed, entered and left, with footer counts. */
	@Test
	public void browseFolderTree() throws Exception {
		MelridexContext.mApi.createFolder("/docs");
		AppTestSupport.putText(MelridexContext.mApi, "/docs/a.txt", "alpha");
		AppTestSupport.putText(MelridexContext.mApi, "/readme.txt", "hello");

		openFileTab();
		waitFor(() -> names().containsAll(Arrays.asList("docs", "readme.txt")));
		assertEquals("1个文件", text(R.id.tvFileCount));
		assertEquals("1个文件夹", text(R.id.tvDirCount));

		front("docs").performClick();
		waitFor(() -> names().equals(Arrays.asList("a.txt")));
		assertEquals("docs", text(R.id.lw_head_title));

		files.findViewById(R.id.lw_btn_head_left).performClick();
		waitFor(() -> names().containsAll(Arrays.asList("docs", "readme.txt")));
		assertFalse(names().contains("a.txt"));
		assertEquals(files.getString(R.string.lw_clould_files), text(R.id.lw_head_title));
	}

	/** J28: pulling the list down shows a file the server got meanwhile. */
	@Test
	public void pullToRefreshShowsNewServerFile() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/readme.txt", "hello");
		openFileTab();
		waitFor(() -> names().contains("readme.txt"));

		AppTestSupport.putText(MelridexContext.mApi, "/added.txt", "added later");
		AppTestSupport.pullDown(files.lv);
		waitFor(() -> names().contains("added.txt"));
		assertEquals("2个文件", text(R.id.tvFileCount));
		assertFalse(files.lv.isRefreshing());
	}

	/** J12: a token the server withdrew is answered 402; a (filtered) refresh shows the app's message and ends the session. */
	@Test
	public void withdrawnTokenEndsTheSession() throws Exception {
		AppTestSupport.putBytes(MelridexContext.mApi, "/photo.jpg", AppTestSupport.jpeg());
		openFileTab();
		waitFor(() -> names().contains("photo.jpg"));
		files.findViewById(R.id.lw_head_center).performClick();
		latestWindow().findViewById(R.id.pop_item_image).performClick();
		waitFor(() -> names().equals(Arrays.asList("photo.jpg")));
		AuthSession mine = MelridexContext.mApi.getSession();
		AuthSession withdraw = new AuthSession(mine.getAppKeyPair(), mine.getAccessType(), mine.getAccessTokenPair());
		withdraw.setAPISERVER(env.url);
		withdraw.unlink();
		waitFor(() -> !env.serverState().toString().contains(mine.getAccessTokenPair().key));

		AppTestSupport.pullDown(files.lv);
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.error_info_required)));
		assertNull(MelridexContext.mApi);
		assertTrue(files.isFinishing());
	}

	/** J29: the sort popup reorders the list by time and by name. */
	@Test
	public void sortByTimeAndName() throws Exception {
		for (String n : new String[] { "b.txt", "a.txt", "c.txt" }) {
			AppTestSupport.putText(MelridexContext.mApi, "/" + n, n);
			Thread.sleep(30);
		}
		openFileTab();
		waitFor(() -> names().size() == 3);
		assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), names());

		files.findViewById(R.id.btnSort).performClick();
		latestWindow().findViewById(R.id.sort_time_desc).performClick();
		assertEquals(Arrays.asList("c.txt", "a.txt", "b.txt"), names());

		files.findViewById(R.id.btnSort).performClick();
		latestWindow().findViewById(R.id.sort_name_desc).performClick();
		assertEquals(Arrays.asList("c.txt", "b.txt", "a.txt"), names());
	}

	/** J30: the type filter narrows the list to the server's images, under the filter's title. */
	@Test
	public void filterByImage() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/readme.txt", "hello");
		AppTestSupport.putText(MelridexContext.mApi, "/song.mp3", "la la");
		MelridexContext.mApi.createFolder("/pics");
		AppTestSupport.putBytes(MelridexContext.mApi, "/pics/photo.jpg", AppTestSupport.jpeg());
		openFileTab();
		waitFor(() -> names().containsAll(Arrays.asList("readme.txt", "song.mp3", "pics")));

		files.findViewById(R.id.lw_head_center).performClick();
		latestWindow().findViewById(R.id.pop_item_image).performClick();
		waitFor(() -> names().equals(Arrays.asList("photo.jpg")));
		assertEquals(files.getString(R.string.lw_cloud_filt_image), text(R.id.lw_head_title));

		files.findViewById(R.id.lw_head_center).performClick();
		latestWindow().findViewById(R.id.pop_item_all).performClick();
		waitFor(() -> names().containsAll(Arrays.asList("readme.txt", "song.mp3", "pics")));
	}

	/** Opens the search screen from the file tab's search entry. */
	private CloudSearchActivity openSearch() {
		files.findViewById(R.id.btnSearch).performClick();
		Intent it = AppTestSupport.nextStartedIntent();
		assertEquals(CloudSearchActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(CloudSearchActivity.class, it).setup().get();
	}

	private static List<String> names(CloudSearchActivity s) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < s.getAdapter().getCount(); i++) {
			ret.add(s.getAdapter().getItem(i).getPath());
		}
		return ret;
	}

	/** J31: the file-name search finds a stored file in a sub-folder. */
	@Test
	public void searchByFileName() throws Exception {
		MelridexContext.mApi.createFolder("/docs");
		AppTestSupport.putText(MelridexContext.mApi, "/docs/report-2024.txt", "numbers");
		AppTestSupport.putText(MelridexContext.mApi, "/readme.txt", "hello");
		openFileTab();
		waitFor(() -> names().contains("readme.txt"));

		final CloudSearchActivity search = openSearch();
		((EditText) search.findViewById(R.id.lw_search_text)).setText("report");
		search.findViewById(R.id.lw_search_name).performClick();
		waitFor(() -> names(search).equals(Arrays.asList("/docs/report-2024.txt")));
	}

	/** J32: the full-text search finds a stored file by a word in its content. */
	@Test
	public void searchByContent() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/notes.txt", "the launch code is pelican");
		AppTestSupport.putText(MelridexContext.mApi, "/other.txt", "nothing here");
		openFileTab();
		waitFor(() -> names().contains("notes.txt"));

		final CloudSearchActivity search = openSearch();
		assertEquals(View.VISIBLE, search.findViewById(R.id.lw_search_content).getVisibility());
		((EditText) search.findViewById(R.id.lw_search_text)).setText("pelican");
		search.findViewById(R.id.lw_search_content).performClick();
		waitFor(() -> names(search).equals(Arrays.asList("/notes.txt")));
		assertTrue(search.getAdapter().getItem(0).getSummary().contains("pelican"));
	}

	/** J33: a new folder appears on top and on the server; empty or duplicate names are refused. */
	@Test
	public void createFolder() throws Exception {
		MelridexContext.mApi.createFolder("/docs");
		openFileTab();
		waitFor(() -> names().contains("docs"));

		createFolder("   ");
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.input_null)));

		ShadowDialog.getLatestDialog().dismiss();
		createFolder("docs");
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.createdir_error2)));

		// a name that differs only in case passes the local check; the server's refusal refreshes the list
		ShadowDialog.getLatestDialog().dismiss();
		createFolder("DOCS");
		settle();
		assertFalse(ShadowToast.showedToast(files.getString(R.string.unknow_false)));
		assertEquals(Arrays.asList("docs"), names());

		createFolder("photos");
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.createdir_success)));
		assertEquals("photos", adapter().getItem(0).getName());
		assertTrue(onServer("/photos"));
	}

	/** J33 (fault): after a folder was created, a later operation (rename) still runs. */
	@Test
	public void operationRunsAfterFolderCreated() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/a.txt", "a");
		openFileTab();
		waitFor(() -> names().contains("a.txt"));
		createFolder("new");
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.createdir_success)));

		rowButton("a.txt", R.id.btnListRename);
		typeInDialog("b");
		waitFor(() -> onServer("/b.txt"));
		assertFalse(ShadowToast.showedToast(files.getString(R.string.frequent)));
	}

	/** J34: renaming keeps the extension and changes the list and the server. */
	@Test
	public void renameFile() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/old.txt", "content");
		openFileTab();
		waitFor(() -> names().contains("old.txt"));

		rowButton("old.txt", R.id.btnListRename);
		assertEquals("old", ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.lw_textFileName))
				.getText().toString());
		typeInDialog("fresh");
		waitFor(() -> ShadowToast.showedToast("修改成功"));
		assertEquals(Arrays.asList("fresh.txt"), names());
		assertTrue(onServer("/fresh.txt"));
		assertFalse(onServer("/old.txt"));
	}

	/** J35: deleting after confirming removes the row and the server's file. */
	@Test
	public void deleteFile() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/gone.txt", "x");
		AppTestSupport.putText(MelridexContext.mApi, "/stay.txt", "y");
		openFileTab();
		waitFor(() -> names().containsAll(Arrays.asList("gone.txt", "stay.txt")));

		rowButton("gone.txt", R.id.btnListDelete);
		latestWindow().findViewById(R.id.lw_btn_ok).performClick();
		waitFor(() -> !names().contains("gone.txt"));
		assertEquals(Arrays.asList("stay.txt"), names());
		assertFalse(onServer("/gone.txt"));
		assertTrue(onServer("/stay.txt"));
	}

	/** J36: a file moved into a folder picked in the move screen leaves the list and moves on the server. */
	@Test
	public void moveIntoPickedFolder() throws Exception {
		MelridexContext.mApi.createFolder("/dest");
		AppTestSupport.putText(MelridexContext.mApi, "/a.txt", "moving");
		openFileTab();
		waitFor(() -> names().containsAll(Arrays.asList("dest", "a.txt")));

		rowButton("a.txt", R.id.btnListMove);
		Intent pick = AppTestSupport.nextStartedIntent();
		assertEquals(CloudMoveFileActivity.class.getName(), pick.getComponent().getClassName());
		final CloudMoveFileActivity mover = Robolectric.buildActivity(CloudMoveFileActivity.class, pick).setup().get();
		final ListView folders = ((PullToRefreshListView) mover.findViewById(R.id.lv)).getRefreshableView();
		waitFor(() -> mover.getAdapter().getCount() == 1);
		assertEquals("dest", mover.getAdapter().getItem(0).getName());
		// the top folder is where the file already is
		mover.findViewById(R.id.btnMove).performClick();
		assertTrue(ShadowToast.showedToast("当前路径为原始文件路径，不可移动。"));
		assertFalse(mover.isFinishing());
		folders.performItemClick(row(folders, 0), 1, 0);
		waitFor(() -> mover.getAdapter().getCount() == 0);
		mover.findViewById(R.id.btnMove).performClick();
		assertTrue(mover.isFinishing());
		shadowOf(files).receiveResult(pick, shadowOf(mover).getResultCode(), shadowOf(mover).getResultIntent());

		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.move_success)));
		assertEquals(Arrays.asList("dest"), names());
		assertTrue(onServer("/dest/a.txt"));
		assertFalse(onServer("/a.txt"));
	}

	/** J37: in multi-select mode two tapped rows are deleted through the bottom bar. */
	@Test
	public void multiSelectDelete() throws Exception {
		for (String n : new String[] { "a.txt", "b.txt", "c.txt" }) {
			AppTestSupport.putText(MelridexContext.mApi, "/" + n, n);
		}
		openFileTab();
		waitFor(() -> names().size() == 3);

		files.findViewById(R.id.lw_head_btn_right).performClick();
		assertEquals("全选", text(R.id.lw_head_btn_right));
		assertEquals(View.VISIBLE, tab.get().findViewById(R.id.llBottomTools).getVisibility());
		front("a.txt").performClick();
		front("c.txt").performClick();
		assertEquals(String.format(files.getString(R.string.lw_multi_selected_title), 2), text(R.id.lw_head_title));

		tab.get().findViewById(R.id.btnBottomDelete).performClick();
		latestWindow().findViewById(R.id.lw_btn_ok).performClick();
		waitFor(() -> names().equals(Arrays.asList("b.txt")));
		assertFalse(onServer("/a.txt"));
		assertFalse(onServer("/c.txt"));
		assertEquals(View.GONE, tab.get().findViewById(R.id.llBottomTools).getVisibility());
	}

	/**
	 * Fault (fallback): coming back to the root under a type filter keeps the name order the user
	 * chose (fallback used to pass the limit where the sort belongs).
	 */
	@Test
	public void backToFilteredRootKeepsNameOrder() throws Exception {
		AppTestSupport.putBytes(MelridexContext.mApi, "/b.jpg", AppTestSupport.jpeg());
		Thread.sleep(30);
		AppTestSupport.putBytes(MelridexContext.mApi, "/a.jpg", AppTestSupport.jpeg());
		openFileTab();
		waitFor(() -> names().containsAll(Arrays.asList("a.jpg", "b.jpg")));
		files.findViewById(R.id.lw_head_center).performClick();
		latestWindow().findViewById(R.id.pop_item_image).performClick();
		waitFor(() -> names().equals(Arrays.asList("a.jpg", "b.jpg")));

		createFolder("inbox");
		waitFor(() -> names().contains("inbox"));
		front("inbox").performClick();
		waitFor(() -> "inbox".equals(text(R.id.lw_head_title)) && !files.findViewById(R.id.progressbar).isShown());
		settle();
		files.findViewById(R.id.lw_btn_head_left).performClick();
		waitFor(() -> names().size() == 2 && !files.findViewById(R.id.progressbar).isShown());
		settle();
		assertEquals(Arrays.asList("a.jpg", "b.jpg"), names());
	}
}
