package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.Base64;
import com.melridex.client.beans.LContact;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J56: two-way contacts sync from the contacts screen (ContactsActivity, "同步") against the server
 * replacement, with the phone's contacts in the provider stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsSyncTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		PhoneStores.setUpContacts();
	}

	static ContactsActivity openContacts() {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), ContactsActivity.class).putExtra("fromEntry", true);
		return Robolectric.buildActivity(ContactsActivity.class, it).setup().get();
	}

	static String text(ContactsActivity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString().trim();
	}

	/** Taps "同步" once the local count is shown and waits for "同步成功". */
	static void syncOnScreen(final ContactsActivity a) throws Exception {
		waitFor(() -> text(a, R.id.local_contacts_count).matches("\\d+"));
		ShadowToast.reset();
		a.findViewById(R.id.contact_sync).performClick();
		waitFor(() -> ShadowToast.showedToast("同步成功"));
	}

	/** The vCards of the contacts the server keeps now (deleted ones left out). */
	static List<String> cloudContacts() throws Exception {
		List<String> ret = new ArrayList<String>();
		for (LContact c : MelridexContext.mApi.contacts2Download(0, 0).getContents()) {
			if (c.getAction() != 1) {
				ret.add(c.getVcard());
			}
		}
		return ret;
	}

	@Test
	public void twoContactsGoUpAndOneFromTheServerComesDown() throws Exception {
		PhoneStores.addContact("Alice", "13800000001", "alice@example.com");
		PhoneStores.addContact("Bob", "13800000002", null);
		ContactsActivity a = openContacts();

		syncOnScreen(a);
		List<String> cloud = cloudContacts();
		assertEquals(2, cloud.size());
		String all = cloud.toString();
		assertTrue(all, all.contains("FN:Alice") && all.contains("13800000001") && all.contains("alice@example.com"));
		assertTrue(all, all.contains("FN:Bob") && all.contains("13800000002"));
		waitFor(() -> "2".equals(text(a, R.id.remote_contacts_count)));

		// another phone of the same user adds Carol to the cloud
		String body = "{\"rev\":1,\"updated\":1,\"contents\":[{\"vcard\":\"BEGIN:VCARD\\nVERSION:3.0\\nFN:Carol\\n"
				+ "TEL;TYPE=cell:13900000003\\nEND:VCARD\\n\",\"cid\":9001,\"rid\":0,\"rev\":1,\"action\":0}]}";
		MelridexContext.mApi.contacts2Upload(URLEncoder.encode(Base64.encode(body.getBytes("UTF-8")), "utf-8"));

		syncOnScreen(a);
		assertEquals(Arrays.asList("Alice 13800000001", "Bob 13800000002", "Carol 13900000003"), PhoneStores.contacts());
		assertEquals(3, cloudContacts().size());
		waitFor(() -> "3".equals(text(a, R.id.local_contacts_count)));
	}

	/** J56: a sync whose upload is cut off says it failed, not that it succeeded. */
	@Test
	public void aSyncWhoseUploadDropsSaysItFailed() throws Exception {
		PhoneStores.addContact("Alice", "13800000001", null);
		ContactsActivity a = openContacts();
		waitFor(() -> text(a, R.id.local_contacts_count).matches("\\d+"));
		RecordingProxy proxy = new RecordingProxy(env.url);
		try {
			MelridexContext.mApi.getSession().setAPISERVER(proxy.url());
			proxy.dropCall("contacts", 2);
			ShadowToast.reset();
			a.findViewById(R.id.contact_sync).performClick();
			waitFor(() -> ShadowToast.showedToast("同步失败") || ShadowToast.showedToast("同步成功"));
			AppTestSupport.settle();
			assertTrue(ShadowToast.showedToast("同步失败"));
			assertFalse(ShadowToast.showedToast("同步成功"));
		} finally {
			proxy.stop();
		}
	}

	@Test
	public void editAndDeleteOnThePhoneReachTheServer() throws Exception {
		long alice = PhoneStores.addContact("Alice", "13800000001", null);
		long bob = PhoneStores.addContact("Bob", "13800000002", null);
		ContactsActivity a = openContacts();
		syncOnScreen(a);

		PhoneStores.changeNumber(alice, "13800000009");
		PhoneStores.deleteContact(bob);
		syncOnScreen(a);

		List<String> cloud = cloudContacts();
		assertEquals(1, cloud.size());
		assertTrue(cloud.get(0), cloud.get(0).contains("FN:Alice") && cloud.get(0).contains("13800000009"));
		assertEquals(Arrays.asList("Alice 13800000009"), PhoneStores.contacts());
	}
}
