package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.UploadTestSupport.serverFile;
import static com.galnovik.android.melridex.activity.UploadTestSupport.serverHas;
import static com.galnovik.android.melridex.activity.UploadTestSupport.startedForResult;
import static com.galnovik.android.melridex.activity.UploadTestSupport.tapItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ListView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

/**
 * Job J49: uploading local files from the "file" tab (CloudTabActivity's upload radio and
 * UploadDialog) into the current cloud folder, against the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private ActivityController<CloudTabActivity> tab;
	private CloudFileActivity files;

	@Before
	public void setUp() throws Exception {
		UploadTestSupport.setUpPhone();
		// what the log-in takes from the account's block_size (4096 KB)
		MelridexContext.mSystemInfo.setBlockSize(4194304L);
	}

	private void openFileTab() throws Exception {
		tab = Robolectric.buildActivity(CloudTabActivity.class).setup();
		files = AppTestSupport.fileTab(tab);
	}

	private List<String> names() {
		return AppTestSupport.names(files);
	}

	/** Taps the upload radio and a button of the upload dialog. */
	private void uploadDialog(int button) throws Exception {
		tab.get().findViewById(R.id.radioUpload).performClick();
		AppTestSupport.latestWindow().findViewById(button).performClick();
	}

	private static int rowOf(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (name.equals(((com.galnovik.android.melridex.model.Details) list.getAdapter().getItem(i)).getName())) {
				return i;
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/** Puts a recording proxy between the app and the server (the server address the app uses). */
	private RecordingProxy throughProxy() throws Exception {
		RecordingProxy proxy = new RecordingProxy(env.url);
		MelridexContext.mServerInfo.setUrl(proxy.url());
		MelridexContext.mApi.getSession().setAPISERVER(proxy.url());
		return proxy;
	}

	/** Hands an activity's result back to the one that started it. */
	private static void returnResult(Activity from, Activity to, Intent request) {
		assertTrue(from.isFinishing());
		shadowOf(to).receiveResult(request, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Upload dialog "all files", the file browser, a tap on the file, then the upload button. */
	private void pickInFileBrowser(String name) throws Exception {
		uploadDialog(R.id.btnUploadAll);
		Intent pick = startedForResult(files);
		assertEquals(FileBrowserActivity.class.getName(), pick.getComponent().getClassName());
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
		ListView list = browser.getListView();
		tapItem(list, rowOf(list, name));
		assertEquals("上传(1)", ((Button) browser.findViewById(R.id.bt_cancel)).getText().toString());
		browser.findViewById(R.id.bt_cancel).performClick();
		returnResult(browser, files, pick);
	}

	/** J49: a file picked in the file browser goes up into the current cloud folder and is listed. */
	@Test
	public void fileBrowserPickUploadsIntoCurrentFolder() throws Exception {
		File local = new File(UploadTestSupport.browserRoot(), "note.txt");
		Files.write(local.toPath(), "hello melridex".getBytes("UTF-8"));
		openFileTab();

		pickInFileBrowser("note.txt");

		waitFor(() -> names().contains("note.txt"));
		assertArrayEquals("hello melridex".getBytes("UTF-8"), serverFile(MelridexContext.mApi, "/note.txt"));
	}

	/** J49: a photo picked in an album goes up into the cloud folder the user is in. */
	@Test
	public void albumPickUploadsIntoCurrentFolder() throws Exception {
		File photo = UploadTestSupport.photo("DCIM/Camera/p1.jpg", Color.RED);
		UploadTestSupport.photo("DCIM/Camera/p2.jpg", Color.GREEN);
		MelridexContext.mApi.createFolder("/pics");
		openFileTab();
		waitFor(() -> names().contains("pics"));
		AppTestSupport.row(files.listView, names().indexOf("pics")).findViewById(R.id.lw_list_item_cloud_front)
				.performClick();
		waitFor(() -> "pics".equals(((android.widget.TextView) files.findViewById(R.id.lw_head_title)).getText().toString()));

		uploadDialog(R.id.btnUploadImge);
		Intent pickAlbum = startedForResult(files);
		GridViewFolderActivity albums = Robolectric.buildActivity(GridViewFolderActivity.class, pickAlbum).setup().get();
		GridView albumGrid = (GridView) albums.findViewById(R.id.view_photos);
		assertEquals(1, albumGrid.getAdapter().getCount());
		tapItem(albumGrid, 0);

		Intent pickPhoto = startedForResult(albums);
		GridViewActivity photos = Robolectric.buildActivity(GridViewActivity.class, pickPhoto).setup().get();
		GridView photoGrid = (GridView) photos.findViewById(R.id.view_photos);
		waitFor(() -> photoGrid.getAdapter().getCount() == 2);
		int index = photo.getPath().equals(((com.galnovik.android.melridex.model.ThumbnailItem) photoGrid.getAdapter()
				.getItem(0)).getPath()) ? 0 : 1;
		tapItem(photoGrid, index);
		photos.findViewById(R.id.bt_cancel).performClick();
		returnResult(photos, albums, pickPhoto);
		returnResult(albums, files, pickAlbum);

		waitFor(() -> serverHas(MelridexContext.mApi, "/pics/p1.jpg") && names().contains("p1.jpg"));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), serverFile(MelridexContext.mApi, "/pics/p1.jpg"));
		assertTrue(!serverHas(MelridexContext.mApi, "/pics/p2.jpg"));
	}

	/** J49: the camera writes its photo where the app asked, and the photo goes up. */
	@Test
	public void cameraPhotoUploads() throws Exception {
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		openFileTab();
		uploadDialog(R.id.btnPhotograph);
		Intent camera = startedForResult(files);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Cursor row = files.getContentResolver().query((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
				new String[] { MediaStore.MediaColumns.DATA }, null, null, null);
		assertTrue(row.moveToFirst());
		File photo = new File(row.getString(0));
		row.close();
		Bitmap shot = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		shot.eraseColor(Color.BLUE);
		FileOutputStream out = new FileOutputStream(photo);
		shot.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(files).receiveResult(camera, Activity.RESULT_OK, null);

		waitFor(() -> names().contains(photo.getName()));
		assertArrayEquals(Files.readAllBytes(photo.toPath()), serverFile(MelridexContext.mApi, "/" + photo.getName()));
	}

	/** J49: a video goes up from the video albums, and its thumbnail follows to the server. */
	@Test
	public void videoUploadSendsItsThumbnail() throws Exception {
		File video = UploadTestSupport.video("DCIM/Movies/v1.mp4", 3000);
		openFileTab();

		uploadDialog(R.id.btnUploadVideo);
		Intent pickAlbum = startedForResult(files);
		GridViewFolderActivity albums = Robolectric.buildActivity(GridViewFolderActivity.class, pickAlbum).setup().get();
		tapItem((GridView) albums.findViewById(R.id.view_photos), 0);
		Intent pickVideo = startedForResult(albums);
		GridViewActivity videos = Robolectric.buildActivity(GridViewActivity.class, pickVideo).setup().get();
		GridView grid = (GridView) videos.findViewById(R.id.view_photos);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		tapItem(grid, 0);
		videos.findViewById(R.id.bt_cancel).performClick();
		returnResult(videos, albums, pickVideo);
		returnResult(albums, files, pickAlbum);

		waitFor(() -> names().contains("v1.mp4"));
		assertArrayEquals(Files.readAllBytes(video.toPath()), serverFile(MelridexContext.mApi, "/v1.mp4"));
		// the server asks for a video's thumbnail until one was sent
		assertFalse(MelridexContext.mApi.metadata("/v1.mp4", 1, null, false, null).isThumbUpload());
	}

	/** J49: a file whose content the server already holds goes up by its hash, with no bytes sent. */
	@Test
	public void fileTheServerHoldsGoesUpByHash() throws Exception {
		byte[] data = "the same content".getBytes("UTF-8");
		AppTestSupport.putBytes(MelridexContext.mApi, "/earlier.txt", data);
		Files.write(new File(UploadTestSupport.browserRoot(), "again.txt").toPath(), data);
		RecordingProxy proxy = throughProxy();
		try {
			openFileTab();
			pickInFileBrowser("again.txt");
			waitFor(() -> names().contains("again.txt"));
			assertArrayEquals(data, serverFile(MelridexContext.mApi, "/again.txt"));
			assertEquals(proxy.toString(), 1, proxy.count("files_sec"));
			assertEquals(proxy.toString(), 0, proxy.count("files_put"));
		} finally {
			proxy.stop();
		}
	}

	/**
	 * J49: a file larger than the block size goes up block by block; when the connection drops
	 * during the second block, picking the file again sends only the block still missing.
	 */
	@Test
	public void bigFileGoesUpInBlocksAndResumes() throws Exception {
		byte[] data = new byte[4194304 + 100000];
		new Random(7).nextBytes(data);
		Files.write(new File(UploadTestSupport.browserRoot(), "big.bin").toPath(), data);
		RecordingProxy proxy = throughProxy();
		try {
			openFileTab();
			proxy.dropCall("files_put", 2);
			pickInFileBrowser("big.bin");
			try {
				waitFor(() -> proxy.count("files_put") == 2 && RunningList.getInstance().getMultiUploadList().isEmpty());
			} catch (AssertionError e) {
				throw new AssertionError(proxy.toString(), e);
			}
			assertFalse(serverHas(MelridexContext.mApi, "/big.bin"));
			assertTrue(proxy.named("files_put").get(0).bodyBytes > 4194304);

			pickInFileBrowser("big.bin");
			waitFor(() -> names().contains("big.bin"));
			assertEquals(3, proxy.count("files_put"));
			assertTrue(proxy.named("files_put").get(2).bodyBytes < 4194304);
			assertArrayEquals(data, serverFile(MelridexContext.mApi, "/big.bin"));
		} finally {
			proxy.stop();
		}
	}

	/** J49: a file over the upload size limit is refused in the file browser with its message. */
	@Test
	public void fileOverTheLimitIsRefused() throws Exception {
		RandomAccessFile huge = new RandomAccessFile(new File(UploadTestSupport.browserRoot(), "huge.iso"), "rw");
		huge.setLength(MelridexContext.mSystemInfo.getMaxBlock() + 1);
		huge.close();
		openFileTab();

		uploadDialog(R.id.btnUploadAll);
		Intent pick = startedForResult(files);
		FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, pick).setup().get();
		ListView list = browser.getListView();
		tapItem(list, rowOf(list, "huge.iso"));

		android.view.View dialog = AppTestSupport.latestWindow();
		assertEquals(browser.getString(R.string.upload_limit),
				((TextView) dialog.findViewById(R.id.lw_pop_title)).getText().toString());
		assertEquals(browser.getString(R.string.upload_info),
				((TextView) dialog.findViewById(R.id.lw_textViewHint)).getText().toString());
		assertEquals("上传", ((Button) browser.findViewById(R.id.bt_cancel)).getText().toString());
	}
}
