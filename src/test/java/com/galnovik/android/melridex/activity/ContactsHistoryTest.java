package com.galnovik.android.melridex.activity;

import static com.galnovik.android.melridex.activity.AppTestSupport.settle;
import static com.galnovik.android.melridex.activity.AppTestSupport.waitFor;
import static com.galnovik.android.melridex.activity.ContactsSyncTest.cloudContacts;
import static com.galnovik.android.melridex.activity.ContactsSyncTest.openContacts;
import static com.galnovik.android.melridex.activity.ContactsSyncTest.syncOnScreen;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.galnovik.android.simiyunjsdx.R;
import com.melridex.standin.ContactsProviderStandIn;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * J57: the contacts history ("时光机", WayBackActivity) lists each sync, and restoring an older
 * version makes the phone's contacts equal to it.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactsHistoryTest {

	@Rule
	public final AppTestSupport env = AppTestSupport.signedIn();

	@Before
	public void setUp() throws Exception {
		PhoneStores.setUpContacts();
		PhoneStores.addContact("Alice", "13800000001", null);
		PhoneStores.addContact("Bob", "13800000002", null);
		ContactsActivity contacts = openContacts();
		syncOnScreen(contacts);
		PhoneStores.addContact("Carol", "13800000003", null);
		syncOnScreen(contacts);
	}

	private WayBackActivity openHistory() throws Exception {
		Intent it = new Intent(RuntimeEnvironment.getApplication(), WayBackActivity.class).putExtra("fromEntry", true);
		final WayBackActivity w = Robolectric.buildActivity(WayBackActivity.class, it).setup().get();
		waitFor(() -> w.getAdapter().getCount() == 3);
		return w;
	}

	/** Taps "还原" on the history row of this version. */
	private void restore(WayBackActivity w, int rev) {
		for (int i = 0; i < w.getAdapter().getCount(); i++) {
			if (w.getAdapter().getItem(i).getRev() == rev && w.getAdapter().getItem(i).getSummary() != null) {
				View row = w.getAdapter().getView(i, null, w.listView);
				row.findViewById(R.id.lw_way_back_reback_btn).performClick();
				return;
			}
		}
		throw new AssertionError("no history row for version " + rev);
	}

	private static String rowText(WayBackActivity w, int pos, int id) {
		return ((TextView) w.getAdapter().getView(pos, null, w.listView).findViewById(id)).getText().toString();
	}

	@Test
	public void historyListsEachSyncAndRestoringAnOlderVersionBringsItBack() throws Exception {
		WayBackActivity w = openHistory();
		// a day header, then the two syncs newest first with their contact counts
		assertEquals("3", rowText(w, 1, R.id.lw_way_back_item_upload_count));
		assertEquals("2", rowText(w, 2, R.id.lw_way_back_item_upload_count));
		assertEquals("robolectric", rowText(w, 1, R.id.lw_way_back_item_device_view));

		ShadowToast.reset();
		restore(w, 1);
		waitFor(() -> ShadowToast.showedToast("还原到指定版本成功"));
		assertEquals(Arrays.asList("Alice 13800000001", "Bob 13800000002"), PhoneStores.contacts());
		assertEquals(2, cloudContacts().size());
	}

	/** A contacts store that refuses every batch of changes. */
	public static class RefusingContacts extends ContactsProviderStandIn {
		@Override
		public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations)
				throws OperationApplicationException {
			throw new OperationApplicationException("contacts store is read-only");
		}
	}

	@Test
	public void aRestoreThePhoneRefusesIsReportedOnlyAsFailed() throws Exception {
		Robolectric.setupContentProvider(RefusingContacts.class, ContactsContract.AUTHORITY);
		WayBackActivity w = openHistory();
		ShadowToast.reset();
		restore(w, 1);
		waitFor(() -> ShadowToast.showedToast("还原到指定版本失败"));
		settle();
		assertFalse(ShadowToast.showedToast("还原到指定版本成功"));
		List<String> phone = PhoneStores.contacts();
		assertEquals(3, phone.size());
	}

	/** J57: restoring a version whose contacts sit side by side sets each phone contact back in place, none re-added. */
	@Test
	public void restoringSideBySideContactsKeepsEachPhoneContact() throws Exception {
		Cursor c = PhoneStores.resolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID }, ContactsContract.Contacts.DISPLAY_NAME + "='Bob'", null, null);
		assertTrue(c.moveToFirst());
		long bob = c.getLong(0);
		c.close();
		// the user stars Bob and gives him a new number, then goes back to the first version
		ContentValues star = new ContentValues();
		star.put(ContactsContract.Contacts.STARRED, 1);
		PhoneStores.resolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, bob), star, null, null);
		PhoneStores.changeNumber(bob, "13800000099");
		WayBackActivity w = openHistory();
		ShadowToast.reset();
		restore(w, 1);
		waitFor(() -> ShadowToast.showedToast("还原到指定版本成功"));
		assertEquals(Arrays.asList("Alice 13800000001", "Bob 13800000002"), PhoneStores.contacts());
		c = PhoneStores.resolver().query(ContactsContract.Contacts.CONTENT_URI, new String[] { ContactsContract.Contacts._ID },
				ContactsContract.Contacts.STARRED + "=1", null, null);
		assertTrue("Bob is no longer the starred phone contact", c.moveToFirst() && c.getLong(0) == bob);
		c.close();
	}

	/** J57: a restore whose version download fails leaves the phone's contacts alone and says it failed. */
	@Test
	public void aRestoreWhoseDownloadFailsLeavesThePhoneAlone() throws Exception {
		WayBackActivity w = openHistory();
		env.server.stop();
		ShadowToast.reset();
		restore(w, 1);
		waitFor(() -> ShadowToast.showedToast("还原到指定版本失败") || ShadowToast.showedToast("还原到指定版本成功"));
		settle();
		assertEquals(Arrays.asList("Alice 13800000001", "Bob 13800000002", "Carol 13800000003"), PhoneStores.contacts());
		assertTrue(ShadowToast.showedToast("还原到指定版本失败"));
		assertFalse(ShadowToast.showedToast("还原到指定版本成功"));
	}
}
