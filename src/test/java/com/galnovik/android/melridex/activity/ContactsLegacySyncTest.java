package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.ContactsSyncTest.openContacts;
import static com.galnovik.android.melridex.activity.ContactsSyncTest.text;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.factory.ContactsOperateFactory;
import com.galnovik.android.simiyunjsdx.R;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Email;
import com.melridex.client.api.beans.Phone;
import com.melridex.client.api.beans.Url;
import com.melridex.client.api.beans.Weibo;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * J58: the legacy contacts sync (ContactsOperate.startSyncContacts -> ContactsRunnable ->
 * contacts/api/*) sends the phone's contacts up and brings the server's down.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsLegacySyncTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		PhoneStores.setUpContacts();
	}

	private static List<String> serverNames() throws Exception {
		List<String> names = new ArrayList<String>();
		Contact list = MelridexContext.mApi.contactsList(0, 10000, 0, -1);
		for (Contact c : list.getContacts()) {
			if (!c.isDeleted()) {
				names.add(nonNull(c.getFirstName()) + nonNull(c.getLastName()) + " " + c.getPhones().getMobile());
			}
		}
		Collections.sort(names);
		return names;
	}

	private static String nonNull(String s) {
		return s == null ? "" : s;
	}

	@Test
	public void legacySyncGoesBothWays() throws Exception {
		PhoneStores.addContact("Alice", "13800000001", null);
		// another phone put Dave on the server through the old contacts API, as this app sends one
		Contact dave = new Contact();
		dave.setFirstName("Dave");
		dave.setLastName("");
		Phone phones = new Phone();
		phones.setMobile("13700000004");
		dave.setPhones(phones);
		dave.setEmails(new Email());
		dave.setUrls(new Url());
		dave.setWeibo(new Weibo());
		List<Contact> up = new ArrayList<Contact>();
		up.add(dave);
		Contact wrapper = new Contact();
		wrapper.setContacts(up);
		MelridexContext.mApi.contactsUpload(wrapper);

		final ContactsActivity a = openContacts();
		waitFor(() -> text(a, R.id.local_contacts_count).matches("\\d+"));
		ContactsOperateFactory.getInstance().getContactsOperate().startSyncContacts(1, 0, 0, 1, 1, 0);

		waitFor(() -> serverNames().contains("Alice 13800000001"));
		waitFor(() -> PhoneStores.contacts().size() == 2);
		assertTrue(PhoneStores.contacts().toString(), PhoneStores.contacts().get(1).contains("13700000004"));
		assertTrue(serverNames().toString(), serverNames().contains("Dave 13700000004"));
		// the closing message names the added, changed and deleted counts
		waitFor(() -> AppTestSupport.latestWindow().findViewById(R.id.lw_textViewHint) != null);
		String tip = ((TextView) AppTestSupport.latestWindow().findViewById(R.id.lw_textViewHint)).getText().toString();
		assertTrue(tip, tip.matches("同步完成：新增2个，修改0个，删除0个，用时\\d+分\\d+秒"));
	}
}
