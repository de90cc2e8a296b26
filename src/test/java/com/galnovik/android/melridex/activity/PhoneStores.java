package com.galnovik.android.melridex.activity;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.common.MelridexContext;
import com.melridex.standin.ContactsProviderStandIn;
import com.melridex.standin.SmsProviderStandIn;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The phone's own stores for the contacts and SMS tests: the contacts and message provider
 * stand-ins registered, the contacts permissions granted, and what a user would put in or see.
 */
final class PhoneStores {

	static ContentResolver resolver() {
		return RuntimeEnvironment.getApplication().getContentResolver();
	}

	/** The phone on the network, with the contacts store stand-in. */
	static void setUpContacts() {
		MelridexContext.mSystemInfo.setNet(true);
		Robolectric.setupContentProvider(ContactsProviderStandIn.class, ContactsContract.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS,
				Manifest.permission.WRITE_CONTACTS);
	}

	/** The phone on the network, with the SMS store stand-in. */
	static void setUpSms() {
		MelridexContext.mSystemInfo.setNet(true);
		Robolectric.setupContentProvider(SmsProviderStandIn.class, SmsProviderStandIn.AUTHORITY);
	}

	/** Adds a contact the way the phone's contacts app does; returns its raw contact id. */
	static long addContact(String name, String number, String email) throws Exception {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		ops.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI).withValue(RawContacts.ACCOUNT_TYPE, null)
				.withValue(RawContacts.ACCOUNT_NAME, null).build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE).withValue(StructuredName.DISPLAY_NAME, name)
				.build());
		ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
				.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE).withValue(Phone.NUMBER, number)
				.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build());
		if (email != null) {
			ops.add(ContentProviderOperation.newInsert(Data.CONTENT_URI).withValueBackReference(Data.RAW_CONTACT_ID, 0)
					.withValue(Data.MIMETYPE, Email.CONTENT_ITEM_TYPE).withValue(Email.DATA, email)
					.withValue(Email.TYPE, Email.TYPE_WORK).build());
		}
		return android.content.ContentUris.parseId(resolver().applyBatch(ContactsContract.AUTHORITY, ops)[0].uri);
	}

	static void changeNumber(long rawId, String number) {
		ContentValues v = new ContentValues();
		v.put(Phone.NUMBER, number);
		resolver().update(Data.CONTENT_URI, v, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(rawId), Phone.CONTENT_ITEM_TYPE });
	}

	static void deleteContact(long rawId) {
		resolver().delete(RawContacts.CONTENT_URI, RawContacts._ID + "=?", new String[] { String.valueOf(rawId) });
	}

	/** "name numbers" of every contact on the phone, sorted. */
	static List<String> contacts() {
		List<String> ret = new ArrayList<String>();
		Cursor c = resolver().query(ContactsContract.Contacts.CONTENT_URI,
				new String[] { ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME }, null, null, null);
		while (c.moveToNext()) {
			StringBuilder sb = new StringBuilder(c.getString(1));
			Cursor p = resolver().query(Phone.CONTENT_URI, new String[] { Phone.NUMBER }, Phone.CONTACT_ID + "=?",
					new String[] { c.getString(0) }, Phone.NUMBER);
			while (p.moveToNext()) {
				sb.append(' ').append(p.getString(0));
			}
			p.close();
			ret.add(sb.toString());
		}
		c.close();
		Collections.sort(ret);
		return ret;
	}

	static void addSms(String address, String body, long date, int type) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("body", body);
		v.put("date", date);
		v.put("type", type);
		resolver().insert(Uri.parse("content://sms"), v);
	}

	/** "type address body" of every message, sorted. */
	static List<String> messages() {
		List<String> ret = new ArrayList<String>();
		Cursor c = resolver().query(Uri.parse("content://sms"), new String[] { "type", "address", "body" }, null, null,
				null);
		while (c.moveToNext()) {
			ret.add(c.getString(0) + " " + c.getString(1) + " " + c.getString(2));
		}
		c.close();
		Collections.sort(ret);
		return ret;
	}
}
