package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.latestWindow;
import static com.galnovik.android.melridex.activity.AppTestSupport.nextStarted;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.beans.sms.SmsHistory;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * J59-J61: SMS backup, restore and backup history from the SMS screen (SmsSyncActivity and
 * SmsBackupHistoryActivity), with the phone's messages in the content://sms stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class SmsBackupTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();
	private static final List<String> THREE = Arrays.asList("1 10010 验证码 4711", "1 10086 话费余额 12.5 元",
			"2 13800000001 晚上见");

	@Before
	public void setUp() throws Exception {
		PhoneStores.setUpSms();
	}

	private static void addThree() {
		PhoneStores.addSms("10086", "话费余额 12.5 元", 1700000000000L, 1);
		PhoneStores.addSms("10010", "验证码 4711", 1700000100000L, 1);
		PhoneStores.addSms("13800000001", "晚上见", 1700000200000L, 2);
	}

	private static SmsSyncActivity openSms() {
		return Robolectric.buildActivity(SmsSyncActivity.class).setup().get();
	}

	private static void tapAndWait(SmsSyncActivity a, int id, String toast) throws Exception {
		ShadowToast.reset();
		a.findViewById(id).performClick();
		waitFor(() -> ShadowToast.showedToast(toast));
	}

	private static String cloudBackup() throws Exception {
		InputStream in = MelridexContext.mApi.getSmsStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toString("UTF-8");
	}

	@Test
	public void threeMessagesBackUpToTheServer() throws Exception {
		addThree();
		tapAndWait(openSms(), R.id.sms_back_up, "备份成功！");
		String xml = cloudBackup();
		assertEquals(3, xml.split("<sms ").length - 1);
		assertTrue(xml, xml.contains("话费余额 12.5 元") && xml.contains("验证码 4711") && xml.contains("<address>13800000001</address>"));
		assertEquals(1, MelridexContext.mApi.smshistory().getContents().size());
	}

	@Test
	public void restoreBringsBackDeletedMessagesWithoutDuplicates() throws Exception {
		addThree();
		SmsSyncActivity a = openSms();
		tapAndWait(a, R.id.sms_back_up, "备份成功！");
		PhoneStores.resolver().delete(android.net.Uri.parse("content://sms"), "address<>?", new String[] { "10086" });
		assertEquals(1, PhoneStores.messages().size());

		tapAndWait(a, R.id.sms_resolve, "恢复成功！");
		assertEquals(THREE, PhoneStores.messages());
	}

	@Test
	public void restoreWithAnEmptyCloudSaysSo() throws Exception {
		addThree();
		tapAndWait(openSms(), R.id.sms_resolve, "云端还没有您备份的短信！");
		assertEquals(THREE, PhoneStores.messages());
	}

	@Test
	public void historyShowsLastBackupAndDeletesOne() throws Exception {
		addThree();
		final SmsSyncActivity a = openSms();
		tapAndWait(a, R.id.sms_back_up, "备份成功！");
		PhoneStores.addSms("95588", "工资到账", 1700000300000L, 1);
		tapAndWait(a, R.id.sms_back_up, "备份成功！");
		final List<SmsHistory> cloud = MelridexContext.mApi.smshistory().getContents();
		assertEquals(2, cloud.size());
		final String last = cloud.get(1).getUpdatetime();
		waitFor(() -> last.equals(((TextView) a.findViewById(R.id.backup_time)).getText().toString()));

		a.findViewById(R.id.lw_sms_history).performClick();
		assertEquals(SmsBackupHistoryActivity.class.getName(), nextStarted(a));
		final SmsBackupHistoryActivity h = Robolectric.buildActivity(SmsBackupHistoryActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), SmsBackupHistoryActivity.class)).setup().get();
		waitFor(() -> h.adapter.getCount() == 2);
		assertEquals(last, h.adapter.getItem(0).getUpdatetime());

		h.adapter.getView(0, null, null).findViewById(R.id.sms_delete).performClick();
		latestWindow().findViewById(R.id.lw_btn_ok).performClick();
		waitFor(() -> h.adapter.getCount() == 1);
		List<SmsHistory> left = MelridexContext.mApi.smshistory().getContents();
		assertEquals(1, left.size());
		assertEquals(cloud.get(0).getSignature(), left.get(0).getSignature());
	}
}
