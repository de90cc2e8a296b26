/*
 * Moves contact data between the Android contacts provider and a local snapshot store kept by
 * ContactEboxDb. On the read side, getContacts walks the Data rows of one aggregate contact and
 * folds each MIME type into a Contact bean with Phone, Email, Url, Weibo and Address parts. On the
 * write side, insertContacts adds a new raw contact in one batch and updateContacts replaces a raw
 * contact's detail rows. Both then record the provider's contact id, raw id and version in the
 * snapshot through insertSnapContact, updateSnapContact or the private marking helpers. Most other
 * methods fetch the ContactEboxDb instance from getInstance_2 and forward to it, so the snapshot
 * state lives there and in MelridexContext.mSystemInfo, which caches the last sync time.
 */
package com.galnovik.android.melridex.db.contact;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.galnovik.android.melridex.common.MelridexConst;
import com.galnovik.android.melridex.common.MelridexContext;
import com.galnovik.android.melridex.operate.contact.bean.ContactBean;
import com.galnovik.android.melridex.util.MLog;
import com.melridex.client.api.beans.Address;
import com.melridex.client.api.beans.ClientUID;
import com.melridex.client.api.beans.Contact;
import com.melridex.client.api.beans.Email;
import com.melridex.client.api.beans.Phone;
import com.melridex.client.api.beans.Photo;
import com.melridex.client.api.beans.Url;
import com.melridex.client.api.beans.Weibo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 操作联系人相关数据库
 */
public class ContactDB {

