/*
 * Chain node for ContactsHashList holding a string, its hash and the next node.
 */
package com.galnovik.android.melridex.contact2;

public class NodeElement {
	/*保存实际字符串的hash值*/
	public int value = 0;
	/*存放字符串*/
	public String str = null;
	/*下一节点*/
	public NodeElement nextNode = null;
	
	NodeElement(){
		value = 0;
		str = null;
	}
	
	NodeElement(String str){
		this.str = str;
		this.value = BKDHash(str);
	}
	

	 
	/*
	 * Hash算法
	 */
	int BKDHash(String strs)
	{
		int seed= 131;
		int hash=0;
	        for(int i=0;i<strs.length();i++)
		{
		hash=hash*seed+strs.charAt(i);
		}
		// Clearing the sign bit keeps the hash non-negative so value % mo is a valid bucket; "ab"
		// gives 97*131+98 = 12805.
		return (hash & 0x7FFFFFFF);
	}
}
