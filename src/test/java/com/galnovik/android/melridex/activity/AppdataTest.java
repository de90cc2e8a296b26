package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.nextStarted;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.galnovik.android.melridex.adapter.NewsAdapter;
import com.galnovik.android.melridex.adapter.NewsPagerAdapter;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J62: the app data viewer (CloudAppdataActivity): its 医检报告 page lists the files uploaded with
 * uploadAppdata and opens one in the file detail screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppdataTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		MelridexContext.mSystemInfo.setNet(true);
	}

	private static void upload(String name, String text) throws Exception {
		File f = new File(Files.createTempDirectory("appdata").toFile(), name);
		Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
		MelridexContext.mApi.uploadAppdata(2, f.getPath(), f.length(), 0, null);
	}

	private static ListView listOf(ViewGroup group, NewsAdapter adapter) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View v = group.getChildAt(i);
			if (v instanceof ListView && ((ListView) v).getAdapter() == adapter) {
				return (ListView) v;
			}
			if (v instanceof ViewGroup) {
				ListView found = listOf((ViewGroup) v, adapter);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void reportsPageListsUploadedFilesAndOpensOne() throws Exception {
		upload("2024体检报告.txt", "血压 120/80");
		upload("2025复查.txt", "正常");
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CloudAppdataActivity.class).putExtra("fromEntry", true);
		CloudAppdataActivity a = Robolectric.buildActivity(CloudAppdataActivity.class, it).setup().get();

		((ViewGroup) a.findViewById(R.id.tabHeader)).getChildAt(1).performClick();
		final NewsAdapter reports = ((NewsPagerAdapter) a.getAdapter()).getItem(1);
		waitFor(() -> reports.getCount() == 2);
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < reports.getCount(); i++) {
			names.add(reports.getItem(i).getName());
		}
		Collections.sort(names);
		assertEquals("[2024体检报告.txt, 2025复查.txt]", names.toString());

		ListView list = listOf((ViewGroup) a.findViewById(R.id.pager), reports);
		list.performItemClick(reports.getView(0, null, list), 0, 0);
		assertEquals(CloudFileDetailActivity.class.getName(), nextStarted(a));
	}

	/** J62: opened on its last page (isAppdata=3), then swiped and tapped through: each page has its tab. */
	@Test
	public void everyPageHasItsTab() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CloudAppdataActivity.class).putExtra("fromEntry", true)
				.putExtra("isAppdata", 3);
		CloudAppdataActivity a = Robolectric.buildActivity(CloudAppdataActivity.class, it).setup().get();
		ViewPager pager = (ViewPager) a.findViewById(R.id.pager);
		ViewGroup tabs = (ViewGroup) a.findViewById(R.id.tabHeader);
		assertEquals(3, pager.getCurrentItem());
		assertTrue(tabs.getChildAt(3).isSelected());

		for (int i = 0; i < 4; i++) {
			pager.setCurrentItem(i);
			assertTrue(tabs.getChildAt(i).isSelected());
			tabs.getChildAt(3 - i).performClick();
			assertEquals(3 - i, pager.getCurrentItem());
		}
	}
}
