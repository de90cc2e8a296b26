/*
 * Keeps contact strings in a fixed-size table of chained buckets so that a repeated string is
 * found and rejected on insert. insert hashes the string through NodeElement, picks bucket value %
 * mo, and searchAndInsert walks that chain; a new string is added at the tail and also recorded in
 * extraString. getExtraContacts turns the strings recorded since the last clearExtra into
 * ContactInfo objects, and getContacts rebuilds every stored entry bucket by bucket.
 */
package com.galnovik.android.melridex.contact2;

import java.util.ArrayList;
import java.util.List;

/*
* 用哈希链表存放联系人字符串，用于快速查找重复项
* 
* */
public class ContactsHashList {
	private List<String> extraString = new ArrayList<String>();
	private boolean isInsert = false;
	private ArrayList<ContactInfo> extraContact = new ArrayList<ContactInfo>();
	/**
	 * mo must be positive, since insert computes value % mo and a zero throws ArithmeticException;
	 * setMo does not resize link, so mo must stay at most link.length.
	 */
	private int mo;//hash表的mo大小
	private NodeElement[] link;//hash表各链表头

	public ContactsHashList(int mo) {
		this.mo = mo;
		link = new NodeElement[mo];
		for (int i = 0; i < mo; i++) {
			link[i] = null;
		}
	}

	public int getMo() {
		return mo;
	}

	public void setMo(int mo) {
		this.mo = mo;
	}

	public NodeElement[] getLink() {
		return link;
	}

	public void setLink(NodeElement[] link) {
		this.link = link;
	}
	/* 获取新添加的联系人
	 * @return 
	 */
	public ArrayList<ContactInfo> getExtraContact() {
		return extraContact;
	}
	
	/*
	 * 获取新添加的联系人
	 * 内部获取新添加的联系人名称，可以用本接口替代getExtraContact直接获取新添加联系人
	 * @return 
	 */
	public ArrayList<ContactInfo> getExtraContacts() {
		// Appends to extraContact rather than rebuilding it, so entries from an earlier call stay
		// until clearExtra; a string ContactUtil cannot convert is printed and skipped.
		for(String str:extraString){
			try {
				extraContact.add(ContactUtil.getContact(str));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return extraContact;
	}
	
	public void setExtraContact(ArrayList<ContactInfo> extraContact) {
		this.extraContact = extraContact;
	}
	
	/*
	 * 清空上次新添加记录
	 */
	public void clearExtra(){
		extraString.clear();
		extraContact.clear();
	}
	
	//如果有查到相同项，则退出了！
	private NodeElement searchAndInsert(NodeElement head, NodeElement node) {
		NodeElement p = new NodeElement();
		if (head == null) {
			p.value = node.value;
			p.str = node.str;
			extraString.add(node.str);
			isInsert = true;
			p.nextNode = null;
			head = p;
			return head;
		} else {
			p = head;
			NodeElement p1 = new NodeElement();
			p1 = head;
			// After the first pass p1 catches up with p on each step, so when the loop ends
			// without a match p1 is the last node and the new node is linked after it.
			while (p != null) {
				if (p != head) {
					p1 = p1.nextNode;
				}
				// Nodes match by hash value and string, so only an equal string counts as present
				// and is not added.
				if (p.value == node.value && (p.str == null ? node.str == null : p.str.equals(node.str))) {//如果有查到相同项，则退出了！
					return head;
				}
				p = p.nextNode;
			}
			p = new NodeElement();
			p.value = node.value;
			p.str = node.str;
			extraString.add(node.str);
			isInsert = true;
			p.nextNode = null;
			p1.nextNode = p;
			return head;
		}
	}

	public boolean insert(ContactInfo contact) {
		String newInfo = contact.toString();
		NodeElement temp = new NodeElement(newInfo);
		link[temp.value % mo] = searchAndInsert(link[temp.value % mo], temp);
		boolean re = false;
		// Only searchAndInsert sets isInsert, when it adds a node; clearing it here makes the next
		// call start from false, so true means the string was new.
		if (isInsert) {
			isInsert = false;
			re = true;
		}
		return re;
	}

	public boolean insert(String newInfo) {
		NodeElement temp = new NodeElement(newInfo);
		link[temp.value % mo] = searchAndInsert(link[temp.value % mo], temp);
		boolean re = false;
		if (isInsert) {
			isInsert = false;
			re = true;
		}
		return re;
	}
	
	/*
	 * 集中获取当前扫描完毕的联系人信息
	 * @return 当前所有联系人列表
	 */
	public List<ContactInfo> getContacts(){
		List<ContactInfo> mContact = new ArrayList<ContactInfo>();
		for(int i=0;i<mo;i++){
			NodeElement p = link[i];
			while(p != null){
				try {
					mContact.add(ContactUtil.getContact(p.str));
				} catch (Exception e) {
					e.printStackTrace();
				}
				p = p.nextNode;
			}
		}
		return mContact;
		
	}

}
