package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.UploadTestSupport.startedForResult;
import static com.galnovik.android.melridex.activity.UploadTestSupport.tapItem;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.adapter.CloudFileRunningAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.melridex.widget.CircleProgressBar;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job J50: the "upload" tab's transfer list (TransferActivity with its download and upload
 * pages) following an upload started from the "file" tab, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferListTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private RecordingProxy proxy;

	@Before
	public void setUp() throws Exception {
		UploadTestSupport.setUpPhone();
		MelridexContext.mSystemInfo.setBlockSize(4194304L);
		// a slow line between the app and the server
		proxy = new RecordingProxy(env.url);
		MelridexContext.mServerInfo.setUrl(proxy.url());
		MelridexContext.mApi.getSession().setAPISERVER(proxy.url());
	}

	@After
	public void tearDown() {
		proxy.release();
		proxy.stop();
	}

	/** A tab's activity, created from its intent with the CloudTabActivity as parent. */
	private static <T extends android.app.Activity> T tabActivity(ActivityController<CloudTabActivity> tab, Class<T> cls) {
		ActivityController<T> c = Robolectric.buildActivity(cls, new Intent(tab.get(), cls));
		shadowOf(c.get()).setParent(tab.get());
		return c.setup().get();
	}

	private static List<String> rows(CloudFileRunningAdapter adapter) {
		List<String> ret = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			Details d = adapter.getItem(i);
			ret.add(d.getName() != null ? d.getName() : "[" + d.getMsg() + "]");
		}
		return ret;
	}

	/** The upload dialog's "all files", a tap on the file in the file browser, then its upload button. */
	private static void uploadFromBrowser(ActivityController<CloudTabActivity> tab, CloudFileActivity files, String name)
			throws Exception {
		tab.get().findViewById(R.id.radioUpload).performClick();
		AppTestSupport.latestWindow().findViewById(R.id.btnUploadAll).performClick();
		Intent pick = startedForResult(files);
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
		for (int i = 0; i < browser.getListView().getAdapter().getCount(); i++) {
			if (name.equals(((Details) browser.getListView().getAdapter().getItem(i)).getName())) {
				tapItem(browser.getListView(), i);
			}
		}
		browser.findViewById(R.id.bt_cancel).performClick();
		shadowOf(files).receiveResult(pick, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
	}

	/**
	 * J50: while a file goes up, the upload page lists it under "正在上传" with its progress and a
	 * pause button; once
	 * done it moves under "上传完成"; deleting the finished entry from its row removes it.
	 */
	@Test
	public void uploadPageFollowsAnUploadAndDeletesTheEntry() throws Exception {
		Files.write(new File(UploadTestSupport.browserRoot(), "report.txt").toPath(), "quarterly numbers".getBytes("UTF-8"));
		ActivityController<CloudTabActivity> tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		CloudFileActivity files = AppTestSupport.fileTab(tab);
		TransferActivity transfer = tabActivity(tab, TransferActivity.class);
		ListView list = (ListView) transfer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":1").getView().findViewById(R.id.lv_transfer);
		CloudFileRunningAdapter adapter = (CloudFileRunningAdapter) list.getAdapter();
		transfer.findViewById(R.id.tabHeader1).performClick();
		assertEquals(0, adapter.getCount());

		proxy.holdCall("files_put", 1);
		uploadFromBrowser(tab, files, "report.txt");

		// the bytes are on the line, the server's answer is still out
		waitFor(() -> proxy.count("files_put") == 1 && rows(adapter).contains("report.txt")
				&& adapter.getItem(1).getProgress() > 0);
		assertEquals("[" + transfer.getString(R.string.transport_uploading) + "]", rows(adapter).get(0));
		View running = AppTestSupport.row(list, 1);
		CircleProgressBar progress = (CircleProgressBar) running.findViewById(R.id.circleProgressbar);
		assertEquals(View.VISIBLE, progress.getVisibility());
		assertEquals("report.txt", ((TextView) running.findViewById(R.id.tvListTitle)).getText().toString());

		// pause holds the transfer (the row says so), a second tap lets it go on
		running.findViewById(R.id.rlCircleProgress).performClick();
		assertEquals(6, adapter.getItem(1).getStatus());
		assertEquals(View.VISIBLE, AppTestSupport.row(list, 1).findViewById(R.id.pauseTip).getVisibility());
		AppTestSupport.row(list, 1).findViewById(R.id.rlCircleProgress).performClick();
		assertEquals(-1, adapter.getItem(1).getStatus());
		assertEquals(View.GONE, AppTestSupport.row(list, 1).findViewById(R.id.pauseTip).getVisibility());

		proxy.release();
		String done = "[" + transfer.getString(R.string.transport_uploaded) + "]";
		waitFor(() -> rows(adapter).contains(done) && rows(adapter).indexOf("report.txt") > rows(adapter).indexOf(done));
		assertFalse(rows(adapter).contains("[" + transfer.getString(R.string.transport_uploading) + "]"));

		int pos = rows(adapter).indexOf("report.txt");
		AppTestSupport.row(list, pos).findViewById(R.id.cbListArraw).performClick();
		waitFor(() -> AppTestSupport.row(list, pos).findViewById(R.id.llListMore).getVisibility() == View.VISIBLE);
		AppTestSupport.row(list, pos).findViewById(R.id.btnTransferDelete).performClick();
		waitFor(() -> !rows(adapter).contains("report.txt"));
		assertEquals(0, adapter.getCount());
		assertTrue(UploadTestSupport.serverHas(MelridexContext.mApi, "/report.txt"));
	}

	/**
	 * J50: a file downloaded from the "file" tab shows on the download page under "下载完成",
	 * a finished upload does not; deleting the download there removes the local copy and the entry.
	 */
	@Test
	public void downloadPageListsADownloadAndDeletesTheLocalCopy() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/minutes.txt", "meeting minutes");
		File source = new File(UploadTestSupport.browserRoot(), "source.txt");
		Files.write(source.toPath(), "my own file".getBytes("UTF-8"));
		ActivityController<CloudTabActivity> tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		CloudFileActivity files = AppTestSupport.fileTab(tab);
		TransferActivity transfer = tabActivity(tab, TransferActivity.class);
		ListView list = (ListView) transfer.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.pager + ":0").getView().findViewById(R.id.lv_transfer);
		CloudFileRunningAdapter adapter = (CloudFileRunningAdapter) list.getAdapter();
		assertEquals(0, adapter.getCount());

		uploadFromBrowser(tab, files, "source.txt");
		waitFor(() -> AppTestSupport.names(files).containsAll(Arrays.asList("minutes.txt", "source.txt")));
		AppTestSupport.row(files.listView, AppTestSupport.names(files).indexOf("minutes.txt"))
				.findViewById(R.id.btnListDownload).performClick();
		File local = new File(MelridexContext.mSystemInfo.getUserSdPath() + "/minutes.txt");
		String done = "[" + transfer.getString(R.string.transport_downloaded) + "]";
		waitFor(() -> local.exists() && rows(adapter).contains(done) && rows(adapter).contains("minutes.txt"));
		assertEquals("meeting minutes", new String(Files.readAllBytes(local.toPath()), "UTF-8"));
		assertEquals(Arrays.asList(done, "minutes.txt"), rows(adapter));

		int pos = rows(adapter).indexOf("minutes.txt");
		AppTestSupport.row(list, pos).findViewById(R.id.cbListArraw).performClick();
		waitFor(() -> AppTestSupport.row(list, pos).findViewById(R.id.llListMore).getVisibility() == View.VISIBLE);
		AppTestSupport.row(list, pos).findViewById(R.id.btnTransferDelete).performClick();
		waitFor(() -> adapter.getCount() == 0);
		assertFalse(local.exists());
		assertTrue(source.exists());
		assertTrue(UploadTestSupport.serverHas(MelridexContext.mApi, "/minutes.txt"));
	}
}
