package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.model.Details;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Jobs J54 (the backed-up photos and videos in the cloud, BackupViewActivity opened from the
 * backup screens) and J55 (the album choice screen, PhotoBackupChooseActivity).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BackupViewTest {

	private static final String PHONE = "/来自-手机robolectric/";

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		UploadTestSupport.setUpPhone();
	}

	private static List<Details> rows(BackupViewActivity view) {
		List<Details> ret = new ArrayList<Details>();
		ListAdapter adapter = view.listView.getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Details) {
				ret.add((Details) adapter.getItem(i));
			}
		}
		return ret;
	}

	private static List<String> names(BackupViewActivity view) {
		List<String> ret = new ArrayList<String>();
		for (Details d : rows(view)) {
			ret.add(d.getName());
		}
		return ret;
	}

	/** The row of this name, bound by the list. */
	private static View row(BackupViewActivity view, String name) {
		ListAdapter adapter = view.listView.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Details && name.equals(((Details) adapter.getItem(i)).getName())) {
				View child = view.listView.getChildAt(i - view.listView.getFirstVisiblePosition());
				return child != null ? child : adapter.getView(i, null, view.listView);
			}
		}
		throw new AssertionError(name + " not listed");
	}

	/**
	 * J54: the photo screen's view button lists the photos backed up in the cloud, each with the
	 * server's thumbnail; other files of the folder are not listed.
	 */
	@Test
	public void backedUpPhotosAreListedWithThumbnails() throws Exception {
		byte[] red = Files.readAllBytes(UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED).toPath());
		byte[] blue = Files.readAllBytes(UploadTestSupport.photo("DCIM/Camera/b.jpg", Color.BLUE).toPath());
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "图片/DCIM/Camera/a.jpg", red);
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "图片/DCIM/Camera/b.jpg", blue);
		AppTestSupport.putText(MelridexContext.mApi, PHONE + "图片/DCIM/Camera/notes.txt", "not a photo");
		UploadTestSupport.appStart();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), PhotoBackupActivity.class);
		it.putExtra("fromEntry", true);
		PhotoBackupActivity screen = Robolectric.buildActivity(PhotoBackupActivity.class, it).setup().get();

		screen.findViewById(R.id.lw_btn_view_videos).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("photo", next.getStringExtra("type"));
		BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, next).setup().get();

		waitFor(() -> names(view).contains("a.jpg") && names(view).contains("b.jpg"));
		assertFalse(names(view).contains("notes.txt"));
		assertEquals("2张相片", ((TextView) view.findViewById(R.id.tvFileCount)).getText().toString());
		waitFor(() -> ((ImageView) row(view, "a.jpg").findViewById(R.id.imgListPhoto)).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, row(view, "a.jpg").findViewById(R.id.imgListPhoto).getVisibility());
	}

	/** J54: the video screen's view button lists the videos backed up in the cloud. */
	@Test
	public void backedUpVideosAreListed() throws Exception {
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "视频/DCIM/Movies/trip.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "图片/DCIM/Camera/a.jpg",
				Files.readAllBytes(UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED).toPath()));
		UploadTestSupport.appStart();
		VideoBackUpActivity screen = Robolectric.buildActivity(VideoBackUpActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), VideoBackUpActivity.class)).setup().get();

		screen.findViewById(R.id.lw_btn_view_videos).performClick();
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertEquals("video", next.getStringExtra("type"));
		BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, next).setup().get();

		waitFor(() -> names(view).contains("trip.mp4"));
		assertFalse(names(view).contains("a.jpg"));
		assertEquals("1个视频", ((TextView) view.findViewById(R.id.tvFileCount)).getText().toString());
	}

	/** J54: a row's download button saves the backed-up photo on the phone and says so; no folder is made. */
	@Test
	public void downloadBackedUpPhoto() throws Exception {
		byte[] red = Files.readAllBytes(UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED).toPath());
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "图片/DCIM/Camera/a.jpg", red);
		UploadTestSupport.appStart();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BackupViewActivity.class);
		BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, it.putExtra("type", "photo")).setup().get();
		waitFor(() -> names(view).contains("a.jpg"));

		row(view, "a.jpg").findViewById(R.id.lw_list_item_cloud_front).performLongClick();
		row(view, "a.jpg").findViewById(R.id.btnListDownload).performClick();
		AppTestSupport.waitForToast(view.getString(R.string.download_success));
		AppTestSupport.settle();
		assertArrayEquals(red, Files.readAllBytes(AppTestSupport.localCopy(PHONE + "图片/DCIM/Camera/a.jpg").toPath()));
		assertFalse(ShadowToast.showedToast(view.getString(R.string.createdir_success)));
		assertEquals(Arrays.asList("a.jpg"), names(view));
	}

	/** J54: in the video view, entering and leaving multi-select (back, then "取消") keeps the video title. */
	@Test
	public void videoViewKeepsTitleAfterMultiSelect() throws Exception {
		AppTestSupport.putBytes(MelridexContext.mApi, PHONE + "视频/DCIM/Movies/trip.mp4", new byte[] { 0, 0, 0, 24, 'f', 't', 'y', 'p' });
		UploadTestSupport.appStart();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), BackupViewActivity.class);
		BackupViewActivity view = Robolectric.buildActivity(BackupViewActivity.class, it.putExtra("type", "video")).setup().get();
		waitFor(() -> names(view).contains("trip.mp4"));
		TextView title = (TextView) view.findViewById(R.id.lw_head_title);
		TextView edit = (TextView) view.findViewById(R.id.lw_head_btn_right);

		edit.performClick();
		view.findViewById(R.id.lw_btn_head_left).performClick();
		assertEquals(view.getString(R.string.video_back_view_title), title.getText().toString());
		assertFalse(view.isFinishing());
		edit.performClick();
		edit.performClick();
		assertEquals("取消", edit.getText().toString());
		edit.performClick();
		assertEquals(view.getString(R.string.video_back_view_title), title.getText().toString());
	}

	/** J55: the album choice screen lists the phone's albums; each tap ticks or unticks one and the count follows. */
	@Test
	public void albumChoiceCountsTickedAlbums() throws Exception {
		UploadTestSupport.photo("DCIM/Camera/a.jpg", Color.RED);
		UploadTestSupport.photo("DCIM/Camera/b.jpg", Color.BLUE);
		UploadTestSupport.photo("Pictures/Screens/s.jpg", Color.GREEN);
		Intent open = new Intent(AppTestSupport.app(), PhotoBackupChooseActivity.class);
		assertNotNull(AppTestSupport.app().getPackageManager().resolveActivity(open, 0));
		PhotoBackupChooseActivity screen = Robolectric.buildActivity(PhotoBackupChooseActivity.class, open).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gv);
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(View.GONE, screen.findViewById(R.id.bottom).getVisibility());
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("Camera(2)", ((TextView) cell.findViewById(R.id.album_name)).getText().toString());
		assertTrue(((ImageView) cell.findViewById(R.id.album_cover)).getDrawable() instanceof BitmapDrawable);

		UploadTestSupport.tapItem(grid, 0);
		UploadTestSupport.tapItem(grid, 1);
		assertEquals("已选择（2）相册", ((TextView) screen.findViewById(R.id.tvSelectedPhoto)).getText().toString());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.bottom).getVisibility());
		UploadTestSupport.tapItem(grid, 0);
		assertEquals("已选择（1）相册", ((TextView) screen.findViewById(R.id.tvSelectedPhoto)).getText().toString());
		assertFalse(((android.widget.CheckBox) grid.getAdapter().getView(0, null, grid).findViewById(R.id.album_check)).isChecked());
	}
}
