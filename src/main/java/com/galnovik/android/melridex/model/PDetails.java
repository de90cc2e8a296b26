/*
 * Wraps a Details so it can be carried in an Android Parcel, for example inside an Intent or
 * Bundle. An instance comes either from copying an existing Details or from reading a Parcel, and
 * writeToParcel produces exactly what the Parcel constructor consumes. The two static helpers
 * convert whole lists in each direction.
 */
package com.galnovik.android.melridex.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class PDetails extends Details implements Parcelable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Builds one PDetails per element, in input order. An empty list gives an empty result, and a
	 * null list throws NullPointerException at the loop.
	 */
	public static List<PDetails> listPDetails(List<Details> details){
		List<PDetails> pDetails = new ArrayList<PDetails>();
		for(Details detail: details){
			pDetails.add(new PDetails(detail));
		}
		return pDetails;
	}
	
	public static List<Details> listDetails(ArrayList<Parcelable> pDetails){
		List<Details> details = new ArrayList<Details>();
		for(Parcelable pDetail: pDetails){
			// Elements are cast, not copied. Any Parcelable that is not a PDetails throws
			// ClassCastException here.
			details.add((PDetails)pDetail);
		}
		return details;
	}
	
	/**
	 * Copies state through setValue, then sets the version as a separate step. The source must not
	 * be null, because its getVersion is called.
	 */
	public PDetails(Details details){
		setValue(details);
		setVersion(details.getVersion());
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Fields are written in a fixed sequence that the Parcel constructor reads back with the
		// same order and types. Changing one side alone shifts every later value.
		dest.writeString(getName());
		dest.writeString(getPath());
		dest.writeString(getRoot());
		dest.writeString(getHash());
		dest.writeLong(getSize());
		dest.writeInt(getParentID());
		dest.writeLong(getModifyTime());
		dest.writeString(getMimeType());
		dest.writeLong(getFileType());
		// Booleans travel as the strings "true" or "false". On the reading side, Boolean.valueOf
		// gives false for any other text, including null.
		dest.writeString(Boolean.toString(isDelete()));
		dest.writeString(getIcon());
		dest.writeString(getObjectPath());
		dest.writeString(Boolean.toString(isClick()));
		dest.writeString(getLatitude());
		dest.writeString(getLongitude());
		dest.writeString(getThumbnail());
		dest.writeLong(getProSpeed());
		dest.writeInt(getRow());
		dest.writeString(Boolean.toString(isThumbExists()));
		dest.writeLong(getProValue());
		dest.writeString(getProDescription());
		dest.writeLong(getProSpeed());
		
		dest.writeString(Boolean.toString(isEditWps()));
		dest.writeString(Boolean.toString(isRunning()));
		dest.writeString(getRemark());
		dest.writeString(getNewPath());
		dest.writeString(getNewName());
		dest.writeString(getSummary());
		
		//Operation result flag
		dest.writeString(Boolean.toString(hasSuccess()));
		dest.writeInt(getCode());
		dest.writeString(getMsg());
		dest.writeString(getSession());
		dest.writeString(getVersion());
	}

	/**
	 * Android finds this public static field by the name CREATOR and uses it to rebuild objects
	 * and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<PDetails> CREATOR = new Parcelable.Creator<PDetails>() {

		@Override
		public PDetails[] newArray(int size) {
			return new PDetails[size];
		}

		@Override
		public PDetails createFromParcel(Parcel source) {
			return new PDetails(source);
		}
	};
	
	/**
	 * Must mirror writeToParcel field for field.
	 */
	public PDetails(Parcel in){
		setName(in.readString());
		setPath(in.readString());
		setRoot(in.readString());
		setHash(in.readString());
		setSize(in.readLong());
		setParentID(in.readInt());
		setModifyTime(in.readLong());
		setMimeType(in.readString());
		setFileType(in.readLong());
		setDelete(Boolean.valueOf(in.readString()).booleanValue());
		setIcon(in.readString());
		setObjectPath(in.readString());
		setClick(Boolean.valueOf(in.readString()).booleanValue());
		setLatitude(in.readString());
		setLongitude(in.readString());
		setThumbnail(in.readString());
		setProSpeed(in.readLong());
		setRow(in.readInt());
		setThumbExists(Boolean.valueOf(in.readString()).booleanValue());
		setProValue(in.readLong());
		setProDescription(in.readString());
		setProSpeed(in.readLong());
		
		setEditWps(Boolean.valueOf(in.readString()).booleanValue());
		setRunning(Boolean.valueOf(in.readString()).booleanValue());
		setRemark(in.readString());
		setNewPath(in.readString());
		setNewName(in.readString());
		setSummary(in.readString());
		
		setSuccess(Boolean.valueOf(in.readString()).booleanValue());
		setCode(in.readInt());
		setMsg(in.readString());
		setSession(in.readString());
		setVersion(in.readString());
	}
}
