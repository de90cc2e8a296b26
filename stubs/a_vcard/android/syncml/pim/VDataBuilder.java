package a_vcard.android.syncml.pim;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the a_vcard library's VDataBuilder (not obtainable here): collects the entries
 * that VCardParser.parse reads, one VNode per vCard, in input order.
 */
public class VDataBuilder {
	public List<VNode> vNodeList = new ArrayList<VNode>();
}
