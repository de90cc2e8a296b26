package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.front;
import static com.galnovik.android.melridex.activity.AppTestSupport.latestWindow;
import static com.galnovik.android.melridex.activity.AppTestSupport.localCopy;
import static com.galnovik.android.melridex.activity.AppTestSupport.names;
import static com.galnovik.android.melridex.activity.AppTestSupport.nextStartedIntent;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.widget.HackyViewPager;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

/**
 * Jobs J38-J41: downloading from the file tab and the detail screen, continuing a broken
 * download, opening a file locally, the image gallery, the full-size view and the wallpaper.
 */
@RunWith(RobolectricTestRunner.class)
public class FileDetailTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private CloudFileActivity files;

	private void openFileTab(final String... listed) throws Exception {
		ActivityController<CloudTabActivity> tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		files = AppTestSupport.fileTab(tab);
		waitFor(() -> names(files).containsAll(Arrays.asList(listed)));
	}

	/** Taps a file in the list and opens the detail screen it starts. */
	private CloudFileDetailActivity openDetail(String name) {
		front(files, name).performClick();
		Intent it = nextStartedIntent();
		assertEquals(CloudFileDetailActivity.class.getName(), it.getComponent().getClassName());
		return Robolectric.buildActivity(CloudFileDetailActivity.class, it).setup().get();
	}

	private static String title(CloudFileDetailActivity detail) {
		return ((TextView) detail.findViewById(R.id.lw_head_title)).getText().toString();
	}

	/** J38: a file downloaded from the list lands in the user's folder with its bytes intact. */
	@Test
	public void downloadFromList() throws Exception {
		final byte[] data = AppTestSupport.bytes(300000);
		MelridexContext.mApi.createFolder("/docs");
		AppTestSupport.putBytes(MelridexContext.mApi, "/docs/data.bin", data);
		openFileTab("docs");
		front(files, "docs").performClick();
		waitFor(() -> names(files).contains("data.bin"));

		AppTestSupport.rowButton(files, "data.bin", R.id.btnListDownload);
		waitFor(() -> ShadowToast.showedToast(files.getString(R.string.download_success)));
		assertArrayEquals(data, Files.readAllBytes(localCopy("/docs/data.bin").toPath()));
	}

	/** J38: the detail screen's download button stores the shown picture. */
	@Test
	public void downloadFromDetail() throws Exception {
		final byte[] jpeg = AppTestSupport.jpeg();
		AppTestSupport.putBytes(MelridexContext.mApi, "/photo.jpg", jpeg);
		openFileTab("photo.jpg");

		final CloudFileDetailActivity detail = openDetail("photo.jpg");
		assertEquals("photo.jpg", title(detail));
		detail.findViewById(R.id.btnBottomDownload).performClick();
		waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.download_success)));
		assertArrayEquals(jpeg, Files.readAllBytes(localCopy("/photo.jpg").toPath()));
	}

	/** J38: a broken download (part of the file already fetched) is continued to the whole file. */
	@Test
	public void continueBrokenDownload() throws Exception {
		final byte[] data = AppTestSupport.bytes(200000);
		AppTestSupport.putBytes(MelridexContext.mApi, "/big.zip", data);
		openFileTab("big.zip");
		// what an interrupted download leaves: the first part in the temporary file named by hash
		String hash = files.getAdapter().getItem(names(files).indexOf("big.zip")).getHash();
		File tmp = new File(MelridexContext.mSystemInfo.getTmpFilePath() + hash);
		tmp.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(tmp);
		out.write(data, 0, 80000);
		out.close();

		final CloudFileDetailActivity detail = openDetail("big.zip");
		assertEquals(View.VISIBLE, detail.findViewById(R.id.continueDownload).getVisibility());
		detail.findViewById(R.id.continueDownload).performClick();
		waitFor(() -> ShadowToast.showedToast(detail.getString(R.string.download_success)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.localOpen).getVisibility());
		assertArrayEquals(data, Files.readAllBytes(localCopy("/big.zip").toPath()));
		assertFalse(tmp.exists());
	}

	/** J39: the detail screen downloads a file and opens the local copy in another app. */
	@Test
	public void detailOpensFileLocally() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/song.mp3", "not really music");
		openFileTab("song.mp3");

		final CloudFileDetailActivity detail = openDetail("song.mp3");
		assertEquals("song.mp3", title(detail));
		assertEquals(View.GONE, detail.findViewById(R.id.localOpen).getVisibility());
		assertFalse(detail.findViewById(R.id.btnBottomLocalOpen).isEnabled());

		detail.findViewById(R.id.continueDownload).performClick();
		waitFor(() -> detail.findViewById(R.id.localOpen).getVisibility() == View.VISIBLE);
		assertTrue(detail.findViewById(R.id.btnBottomLocalOpen).isEnabled());
		detail.findViewById(R.id.localOpen).performClick();
		assertTrue(detail.isFinishing());
		Intent view = nextStartedIntent();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.fromFile(localCopy("/song.mp3")), view.getData());

		// the list, loaded again (from the phone's records, then synced), opens the local copy
		openFileTab("song.mp3");
		AppTestSupport.settle();
		assertEquals(View.VISIBLE, openDetail("song.mp3").findViewById(R.id.localOpen).getVisibility());
	}

	/** J39 (branch): a Word file with no WPS on the phone offers WPS and opens no detail screen. */
	@Test
	public void officeFileWithoutWpsOffersIt() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/plan.doc", "doc");
		openFileTab("plan.doc");

		front(files, "plan.doc").performClick();
		assertNull(nextStartedIntent());
		ListView softs = (ListView) latestWindow().findViewById(R.id.lw_download_tip_list);
		assertEquals(1, softs.getAdapter().getCount());
		View soft = AppTestSupport.row(softs, 0);
		assertEquals("WPS Office", ((TextView) soft.findViewById(R.id.soft_name)).getText().toString());
		soft.findViewById(R.id.soft_down).performClick();
		assertEquals(Uri.parse("market://details?id=cn.wps.moffice_eng"), nextStartedIntent().getData());
	}

	/** J40: the gallery pages through the pictures; "view artwork" shows the full picture. */
	@Test
	public void galleryAndFullSizeView() throws Exception {
		final byte[] b = AppTestSupport.jpeg();
		AppTestSupport.putBytes(MelridexContext.mApi, "/a.jpg", AppTestSupport.jpeg());
		AppTestSupport.putBytes(MelridexContext.mApi, "/b.jpg", b);
		AppTestSupport.putText(MelridexContext.mApi, "/notes.txt", "text");
		openFileTab("a.jpg", "b.jpg", "notes.txt");

		final CloudFileDetailActivity detail = openDetail("b.jpg");
		HackyViewPager pager = (HackyViewPager) detail.findViewById(R.id.lw_img_detail);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(1, pager.getCurrentItem());
		assertEquals("b.jpg", title(detail));
		pager.setCurrentItem(0);
		assertEquals("a.jpg", title(detail));
		pager.setCurrentItem(1);

		detail.findViewById(R.id.btnBottomViewArtwork).performClick();
		waitFor(() -> localCopy("/b.jpg").exists());
		final Intent[] view = new Intent[1];
		waitFor(() -> (view[0] = nextStartedIntent()) != null);
		assertEquals(Intent.ACTION_VIEW, view[0].getAction());
		assertEquals("image/*", view[0].getType());
		assertEquals(Uri.fromFile(localCopy("/b.jpg")), view[0].getData());
		assertArrayEquals(b, Files.readAllBytes(localCopy("/b.jpg").toPath()));
	}

	/** J40: with two videos (thumbnails, not pictures) listed before it, a tapped picture opens the gallery on it. */
	@Test
	public void galleryOpensOnTappedPictureAfterVideos() throws Exception {
		AppTestSupport.putText(MelridexContext.mApi, "/a.mp4", "a");
		AppTestSupport.putText(MelridexContext.mApi, "/b.mp4", "b");
		AppTestSupport.putBytes(MelridexContext.mApi, "/c.jpg", AppTestSupport.jpeg());
		AppTestSupport.putBytes(MelridexContext.mApi, "/d.jpg", AppTestSupport.jpeg());
		openFileTab("a.mp4", "b.mp4", "c.jpg", "d.jpg");
		assertEquals(Arrays.asList("a.mp4", "b.mp4", "c.jpg", "d.jpg"), names(files));

		CloudFileDetailActivity detail = openDetail("c.jpg");
		HackyViewPager pager = (HackyViewPager) detail.findViewById(R.id.lw_img_detail);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(0, pager.getCurrentItem());
		assertEquals("c.jpg", title(detail));
	}

	/** J41: a picture is downloaded and set as the wallpaper. */
	@Test
	@Config(shadows = WallpaperStandIn.class)
	public void setAsWallpaper() throws Exception {
		WallpaperStandIn.wallpaper = null;
		AppTestSupport.putBytes(MelridexContext.mApi, "/sky.jpg", AppTestSupport.jpeg());
		openFileTab("sky.jpg");

		CloudFileDetailActivity detail = openDetail("sky.jpg");
		detail.findViewById(R.id.btnBottomSetWallpaper).performClick();
		waitFor(() -> ShadowToast.showedToast("设置壁纸成功"));
		assertTrue(localCopy("/sky.jpg").exists());
		assertEquals(16, WallpaperStandIn.wallpaper.getWidth());
	}
}
