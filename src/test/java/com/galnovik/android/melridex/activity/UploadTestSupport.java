package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.app;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.AdapterView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.upload.RunningList;
import com.galnovik.android.melridex.task.images.BackupRealtime;
import com.melridex.client.MelridexAPI;
import com.melridex.client.session.AuthSession;
import com.melridex.standin.MediaStoreProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The phone side of the upload, transfer and backup tests: the media store stand-in registered,
 * photos and videos put on the SD card the way the camera leaves them (file plus media store
 * row), the network the phone is on, and a look at what the server holds.
 */
final class UploadTestSupport {

	private UploadTestSupport() {
	}

	/** Registers the media store and empties the app's upload queue and backup state. */
	static void setUpPhone() throws Exception {
		// the app's database of this test's app (EboxDB keeps the first context of the process)
		AppTestSupport.forgetDatabase();
		com.galnovik.android.melridex.db.EboxDB.getInstance(app());
		Robolectric.setupContentProvider(MediaStoreProviderStandIn.class, MediaStoreProviderStandIn.AUTHORITY);
		RunningList.getInstance().getMultiUploadList().clear();
		RunningList.getInstance().setLastUploadStatus(RunningList.UploadStatus.SUCCESS);
		MelridexContext.uploadStop = false;
		BackupRealtime b = BackupRealtime.getInstance();
		b.setAutoBackupImage(false);
		b.setAutoBackupVideo(false);
		b.setAutoBackupImageOnlyWify(true);
		b.setAutoBackupVideoOnlyWify(true);
		b.setNeedBackup(false);
		b.setmBackUpLoadList(new ArrayList<com.galnovik.android.melridex.model.Details>());
		b.setImagesCount(0);
		b.setVideosCount(0);
		b.setAutoUploadOperate(null);
		onNetwork(ConnectivityManager.TYPE_WIFI);
		warmUpNativeGraphics();
	}

	/**
	 * Robolectric's native graphics set up their JNI class table on first use and abort the VM
	 * when that first use is on a worker thread; so the test thread uses them first (a bitmap
	 * decoded from a file descriptor and copied into a buffer).
	 */
	private static void warmUpNativeGraphics() throws Exception {
		Bitmap b = Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888);
		b.copyPixelsToBuffer(java.nio.ByteBuffer.allocate(b.getByteCount()));
		File tmp = File.createTempFile("warm", ".png");
		FileOutputStream out = new FileOutputStream(tmp);
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		java.io.FileInputStream in = new java.io.FileInputStream(tmp);
		android.graphics.BitmapFactory.decodeFileDescriptor(in.getFD());
		in.close();
		tmp.delete();
	}

	/**
	 * The app's main screen as the log-in opens it, in a fresh process (MyService bound as the
	 * process's first screen binds it): its start (DoInitBeforMain) brings up the background
	 * auto-upload engine.
	 */
	static org.robolectric.android.controller.ActivityController<CloudTabActivity> appStart() throws Exception {
		// DoInitBeforMain runs once a process; a new process starts without it
		java.lang.reflect.Field init = com.galnovik.android.melridex.common.DoInitBeforMain.class
				.getDeclaredField("_instance");
		init.setAccessible(true);
		init.set(null, null);
		// the first screen of the process binds MyService (BaseHttpActivity) and hands it over
		com.galnovik.android.melridex.http.base.MyService service = Robolectric
				.buildService(com.galnovik.android.melridex.http.base.MyService.class).create().get();
		service.startNotify();
		MelridexContext.application.onServiceStarted(service);
		Intent it = new Intent(app(), CloudTabActivity.class);
		it.putExtra("userid", "test");
		it.putExtra("userType", "0");
		return Robolectric.buildActivity(CloudTabActivity.class, it).setup();
	}

	/** The phone's active network: TYPE_WIFI or TYPE_MOBILE. */
	static void onNetwork(int type) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0,
				true, NetworkInfo.State.CONNECTED));
	}

	/** The SD card root the file browser lists. */
	static File browserRoot() throws Exception {
		java.lang.reflect.Field f = FileBrowserActivity.class.getDeclaredField("ROOT_FILE");
		f.setAccessible(true);
		File root = (File) f.get(null);
		root.mkdirs();
		return root;
	}

	static File sdcard(String relative) {
		File f = new File(Environment.getExternalStorageDirectory(), relative);
		f.getParentFile().mkdirs();
		return f;
	}

	/** A file of this text on the SD card. */
	static File textFile(String relative, String text) throws Exception {
		File f = sdcard(relative);
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	/** A JPEG photo on the SD card in the media store, as the camera leaves it. */
	static File photo(String relative, int color) throws Exception {
		File f = sdcard(relative);
		Bitmap b = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		app().getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	/** A video file on the SD card in the media store. */
	static File video(String relative, int bytes) throws Exception {
		File f = sdcard(relative);
		byte[] data = new byte[bytes];
		for (int i = 0; i < bytes; i++) {
			data[i] = (byte) (i * 31 + 7);
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		ContentValues v = new ContentValues();
		v.put(MediaStore.MediaColumns.DATA, f.getPath());
		app().getContentResolver().insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, v);
		return f;
	}

	static int red() {
		return Color.RED;
	}

	/** The bytes the server holds at this path. */
	static byte[] serverFile(MelridexAPI<AuthSession> api, String path) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		api.getFile(path, null, out, null);
		return out.toByteArray();
	}

	/** Whether the server lists this path (not deleted). */
	static boolean serverHas(MelridexAPI<AuthSession> api, String path) {
		try {
			return !api.metadata(path, 1, null, false, null).isDeleted();
		} catch (Exception e) {
			return false;
		}
	}

	/** The activity this one started for a result last, as an intent to build it with. */
	static Intent startedForResult(Activity activity) {
		return shadowOf(activity).getNextStartedActivityForResult().intent;
	}

	/** Taps a grid / list item the way the user does. */
	static void tapItem(AdapterView<?> view, int position) {
		view.performItemClick(view.getAdapter().getView(position, null, view), position,
				view.getAdapter().getItemId(position));
	}
}
