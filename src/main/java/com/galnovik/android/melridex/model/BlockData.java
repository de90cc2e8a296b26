/*
 * Tracks which fixed-size blocks of an upload are finished, starting from a string with one
 * character per block in which '0' means not yet uploaded. Workers claim pending blocks with
 * getNextBlock and then report each result through updateBlockSuccess. That method also rewrites
 * the string, so the string can be stored and used to resume later. The counting methods read the
 * same per-block status maps.
 */
package com.galnovik.android.melridex.model;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 
 * 数据块管理
 *
 */
public class BlockData {

	/**
	 * Each map holds offset, count and status: -1 pending, 0 claimed, 1 uploaded.
	 */
	private List<Map<String, Long>> blockList;
	
	private String description; //0表示未成功上传、1表示已成功上传
	
	private long blockLen;
	
	
	public BlockData(long blockLen,String blocks){
		this.blockLen=blockLen;
		this.description=blocks;
		initConfig();
	}
	
	/**
	 * Leaves blockList null, so the list-based methods need the two-argument constructor.
	 */
	public BlockData()
	{
		
	}
	
	public synchronized BlockInfo getNextBlock() {
		// Synchronized so two workers never claim the same block. Returns null when no block is
		// pending, including when claimed blocks are still in progress.
		BlockInfo retval=null;
		for(int i=0;i<blockList.size();i++){
			Map<String, Long> object=blockList.get(i);
			if(object.get("status")==-1){
				object.put("status", 0L);
				retval=new BlockInfo();
				retval.setCount(object.get("count"));
				retval.setOffset(object.get("offset"));
				break;
			}
		}
		return retval;
	}
	
	
	public String getDescription() {
		return description;
	}
	/**
	 * Replaces only the string; the block list is not rebuilt from it.
	 */
	public void setDescription(String description) {
		this.description = description;
	}
	
	public int getBlockCount(){
		return blockList.size();
	}
	public int getUploadCount(){
		int uploadCount=0;
		for(int i=0;i<blockList.size();i++){
			if(blockList.get(i).get("status")==1){
				uploadCount++;
			}
		}
		return uploadCount;
	}
	private void initConfig(){
		int blocks=description.length();
		char status='0';
		blockList=new ArrayList<Map<String,Long>>();
		for(int i=0;i<blocks;i++){
			status=description.charAt(i);
			Map<String, Long> item=new HashMap<String, Long>();
			item.put("offset", i*blockLen);
			item.put("count", blockLen);
			// Any character other than '0' counts as uploaded. Example: blockLen 100 and "010"
			// give offsets 0, 100 and 200 with statuses -1, 1 and -1.
			if(status=='0'){
				item.put("status", -1L);
			}else{				
				item.put("status", 1L);
			}
			blockList.add(item);				
		}
	}
	
	/**
	 * Counts only the unbroken run of uploaded blocks from the start: "1101" with blockLen 100
	 * gives 200, because the third block ends the run.
	 */
	public synchronized long getUploadedSize(){
		long count = 0;
		for (int i = 0; i < blockList.size(); i++) {
			Map<String, Long> object = blockList.get(i);
			if(object.get("status")==1){
				count+=object.get("count");
			}else{
				break;
			}
		}
		return count;
	}
	
	/**
	 * An empty block list yields true, and a claimed block with status 0 counts as not done.
	 */
	public boolean isSuccess() {
		boolean success=true;
		for(int i=0;i<blockList.size();i++){			
			if(blockList.get(i).get("status")!=1)
			{
				success=false;
				break;
			}
		}
		return success;
	}

	/**
	 * A failed block goes back to pending so getNextBlock hands it out again, and its character
	 * keeps its old value. A matching success writes '1'. Character i of the string must line up
	 * with block i of the list.
	 */
	public  synchronized void updateBlockSuccess(long offset, boolean success) {
		String tempStatusDescription = "";
		char status = '0';
		for (int i = 0; i < blockList.size(); i++) {
			status = description.charAt(i);
			Map<String, Long> object = blockList.get(i);
			if (object.get("offset") == offset) {
				if (success) {
					object.put("status", 1L);
					tempStatusDescription += "1";
				} else {
					object.put("status", -1L);
					tempStatusDescription += status;
				}
			} else {
				tempStatusDescription += status;
			}

		}
		description = tempStatusDescription;
	}
	
}