	/**
	 * 获得联系人
	 * 
	 * @param localID
	 * @return
	 */
	public static Contact getContacts(Context context, long localID,
			long rawID, Cursor curInfo) {
		// Builds a Contact from every Data row of one aggregate contact, and a negative localID
		// yields null at once. A caller may pass a cursor it already holds, but columns are read
		// by position, so that cursor must use the same projection as the query below.
		if (localID < 0) {
			return null;
		}

		// Without a cursor from the caller, every Data row whose CONTACT_ID matches is fetched
		// with the shared projection. Rows come in whatever order the provider returns them, and
		// that order matters for the name fallbacks further down.
		if (curInfo == null) {
			Uri uri = Data.CONTENT_URI;
			curInfo = context.getContentResolver().query(
					uri,
					MelridexConst.CONTACTS_DATA_PROJECTION,
					Data.CONTACT_ID + "=?",
					new String[] { String.valueOf(localID) }, null);
		}

		Contact contact = null;
		Email emails = null;
		Phone phones = null;
		Url urls = null;
		Weibo weibo = null;
		try {
			// No rows means the provider has no data for this contact, so null is returned. The
			// finally block still closes the cursor.
			if (curInfo.getCount() == 0) {
				return null;
			}
			// The part beans are filled row by row and attached to the contact only after the
			// loop, so a contact with, for example, no phone rows still gets an empty Phone object
			// rather than null.
			contact = new Contact();
			emails = new Email();
			phones = new Phone();
			urls = new Url();
			weibo = new Weibo();
			curInfo.moveToFirst();
			do {
				// Position 12 of the projection holds the row's MIME type, which picks the branch
				// below. The other positions are read with meanings that differ from one type to
				// the next.
				String type = curInfo.getString(12);
				// When the caller passes rawID 0, the raw contact id is taken from the first row.
				// Once it is nonzero it is kept, so rows of any other raw contact in the same
				// aggregate do not change it.
				if (rawID == 0) {
					rawID = curInfo.getLong(curInfo.getColumnIndex(Data.RAW_CONTACT_ID));
				}
				if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
					int emailtype = curInfo.getInt(2);
					String email = curInfo.getString(1);

					// Home and work each have a single setter, so a later home row is passed to
					// setHome again. Any other type, including custom ones, is passed to setOther.
					switch (emailtype) {
					case CommonDataKinds.Email.TYPE_HOME:
						emails.setHome(email);
						break;
					case CommonDataKinds.Email.TYPE_WORK:
						emails.setWork(email);
						break;
					default:
						emails.setOther(email);
						break;
					}
					// Until a name is known, the first email seen stands in as the first name with
					// an empty last name. A later StructuredName row still overwrites both.
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(email);
						contact.setLastName("");
					}
				} else if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
					// Nulls from the name columns become empty strings, so the concatenation below
					// never produces the text null.
					String lastName = curInfo.getString(2);
					if (lastName == null) {
						lastName = "";
					}
					String midName = curInfo.getString(5);
					if (midName == null) {
						midName = "";
					}
					String firstName = curInfo.getString(3);
					if (firstName == null) {
						firstName = "";
					}
					String endName = curInfo.getString(6);
					if (endName == null) {
						endName = "";
					}
					// Positions 5, 2 and 6 are joined into the last name and every space is
					// removed. For example, 'J ' + 'Smith' + 'Jr' gives 'J SmithJr' and then
					// 'JSmithJr'. The value at position 3 alone becomes the first name.
					lastName = (midName + lastName + endName).replace(" ", "");
					contact.setFirstName(firstName);
					contact.setLastName(lastName);
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
					// Each postal row becomes its own Address, so several addresses are kept in
					// row order, unlike the single-slot phone and email fields.
					Address address = new Address();
					int addrType = curInfo.getInt(2);
					String street = curInfo.getString(4);
					address.setStreet(street);
					String city = curInfo.getString(7);
					address.setCity(city);
					String state = curInfo.getString(8);
					address.setState(state);
					String zip = curInfo.getString(9);
					address.setZIP(zip);
					String country = curInfo.getString(10);
					address.setCountry(country);

					// The provider's integer type becomes the string home, work or other.
					// insertContacts and updateContacts map these strings back to the same
					// provider types.
					switch (addrType) {
					case StructuredPostal.TYPE_HOME:
						address.setType("home");
						break;
					case StructuredPostal.TYPE_WORK:
						address.setType("work");
						break;
					default:
						address.setType("other");
						break;
					}

					// The address list is created only when the first postal row arrives, so a
					// contact with no postal rows keeps a null address list.
					if (contact.getAddress() == null) {
						contact.setAddress(new ArrayList<Address>());
					}
					contact.getAddress().add(address);
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
					int phoneType = curInfo.getInt(2);
					String phone = curInfo.getString(1);
					// Dashes are stripped, so 138-0000-1111 is stored as 13800001111. A null
					// number throws here; the catch below then ends the scan, and the contact
					// gathered so far is still returned.
					phone = phone.replace("-", "");
					// Pager numbers are dropped entirely. Any type not listed, such as TYPE_OTHER
					// or a custom type, is passed to setOther.
					switch (phoneType) {
					case CommonDataKinds.Phone.TYPE_MOBILE:
						phones.setMobile(phone);
						break;

					case CommonDataKinds.Phone.TYPE_FAX_HOME:
						phones.setHomeFax(phone);
						break;

					case CommonDataKinds.Phone.TYPE_FAX_WORK:
						phones.setWorkFax(phone);
						break;

					case CommonDataKinds.Phone.TYPE_HOME:
						phones.setHome(phone);
						break;

					case CommonDataKinds.Phone.TYPE_WORK:
						phones.setWork(phone);
						break;
					case CommonDataKinds.Phone.TYPE_PAGER:
						break;
					default:
						phones.setOther(phone);
						break;
					}

					// Same name fallback as for email, but using the number after the dashes are
					// removed.
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(phone);
						contact.setLastName("");
					}

				} else if (Website.CONTENT_ITEM_TYPE.equals(type)) {
					int websiteType = curInfo.getInt(2);
					String website = curInfo.getString(1);
					// Homepage and home both map to the home slot, and blog and work to the work
					// slot. The write paths only produce TYPE_HOME, TYPE_WORK and TYPE_OTHER, so a
					// homepage read here comes back as a home site after a round trip.
					switch (websiteType) {
					case Website.TYPE_HOMEPAGE:
					case Website.TYPE_HOME:
						urls.setHome(website);
						break;
					case Website.TYPE_BLOG:
					case Website.TYPE_WORK:
						urls.setWork(website);
						break;
					default:
						urls.setOther(website);
						break;
					}
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(website);
						contact.setLastName("");
					}
				} else if (Im.CONTENT_ITEM_TYPE.equals(type)) {
					// For IM rows, position 5 is compared with a protocol constant rather than a
					// type. Only QQ gets its own slot and every other protocol goes to setOther.
					// This matches insertContacts, which writes QQ with PROTOCOL_QQ and other
					// entries with no protocol.
					int imType = curInfo.getInt(5);
					String im = curInfo.getString(1);
					switch (imType) {
					case Im.PROTOCOL_QQ:
						weibo.setQq(im);
						break;

					default:
						weibo.setOther(im);
						break;
					}
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(im);
						contact.setLastName("");
					}
				} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type)) {
					// Only the presence of photo bytes is recorded: the Photo gets the marker
					// string @ instead of the image. getContactPhotoByID is the method that
					// returns the actual bytes.
					byte[] bt = curInfo.getBlob(11);
					if (bt != null) {
						contact.setPhoto(new Photo());
						contact.getPhoto().setPhoto("@");
					}
				} else if (Organization.CONTENT_ITEM_TYPE.equals(type)) {
					curInfo.getInt(2);
					String com = curInfo.getString(1);
					// Only the company value is kept; the job title and other organization columns
					// are not read.
					contact.setCompany(com);
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(com);
						contact.setLastName("");
					}
				} else if (type.equals(Note.CONTENT_ITEM_TYPE)) {
					// A note row sets the notes and also serves as the last name fallback in line
					// after company.
					String note = curInfo.getString(1);
					contact.setNotes(note);
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(note);
						contact.setLastName("");
					}
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(type)) {

				} else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
						.equals(type)) {

				}
				// Runs after every row: a null first name, or an empty first and last name,
				// becomes new. Because this fills the first name, row order matters. Photo then
				// Email leaves the name new with a null last name, while Email then Photo names
				// the contact after the address. A StructuredName row always overwrites either
				// result.
				if (contact.getFirstName() == null
						|| (contact.getFirstName().equals(contact.getLastName()) && "".equals(contact.getLastName()))) {
					contact.setFirstName("new");
				}
			} while (curInfo.moveToNext());
		} catch (Exception e) {
			// Errors are only printed. The method goes on and returns whatever the loop had filled
			// before the failure.
			e.printStackTrace();
		} finally {
			// The cursor is closed here whether it came from the caller or from the query above,
			// so a caller must not reuse a cursor it passed in.
			if (curInfo != null && !curInfo.isClosed()) {
				curInfo.close();
			}
		}
		// The device id and the raw contact id are appended as a ClientUID. rawID is narrowed to
		// int, so an id above Integer.MAX_VALUE would wrap around.
		if (contact.getClientUid() == null) {
			contact.setClientUid(new ArrayList<ClientUID>());
		}
		contact.getClientUid().add(
				new ClientUID(MelridexContext.mSystemInfo.getDeviceInfo(),
						(int) rawID));
		// The part beans are attached last, so they are never null on a returned contact, even
		// when no matching rows existed.
		contact.setPhones(phones);
		contact.setEmails(emails);
		contact.setWeibo(weibo);
		contact.setUrls(urls);
		return contact;
	}

	/**
	 * 获得联系人Snap
	 * 
	 * @param context
	 * @return
	 */
	public static HashMap<Integer, List<Integer>> getSnapContactsRange(
			Context context, Integer start, Integer end) {
		// Pure delegation: the range bounds, and the meaning of the map's keys and id lists, are
		// handled by ContactEboxDb.getSnapContactsRange.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		return settingDB.getSnapContactsRange(start, end);
	}

	/**
	 * 储存联系人信息
	 * 
	 * @param context
	 * @param local
	 *            _id
	 * @param raw
	 *            _id
	 * @param remote
	 *            _id
	 * @param firstName
	 * @param lastName
	 * @param path
	 * @param hash
	 */
	public static boolean updateContacts(Context context, int local, int raw,
			int remote, String firstName, String lastName, String path,
			String hash, int version, int action) {
		// Delegates with the caller's action code. The ContactBean overload below makes the same
		// call with the action fixed at 0.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		return settingDB.updateContacts(local, raw, remote, firstName, lastName,
				path, hash, version, action);
	}

	/**
	 * Copies the bean's ids, version, names and photo path and hash into the snapshot through
	 * ContactEboxDb.updateContacts, always with action code 0. The result is whatever that call
	 * returns.
	 */
	public static boolean updateContact(Context context, ContactBean contactBean) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		long localID = contactBean.getLocalId();
		long rawID = contactBean.getRawID();
		long remoteID = contactBean.getRemoteID();
		int version = contactBean.getVersion();
		String firstName = contactBean.getFirstName();
		String lastName = contactBean.getLastName();
		String photoPath = contactBean.getPhotoPath();
		String photoHash = contactBean.getPhotoHash();

		return settingDB.updateContacts(localID, rawID, remoteID, firstName,
				lastName, photoPath, photoHash, version, 0);
	}

	/**
	 * 根据Raw_id删除联系人
	 * 
	 * @param context
	 * @param _id
	 */
	public static boolean deleteContacts(Context context, int _id) {
		// Returns false only when the snapshot delete throws. The system contact with that raw id
		// is left untouched, unlike in deleteContactForRemote.
		boolean result = true;
		try {
			ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
			settingDB.deleteSnapContacts(_id);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Hands the whole list to ContactEboxDb in one call. Any exception yields false, with no
	 * record of how many beans were written before it.
	 */
	public static boolean batchInsertContacts(Context context,
			List<ContactBean> contactBean) {
		boolean result = true;
		try {
			ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
			settingDB.batchInsertContacts(context, contactBean);

		} catch (Exception e) {
			e.printStackTrace();
			result = false;
		}

		return result;
	}

	/**
	 * Counts the aggregate contacts in the provider by querying every column of every row and
	 * taking the cursor size. An exception during the count leaves 0.
	 */
	public static Integer getLocalContactsCount(Context context) {
		Cursor cur = context.getContentResolver().query(Contacts.CONTENT_URI,
				null, null, null, null);
		int count = 0;
		try {
			count = cur.getCount();
		} catch (Exception e) {
			e.printStackTrace();

		} finally {
			if (!cur.isClosed()) {
				cur.close();
			}
		}
		return count;
	}

	/**
	 * 更新联系人配置表中的同步时间
	 * 
	 * @param context
	 * @param time
	 *            同步时间
	 */
	public static void updateContactsSyncTime(Context context, long time) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// A time of 0 counts as no time and nothing is written. Unlike updateContactsConfigs
		// further down, this goes through ContactEboxDb.updateContactsConfigs and makes no
		// comparison with the cached sync time here.
		if (time != 0) {
			settingDB.updateContactsConfigs(context, time);
		}
	}

	// =====================================================================

	/**
	 * 根据Remote_id查找snap联系人
	 * 
	 * @param context
	 * @param remoteIDSearch
	 */
	public static HashMap<String, Object> getSnapContactsByRemoteId(
			Context context, long remoteIDSearch) {
		// Returns the snapshot row for the given remote id as a column map. The keys, and what
		// comes back when no row matches, are defined by ContactEboxDb.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		return settingDB.getSnapContactsByRemoteId(remoteIDSearch);
	}

	/**
	 * 根据Raw_id查找snap联系人
	 * 
	 * @param context
	 * @param rawIDSearch
	 */
	public static HashMap<String, Object> getSnapContactsByRawId(
			Context context, long rawIDSearch) {
		// Same as the remote id lookup, but keyed by raw contact id.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		return settingDB.getSnapContactsByRawId(rawIDSearch);
	}

	/**
	 * 清除Snap
	 * 
	 * @param context
	 */
	public static void clearSpapContact(Context context) {
		// Delegates the whole snapshot wipe; the provider's contacts are not touched.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		settingDB.clearSpapContact();
	}

	/**
	 * 根据Remote_id删除联系人
	 * 
	 * @param context
	 * @param remoteID
	 */
	public static void deleteSnapContactsRemoteId(Context context, int remoteID) {
		// Removes only snapshot rows, selected by remote id; no system contact is deleted.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		settingDB.deleteSnapContactsRemoteId(remoteID);
	}

	/**
	 * 获取SnapContact个数
	 * 
	 * @param context
	 * @param table
	 */
	public static int getCount(Context context, String table) {
		// The table name is passed straight through, so any table ContactEboxDb accepts can be
		// counted, not only the snapshot table.
		int count = 0;
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		count = settingDB.getCount(table);
		return count;
	}

	/**
	 * 获取Snap联系人(需要新建和修改的联系人)
	 * 
	 * @param context
	 * @return HashMap<String, Integer>
	 */
	public static Vector<HashMap<String, Integer>> getSnapContactCreateAndMod(
			Context context) {
		// Each map in the returned Vector describes one snapshot row, with integer values whose
		// keys are set by ContactEboxDb.getSnapContactsCreateAndMod.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		Vector<HashMap<String, Integer>> snapContacts = settingDB
				.getSnapContactsCreateAndMod();
		return snapContacts;
	}

	/**
	 * 获取Snap联系人(需要删除的联系人)
	 * 
	 * @param context
	 * @return
	 */
	public static String getSnapContactDel(Context context) {
		// The ids come back as one string, which getSnapContactDelByRemot below treats as
		// comma-terminated ids.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		String ids = settingDB.getSnapContactsDel();
		return ids;
	}

	/**
	 * @Description 获取Snap联系人(需要删除的联系人)
	 * @param context
	 * @return
	 */
	public static String getSnapContactDelByRemot(Context context, int remoteID) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Prefixing a comma bounds every id on both sides. With ids 19,5, searching for 9 looks
		// for ,9, in ,19,5, and finds nothing, while searching for 5 matches and yields 5,. The
		// match needs a comma after every id, including the last one.
		String ids = settingDB.getSnapContactsDel();
		// Of the deleted ids ("5,9,"), only this remote id is returned, in the same form.
		return ids != null && ("," + ids).contains("," + remoteID + ",") ? remoteID + "," : null;
	}

	/**
	 * 获取Snap联系人中存在头像的联系人
	 * 
	 * @param context
	 * @return Vector<HashMap<String, String>>
	 */
	public static Vector<HashMap<String, String>> getSnapContactPhoto(
			Context context) {
		// Each map in the result holds string values for one snapshot row that has a photo, as
		// built by ContactEboxDb.getSnapContactsPhoto.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		Vector<HashMap<String, String>> snapPhotos = settingDB
				.getSnapContactsPhoto();
		return snapPhotos;
	}

	/**
	 * 从Snap联系人中通过ID获得联系人头像URL和HASH
	 * 
	 * @param context
	 * @param localID
	 * @return
	 */
	public static HashMap<String, String> getSnapContactPhotoByID(
			Context context, long localID) {
		// Returns the stored photo values for one local contact id, as one map from ContactEboxDb.
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		HashMap<String, String> snapPhoto = settingDB
				.getSnapContactsPhotoByID(localID);
		return snapPhoto;
	}

	// ============================================================================
	// add 功能
	// ============================================================================

	/**
	 * 更新联系人
	 * 
	 * @param context
	 * @param contact
	 * @return
	 */
	public static int[] updateContactFromRemote(Context context, Contact contact) {
		// Missing names become empty strings before the lookup. The same normalized contact is
		// then written, so this path never hands null names to the provider or to the snapshot.
		ContactEboxDb contactEboxDB = ContactEboxDb.getInstance_2(context);
		if (contact.getFirstName() == null) {
			contact.setFirstName("");
		}
		if (contact.getLastName() == null) {
			contact.setLastName("");
		}
		// The snapshot lookup returns three ints, which the private updateContact uses as local
		// contact id, raw contact id and action code, in that order. Action 0 inserts, 1 updates,
		// and any other value writes nothing and fails.
		int[] flag = contactEboxDB.getSnapContactsByRemote(
				(int) contact.getId(), contact.getFirstName(),
				contact.getLastName());

		boolean b = updateContact(context, flag[0], flag[1], flag[2], contact);
		// On failure the caller gets null instead of the lookup result, so a non-null return means
		// updateContact reported success.
		if (b == false) {
			flag = null;
		}
		return flag;
	}

	/**
	 * 获得联系人
	 * 
	 * @param localID
	 * @return
	 */
	public static Contact getContacts(Context context, int localID, int raw) {
		// Parses rows the same way as the overload above, with three differences. It always runs
		// its own query, and it takes the raw id from the caller instead of from the rows. It also
		// creates the beans before the try, so an exception inside the loop still yields a contact
		// rather than null.
		if (localID < 0) {
			return null;
		}
		Uri uri = Data.CONTENT_URI;

		Cursor curInfo = context.getContentResolver().query(uri,
				MelridexConst.CONTACTS_DATA_PROJECTION,
				Data.CONTACT_ID + "=?",
				new String[] { String.valueOf(localID) }, null);

		Contact contact = new Contact();
		Email emails = new Email();
		Phone phones = new Phone();
		Url urls = new Url();
		Weibo weibo = new Weibo();
		try {
			// No matching rows gives null, and the beans created above are discarded.
			if (curInfo.getCount() == 0) {
				return null;
			}
			curInfo.moveToFirst();
			do {
				// Position 12 again carries the MIME type. Every branch below mirrors the first
				// overload, including the name fallbacks and the photo marker.
				String type = curInfo.getString(12);
				if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(type)) {
					int emailtype = curInfo.getInt(2);
					String email = curInfo.getString(1);

					switch (emailtype) {
					case CommonDataKinds.Email.TYPE_HOME:
						emails.setHome(email);
						break;
					case CommonDataKinds.Email.TYPE_WORK:
						emails.setWork(email);
						break;
					default:
						emails.setOther(email);
						break;
					}
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(email);
						contact.setLastName("");
					}
				} else if (StructuredName.CONTENT_ITEM_TYPE.equals(type)) {
					String lastName = curInfo.getString(2);
					if (lastName == null) {
						lastName = "";
					}
					String midName = curInfo.getString(5);
					if (midName == null) {
						midName = "";
					}
					String firstName = curInfo.getString(3);
					if (firstName == null) {
						firstName = "";
					}
					String endName = curInfo.getString(6);
					if (endName == null) {
						endName = "";
					}
					lastName = (midName + lastName + endName).replace(" ", "");
					contact.setFirstName(firstName);
					contact.setLastName(lastName);
				} else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(type)) {
					Address address = new Address();
					int addrType = curInfo.getInt(2);
					String street = curInfo.getString(4);
					address.setStreet(street);
					String city = curInfo.getString(7);
					address.setCity(city);
					String state = curInfo.getString(8);
					address.setState(state);
					String zip = curInfo.getString(9);
					address.setZIP(zip);
					String country = curInfo.getString(10);
					address.setCountry(country);

					switch (addrType) {
					case StructuredPostal.TYPE_HOME:
						address.setType("home");
						break;
					case StructuredPostal.TYPE_WORK:
						address.setType("work");
						break;
					default:
						address.setType("other");
						break;
					}

					if (contact.getAddress() == null) {
						contact.setAddress(new ArrayList<Address>());
					}
					contact.getAddress().add(address);
				} else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(type)) {
					int phoneType = curInfo.getInt(2);
					String phone = curInfo.getString(1);
					// Same dash stripping as the first overload; a null number throws and ends the
					// scan through the catch below.
					phone = phone.replace("-", "");
					switch (phoneType) {
					case CommonDataKinds.Phone.TYPE_MOBILE:
						phones.setMobile(phone);
						break;

					case CommonDataKinds.Phone.TYPE_FAX_HOME:
						phones.setHomeFax(phone);
						break;

					case CommonDataKinds.Phone.TYPE_FAX_WORK:
						phones.setWorkFax(phone);
						break;

					case CommonDataKinds.Phone.TYPE_HOME:
						phones.setHome(phone);
						break;

					case CommonDataKinds.Phone.TYPE_WORK:
						phones.setWork(phone);
						break;
					case CommonDataKinds.Phone.TYPE_PAGER:
						break;
					default:
						phones.setOther(phone);
						break;
					}

					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(phone);
						contact.setLastName("");
					}

				} else if (Website.CONTENT_ITEM_TYPE.equals(type)) {
					int websiteType = curInfo.getInt(2);
					String website = curInfo.getString(1);
					switch (websiteType) {
					case Website.TYPE_HOMEPAGE:
					case Website.TYPE_HOME:
						urls.setHome(website);
						break;
					case Website.TYPE_BLOG:
					case Website.TYPE_WORK:
						urls.setWork(website);
						break;
					default:
						urls.setOther(website);
						break;
					}
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(website);
						contact.setLastName("");
					}
				} else if (Im.CONTENT_ITEM_TYPE.equals(type)) {
					// As above, position 5 is tested against the QQ protocol constant, and
					// everything else goes to the other list.
					int imType = curInfo.getInt(5);
					String im = curInfo.getString(1);
					switch (imType) {
					case Im.PROTOCOL_QQ:
						weibo.setQq(im);
						break;

					default:
						weibo.setOther(im);
						break;
					}
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(im);
						contact.setLastName("");
					}
				} else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(type)) {
					byte[] bt = curInfo.getBlob(11);
					if (bt != null) {
						contact.setPhoto(new Photo());
						contact.getPhoto().setPhoto("@");
					}
				} else if (Organization.CONTENT_ITEM_TYPE.equals(type)) {
					curInfo.getInt(2);
					String com = curInfo.getString(1);
					contact.setCompany(com);
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(com);
						contact.setLastName("");
					}
				} else if (type.equals(Note.CONTENT_ITEM_TYPE)) {
					String note = curInfo.getString(1);
					contact.setNotes(note);
					if (contact.getFirstName() == null
							&& contact.getLastName() == null) {
						contact.setFirstName(note);
						contact.setLastName("");
					}
				} else if (Nickname.CONTENT_ITEM_TYPE.equals(type)) {

				} else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
						.equals(type)) {

				}
				// Operator precedence groups this as a null first name OR (equal names AND an
				// empty last name), the same grouping the first overload writes out with
				// parentheses.
				if (contact.getFirstName() == null
						|| contact.getFirstName().equals(contact.getLastName())
						&& "".equals(contact.getLastName())) {
					contact.setFirstName("new");
				}
			} while (curInfo.moveToNext());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!curInfo.isClosed()) {
				curInfo.close();
			}
		}
		if (contact.getClientUid() == null) {
			contact.setClientUid(new ArrayList<ClientUID>());
		}
		// The caller's raw id is used as is, with no fallback to the rows' RAW_CONTACT_ID.
		contact.getClientUid().add(
				new ClientUID(MelridexContext.mSystemInfo.getDeviceInfo(), raw));
		contact.setPhones(phones);
		contact.setEmails(emails);
		contact.setWeibo(weibo);
		contact.setUrls(urls);
		return contact;
	}

	/**
	 * @Description 获得联系人头像
	 * @param context
	 * @param localID
	 * @return
	 */
	public static byte[] getContactPhotoByID(Context context, long localID) {
		// Returns the raw bytes of the first Photo data row of the aggregate contact. It returns
		// null for a negative id, when there is no photo row, or when the row's photo column is
		// empty.
		byte[] bt = null;
		if (localID < 0) {
			return bt;
		}

		Uri uri = Data.CONTENT_URI;
		// Filtering on both CONTACT_ID and the Photo MIME type lets the single projected column be
		// read at index 0.
		Cursor curInfo = context.getContentResolver().query(
				uri,
				new String[] { CommonDataKinds.Photo.PHOTO },
				Data.CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(localID),
						CommonDataKinds.Photo.CONTENT_ITEM_TYPE }, null);

		try {
			if (curInfo.getCount() == 0) {
				return bt;
			}
			curInfo.moveToFirst();
			bt = curInfo.getBlob(0);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (!curInfo.isClosed()) {
				curInfo.close();
			}
		}
		return bt;
	}

	/**
	 * @Description 插入联系人
	 * @param context
	 * @param contact
	 * @return
	 */
	public static boolean insertContacts(Context context, Contact contact,
			int index) {
		// Builds one batch: a raw contact insert at position 0, then one Data insert for each
		// field that has a value. They are applied together, so the provider assigns the raw id
		// once and each data row picks it up.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
		ContentProviderOperation.Builder builder = ContentProviderOperation
				.newInsert(RawContacts.CONTENT_URI);
		// Null account type and name create a raw contact that belongs to no account. Disabling
		// aggregation keeps the provider from merging it into an existing contact.
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_TYPE, null);
		builder.withValue(ContactsContract.RawContacts.ACCOUNT_NAME, null);
		builder.withValue(ContactsContract.RawContacts.AGGREGATION_MODE,
				ContactsContract.RawContacts.AGGREGATION_MODE_DISABLED);
		operations.add(builder.build());

		// Null names become empty strings on the caller's Contact itself, so the snapshot record
		// written at the end carries the same values.
		contact.setFirstName((contact.getFirstName() == null ? ""
				: contact.getFirstName()));
		contact.setLastName((contact.getLastName() == null ? "" : contact
				.getLastName()));

		builder = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI);
		// The back reference takes RAW_CONTACT_ID from the result at position index of this batch.
		// Only position 0 holds the raw contact insert; every later operation inserts a Data row.
		builder.withValueBackReference(
				ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
				index);
		builder.withValue(
				ContactsContract.Data.MIMETYPE,
				ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		// The bean's first name goes into FAMILY_NAME and its last name into GIVEN_NAME.
		// updateContacts writes DATA3 and DATA2 the same way, so both write paths agree.
		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME,
				contact.getFirstName());
		builder.withValue(
				ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,
				contact.getLastName());
		operations.add(builder.build());

		// Each optional field adds a row only when it is set. A contact with only a mobile number
		// therefore produces three operations in all: raw contact, name and mobile.
		if (contact.getNotes() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE);
			builder.withValue(ContactsContract.CommonDataKinds.Note.NOTE,
					contact.getNotes());
			operations.add(builder.build());
		}

		// getPhones, getEmails, getUrls and getWeibo are dereferenced here and below without
		// checks, so the caller must supply non-null part beans. getContacts always does.
		if (contact.getPhones().getHome() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contact.getPhones().getHome());
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_HOME);
			operations.add(builder.build());
		}

		if (contact.getPhones().getMobile() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contact.getPhones().getMobile());
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			operations.add(builder.build());
		}

		if (contact.getPhones().getWork() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contact.getPhones().getWork());
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_WORK);
			operations.add(builder.build());
		}

		if (contact.getPhones().getHomeFax() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contact.getPhones().getHomeFax());
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_FAX_HOME);
			operations.add(builder.build());
		}

		if (contact.getPhones().getWorkFax() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Phone.NUMBER,
					contact.getPhones().getWorkFax());
			builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
					ContactsContract.CommonDataKinds.Phone.TYPE_FAX_WORK);
			operations.add(builder.build());
		}

		// Every entry of the other list becomes its own TYPE_OTHER phone row, while the home,
		// mobile, work and two fax slots hold one number each.
		if (contact.getPhones().getOther() != null) {
			for (String s : contact.getPhones().getOther()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						index);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.Phone.NUMBER,
						s);
				builder.withValue(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_OTHER);
				operations.add(builder.build());
			}
		}

		// Emails follow the same pattern: one row each for home and work, then one TYPE_OTHER row
		// for each entry of the other list.
		if (contact.getEmails().getHome() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.DATA,
					contact.getEmails().getHome());
			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_HOME);
			operations.add(builder.build());
		}

		if (contact.getEmails().getWork() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Email.DATA,
					contact.getEmails().getWork());
			builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
					ContactsContract.CommonDataKinds.Email.TYPE_WORK);
			operations.add(builder.build());
		}

		if (contact.getEmails().getOther() != null) {
			for (String s : contact.getEmails().getOther()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						index);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.Email.DATA,
						s);
				builder.withValue(ContactsContract.CommonDataKinds.Email.TYPE,
						ContactsContract.CommonDataKinds.Email.TYPE_OTHER);
				operations.add(builder.build());
			}
		}

		if (contact.getUrls().getHome() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Website.DATA,
					contact.getUrls().getHome());
			builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
					ContactsContract.CommonDataKinds.Website.TYPE_HOME);
			operations.add(builder.build());
		}

		if (contact.getUrls().getWork() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Website.DATA,
					contact.getUrls().getWork());
			builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
					ContactsContract.CommonDataKinds.Website.TYPE_WORK);
			operations.add(builder.build());
		}

		if (contact.getUrls().getOther() != null) {
			for (String s : contact.getUrls().getOther()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						index);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.Website.DATA,
						s);
				builder.withValue(ContactsContract.CommonDataKinds.Website.TYPE,
						ContactsContract.CommonDataKinds.Website.TYPE_OTHER);
				operations.add(builder.build());
			}
		}

		// QQ is written with PROTOCOL_QQ so that getContacts, which tests the protocol position,
		// reads it back into the QQ slot.
		if (contact.getWeibo().getQq() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Im.DATA,
					contact.getWeibo().getQq());
			builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, 4);
			builder.withValue(ContactsContract.CommonDataKinds.Im.PROTOCOL,
					ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ);
			operations.add(builder.build());
		}

		// Other IM entries are written with no protocol value, so on read they fall to the default
		// branch and return to the other list.
		if (contact.getWeibo().getOther() != null) {
			for (String s : contact.getWeibo().getOther()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						index);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.Im.DATA,
						s);
				builder.withValue(ContactsContract.CommonDataKinds.Im.TYPE, 7);
				operations.add(builder.build());
			}
		}

		// Address types are mapped from the strings home and work; anything else, including null,
		// becomes TYPE_OTHER.
		if (contact.getAddress() != null) {
			for (Address s : contact.getAddress()) {
				builder = ContentProviderOperation
						.newInsert(ContactsContract.Data.CONTENT_URI);
				builder.withValueBackReference(
						ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
						index);
				builder.withValue(
						ContactsContract.Data.MIMETYPE,
						ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.STREET,
						s.getStreet());
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.CITY,
						s.getCity());
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.REGION,
						s.getState());
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.COUNTRY,
						s.getCountry());
				builder.withValue(
						ContactsContract.CommonDataKinds.StructuredPostal.POSTCODE,
						s.getZIP());

				if ("home".equals(s.getType())) {
					builder.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME);
				} else if ("work".equals(s.getType())) {
					builder.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK);
				} else {
					builder.withValue(
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
							ContactsContract.CommonDataKinds.StructuredPostal.TYPE_OTHER);
				}

				operations.add(builder.build());
			}
		}

		// A company row carries an empty title and the work type; getContacts reads back only the
		// company name.
		if (contact.getCompany() != null) {
			builder = ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI);
			builder.withValueBackReference(
					ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,
					index);
			builder.withValue(
					ContactsContract.Data.MIMETYPE,
					ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE);
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.COMPANY,
					contact.getCompany());
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.TITLE,
					"");
			builder.withValue(
					ContactsContract.CommonDataKinds.Organization.TYPE,
					ContactsContract.CommonDataKinds.Organization.TYPE_WORK);

			operations.add(builder.build());
		}

		// The raw contact's URI is picked out of the results by its prefix, since the data rows
		// return Data URIs. Each result URI is also logged at error level.
		Uri result = null;
		try {
			ContentProviderResult[] results = context.getContentResolver()
					.applyBatch(ContactsContract.AUTHORITY, operations);
			for (ContentProviderResult cpr : results) {
				if (cpr.uri.toString().startsWith(
						ContactsContract.RawContacts.CONTENT_URI.toString())) {
					result = cpr.uri;
				}

				MLog.e(context.getClass().getSimpleName(),
						"insert contact uri : " + cpr.uri.toString());
			}
		} catch (RemoteException e) {
			// A failed batch leaves result null, so the method returns false below without
			// touching the snapshot.
			e.printStackTrace();
			MLog.e(context.getClass().getSimpleName(),
					"insert contact error: " + e.getMessage());
		} catch (OperationApplicationException e) {
			e.printStackTrace();
			MLog.e(context.getClass().getSimpleName(),
					"insert contact error: " + e.getMessage());
		}

		if (result == null) {
			return false;
		}

		// The new raw contact is read back for its aggregate contact id, its own id and its
		// version, and these are stored in the snapshot.
		Cursor cur = context.getContentResolver().query(
				result,
				new String[] {
						RawContacts.CONTACT_ID,
						RawContacts._ID,
						RawContacts.VERSION }, null,
				null, null);
		// -1 marks a value not found. All three must be found before the snapshot row is written;
		// otherwise false is returned even though the provider insert succeeded.
		int contactId = -1, rawContactId = -1, version = -1;
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					contactId = cur.getInt(0);
					rawContactId = cur.getInt(1);
					version = cur.getInt(2);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cur.close();
			}
		}

		if (version != -1 && contactId != -1 && rawContactId != -1) {
			String photoPath = null;
			String photoHash = null;
			if (contact.getPhoto() != null) {
				photoPath = contact.getPhoto().getPhoto();
				photoHash = contact.getPhoto().getHash();
			}

			// The bean's id is narrowed to int and stored as the remote id. The photo path and
			// hash come from the bean, not from the provider.
			return insertSnapContact(context, contactId, rawContactId,
					(int) contact.getId(), contact.getFirstName(),
					contact.getLastName(), photoPath, photoHash, version,
					contact.getUpdatedAt());
		}

		return false;
	}

	/**
	 * @Description 更新联系人
	 * @param context
	 * @param localID
	 * @param rawID
	 * @param contact
	 * @return
	 */
	public static boolean updateContacts(Context context, int localID,
			int rawID, Contact contact) {
		// Starts by deleting every data row of the raw contact except its name and photo, then
		// reinserts the bean's fields. Any field missing from the bean is therefore removed from
		// the provider. The name row is updated in place further down, and the photo is never
		// changed here.
		String selection = Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE
				+ "!=? AND " + Data.MIMETYPE + "!=?";
		context.getContentResolver().delete(
				Data.CONTENT_URI,
				selection,
				new String[] { String.valueOf(rawID),
						StructuredName.CONTENT_ITEM_TYPE,
						CommonDataKinds.Photo.CONTENT_ITEM_TYPE });

		// Rows are inserted one at a time rather than in a batch. An exception partway through
		// leaves the raw contact with only the rows inserted so far, after the deletion above has
		// already happened.
		if (contact.getNotes() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(Note.NOTE, contact.getNotes());
			cv.put(Data.MIMETYPE, Note.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		// The mapping from field to type matches insertContacts, except that company rows get no
		// title value. A contact written by either path therefore reads back the same through
		// getContacts.
		if (contact.getPhones().getHome() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Phone.NUMBER, contact.getPhones().getHome());
			cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_HOME);
			cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getPhones().getMobile() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Phone.NUMBER, contact.getPhones().getMobile());
			cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_MOBILE);
			cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getPhones().getWork() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Phone.NUMBER, contact.getPhones().getWork());
			cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_WORK);
			cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getPhones().getHomeFax() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Phone.NUMBER, contact.getPhones().getHomeFax());
			cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_HOME);
			cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getPhones().getWorkFax() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Phone.NUMBER, contact.getPhones().getWorkFax());
			cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_FAX_WORK);
			cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getPhones().getOther() != null) {
			for (String s : contact.getPhones().getOther()) {
				ContentValues cv = new ContentValues();
				cv.put(Data.RAW_CONTACT_ID, rawID);
				cv.put(CommonDataKinds.Phone.NUMBER, s);
				cv.put(CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.TYPE_OTHER);
				cv.put(Data.MIMETYPE, CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				context.getContentResolver().insert(Data.CONTENT_URI, cv);
			}
		}

		if (contact.getEmails().getHome() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Email.DATA, contact.getEmails().getHome());
			cv.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_HOME);
			cv.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}
		if (contact.getEmails().getWork() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(CommonDataKinds.Email.DATA, contact.getEmails().getWork());
			cv.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_WORK);
			cv.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}
		if (contact.getEmails().getOther() != null) {
			for (String s : contact.getEmails().getOther()) {
				ContentValues cv = new ContentValues();
				cv.put(Data.RAW_CONTACT_ID, rawID);
				cv.put(CommonDataKinds.Email.DATA, s);
				cv.put(CommonDataKinds.Email.TYPE, CommonDataKinds.Email.TYPE_OTHER);
				cv.put(Data.MIMETYPE, CommonDataKinds.Email.CONTENT_ITEM_TYPE);
				context.getContentResolver().insert(Data.CONTENT_URI, cv);
			}
		}

		if (contact.getUrls().getHome() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(Website.DATA, contact.getUrls().getHome());
			cv.put(Website.TYPE, Website.TYPE_HOME);
			cv.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getUrls().getWork() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(Website.DATA, contact.getUrls().getWork());
			cv.put(Website.TYPE, Website.TYPE_WORK);
			cv.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getUrls().getOther() != null) {
			for (String s : contact.getUrls().getOther()) {
				ContentValues cv = new ContentValues();
				cv.put(Data.RAW_CONTACT_ID, rawID);
				cv.put(Website.DATA, s);
				cv.put(Website.TYPE, Website.TYPE_OTHER);
				cv.put(Data.MIMETYPE, Website.CONTENT_ITEM_TYPE);
				context.getContentResolver().insert(Data.CONTENT_URI, cv);
			}
		}

		if (contact.getWeibo().getQq() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(Im.DATA, contact.getWeibo().getQq());
			cv.put(Im.TYPE, 4);
			cv.put(Im.PROTOCOL, Im.PROTOCOL_QQ);
			cv.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if (contact.getWeibo().getOther() != null) {
			for (String s : contact.getWeibo().getOther()) {
				ContentValues cv = new ContentValues();
				cv.put(Data.RAW_CONTACT_ID, rawID);
				cv.put(Im.DATA, s);
				cv.put(Im.TYPE, 7);
				cv.put(Data.MIMETYPE, Im.CONTENT_ITEM_TYPE);
				context.getContentResolver().insert(Data.CONTENT_URI, cv);
			}
		}

		// The type is resolved before the values are built, using the same home, work and fallback
		// mapping as insertContacts.
		if (contact.getAddress() != null) {
			for (Address s : contact.getAddress()) {
				int type;
				if ("home".equals(s.getType())) {
					type = StructuredPostal.TYPE_HOME;
				} else if ("work".equals(s.getType())) {
					type = StructuredPostal.TYPE_WORK;
				} else {
					type = StructuredPostal.TYPE_OTHER;
				}
				ContentValues cv = new ContentValues();
				cv.put(Data.RAW_CONTACT_ID, rawID);
				cv.put(StructuredPostal.STREET, s.getStreet());
				cv.put(StructuredPostal.CITY, s.getCity());
				cv.put(StructuredPostal.REGION, s.getState());
				cv.put(StructuredPostal.COUNTRY, s.getCountry());
				cv.put(StructuredPostal.POSTCODE, s.getZIP());
				cv.put(StructuredPostal.TYPE, type);
				cv.put(Data.MIMETYPE, StructuredPostal.CONTENT_ITEM_TYPE);
				context.getContentResolver().insert(Data.CONTENT_URI, cv);
			}
		}

		if (contact.getCompany() != null) {
			ContentValues cv = new ContentValues();
			cv.put(Data.RAW_CONTACT_ID, rawID);
			cv.put(Organization.COMPANY, contact.getCompany());
			cv.put(Organization.TYPE, Organization.TYPE_WORK);
			cv.put(Data.MIMETYPE, Organization.CONTENT_ITEM_TYPE);
			context.getContentResolver().insert(Data.CONTENT_URI, cv);
		}

		if ((contact.getFirstName() + contact.getLastName()) != (Data.DATA3 + Data.DATA2)) {

			// The StructuredName row is updated in place rather than deleted. DATA3 and DATA2 take
			// the first and last name, and DATA4, DATA5 and DATA6 (prefix, middle name and suffix)
			// are cleared so old parts do not linger.
			ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();
			ContentProviderOperation.Builder builder = ContentProviderOperation
					.newUpdate(Data.CONTENT_URI);
			String where = Data.RAW_CONTACT_ID + "=?" + " AND "
					+ Data.MIMETYPE + "=?";
			// The selection limits the update to this raw contact's StructuredName row. If no such
			// row exists, nothing is updated and no name row is created.
			builder.withSelection(where, new String[] { String.valueOf(rawID),
					StructuredName.CONTENT_ITEM_TYPE });

			builder.withValue(ContactsContract.Data.DATA3,
					contact.getFirstName());
			builder.withValue(ContactsContract.Data.DATA2, contact.getLastName());
			builder.withValue(ContactsContract.Data.DATA4, null);
			builder.withValue(ContactsContract.Data.DATA6, null);
			builder.withValue(ContactsContract.Data.DATA5, null);
			operations.add(builder.build());

			// A failure of this name update is only printed; the method still goes on to refresh
			// the snapshot.
			try {
				context.getContentResolver().applyBatch(
						ContactsContract.AUTHORITY, operations);
			} catch (RemoteException e) {
				e.printStackTrace();
			} catch (OperationApplicationException e) {
				e.printStackTrace();
			}
		}

		// The contact id and version are read from the first data row of the raw contact after all
		// the writes, so they reflect the provider's state after them.
		Cursor cur = context.getContentResolver().query(
				Data.CONTENT_URI,
				new String[] { RawContacts.CONTACT_ID,
						RawContacts.VERSION },
				Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(rawID) }, null);
		// contactId starts at 0. If no row is found, it differs from any nonzero localID and the
		// first branch below runs.
		int contactId = 0, version = -1;
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					contactId = cur.getInt(0);
					version = cur.getInt(1);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!cur.isClosed()) {
					cur.close();
				}
			}
		}

		boolean updateSnapResult = false;
		// When the raw contact now reports a different aggregate id, the old localID goes to
		// updateSnapContactDel and the new id to updateSnapContactMod. Example: localID 12 read
		// back as 15 marks 12 with action 2 and 15 with action 1, reusing the raw id stored in the
		// snapshot row for 15.
		if (contactId != localID) {
			updateSnapContactDel(context, localID, -1);
			String photoPath = null;
			String photoHash = null;
			if (contact.getPhoto() != null) {
				photoPath = contact.getPhoto().getPhoto();
				photoHash = contact.getPhoto().getHash();
			}
			updateSnapResult = updateSnapContactMod(context, contactId, -1, -1,
					contact.getFirstName(), contact.getLastName(), photoPath,
					photoHash, version, contact.getUpdatedAt());
		} else if (version != -1) {
			// Same aggregate and a known version: the snapshot row is refreshed with action code
			// 3, the remote id and the new version.
			String photoPath = null;
			String photoHash = null;
			if (contact.getPhoto() != null) {
				photoPath = contact.getPhoto().getPhoto();
				photoHash = contact.getPhoto().getHash();
			}
			updateSnapResult = updateSnapContact(context, contactId, rawID,
					(int) contact.getId(), contact.getFirstName(),
					contact.getLastName(), photoPath, photoHash, version,
					contact.getUpdatedAt());
		} else {
			// Same aggregate but no version read: nothing is written, yet the update still counts
			// as a success.
			updateSnapResult = true;
		}

		return updateSnapResult;
	}

	/**
	 * 更新联系人版本
	 * 
	 * @param context
	 * @param localID
	 * @param rawID
	 * @return
	 */
	public static boolean updateContactVersion(Context context, int localID,
			int rawID) {
		// Reads the current version from the raw contact's first data row and stores it in the
		// snapshot row for localID. The -1 ids and null names are passed as is to
		// ContactEboxDb.updateContacts, which decides what they leave unchanged.
		Cursor cur = context.getContentResolver().query(
				Data.CONTENT_URI,
				new String[] { RawContacts.VERSION },
				Data.RAW_CONTACT_ID + "=?",
				new String[] { String.valueOf(rawID) }, null);
		int version = -1;
		if (cur != null) {
			try {
				if (cur.moveToFirst()) {
					version = cur.getInt(0);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (!cur.isClosed()) {
					cur.close();
				}
			}
		}

		// Both a found version and a localID other than -1 are needed; otherwise nothing is
		// written and false is returned.
		if (version != -1 && localID != -1) {
			return updateSnapContact(context, localID, -1, -1, null, null, null,
					null, version, 0);
		}

		return false;
	}

	// ============================================================================
	// Snap
	// ============================================================================

	/**
	 * 插入联系人到Snap
	 * 
	 * @param context
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param path
	 * @param hash
	 * @return
	 */
	public static boolean insertSnapContact(Context context, int localID,
			int rawID, int remoteID, String firstName, String lastName,
			String path, String hash, int version, long time) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Records a provider contact in the snapshot with action code 3, the same code
		// updateSnapContact uses.
		return settingDB.insertContacts(localID, rawID, remoteID, firstName,
				lastName, path, hash, version, 3) ? true : false;
	}

	/**
	 * 更新联系人到Snap
	 * 
	 * @param context
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param path
	 * @param hash
	 * @return
	 */
	public static boolean updateSnapContact(Context context, int localID,
			int rawID, int remoteID, String firstName, String lastName,
			String path, String hash, int version, long time) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Same arguments as insertSnapContact, but sent to ContactEboxDb.updateContacts, also with
		// action code 3.
		return settingDB.updateContacts(localID, rawID, remoteID, firstName,
				lastName, path, hash, version, 3) ? true : false;
	}

	/**
	 * 将Snap联系人标记为需要修改
	 * 
	 * @param context
	 * @return
	 */
	private static boolean updateSnapContactMod(Context context, int localID,
			int rawID, int remoteID, String firstName, String lastName,
			String path, String hash, int version, long time) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Looks up the snapshot row for localID and reuses its stored raw_id, which must be an
		// Integer. If there is no row, the method returns false and nothing is written.
		HashMap<String, Object> hash1 = settingDB.getSnapContactsById(localID);
		if (hash1 == null) {
			return false;
		} else {
			if (settingDB.updateContacts(localID,
					((Integer) hash1.get("raw_id")),
					remoteID, firstName, lastName, path, hash, version, 1)) {
				return true;
			} else {
				return false;
			}
		}
	}

	/**
	 * 将Snap联系人标记为需要删除
	 * 
	 * @param context
	 * @return
	 */
	private static boolean updateSnapContactDel(Context context, int localID,
			int rawID) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Sends action code 2 for this local id, with -1 for the remote id and version and nulls
		// for the names and photo.
		return settingDB.updateContacts(localID, rawID, -1, null, null, null,
				null, -1, 2) ? true : false;
	}

	/**
	 * 根据RAWID更新联系人到Snap
	 * 
	 * @param context
	 * @param newlocal
	 * @param localID
	 * @param rawID
	 * @param remoteID
	 * @param firstName
	 * @param lastName
	 * @param path
	 * @return
	 */
	public static boolean updateSnapContactByRawID(Context context,
			int newlocal, int localID, int rawID, int remoteID,
			String firstName, String lastName, String path, int version,
			long time) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// Delegates with action code 3. On success, a nonzero time also passes through
		// updateContactsConfigs, and this method returns true even when that time is not newer
		// than the cached one.
		if (settingDB.updateContactByRawID(newlocal, localID, rawID, remoteID,
				firstName, lastName, path, version, 3)) {
			if (time != 0) {
				updateContactsConfigs(context, time);
			}
			return true;
		} else {
			return false;
		}
	}

	// ============================================================================
	// remote
	// ============================================================================

	/**
	 * 更新raw通信录
	 * 
	 * @param context
	 * @param rawID
	 * @param contact
	 * @return
	 */
	public static boolean updateContactFromRemote(Context context, int rawID,
			Contact contact) {
		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		// The one-argument lookup yields the same three ints as in the other
		// updateContactFromRemote: local id, raw id and action code. Unlike that overload, names
		// are not normalized here, and the result is a plain boolean.
		int[] flag = settingDB.getSnapContactsByRemote(rawID);

		return updateContact(context, flag[0], flag[1], flag[2], contact);
	}

	/**
	 * 删除raw通信录和Snap联系人
	 * 
	 * @param context
	 * @param rawID
	 */
	public static void deleteContactForRemote(Context context, int rawID) {
		// The raw contact is deleted in the provider first, with the id written directly into the
		// selection. Its snapshot record is then removed using the same raw id.
		context.getContentResolver().delete(
				RawContacts.CONTENT_URI,
				RawContacts._ID + "=" + rawID, null);

		ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
		settingDB.deleteSnapContacts(rawID);
	}

	/**
	 * 更新联系人到Local
	 * 
	 * @param context
	 * @param local
	 * @param raw
	 * @param action
	 *            0 新建，1 修改
	 * @param contact
	 * @return
	 */
	private static boolean updateContact(Context context, int local, int raw,
			int action, Contact contact) {
		boolean result = false;
		// Action 0 inserts a new raw contact and passes raw on as the batch back-reference index
		// of insertContacts. Action 1 replaces the data of raw contact raw. Any other code does
		// nothing and returns false.
		switch (action) {
		case 0:
			result = insertContacts(context, contact, raw);
			break;
		case 1:
			result = updateContacts(context, local, raw, contact);
			break;
		default:
			break;
		}
		return result;
	}

	/**
	 * 更新联系人配置表中的同步时间
	 * 
	 * @param context
	 * @param time
	 *            同步时间
	 */
	public static boolean updateContactsConfigs(Context context, long time) {
		boolean isSucc = true;
		try {
			ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
			// The stored time only moves forward: with a cached sync time of 1000, a time of 900
			// writes nothing and still returns true. Only the time string carries a value in this
			// call, and the cache in mSystemInfo is updated only when the write succeeds.
			if (time > MelridexContext.mSystemInfo.getSyncContactsTime()) {
				if (settingDB.updateConfigs(0L, -1,
						-1, -1, -1, -1, -1, String.valueOf(time), null, null,
						-1L)) {
					MelridexContext.mSystemInfo.setSyncContactsTime(time);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * 将联系人datavalue 插入到中间数据库表中
	 * 
	 * @param context
	 * @param contact
	 * @return
	 */
	public static boolean comperaContacts(Context context, ContactBean contact) {
		// Copies the bean's ids, names, photo path and hash, and version into
		// ContactEboxDb.comperaContacts with the action fixed at 0. Only an exception makes the
		// result false.
		boolean isSucc = true;
		long ID = contact.getLocalId();
		long rawId = contact.getRawID();
		long remoteID = contact.getRemoteID();
		String firstName = contact.getFirstName();
		String lastName = contact.getLastName();
		String path = contact.getPhotoPath();
		String hash = contact.getPhotoHash();
		int version = contact.getVersion();
		int action = 0;
		try {
			ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
			settingDB.comperaContacts(ID, rawId, remoteID, firstName, lastName,
					path, hash, version, action);
		} catch (Exception e) {
			e.printStackTrace();
			isSucc = false;
		}
		return isSucc;
	}

	/**
	 * 将联系人datavalue 插入到中间数据库表中
	 * 
	 * @param context
	 * @param contact
	 * @return
	 */
	public static boolean comperaInsertContacts(Context context,
			ContactBean contact) {
		// Copies the same fields as comperaContacts, but forwards them to
		// ContactEboxDb.comperaInsertContacts. Again only an exception yields false.
		boolean isSucc = true;
		long ID = contact.getLocalId();
		long rawId = contact.getRawID();
		long remoteID = contact.getRemoteID();
		String firstName = contact.getFirstName();
		String lastName = contact.getLastName();
		String path = contact.getPhotoPath();
		String hash = contact.getPhotoHash();
		int version = contact.getVersion();
		int action = 0;
		try {
			ContactEboxDb settingDB = ContactEboxDb.getInstance_2(context);
			settingDB.comperaInsertContacts(ID, rawId, remoteID, firstName,
					lastName, path, hash, version, action);
		} catch (Exception e) {
			e.printStackTrace();
			isSucc = false;
		}
		return isSucc;
	}
}
