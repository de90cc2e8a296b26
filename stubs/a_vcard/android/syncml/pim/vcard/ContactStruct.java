package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.VNode;

import ezvcard.VCard;
import ezvcard.property.Email;
import ezvcard.property.FormattedName;
import ezvcard.property.Organization;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;
import ezvcard.property.Title;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the a_vcard library's ContactStruct (not obtainable here), with only the members the
 * app calls: a contact's name, phones, e-mails, company and title, filled from a parsed vCard
 * (ez-vcard) or by the app before VCardComposer writes it.
 * Phone types are Android's Phone.TYPE values (0 custom with label, 1 home, 2 mobile, 3 work,
 * 4 work fax, 5 home fax, 6 pager, 7 other, ...); e-mail types are Email.TYPE values (0 custom,
 * 1 home, 2 work, 3 other, 4 mobile). Contact methods of kind 1 are e-mail addresses.
 */
public class ContactStruct {
	public static final int KIND_EMAIL = 1;

	public static class PhoneData {
		public int type;
		public String data;
		public String label;
		public boolean isPrimary;
	}

	public static class ContactMethod {
		public int kind;
		public int type;
		public String data;
		public String label;
		public boolean isPrimary;
	}

	public static class OrganizationData {
		public int type;
		public String companyName;
		public String positionName;
		public boolean isPrimary;
	}

	public String name;
	public String company;
	public String title;
	public List<PhoneData> phoneList;
	public List<ContactMethod> contactmethodList;
	public List<OrganizationData> organizationList;

	public void addPhone(int type, String data, String label, boolean isPrimary) {
		if (phoneList == null) {
			phoneList = new ArrayList<PhoneData>();
		}
		PhoneData phone = new PhoneData();
		phone.type = type;
		phone.data = data;
		phone.label = label;
		phone.isPrimary = isPrimary;
		phoneList.add(phone);
	}

	public void addContactmethod(int kind, int type, String data, String label, boolean isPrimary) {
		if (contactmethodList == null) {
			contactmethodList = new ArrayList<ContactMethod>();
		}
		ContactMethod method = new ContactMethod();
		method.kind = kind;
		method.type = type;
		method.data = data;
		method.label = label;
		method.isPrimary = isPrimary;
		contactmethodList.add(method);
	}

	/**
	 * Reads the contact of one parsed vCard. The name is FN, or the N parts when FN is missing.
	 * ORG and TITLE become one organization entry whose missing half is "".
	 */
	public static ContactStruct constructContactFromVNode(VNode node, int nameOrderType) {
		ContactStruct contact = new ContactStruct();
		VCard card = node.vcard;
		FormattedName fn = card.getFormattedName();
		if (fn != null && fn.getValue() != null && fn.getValue().trim().length() > 0) {
			contact.name = fn.getValue();
		} else {
			StructuredName n = card.getStructuredName();
			if (n != null) {
				StringBuilder sb = new StringBuilder();
				if (n.getGiven() != null) {
					sb.append(n.getGiven());
				}
				if (n.getFamily() != null) {
					if (sb.length() > 0) {
						sb.append(' ');
					}
					sb.append(n.getFamily());
				}
				contact.name = sb.toString();
			}
		}
		for (Telephone tel : card.getTelephoneNumbers()) {
			String number = tel.getText();
			if (number == null && tel.getUri() != null) {
				number = tel.getUri().getNumber();
			}
			List<String> types = tel.getParameters().getTypes();
			int type = phoneType(types);
			contact.addPhone(type, number, type == 0 ? customLabel(types) : null, false);
		}
		for (Email email : card.getEmails()) {
			List<String> types = email.getParameters().getTypes();
			int type = emailType(types);
			contact.addContactmethod(KIND_EMAIL, type, email.getValue(),
					type == 0 ? customLabel(types) : null, false);
		}
		Organization org = card.getOrganization();
		String companyName = null;
		if (org != null && !org.getValues().isEmpty()) {
			StringBuilder sb = new StringBuilder();
			for (String value : org.getValues()) {
				if (sb.length() > 0) {
					sb.append(';');
				}
				sb.append(value);
			}
			companyName = sb.toString();
		}
		String titleName = null;
		for (Title t : card.getTitles()) {
			if (t.getValue() != null) {
				titleName = t.getValue();
				break;
			}
		}
		if (companyName != null || titleName != null) {
			OrganizationData data = new OrganizationData();
			data.type = 1;
			data.companyName = companyName == null ? "" : companyName;
			data.positionName = titleName == null ? "" : titleName;
			data.isPrimary = true;
			contact.organizationList = new ArrayList<OrganizationData>();
			contact.organizationList.add(data);
			contact.company = companyName;
			contact.title = titleName;
		}
		return contact;
	}

