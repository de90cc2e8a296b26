package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.push.Message;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Jobs J24-J26: the message centre of a push-enabled server replacement and the push start-up,
 * begun behind the licence check.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn("enable_push=1");

	/** Opens the message centre from the tool grid, as the user does. */
	private PushMessageHistoryActivity openMessageCentre() {
		OperatorActivity tools = Robolectric.buildActivity(OperatorActivity.class).setup().get();
		GridView grid = (GridView) tools.findViewById(R.id.lw_operator_itemview);
		int pos = -1;
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if ("消息中心".equals(((Map<?, ?>) grid.getAdapter().getItem(i)).get("name"))) {
				pos = i;
			}
		}
		assertTrue(pos >= 0);
		shadowOf(grid).performItemClick(pos);
		Intent next = shadowOf(tools).getNextStartedActivity();
		assertEquals(PushMessageHistoryActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(PushMessageHistoryActivity.class, next).setup().get();
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/** J24: the message centre lists the server's messages (title and sender shown). */
	@Test
	public void listMessages() throws Exception {
		PushMessageHistoryActivity centre = openMessageCentre();
		final ListView list = (ListView) centre.findViewById(R.id.lw_push_msg_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("系统通知", text(row, R.id.push_msg_item_title));
		assertEquals("Melridex", text(row, R.id.push_msg_item_sender));
		assertEquals("2014/01/01", text(row, R.id.push_msg_item_date));
		assertEquals(View.GONE, centre.findViewById(R.id.lw_push_msg_empty).getVisibility());
	}

	/** J25: tapping a message opens its content; the server marks it read. */
	@Test
	public void openOneMessage() throws Exception {
		PushMessageHistoryActivity centre = openMessageCentre();
		final ListView list = (ListView) centre.findViewById(R.id.lw_push_msg_list);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return list.getAdapter().getCount() > 0;
			}
		});
		String uuid = ((Message) list.getAdapter().getItem(0)).getUuid();
		shadowOf(list).performItemClick(0);
		waitFor(new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null
						&& ShadowAlertDialog.getLatestAlertDialog().isShowing();
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("系统通知", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().contains("欢迎使用 Melridex 云存储。"));
		JSONArray read = env.serverState().getJSONObject("users").getJSONObject("test").getJSONArray("readNotices");
		assertEquals(uuid, read.getString(0));
	}

	/** J26: the main screen's start-up starts push work with the account's API key (push stand-in). */
	@Test
	public void pushStartUp() throws Exception {
		// the account's API key, as a log-in past the licence check keeps it
		MelridexContext.mDevice.setApiKey(MelridexContext.mApi.accountInfo().getApiKey());
		MainScreensTest.freshInit();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), CloudTabActivity.class);
		it.putExtra("userid", "test");
		it.putExtra("userType", "0");
		Robolectric.buildActivity(CloudTabActivity.class, it).setup();
		boolean started = false;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PushManager(stand-in)")) {
			started |= item.msg.contains("startWork") && item.msg.contains(MelridexContext.mDevice.getApiKey());
		}
		assertTrue(started);
		assertTrue(MelridexContext.mDevice.getApiKey() != null && MelridexContext.mDevice.getApiKey().length() > 0);
	}
}
