/*
 * Converts contacts between vCard text and the ContactInfo model, reads the device contacts
 * provider into ContactInfoAndID records, and writes inserts, updates and deletes back through
 * batched ContentProviderOperations. Every provider call goes through the resolver of
 * MelridexContext.cxt, so that context must be set before any database method runs. The readers
 * report progress to a ContactSync2, as upload or restore progress depending on a flag. Inserts
 * depend on call order: addNewContacts puts each contact's RawContacts insert before its data
 * rows, and applyBatchAdd relies on that order to write new raw-contact IDs and versions back into
 * the caller's list. Updates and deletes address contacts by raw-contact ID, which is the key the
 * readers return.
 */
package com.galnovik.android.melridex.contact2;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;
import a_vcard.android.syncml.pim.vcard.ContactStruct;
import a_vcard.android.syncml.pim.vcard.VCardComposer;
import a_vcard.android.syncml.pim.vcard.VCardException;
import a_vcard.android.syncml.pim.vcard.VCardParser;

import android.annotation.SuppressLint;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.util.Log;

import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.util.MLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ContactUtil {
	/**
	 * Log tag shared by every Log call in this class.
	 */
	private static String TAG = ContactUtil.class.getName();

	/**
	 * Parses the whole string but converts only the first vCard node into a ContactInfo, copying
	 * phones with labels, emails, and the company and title of the first organization entry.
	 */
	public static ContactInfo getContact(String vcardstring) throws Exception {
		ContactInfo oneContact = new ContactInfo();
		VDataBuilder builder = new VDataBuilder();
		// A parse that reports false is turned into an exception, so callers never get a
		// half-filled ContactInfo.
		boolean isParse = VCardParser.me().parse(vcardstring, "UTF-8", builder);
		if (!isParse) {
			throw new Exception("转换失败");
		} else {
			List<VNode> pimContacts = builder.vNodeList;
			// get(0) requires at least one parsed vCard node; with an empty node list it throws
			// IndexOutOfBoundsException.
			VNode contact = pimContacts.get(0);
			ContactStruct contactStruct = ContactStruct
					.constructContactFromVNode(contact, 1);
			List<ContactStruct.PhoneData> phoneDataList = contactStruct.phoneList;
			List<ContactInfo.PhoneInfo> phoneInfoList = new ArrayList<ContactInfo.PhoneInfo>();
			if (phoneDataList != null) {
				for (ContactStruct.PhoneData phoneData : phoneDataList) {
					ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
					phoneInfo.type = phoneData.type;
					// Strings are interned after a null check, since calling intern on a null
					// field would throw.
					phoneInfo.number = phoneData.data == null ? null
							: phoneData.data.intern();
					phoneInfo.label = phoneData.label == null ? null
							: phoneData.label.intern();
					phoneInfoList.add(phoneInfo);
				}
			}

			oneContact.setPhoneList(phoneInfoList);
			oneContact.setName(contactStruct.name);
			List<ContactStruct.ContactMethod> emailList = contactStruct.contactmethodList;
			List<ContactInfo.EmailInfo> emailInfoList = new ArrayList<ContactInfo.EmailInfo>();

			if (emailList != null) {
				for (ContactStruct.ContactMethod contactMethod : emailList) {
					// Only contact methods whose kind is 1 are copied into the email list; entries
					// of any other kind are dropped.
					if (1 == contactMethod.kind) {
						ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
						emailInfo.email = contactMethod.data == null ? null
								: contactMethod.data.intern();
						emailInfo.type = contactMethod.type;
						emailInfoList.add(emailInfo);
					}
				}
			}

			oneContact.setEmail(emailInfoList);
			if (contactStruct.organizationList != null) {
				// Only the first organization entry is read; any later entries are ignored.
				ContactStruct.OrganizationData org = contactStruct.organizationList.get(0);
				oneContact.setOrg(org.companyName == null ? null : org.companyName.intern());
				oneContact.setTitle(org.positionName == null ? null : org.positionName.intern());
			}

			return oneContact;
		}
	}

	/**
	 * 联系人唯一标示
	 */
	public static String getContactHash(String vcardstring) {
		// Builds a text key from the first vCard only: the name without spaces, then the sorted
		// phone numbers, then the sorted emails. Sorting makes the key independent of the order in
		// which the fields appear in the vCard.
		VDataBuilder builder = new VDataBuilder();
		boolean isParse = false;
		try {
			// Parse exceptions are printed and swallowed; isParse then stays false and the method
			// returns the empty string.
			isParse = VCardParser.me().parse(vcardstring, "UTF-8", builder);
		} catch (VCardException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (isParse) {
			List<VNode> pimContacts = builder.vNodeList;
			VNode contact = pimContacts.get(0);
			ContactStruct contactStruct = ContactStruct.constructContactFromVNode(contact,1);
			// trimName removes only ASCII spaces, so "Ann Lee" and "AnnLee" give the same key
			// prefix.
			StringBuffer hash = new StringBuffer(trimName(contactStruct.name));
			int size = 0;
			List<ContactStruct.PhoneData> phoneDataList = contactStruct.phoneList;
			if (phoneDataList != null)
				size = phoneDataList.size();
			String[] phones = new String[size];
			if (phoneDataList != null) {
				for (int i = 0; i < phoneDataList.size(); i++) {
					ContactStruct.PhoneData phoneData = phoneDataList.get(i);
					// Each phone is normalised with trim before sorting, so "138-0000" and
					// "(138)0000" compare equal.
					phones[i] = trim(phoneData.data);
				}
			}
			size = 0;
			List<ContactStruct.ContactMethod> emailList = contactStruct.contactmethodList;
			if (emailList != null) {
				size = emailList.size();
			}
			// The array is sized for every contact method, and copyOf below cuts it to the
			// emailCount slots actually filled.
			String[] emails = new String[size];
			int emailCount = 0;
			if (emailList != null) {
				for (int i = 0; i < emailList.size(); i++) {
					ContactStruct.ContactMethod contactMethod = emailList.get(i);
					if (1 == contactMethod.kind) {
						// Emails are not passed through trim; they enter the key exactly as
						// parsed.
						emails[emailCount++] = contactMethod.data;
					}
				}
			}
			emails = Arrays.copyOf(emails, emailCount);
			// Example: phones "(02)555" and "138-0000" become "02555" and "1380000". With emails
			// "b@x" and "a@x" and the name "Ann Lee", the key is
			// "AnnLeephones|02555|1380000emails|a@x|b@x".
			Arrays.sort(phones);
			Arrays.sort(emails);
			hash.append("phones");
			
			for(String string:phones){
				hash.append("|");
				hash.append(string);
			}
			hash.append("emails");
			for(String string:emails){
				hash.append("|");
				hash.append(string);
			}
			return hash.toString();
		}else{
			return "";
		}
		
	}

	/**
	 * Converts every vCard node in the string, in parse order. Unlike getContact it does not
	 * intern strings, copy phone labels or set a title, and it takes the organization from
	 * contactStruct.company.
	 */
	public static List<ContactInfo> getContacts(String vcardstring) throws Exception {
		List<ContactInfo> contactInfoList = new ArrayList<ContactInfo>();
		VDataBuilder builder = new VDataBuilder();
		boolean isParse = VCardParser.me().parse(vcardstring, "UTF-8", builder);
		if (!isParse) {
			// Parse failure is reported by throwing, so the caller gets no partial list.
			throw new Exception("转换失败");
		} else {
			List<VNode> pimContacts = builder.vNodeList;

			for (VNode contact : pimContacts) {
				ContactInfo oneContact = new ContactInfo();
				ContactStruct contactStruct = ContactStruct
						.constructContactFromVNode(contact, 1);
				List<ContactStruct.PhoneData> phoneDataList = contactStruct.phoneList;
				List<ContactInfo.PhoneInfo> phoneInfoList = new ArrayList<ContactInfo.PhoneInfo>();

				if (phoneDataList != null) {
					for (ContactStruct.PhoneData phoneData : phoneDataList) {
						ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
						phoneInfo.type = phoneData.type;
						phoneInfo.number = phoneData.data;
						phoneInfoList.add(phoneInfo);
					}
				}

				List<ContactStruct.ContactMethod> emailList = contactStruct.contactmethodList;
				List<ContactInfo.EmailInfo> emailInfoList = new ArrayList<ContactInfo.EmailInfo>();
				if (emailList != null) {
					for (ContactStruct.ContactMethod contactMethod : emailList) {
						if (1 == contactMethod.kind) {
							ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
							emailInfo.email = contactMethod.data;
							emailInfo.type = contactMethod.type;
							emailInfoList.add(emailInfo);
						}
					}
				}

				oneContact.setPhoneList(phoneInfoList);
				oneContact.setName(contactStruct.name);
				oneContact.setEmail(emailInfoList);
				oneContact.setOrg(contactStruct.company);
				contactInfoList.add(oneContact);
			}

			return contactInfoList;
		}
	}

	/**
	 * Builds a ContactStruct from the ContactInfo and composes a vCard string. getPhoneList and
	 * getEmail must return non-null lists, because both are iterated without a check.
	 */
	public static String Contact2String(ContactInfo info) {
		String vcardstring = "";
		ContactStruct contact = new ContactStruct();
		contact.name = info.getName();

		List<ContactInfo.PhoneInfo> numberList = info.getPhoneList();

		for (ContactInfo.PhoneInfo phoneInfo : numberList) {
			String label = phoneInfo.label;
			contact.addPhone(phoneInfo.type, phoneInfo.number, label, true);
		}

		List<ContactInfo.EmailInfo> emailList = info.getEmail();

		for (ContactInfo.EmailInfo emailInfo : emailList) {
			// Each email is added as a contact method of kind 1 with an empty label, the same kind
			// that the parse methods above read back as email.
			contact.addContactmethod(1, emailInfo.type, emailInfo.email, "",
					true);
		}

		contact.company = info.getOrg();
        contact.title = info.getTitle();
		try {
			// If composition throws, the exception is printed and the initial empty string is
			// returned.
			vcardstring = VCardComposer.me().createVCard(contact, 2);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return vcardstring;
	}
	
	/**
	 * Returns the ContactInfo.toHash value of the first vCard, or the empty string if getContact
	 * throws for any reason.
	 */
	public static String vcard2Hash(String vcard){
		String hashString = "";
		try {
			ContactInfo info = getContact(vcard);
			hashString = info.toHash();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return hashString;
	}
	/**
	 * Reads all device contacts in five bulk passes: contacts, raw contacts, phones, emails and
	 * organizations. It fills a map keyed by Contacts._ID and finally rekeys the map by
	 * raw-contact ID.
	 */
	@SuppressLint("UseSparseArrays")
	public static Map<Integer, ContactInfoAndID> getPhoneContactsAndID(ContactSync2 contactsyn,boolean isUpLoad) {
		Map<Integer, ContactInfoAndID> contactMap = new HashMap<Integer, ContactInfoAndID>();
		// The resolver comes from the shared MelridexContext.cxt, so that context must be
		// initialised first.
		ContentResolver resolver = MelridexContext.cxt.getContentResolver();
		// Five passes each contribute up to 20/5 = 4 progress units, so the reported value stays
		// below 20.
		int selectConter = 5;
		Cursor cur_contact = null;
		String[] selectCol = new String[] { ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME,
				ContactsContract.Contacts.HAS_PHONE_NUMBER };
		Cursor cur_version = null;
		String[] selVersionCols = new String[] { RawContacts._ID,
				RawContacts.CONTACT_ID, RawContacts.VERSION };

		Cursor cur_phone = null;
		String[] selPhoneCols = new String[] {
				ContactsContract.CommonDataKinds.Phone.CONTACT_ID, Phone.NUMBER,
				Phone.DISPLAY_NAME, Phone.TYPE, Phone.LABEL };

		Cursor cur_mail = null;
		String[] selMailCols = new String[] {
				ContactsContract.CommonDataKinds.Email.CONTACT_ID, Email.DATA,
				Email.TYPE };

		Cursor cur_commpay = null;
		String[] selCommpanyCols = new String[]{ Organization.CONTACT_ID, Organization.COMPANY, Organization.TITLE};
		try {
			long start_cur_contact = System.currentTimeMillis();
			Log.d(TAG,"-----------------------------  start_cur_contact :"+start_cur_contact+" ------------");
			cur_contact = resolver.query(ContactsContract.Contacts.CONTENT_URI,
					selectCol, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");
			// A null or empty contacts cursor returns an empty map; the finally block still closes
			// the cursor.
			if (cur_contact == null || cur_contact.getCount() == 0) {
				return contactMap;
			}

			float progressVal = 0;
			long contact_size = cur_contact.getCount(), read_size = 0, rule_size = 1;
			// Progress is sent only every rule_size rows to limit callbacks. With 1500 contacts
			// rule_size is 20, so reports go out at rows 0, 20, 40 and so on.
			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			cur_contact.moveToFirst();
			while (!cur_contact.isAfterLast()) {
				Integer contact_id = cur_contact.getInt(cur_contact.getColumnIndex(ContactsContract.Contacts._ID));
				// Each contact gets a fresh entry here; the later passes only fill entries whose
				// contact ID was seen in this pass, and rows for other IDs are skipped.
				contactMap.put(contact_id, new ContactInfoAndID());
				contactMap.get(contact_id).mContactInfo
						.setName(cur_contact.getString(cur_contact.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME)));
				if (read_size % rule_size == 0) {
					// Example: with 1500 contacts, at read_size 750 the value is (750 * 20 / 1500)
					// / 5 = 2.0. The pass tops out just below 4.
					progressVal = Float.valueOf((read_size * 20.0f / contact_size)/ selectConter);
					if (isUpLoad) {
						contactsyn.sendProgress(progressVal);
					} else {
						contactsyn.sendRestoreProgress(progressVal);
					}
				}
				cur_contact.moveToNext();
				read_size++;
			}

			cur_version = resolver.query(RawContacts.CONTENT_URI,
					selVersionCols, null, null, null);

			// Each later pass adds its own 0 to 4 range on top of the value where the previous
			// pass ended.
			float oldprogressval = progressVal;
			contact_size = cur_version.getCount();
			read_size = 0;
			rule_size = 1;
			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			cur_version.moveToFirst();
			while (!cur_version.isAfterLast()) {
				Integer c_id = cur_version.getInt(cur_version.getColumnIndex(RawContacts.CONTACT_ID));
				// If a contact has several raw contacts, the last row read overwrites ID and
				// version, so only one raw contact per contact is kept.
				if (contactMap.containsKey(c_id)) {
					String id = cur_version.getString(cur_version.getColumnIndex(RawContacts._ID));
					contactMap.get(c_id).ID = id;
					contactMap.get(c_id).version = cur_version.getString(cur_version.getColumnIndex(RawContacts.VERSION));
				}
				if (read_size % rule_size == 0) {
					progressVal = oldprogressval + Float.valueOf((read_size * 20.0f / contact_size)/ selectConter);
					if (isUpLoad) {
						contactsyn.sendProgress(progressVal);
					} else {
						contactsyn.sendRestoreProgress(progressVal);
					}
				}
				cur_version.moveToNext();
				read_size++;
			}

			cur_phone = resolver
					.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
							selPhoneCols, null, null,
							Phone.NUMBER + " ASC");

			oldprogressval = progressVal;
			contact_size = cur_phone.getCount();
			read_size = 0;
			rule_size = 1;
			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			cur_phone.moveToFirst();
			while (!cur_phone.isAfterLast()) {
				Integer c_id = cur_phone.getInt(cur_phone
						.getColumnIndex(Phone.CONTACT_ID));
				if (contactMap.containsKey(c_id)) {
					// The phone list is created on the first phone row when the contact's list is
					// null, then every matching row is appended.
					if (contactMap.get(c_id).mContactInfo.getPhoneList() == null) {
						contactMap.get(c_id).mContactInfo
								.setPhoneList(new ArrayList<ContactInfo.PhoneInfo>());
					}
					ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
					phoneInfo.number = cur_phone.getString(cur_phone
							.getColumnIndex(Phone.NUMBER));
					phoneInfo.type = cur_phone.getInt(cur_phone
							.getColumnIndex(Phone.TYPE));
					phoneInfo.label = cur_phone.getString(cur_phone.getColumnIndex(Phone.LABEL));
					contactMap
							.get(c_id)
							.mContactInfo
							.getPhoneList().add(phoneInfo);
				}

				if (read_size % rule_size == 0) {
					progressVal = oldprogressval + Float.valueOf((read_size * 20.0f / contact_size) / selectConter);
					if (isUpLoad) {
						contactsyn.sendProgress(progressVal);
					} else {
						contactsyn.sendRestoreProgress(progressVal);
					}
				}
				cur_phone.moveToNext();
				read_size++;
			}

			cur_mail = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
					selMailCols, null, null, Email.DATA + " ASC "); 
			oldprogressval = progressVal;
			contact_size = cur_mail.getCount();
			read_size = 0;
			rule_size = 1;
			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			cur_mail.moveToFirst();
			while (!cur_mail.isAfterLast()) {
				Integer c_id = cur_mail.getInt(cur_mail.getColumnIndex(Email.CONTACT_ID));
				if (contactMap.containsKey(c_id)) {
					if (contactMap.get(c_id).mContactInfo.getEmail() == null) {
						contactMap.get(c_id).mContactInfo
								.setEmail(new ArrayList<ContactInfo.EmailInfo>());
					}
					ContactInfo.EmailInfo emailinfo = new ContactInfo.EmailInfo();
					emailinfo.type = cur_mail.getInt(cur_mail.getColumnIndex(Email.TYPE)); 
					emailinfo.email = cur_mail.getString(cur_mail.getColumnIndex(Email.DATA)); 
					contactMap
							.get(c_id)
							.mContactInfo.getEmail().add(emailinfo);
				}


				if (read_size % rule_size == 0) {
					progressVal = oldprogressval + Float.valueOf((read_size * 20.0f / contact_size) / selectConter);
					if (isUpLoad) {
						contactsyn.sendProgress(progressVal);
					} else {
						contactsyn.sendRestoreProgress(progressVal);
					}
				}
				cur_mail.moveToNext();
				read_size++;
			}

			 // Organization rows are selected from the generic Data table by MIME type. A contact
			 // with several organization rows ends up with the company and title of the last row
			 // read.
			 cur_commpay = resolver.query(
						Data.CONTENT_URI,
						selCommpanyCols,
						"mimetype='" + Organization.CONTENT_ITEM_TYPE
								+ "'", null, null);
			oldprogressval = progressVal;
			contact_size = cur_commpay.getCount();
			read_size = 0;
			rule_size = 1;
			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			cur_commpay.moveToFirst();
			while (!cur_commpay.isAfterLast()) {
				Integer c_id = cur_commpay.getInt(cur_commpay.getColumnIndex(Organization.CONTACT_ID));
				if (contactMap.containsKey(c_id)) {
					contactMap.get(c_id)
							.mContactInfo
							.setOrg(cur_commpay.getString(cur_commpay.getColumnIndex(Organization.COMPANY)));
					contactMap.get(c_id)
					.mContactInfo
					.setTitle(cur_commpay.getString(cur_commpay.getColumnIndex(Organization.TITLE)));
				}
				if (read_size % rule_size == 0) {
					progressVal = oldprogressval + Float.valueOf((read_size * 20.0f / contact_size) / selectConter);
					if (isUpLoad) {
						contactsyn.sendProgress(progressVal);
					} else {
						contactsyn.sendRestoreProgress(progressVal);
					}
				}
				cur_commpay.moveToNext();
				read_size++;
			}

		} finally {
			// Every cursor is closed here whether the method returns early, finishes, or throws;
			// each is checked for null because a query may not have run yet.
			if (cur_contact != null) {
				cur_contact.close();
			}

			if (cur_version != null) {
				cur_version.close();
			}

			if (cur_phone != null) {
				cur_phone.close();
			}

			if (cur_mail != null) {
				cur_mail.close();
			}

			if (cur_commpay != null) {
				cur_commpay.close();
			}
		}

		// The result is rekeyed by the raw-contact ID stored in each entry, so keys match the IDs
		// that deleteContactsDB and addUpdateContacts take. Integer.parseInt throws
		// NumberFormatException if an entry's ID is still null or not numeric.
		Map<Integer, ContactInfoAndID> conMap = new HashMap<Integer, ContactInfoAndID>();
		for (ContactInfoAndID contact : contactMap.values()) {
			conMap.put(Integer.parseInt(contact.ID), contact);
		}
		return conMap;

	}

	/**
	 * Reads contacts one at a time with separate queries per contact for raw contact, phones,
	 * emails and organization. The result is a LinkedHashMap in cursor order keyed by raw-contact
	 * ID.
	 */
	public static LinkedHashMap<Integer, ContactInfoAndID> getPhoneContactsAndID_bak(ContactSync2 contactsyn,boolean isUpLoad) {
		LinkedHashMap<Integer, ContactInfoAndID> linkedMap = new LinkedHashMap<Integer, ContactInfoAndID>();
		Context context = MelridexContext.cxt;
		ContentResolver cr = context.getContentResolver();
		Cursor cur = null;

		try {
			cur = cr.query(Contacts.CONTENT_URI, null, null, null, null);
			// Progress here uses read_size * 20 / contact_size without dividing by five, so it
			// runs from 0 up to just under 20.
			long read_size = 0, contact_size = cur.getCount(), rule_size = 1;

			if (contact_size > 1000) {
				rule_size = 20;
			} else if (contact_size > 500) {
				rule_size = 10;
			} else if (contact_size > 100) {
				rule_size = 5;
			}

			if (cur.moveToFirst()) {
				do {
					String contact_id = cur.getString(cur
							.getColumnIndex(Contacts._ID));
					String id = null;
					String ver = "0";
					Cursor rawContactsIdCur = null;

					// Only the first raw contact of each contact is used; its _ID and VERSION
					// become the record's ID and version.
					try {
						rawContactsIdCur = cr.query(RawContacts.CONTENT_URI, null, 
								RawContacts.CONTACT_ID + " = ?",
								new  String[] { contact_id }, null);
						if (rawContactsIdCur.moveToFirst()) {
							id = rawContactsIdCur.getString(rawContactsIdCur
									.getColumnIndex(RawContacts._ID));
							ver = rawContactsIdCur.getString(rawContactsIdCur.getColumnIndex(RawContacts.VERSION));
						}
					} catch (Exception e) {
						// Per-contact query errors are logged and the loop carries on with
						// whatever was read.
						Log.e(TAG, "Exception", e);
					} finally {
						if (rawContactsIdCur != null) {
							rawContactsIdCur.close();
						}
					}

					// In a do-while, continue jumps to the cur.moveToNext() test, so a contact
					// with no raw contact is skipped and read_size is not advanced.
					if (id == null) {
						continue;
					}

					cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

					if (read_size % rule_size == 0) {
						float progressVal = Float.valueOf((read_size * 20.0f / contact_size));
						if (isUpLoad) {
							contactsyn.sendProgress(progressVal);
						} else {
							contactsyn.sendRestoreProgress(progressVal);
						}
					}
					ContactInfoAndID oneContact = new ContactInfoAndID();
					String displayName = cur.getString(cur
							.getColumnIndex(Contacts.DISPLAY_NAME));
					oneContact.ID = id;
					oneContact.version = ver;
					// The organization defaults to the empty string and is replaced only if an
					// organization row exists; the last such row wins.
					oneContact.mContactInfo.setOrg("");
					oneContact.mContactInfo.setName(displayName);

					// phoneCursor
					Cursor phonesCursor = null;
					// Phones are selected by concatenating the contact ID into the selection and
					// are sorted by number, so each phone list comes back in ascending number
					// order.
					try {
						phonesCursor = context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + contact_id,
								null, ContactsContract.CommonDataKinds.Phone.NUMBER + " ASC");

						Log.d(TAG,"phonesCursor count = " + phonesCursor.getCount());

						if (phonesCursor.moveToFirst()) {
							List<ContactInfo.PhoneInfo> phoneNumberList = new ArrayList<ContactInfo.PhoneInfo>();
							do {
								String phoneNumber = phonesCursor	
										.getString(
												phonesCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
								int type = phonesCursor
										.getInt(phonesCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
								String label = phonesCursor
										.getString(
												phonesCursor.getColumnIndex(
														ContactsContract.CommonDataKinds.Phone.LABEL));
								ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
								phoneInfo.type = type;
								phoneInfo.number = phoneNumber;
								phoneInfo.label = label;
								phoneNumberList.add(phoneInfo);
							} while (phonesCursor.moveToNext());
							oneContact.mContactInfo
									.setPhoneList(phoneNumberList);
						}

					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
					} finally {
						if (phonesCursor != null) {
							phonesCursor.close();
						}
					}
					// emailCursor
					Cursor emailCur = null;
					try {
						emailCur = context.getContentResolver().query(
								ContactsContract.CommonDataKinds.Email.CONTENT_URI,
								null,
								ContactsContract.CommonDataKinds.Email.CONTACT_ID + "=" + contact_id,
								null, ContactsContract.CommonDataKinds.Email.DATA + " ASC ");

						if (emailCur.moveToFirst()) {
							List<ContactInfo.EmailInfo> emailList = new ArrayList<ContactInfo.EmailInfo>();
							do {
								String email = emailCur
										.getString(emailCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								int type = emailCur
										.getInt(emailCur
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
								ContactInfo.EmailInfo emailInfo = new ContactInfo.EmailInfo();
								emailInfo.type = type;
								emailInfo.email = email;
								emailList.add(emailInfo);
							} while (emailCur.moveToNext());
							oneContact.mContactInfo.setEmail(emailList);
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
					} finally {
						if (emailCur != null) {
							emailCur.close();
						}
					}

					// org
					Cursor orgCur = null;
					try {
						orgCur = context
								.getContentResolver()
								.query(ContactsContract.Data.CONTENT_URI,
										new String[] {
												Organization.CONTACT_ID,
												Organization.COMPANY,
												Organization.TITLE},
										Organization.CONTACT_ID
												+ "="
												+ contact_id
												+ " AND "
												+ Data.MIMETYPE
												+ "='"
												+ Organization.CONTENT_ITEM_TYPE
												+ "'", null, null);

						if (orgCur.moveToFirst()) {
							do {
								String org = orgCur.getString(orgCur
										.getColumnIndex(Organization.COMPANY));
								String title = orgCur.getString(orgCur.getColumnIndex(Organization.TITLE));
								oneContact.mContactInfo.setOrg(org);
								oneContact.mContactInfo.setTitle(title);
							} while (orgCur.moveToNext());
						}
					} catch (Exception e) {
						Log.e(TAG, "Exception", e);
					} finally {
						if (orgCur != null) {
							orgCur.close();
						}
					}

					linkedMap.put(Integer.valueOf(id), oneContact);
					read_size++;
				} while (cur.moveToNext());
			}

		} catch (Exception e) {
			// Any exception from the outer query or loop is logged, and the entries collected so
			// far are still returned.
			Log.e(TAG, "Exception", e);
		} finally {
			if (cur != null)
				cur.close();
		}

		return linkedMap;

	}

	/**
	 * Builds a list of contacts in cursor order with separate queries per contact. There is no
	 * catch here, so a query failure propagates to the caller after the finally blocks run.
	 */
	public static List<ContactInfoAndID> getPhoneContactsAndID2() {
		List<ContactInfoAndID> phoneContacts = new ArrayList<ContactInfoAndID>();
		Context context = MelridexContext.cxt;

		Cursor cur = null;

		try {
			cur = context.getContentResolver().query(Contacts.CONTENT_URI,
					null, null, null, null);
			if (cur.moveToFirst()) {
				do {
					ContactInfoAndID info = new ContactInfoAndID();

					int cid = cur.getColumnIndex(Contacts._ID);
					int displayName = cur
							.getColumnIndex(Contacts.DISPLAY_NAME);

					// info.ID starts out as the contact _ID and is replaced by the raw-contact _ID
					// in the version query below when one exists.
					String contactID = cur.getString(cid);

					int rid = cur.getColumnIndex(Contacts._ID);

					String contactRID = cur.getString(rid);
					info.ID = contactRID;
					String name = cur.getString(displayName);
					info.mContactInfo.setName(name);
					int phoneCount = cur.getInt(cur
							.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					// Phones are queried only when HAS_PHONE_NUMBER is positive; otherwise the
					// phone list is left as ContactInfo sets it.
					if (phoneCount > 0) {
						Cursor phones = null;
						try {
							phones = context
									.getContentResolver()
									.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
											null,
											ContactsContract.CommonDataKinds.Phone.CONTACT_ID
													+ "=" + contactID, null,
											null);
							if (phones.moveToFirst()) {
								List<ContactInfo.PhoneInfo> phoneNumberList = new ArrayList<ContactInfo.PhoneInfo>();

								do {
									int phoneType = phones
											.getInt(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
									String phoneNumber = phones
											.getString(phones.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
									ContactInfo.PhoneInfo phoneInfo = new ContactInfo.PhoneInfo();
									phoneInfo.type = phoneType;
									phoneInfo.number = phoneNumber;
									phoneNumberList.add(phoneInfo);
								} while (phones.moveToNext());
								info.mContactInfo.setPhoneList(phoneNumberList);
							}
						} finally {
							phones.close();
						}
					}

					Cursor emails = null;
					try {
						emails = context
								.getContentResolver()
								.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
										null,
										ContactsContract.CommonDataKinds.Email.CONTACT_ID
												+ "=" + contactID, null, null);
						if (emails.moveToFirst()) {
							List<ContactInfo.EmailInfo> emailsList = new ArrayList<ContactInfo.EmailInfo>();

							do {
								ContactInfo.EmailInfo emailinfo = new ContactInfo.EmailInfo();
								int emailType = emails
										.getInt(emails
												.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE));
								String emailStr = emails.getString(emails.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
								emailinfo.email = emailStr;
								emailinfo.type = emailType;
								emailsList.add(emailinfo);

							} while (emails.moveToNext());
							info.mContactInfo.setEmail(emailsList);
						}
					} finally {
						emails.close();
					}
					
					Cursor versionCur = null;
					try {
						versionCur = context
								.getContentResolver()
								.query(ContactsContract.RawContacts.CONTENT_URI,
										null,
										RawContacts.CONTACT_ID
												+ " = " + contactID, null, null);
						// If several raw contacts exist, the last one's _ID and VERSION overwrite
						// the earlier values.
						if (versionCur.moveToFirst()) {
							do {
								info.ID = versionCur.getString(versionCur.getColumnIndex(RawContacts._ID));
								info.version = versionCur.getString(versionCur.getColumnIndex(RawContacts.VERSION));
							} while (versionCur.moveToNext());
						}
						
					} finally {
						versionCur.close();
					}
					
					Cursor orgCur = null;
					try {
						orgCur = context
								.getContentResolver()
								.query(ContactsContract.Data.CONTENT_URI, null,
										Organization.CONTACT_ID
												+ "="
												+ contactID
												+ " AND "
												+ Data.MIMETYPE
												+ "='"
												+ Organization.CONTENT_ITEM_TYPE
												+ "'", null, null);

						// Only COMPANY is read from organization rows; the last row wins, and the
						// title is not set by this method.
						if (orgCur.moveToFirst()) {
							do {
								String org = orgCur.getString(orgCur
										.getColumnIndex(Organization.COMPANY));
								info.mContactInfo.setOrg(org);
							} while (orgCur.moveToNext());
						}
					} finally {
						orgCur.close();
					}

					phoneContacts.add(info);
				} while (cur.moveToNext());
			}
		} finally {
			cur.close();
		}

		return phoneContacts;

	}

	/**
	 * Queues insert operations contact by contact and applies them in batches of 50 contacts.
	 * Returns false if a batch fails; batches applied before the failure stay in the database.
	 */
	public static boolean insertContactToDB(List<ContactInfoAndID> contactsInfo, ContactSync2 contactSyn2) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		int index = 1, offset = 0;
		for (ContactInfoAndID infoAndID : contactsInfo) {
			addNewContacts(ops, infoAndID);
			// index counts contacts from 1, so a batch is applied after the 50th, 100th and later
			// contacts. Example: 120 contacts give batches at index 50 and 100, then the last 20
			// are applied after the loop with offset 100.
			if (index > 0 && (index % 50) == 0) {
			  try {
				applyBatchAdd(ops, contactsInfo, offset);
			  }catch (Exception e){
				  MLog.e("insertContactToDB  Exception" , e);
				  return false;
			  }
				ops.clear();
				// offset is the list position of the first contact in the next batch, so
				// applyBatchAdd can match results to entries in contactsInfo.
				offset += 50;
			}
			index++;
		}
		if (ops.size() > 0) {
		  try {
            applyBatchAdd(ops, contactsInfo, offset);
		  }catch (Exception e){
          	MLog.e("insertContactToDB  Exception" , e);
			return false;
		  }
		}
		return true;
	}

	/**
	 * Applies ops as one batch and walks the results in operation order. Each RawContacts insert
	 * result is matched to contactsInfo.get(index), and its new raw ID and version are stored
	 * there. ops must hold whole contacts built by addNewContacts, starting with the contact at
	 * position index.
	 */
	public static void applyBatchAdd(ArrayList<ContentProviderOperation> ops, List<ContactInfoAndID> contactsInfo, int index) throws Exception{
		Context context = MelridexContext.cxt;
	    ContentProviderResult[]  results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
		for (ContentProviderResult result : results) {
			// A result without a URI also advances index.
			if (result.uri == null) {
				index++;
			} else {
				// Data-row inserts return Data URIs that fail this prefix test, so only
				// raw-contact results move the pointer to the next contact.
				if (result.uri.toString().startsWith(
						ContactsContract.RawContacts.CONTENT_URI.toString())) {
					long rawID = ContentUris.parseId(result.uri);
					contactsInfo.get(index).ID = String.valueOf(rawID);
					// The version is preset to "0" and stays that way if the follow-up query
					// returns no cursor or no row.
					contactsInfo.get(index).version = "0";
					Cursor cur = context
							.getContentResolver().query(result.uri,
									new String[]{RawContacts.VERSION, RawContacts.CONTACT_ID}, null, null, null);
					if(cur != null) {
						try {
							if( cur.moveToFirst() ){
								contactsInfo.get(index).version = cur.getString(cur.getColumnIndex(RawContacts.VERSION));
							}
						} catch (Exception e) {
							e.printStackTrace();
						} finally {
							if (cur != null)
								cur.close();
						}
					}
								
					index++;
				}
			}
		}
	}
	
	public static void addNewContacts(ArrayList<ContentProviderOperation> ops, ContactInfoAndID infoAndID) {
		// The raw-contact insert lands at position ops.size(), and every data row below refers
		// back to that position. Because of this, all of a contact's operations must be applied in
		// the same batch.
		int rawContactInsertIndex = ops.size();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		builder.withValue(RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(RawContacts.ACCOUNT_NAME, null);
		// Aggregation is disabled, so the provider does not merge the new raw contact with
		// existing contacts.
		builder.withValue(RawContacts.AGGREGATION_MODE,
				RawContacts.AGGREGATION_MODE_DISABLED);
		ops.add(builder.build());

        ContactInfo info = infoAndID.mContactInfo;
        builder = ContentProviderOperation
                .newInsert(Data.CONTENT_URI);
        builder.withValueBackReference(
                Phone.RAW_CONTACT_ID,
                rawContactInsertIndex);
        builder.withValue(Data.MIMETYPE,
                StructuredName.CONTENT_ITEM_TYPE);
        // The whole name goes into FAMILY_NAME; the other name parts are left unset.
        builder.withValue(
                StructuredName.FAMILY_NAME,
                info.getName());
        ops.add(builder.build());
        
		List<ContactInfo.PhoneInfo> phoneList = info.getPhoneList();
		// Phone labels are not written on insert, only number and type. The phone and email lists
		// must be non-null, since both are iterated without a check.
		for (ContactInfo.PhoneInfo phoneInfo : phoneList) {
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
					rawContactInsertIndex);
			builder.withValue(Data.MIMETYPE,
					Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					Phone.NUMBER,
					phoneInfo.number);
			builder.withValue(Phone.TYPE,
					phoneInfo.type);
			ops.add(builder.build());
		}

		List<ContactInfo.EmailInfo> emailList = info.getEmail();
		for (ContactInfo.EmailInfo email : emailList) {
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.Email.RAW_CONTACT_ID,
					rawContactInsertIndex);
			builder.withValue(Data.MIMETYPE,
					Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					Email.DATA,
					email.email);
			builder.withValue(Email.TYPE,
					email.type);
			ops.add(builder.build());
		}

		// 保存Organization信息
		if (info.getOrg() != null) {
			ContentValues values = new ContentValues();
			values.put(Organization.COMPANY, info.getOrg());
			values.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			builder = ContentProviderOperation
					.newInsert(Data.CONTENT_URI)
					.withValues(values);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.Organization.RAW_CONTACT_ID,
					rawContactInsertIndex);
			ops.add(builder.build());
		}
	}

	/**
	 * Deletes raw contacts by _ID in batches of up to 100 operations. On the first failing batch
	 * it logs and returns false; earlier batches have already been applied.
	 */
	public static boolean deleteContactsDB(List<String> contactsID) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
		for (String contactID : contactsID) {
			ops.add(ContentProviderOperation
					.newDelete(ContactsContract.RawContacts.CONTENT_URI)
					.withSelection(ContactsContract.RawContacts._ID + "=?",
							new String[] { String.valueOf(contactID) }).build());
			if (ops.size() >= 100) {
				try {
					ContentProviderResult[] results = MelridexContext.cxt
							.getContentResolver().applyBatch(
									ContactsContract.AUTHORITY, ops);
					// The results are only logged; the method does not check whether each delete
					// matched a row.
					for (ContentProviderResult result : results) {
						Uri uri = result.uri;
						Log.d(TAG,"applyBatch" + (new Date()).toString());
					}
				} catch (RemoteException e) {
                    MLog.e("deleteContactsDB  RemoteException" , e);
                  return false;
				} catch (OperationApplicationException e) {
                    MLog.e("deleteContactsDB  OperationApplicationException" , e);
                    return false;
				}
				ops.clear();
			}
		}
		if (ops.size() > 0) {
			try {
				ContentProviderResult[] results = MelridexContext.cxt
						.getContentResolver().applyBatch(
								ContactsContract.AUTHORITY, ops);
				for (ContentProviderResult result : results) {
					Uri uri = result.uri;
					Log.d(TAG,"applyBatch" + (new Date()).toString());
				}
			} catch (RemoteException e) {
                MLog.e("deleteContactsDB  RemoteException" , e);
                return false;
			} catch (OperationApplicationException e) {
                MLog.e("deleteContactsDB  OperationApplicationException" , e);
                return false;
			}
		}
		return true;
	}

	/**
	 * Queues the operations from addUpdateContacts for each contact and applies them in batches.
	 * Returns false when a batch fails; batches applied before the failure are kept.
	 */
	public static boolean updateContactDB(List<ContactInfoAndID> contatctInfoAndID) {
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		for (int i = 0; i < contatctInfoAndID.size(); i++) {
			ContactInfoAndID infoAndID = contatctInfoAndID.get(i);

			addUpdateContacts(infoAndID, ops);

			// The test uses the zero-based i, so the first batch is applied at i = 100 and holds
			// 101 contacts. Later batches at i = 200, 300 and so on hold 100 each.
			if (i > 0 && (i % 100) == 0) {
			try {
				ContentProviderResult[] results = MelridexContext.cxt
						.getContentResolver().applyBatch(
								ContactsContract.AUTHORITY, ops);

				// Results are only logged, including the raw ID of any RawContacts URI; nothing is
				// written back to the input list.
				for (ContentProviderResult result : results) {
					if (result.uri == null) {
						Log.d(TAG,"applyBatch===" + (new Date()).toString());
					} else {
						if (result.uri.toString().startsWith(
								ContactsContract.RawContacts.CONTENT_URI
										.toString())) {
							long rawID = ContentUris.parseId(result.uri);
							Log.d(TAG,"applyBatch rawID" + rawID + (new Date()).toString());
						}
					}
				}
				Log.d(TAG,"applyBatch===" + (new Date()).toString());
			} catch (RemoteException e) {
                MLog.e("updateContactDB  RemoteException" , e);
                return false;
			} catch (OperationApplicationException e) {
                MLog.e("updateContactDB  OperationApplicationException" , e);
                return false;
			}
				ops.clear();
			}
		}
		if (ops.size() > 0) {
			try {
				ContentProviderResult[] results = MelridexContext.cxt
						.getContentResolver().applyBatch(
								ContactsContract.AUTHORITY, ops);

				for (ContentProviderResult result : results) {
					if (result.uri == null) {
						Log.d(TAG,"applyBatch===" + (new Date()).toString());
					} else {
						if (result.uri.toString().startsWith(
								ContactsContract.RawContacts.CONTENT_URI
										.toString())) {
							long rawID = ContentUris.parseId(result.uri);
							Log.d(TAG,"applyBatch rawID" + rawID + (new Date()).toString());
						}
					}
				}
				Log.d(TAG,"applyBatch===" + (new Date()).toString());
			} catch (RemoteException | OperationApplicationException e) {
				return false;
			}
		}
		return true;
	}

	public static void addUpdateContacts(ContactInfoAndID contact,
			ArrayList<ContentProviderOperation> ops) {
		// contact.ID must be a numeric raw-contact ID; Integer.valueOf throws
		// NumberFormatException otherwise.
		int rawID = Integer.valueOf(contact.ID);
		ContactInfo info = contact.mContactInfo;

		// 删除名字和头像以外的数据后重新添加电话号码
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newDelete(ContactsContract.Data.CONTENT_URI);
			// Removes every data row of this raw contact except the structured name and photo. The
			// phone, email and organization inserts that follow start from a clean set. This
			// delete is queued first, so it cannot remove the rows inserted after it in the same
			// batch.
			builder.withSelection("raw_contact_id=? AND mimetype!=? AND mimetype!=?", 
					new String[]{String.valueOf(rawID), StructuredName.CONTENT_ITEM_TYPE,  ContactsContract.CommonDataKinds.Photo.CONTENT_ITEM_TYPE });
			ops.add(builder.build());

			List<ContactInfo.PhoneInfo> phones = info.getPhoneList();
			for (ContactInfo.PhoneInfo phoneInfo : phones) {
				ContentValues values = new ContentValues();
				values.put(Data.RAW_CONTACT_ID, rawID);
				values.put(Phone.NUMBER,
						phoneInfo.number);
				values.put(Phone.TYPE, phoneInfo.type);
				// A label is stored only for types of zero or below with a non-empty label. Other
				// types keep just the numeric type.
				if (phoneInfo.type <= 0 && phoneInfo.label != null && !"".equals(phoneInfo.label)) {
					values.put(Phone.LABEL, phoneInfo.label);
				}
				values.put(Data.MIMETYPE,
						Phone.CONTENT_ITEM_TYPE);
				ops.add(ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI)
						.withValues(values).build());
			}

		// 更新邮箱
		List<ContactInfo.EmailInfo> emails = info.getEmail();
		for (ContactInfo.EmailInfo emailInfo: emails) {
			ContentValues values = new ContentValues();
			values.put(Data.RAW_CONTACT_ID, rawID);
			values.put(Email.DATA,
					emailInfo.email);
			values.put(Email.TYPE, emailInfo.type);
			values.put(Data.MIMETYPE,
					Email.CONTENT_ITEM_TYPE);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValues(values).build());
		}

		// 更新公司
			ContentValues values = new ContentValues();
			// Unlike addNewContacts, an organization row is always inserted here, with company and
			// title even when they are null.
			values.put(Data.RAW_CONTACT_ID, rawID);
			values.put(Organization.COMPANY, info.getOrg());
			values.put(Organization.TITLE, info.getTitle());
			values.put(Data.MIMETYPE,
					Organization.CONTENT_ITEM_TYPE);
			ops.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					.withValues(values).build());
		
		//更新名字
		builder = ContentProviderOperation
		.newUpdate(ContactsContract.Data.CONTENT_URI);
		// The existing structured-name row is updated in place rather than deleted, because the
		// delete above leaves it untouched.
		builder.withSelection(Data.RAW_CONTACT_ID
								+ "=? AND "
								+ ContactsContract.Data.MIMETYPE
								+ "=?",
								new String[] { String.valueOf(rawID),
										StructuredName.CONTENT_ITEM_TYPE });
		builder.withValue(
				StructuredName.FAMILY_NAME,
				info.getName());
		
		// The other name parts are cleared so that the single FAMILY_NAME value is the only name
		// data left on the row.
		builder.withValue(StructuredName.PREFIX, null);
		builder.withValue(StructuredName.SUFFIX, null);
		builder.withValue(StructuredName.MIDDLE_NAME, null);
		builder.withValue(StructuredName.GIVEN_NAME, null);
		builder.withValue(StructuredName.DISPLAY_NAME, null);
        ops.add(builder.build());
    }

	/**
	 * A contact together with the raw-contact ID and version that the read and write methods above
	 * use to address it in the provider.
	 */
	public static class ContactInfoAndID {
		/**
		 * Raw-contact _ID as a string; the readers fill it, applyBatchAdd sets it for new inserts,
		 * and addUpdateContacts parses it as an integer.
		 */
		public String ID;
		public int remote_contact_id = 0;
		public int action = 0;
		public ContactInfo mContactInfo;
		public String version;
		public int ignore = 0;
		public ContactInfoAndID() {
			// mContactInfo is created here, so the readers can call its setters without a null
			// check.
			mContactInfo = new ContactInfo();
		}
	}

	
	public static class ContactInfoStrAndID {
		public String mContactInfo;
		public int ID;
		public String version;
	}


	/**
	 * Strips hyphens, parentheses, tab characters, the two-character text backslash-t, ASCII
	 * spaces and the ideographic space. Example: "(010) 123-4567" becomes "0101234567". Null and
	 * empty input are returned unchanged.
	 */
	public static String trim(String str){
		if(str==null||"".equals(str))return str;
		return str.replaceAll("-|\\(|\\)|\\t|\\\\t| |　", "");
	}
	
	/**
	 * Removes only ASCII spaces; null and empty input are returned unchanged.
	 */
	public static String trimName(String str){
		if(str==null||"".equals(str))return str;
		return str.replace(" ", "");
		
	}
}