	private static final String TYPE_PREFIX = "x-type-";

	private static int typeNumber(List<String> types) {
		for (String t : types) {
			String lower = t.toLowerCase(Locale.ROOT);
			if (lower.startsWith(TYPE_PREFIX)) {
				try {
					return Integer.parseInt(lower.substring(TYPE_PREFIX.length()));
				} catch (NumberFormatException e) {
					return -1;
				}
			}
		}
		return -1;
	}

	private static String customLabel(List<String> types) {
		for (String t : types) {
			if (t.toLowerCase(Locale.ROOT).startsWith("x-") && !t.toLowerCase(Locale.ROOT).startsWith(TYPE_PREFIX)) {
				return t.substring(2);
			}
		}
		return null;
	}

	private static boolean has(List<String> types, String type) {
		for (String t : types) {
			if (t.equalsIgnoreCase(type)) {
				return true;
			}
		}
		return false;
	}

	static int phoneType(List<String> types) {
		int n = typeNumber(types);
		if (n >= 0) {
			return n;
		}
		if (customLabel(types) != null) {
			return 0;
		}
		boolean fax = has(types, "fax");
		if (has(types, "cell")) {
			return 2;
		} else if (fax && has(types, "work")) {
			return 4;
		} else if (fax && has(types, "home")) {
			return 5;
		} else if (fax) {
			return 13;
		} else if (has(types, "pager")) {
			return 6;
		} else if (has(types, "car")) {
			return 9;
		} else if (has(types, "isdn")) {
			return 11;
		} else if (has(types, "home")) {
			return 1;
		} else if (has(types, "work")) {
			return 3;
		}
		return 7;
	}

	static String[] phoneTypeNames(int type, String label) {
		switch (type) {
		case 0:
			return label == null || label.length() == 0 ? new String[] { "voice" }
					: new String[] { "X-" + label };
		case 1:
			return new String[] { "home", "voice" };
		case 2:
			return new String[] { "cell" };
		case 3:
			return new String[] { "work", "voice" };
		case 4:
			return new String[] { "work", "fax" };
		case 5:
			return new String[] { "home", "fax" };
		case 6:
			return new String[] { "pager" };
		case 7:
			return new String[] { "voice" };
		case 9:
			return new String[] { "car" };
		case 11:
			return new String[] { "isdn" };
		case 13:
			return new String[] { "fax" };
		default:
			return new String[] { "X-TYPE-" + type };
		}
	}

	static int emailType(List<String> types) {
		int n = typeNumber(types);
		if (n >= 0) {
			return n;
		}
		if (customLabel(types) != null) {
			return 0;
		}
		if (has(types, "home")) {
			return 1;
		} else if (has(types, "work")) {
			return 2;
		}
		return 3;
	}

	static String[] emailTypeNames(int type, String label) {
		switch (type) {
		case 0:
			return label == null || label.length() == 0 ? new String[] { "internet" }
					: new String[] { "internet", "X-" + label };
		case 1:
			return new String[] { "internet", "home" };
		case 2:
			return new String[] { "internet", "work" };
		case 3:
			return new String[] { "internet" };
		default:
			return new String[] { "internet", "X-TYPE-" + type };
		}
	}
}
