package a_vcard.android.syncml.pim;

import ezvcard.VCard;

/**
 * Stand-in for the a_vcard library's VNode (not obtainable here): one parsed vCard entry, as
 * VDataBuilder collects it. The parsed data is held by the served ez-vcard package.
 */
public class VNode {
	public final VCard vcard;

	public VNode(VCard vcard) {
		this.vcard = vcard;
	}
}
