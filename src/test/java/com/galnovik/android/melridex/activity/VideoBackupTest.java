package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.UploadTestSupport.serverHas;
import static com.galnovik.android.melridex.activity.UploadTestSupport.startedForResult;
import static com.galnovik.android.melridex.activity.UploadTestSupport.tapItem;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.GridView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.db.ActionDB;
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
 * Jobs J52 (video backup screen) and J53 (the background auto-upload engine started with the
 * app): chosen video folders go up into the phone's video folder on the server replacement.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VideoBackupTest {

	private static final String MOVIES = "/来自-手机robolectric/视频/DCIM/Movies/";

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		UploadTestSupport.setUpPhone();
		MelridexContext.mSystemInfo.setBlockSize(4194304L);
	}

	/**
	 * J52: switching auto backup on and choosing a video folder sends its videos up; the total
	 * label then shows the server's video count.
	 */
	@Test
	public void chosenVideoFolderIsBackedUp() throws Exception {
		File v = UploadTestSupport.video("DCIM/Movies/trip.mp4", 5000);
		UploadTestSupport.appStart();
		// the tool grid opens the video screen without extras
		VideoBackUpActivity screen = Robolectric
				.buildActivity(VideoBackUpActivity.class, new Intent(RuntimeEnvironment.getApplication(),
						VideoBackUpActivity.class)).setup().get();
		waitFor(() -> "已备份视频：0".equals(((TextView) screen.findViewById(R.id.lw_backup_total_count)).getText().toString()));

		screen.findViewById(R.id.switchAutobackup).performClick();
		assertEquals("1", ActionDB.getBackUpMeta(screen, MelridexConst.AUTO_BACKUP_VIDEO));
		screen.findViewById(R.id.btnChoosePhoto).performClick();
		Intent pick = startedForResult(screen);
		assertEquals(2011, pick.getIntExtra("flag", 0));
		GridViewFolderActivity folders = Robolectric.buildActivity(GridViewFolderActivity.class, pick).setup().get();
		GridView grid = (GridView) folders.findViewById(R.id.view_photos);
		assertEquals(1, grid.getAdapter().getCount());
		tapItem(grid, 0);
		folders.findViewById(R.id.bt_cancel).performClick();
		shadowOf(screen).receiveResult(pick, shadowOf(folders).getResultCode(), shadowOf(folders).getResultIntent());

		waitFor(() -> serverHas(MelridexContext.mApi, MOVIES + "trip.mp4"));
		waitFor(() -> "已备份视频：1".equals(((TextView) screen.findViewById(R.id.lw_backup_total_count)).getText().toString()));
		assertArrayEquals(Files.readAllBytes(v.toPath()), UploadTestSupport.serverFile(MelridexContext.mApi, MOVIES + "trip.mp4"));
		assertEquals(v.getParent(), ActionDB.getBackUpMeta(screen, "video"));
	}

	/**
	 * J53: the engine the app starts with reads the stored settings; with video auto backup on and
	 * "Wi-Fi only" switched off, the chosen folder's videos go up over a mobile network.
	 */
	@Test
	public void engineAtStartBacksUpVideosWhenWifiOnlyIsOff() throws Exception {
		File v = UploadTestSupport.video("DCIM/Movies/clip.mp4", 4000);
		ActionDB.updateBackUpMeta(RuntimeEnvironment.getApplication(), MelridexConst.AUTO_BACKUP_VIDEO, "1");
		ActionDB.updateBackUpMeta(RuntimeEnvironment.getApplication(), MelridexConst.AUTO_BACKUP_VIDEO_ONLY_WIFY, "0");
		ActionDB.updateBackUpMeta(RuntimeEnvironment.getApplication(), "video", new String[] { v.getParent() });
		UploadTestSupport.onNetwork(ConnectivityManager.TYPE_MOBILE);

		UploadTestSupport.appStart();
		waitFor(() -> serverHas(MelridexContext.mApi, MOVIES + "clip.mp4") && "1".equals(
				ActionDB.getBackUpMeta(RuntimeEnvironment.getApplication(), MelridexConst.AUTO_BACKUP_VIDEO_COUNT)));
		assertArrayEquals(Files.readAllBytes(v.toPath()), UploadTestSupport.serverFile(MelridexContext.mApi, MOVIES + "clip.mp4"));
	}

	/**
	 * J53: when a background upload fails (here the connection drops), the engine says which
	 * file failed and stops; the file is not counted as backed up.
	 */
	@Test
	public void failedBackgroundUploadIsReported() throws Exception {
		File v = UploadTestSupport.video("DCIM/Movies/lost.mp4", 4000);
		ActionDB.updateBackUpMeta(RuntimeEnvironment.getApplication(), MelridexConst.AUTO_BACKUP_VIDEO, "1");
		ActionDB.updateBackUpMeta(RuntimeEnvironment.getApplication(), "video", new String[] { v.getParent() });
		RecordingProxy proxy = new RecordingProxy(env.url);
		MelridexContext.mServerInfo.setUrl(proxy.url());
		MelridexContext.mApi.getSession().setAPISERVER(proxy.url());
		proxy.dropCall("files_put", 1);
		try {
			UploadTestSupport.appStart();
			AppTestSupport.waitForToast("lost.mp4上传失败了！");
			AppTestSupport.settle();
			assertEquals(1, proxy.count("files_put"));
			assertEquals(null, ActionDB.getBackUpMeta(RuntimeEnvironment.getApplication(),
					MelridexConst.AUTO_BACKUP_VIDEO_COUNT));
		} finally {
			proxy.stop();
		}
	}
}
