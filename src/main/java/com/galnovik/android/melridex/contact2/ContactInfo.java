package com.galnovik.android.melridex.contact2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 一个联系人：姓名、电话、邮箱、公司和职位。
 * The phone and e-mail lists start empty, so callers may iterate them at once.
 */
public class ContactInfo {

	public static class PhoneInfo {
		public int type;
		public String number;
		public String label;
	}

	public static class EmailInfo {
		public String email;
		public int type;
	}

	private String name;
	private List<PhoneInfo> phoneList = new ArrayList<PhoneInfo>();
	private List<EmailInfo> email = new ArrayList<EmailInfo>();
	private String org;
	private String title;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<PhoneInfo> getPhoneList() {
		return phoneList;
	}

	public void setPhoneList(List<PhoneInfo> phoneList) {
		this.phoneList = phoneList;
	}

	public List<EmailInfo> getEmail() {
		return email;
	}

	public void setEmail(List<EmailInfo> email) {
		this.email = email;
	}

	public String getOrg() {
		return org;
	}

	public void setOrg(String org) {
		this.org = org;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * 联系人内容的标识：姓名(去空格) + "phones" + 排序后的号码 + "emails" + 排序后的邮箱 + 公司和职位。
	 * Numbers are cleaned with ContactUtil.trim and missing company or title count as "", so a
	 * contact read from the phone and the same contact read back from its vCard give the same text.
	 */
	public String toHash() {
		StringBuilder hash = new StringBuilder();
		String trimmed = ContactUtil.trimName(name);
		hash.append(trimmed == null ? "" : trimmed);
		List<String> phones = new ArrayList<String>();
		if (phoneList != null) {
			for (PhoneInfo phone : phoneList) {
				if (phone != null && phone.number != null) {
					phones.add(ContactUtil.trim(phone.number));
				}
			}
		}
		List<String> emails = new ArrayList<String>();
		if (email != null) {
			for (EmailInfo info : email) {
				if (info != null && info.email != null) {
					emails.add(info.email.trim());
				}
			}
		}
		Collections.sort(phones);
		Collections.sort(emails);
		hash.append("phones");
		for (String phone : phones) {
			hash.append("|").append(phone);
		}
		hash.append("emails");
		for (String mail : emails) {
			hash.append("|").append(mail);
		}
		hash.append("org|").append(org == null ? "" : org.trim());
		hash.append("|title|").append(title == null ? "" : title.trim());
		return hash.toString();
	}

	/**
	 * 联系人的vCard文本 ("" when the contact has no name).
	 */
	@Override
	public String toString() {
		return ContactUtil.Contact2String(this);
	}
}
