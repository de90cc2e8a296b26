package a_vcard.android.syncml.pim.vcard;

import a_vcard.android.syncml.pim.VDataBuilder;
import a_vcard.android.syncml.pim.VNode;

import ezvcard.Ezvcard;
import ezvcard.VCard;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in for the a_vcard library's VCardParser (not obtainable here), with only the members the
 * app calls. The text is read by the served ez-vcard package (com.googlecode.ez-vcard).
 */
public class VCardParser {
	private static final VCardParser INSTANCE = new VCardParser();

	public static VCardParser me() {
		return INSTANCE;
	}

	/**
	 * Adds one VNode per vCard in the text to the builder. The text is already decoded, so the
	 * charset is not needed. Returns false when the text holds no vCard.
	 */
	public boolean parse(String vcardText, String charset, VDataBuilder builder)
			throws VCardException, IOException {
		if (vcardText == null) {
			return false;
		}
		List<VCard> cards;
		try {
			cards = Ezvcard.parse(vcardText).all();
		} catch (RuntimeException e) {
			throw new VCardException("vCard parse failed", e);
		}
		for (VCard card : cards) {
			builder.vNodeList.add(new VNode(card));
		}
		return !cards.isEmpty();
	}
}
