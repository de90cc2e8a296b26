package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.UploadTestSupport.serverHas;
import static com.galnovik.android.melridex.activity.UploadTestSupport.startedForResult;
import static com.galnovik.android.melridex.activity.UploadTestSupport.tapItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
import com.galnovik.android.melridex.model.ThumbnailFolder;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.file.Files;

/**
 * Job J51 (photo backup screen) with J53 (the background auto-upload engine the app starts with
 * its main screen): albums chosen on the photo screen go up into the phone's folder on the
 * server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoBackupTest {

	/** Where the engine puts the photos of DCIM/Camera ("来自-手机" + phone model). */
	private static final String CAMERA = "/来自-手机robolectric/图片/DCIM/Camera/";

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		UploadTestSupport.setUpPhone();
		MelridexContext.mSystemInfo.setBlockSize(4194304L);
	}

	/** The app's main screen, which starts the background engine, then the photo screen as the tool grid opens it. */
	private PhotoBackupActivity openPhotoScreen() throws Exception {
		UploadTestSupport.appStart();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PhotoBackupActivity.class);
		it.putExtra("fromEntry", true);
		return Robolectric.buildActivity(PhotoBackupActivity.class, it).setup().get();
	}

	private static String text(android.app.Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** btnChoosePhoto, then ticking the albums with these names and the upload button. */
	private static void chooseAlbums(PhotoBackupActivity screen, String... names) throws Exception {
		screen.findViewById(R.id.btnChoosePhoto).performClick();
		Intent pick = startedForResult(screen);
		assertEquals(2010, pick.getIntExtra("flag", 0));
		GridViewFolderActivity albums = Robolectric.buildActivity(GridViewFolderActivity.class, pick).setup().get();
		GridView grid = (GridView) albums.findViewById(R.id.view_photos);
		for (String name : names) {
			for (int i = 0; i < grid.getAdapter().getCount(); i++) {
				if (name.equals(((ThumbnailFolder) grid.getAdapter().getItem(i)).displayName)) {
					tapItem(grid, i);
				}
			}
		}
		albums.findViewById(R.id.bt_cancel).performClick();
		assertTrue(albums.isFinishing());
		shadowOf(screen).receiveResult(pick, shadowOf(albums).getResultCode(), shadowOf(albums).getResultIntent());
	}

	/**
	 * J51/J53: with auto backup on, the chosen album's photos go up into the phone's folder; after
	 * the run the server total and the stored count follow. Photos of an album not chosen stay on
	 * the phone.
	 */
	@Test
	public void chosenAlbumIsBackedUp() throws Exception {
		File a = UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED);
		UploadTestSupport.photo("DCIM/Camera/b.jpg", Color.BLUE);
		UploadTestSupport.photo("Pictures/Screens/s.jpg", Color.GREEN);
		PhotoBackupActivity screen = openPhotoScreen();
		waitFor(() -> text(screen, R.id.lw_backup_total_count).equals("已备份照片：0"));
		assertEquals(View.GONE, screen.findViewById(R.id.btnChoosePhoto).getVisibility());

		screen.findViewById(R.id.switchAutobackup).performClick();
		assertEquals(View.VISIBLE, screen.findViewById(R.id.btnChoosePhoto).getVisibility());
		assertEquals("1", ActionDB.getBackUpMeta(screen, MelridexConst.AUTO_BACKUP_IMAGE));
		chooseAlbums(screen, "Camera");

		waitFor(() -> serverHas(MelridexContext.mApi, CAMERA + "a.jpg") && serverHas(MelridexContext.mApi, CAMERA + "b.jpg")
				&& text(screen, R.id.lw_backup_total_count).equals("已备份照片：2"));
		// the run is over: the progress view gives way to the total again
		assertEquals(View.GONE, screen.findViewById(R.id.lw_photo_uploading_view).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.lw_backup_total_count).getVisibility());
		assertArrayEquals(Files.readAllBytes(a.toPath()), UploadTestSupport.serverFile(MelridexContext.mApi, CAMERA + "a.jpg"));
		assertFalse(serverHas(MelridexContext.mApi, "/来自-手机robolectric/图片/Pictures/Screens/s.jpg"));
		assertEquals("2", ActionDB.getBackUpMeta(screen, MelridexConst.AUTO_BACKUP_IMAGE_COUNT));
	}

	/**
	 * J51: with "Wi-Fi only" (the default) the phone on a mobile network holds the backup and
	 * says so; when Wi-Fi comes up the photos go up.
	 */
	@Test
	public void wifiOnlyHoldsBackupUntilWifi() throws Exception {
		UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED);
		UploadTestSupport.onNetwork(ConnectivityManager.TYPE_MOBILE);
		PhotoBackupActivity screen = openPhotoScreen();
		screen.findViewById(R.id.switchAutobackup).performClick();
		assertTrue(((android.widget.CheckBox) screen.findViewById(R.id.switchAutobackupMode)).isChecked());
		chooseAlbums(screen, "Camera");

		AppTestSupport.waitForToast("已禁用2G/3G/4G网络下备份");
		AppTestSupport.settle();
		assertFalse(serverHas(MelridexContext.mApi, CAMERA + "a.jpg"));

		UploadTestSupport.onNetwork(ConnectivityManager.TYPE_WIFI);
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_ENABLED));
		waitFor(() -> serverHas(MelridexContext.mApi, CAMERA + "a.jpg"));
	}

	/** J51/J53: switching auto backup off while a run is going stops it after the photo on the line. */
	@Test
	public void switchingAutoBackupOffStopsTheRun() throws Exception {
		UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED);
		UploadTestSupport.photo("DCIM/Camera/b.jpg", Color.BLUE);
		UploadTestSupport.photo("DCIM/Camera/c.jpg", Color.GREEN);
		RecordingProxy proxy = new RecordingProxy(env.url);
		MelridexContext.mServerInfo.setUrl(proxy.url());
		MelridexContext.mApi.getSession().setAPISERVER(proxy.url());
		try {
			PhotoBackupActivity screen = openPhotoScreen();
			screen.findViewById(R.id.switchAutobackup).performClick();
			proxy.holdCall("files_put", 1);
			chooseAlbums(screen, "Camera");
			waitFor(() -> proxy.count("files_put") == 1);

			screen.findViewById(R.id.switchAutobackup).performClick();
			assertEquals("0", ActionDB.getBackUpMeta(screen, MelridexConst.AUTO_BACKUP_IMAGE));
			proxy.release();
			waitFor(() -> "1".equals(ActionDB.getBackUpMeta(screen, MelridexConst.AUTO_BACKUP_IMAGE_COUNT)));
			AppTestSupport.settle();
			assertEquals(1, proxy.count("files_put"));
			assertEquals(1, MelridexContext.mApi.metadata(CAMERA, 100, null, true, null).getContents().size());
		} finally {
			proxy.release();
			proxy.stop();
		}
	}
}
