package a_vcard.android.syncml.pim.vcard;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.property.Email;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * Stand-in for the a_vcard library's VCardComposer (not obtainable here), with only the members the
 * app calls: writes a ContactStruct as vCard text through the served ez-vcard package
 * (com.googlecode.ez-vcard). Version 1 is vCard 2.1, version 2 is vCard 3.0.
 */
public class VCardComposer {
	public static final int VERSION_VCARD21_INT = 1;

	private static final VCardComposer INSTANCE = new VCardComposer();

	public static VCardComposer me() {
		return INSTANCE;
	}

	/**
	 * Writes FN and N (the whole name as family name), TEL, EMAIL (kind 1 contact methods), ORG and
	 * TITLE. A contact without a name can't be written.
	 */
	public String createVCard(ContactStruct struct, int version) throws VCardException {
		if (struct.name == null || struct.name.trim().length() == 0) {
			throw new VCardException("Name is not set");
		}
		VCard card = new VCard();
		card.setFormattedName(struct.name);
		StructuredName n = new StructuredName();
		n.setFamily(struct.name);
		card.setStructuredName(n);
		if (struct.phoneList != null) {
			for (ContactStruct.PhoneData phone : struct.phoneList) {
				if (phone.data == null) {
					continue;
				}
				Telephone tel = new Telephone(phone.data);
				for (String type : ContactStruct.phoneTypeNames(phone.type, phone.label)) {
					tel.getParameters().addType(type);
				}
				card.addTelephoneNumber(tel);
			}
		}
		if (struct.contactmethodList != null) {
			for (ContactStruct.ContactMethod method : struct.contactmethodList) {
				if (method.kind != ContactStruct.KIND_EMAIL || method.data == null) {
					continue;
				}
				Email email = new Email(method.data);
				for (String type : ContactStruct.emailTypeNames(method.type, method.label)) {
					email.getParameters().addType(type);
				}
				card.addEmail(email);
			}
		}
		String company = struct.company;
		String title = struct.title;
		if (company == null && title == null && struct.organizationList != null
				&& !struct.organizationList.isEmpty()) {
			company = struct.organizationList.get(0).companyName;
			title = struct.organizationList.get(0).positionName;
		}
		if (company != null && company.length() > 0) {
			card.setOrganization(company);
		}
		if (title != null && title.length() > 0) {
			card.addTitle(title);
		}
		VCardVersion v = version == VERSION_VCARD21_INT ? VCardVersion.V2_1 : VCardVersion.V3_0;
		try {
			return Ezvcard.write(card).version(v).prodId(false).go();
		} catch (RuntimeException e) {
			throw new VCardException("vCard write failed", e);
		}
	}
}
