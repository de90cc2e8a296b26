package com.melridex.client.api.beans;

import com.google.gson.annotations.SerializedName;
import java.io.Serializable;
import java.util.List;

/**
 * 联系人；作为列表包装时 contacts 为联系人列表。updated_at 为毫秒时间戳。
 */
public class Contact implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<Contact> contacts;

	private boolean success;

	@SerializedName("updated_at")
	private long updatedAt;

	private long id;

	@SerializedName("is_deleted")
	private boolean deleted;

	@SerializedName("first_name")
	private String firstName;

	@SerializedName("last_name")
	private String lastName;

	private String company;

	private String notes;

	private Phone phones;

	private Email emails;

	private Url urls;

	private Weibo weibo;

	private Photo photo;

	private List<Address> address;

	@SerializedName("client_uid")
	private List<ClientUID> clientUid;

	public List<Contact> getContacts() {
		return contacts;
	}

	public void setContacts(List<Contact> contacts) {
		this.contacts = contacts;
	}

	public boolean isSuccess() {
		return success;
	}

	public long getUpdatedAt() {
		return updatedAt;
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public boolean isDeleted() {
		return deleted;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public Phone getPhones() {
		return phones;
	}

	public void setPhones(Phone phones) {
		this.phones = phones;
	}

	public Email getEmails() {
		return emails;
	}

	public void setEmails(Email emails) {
		this.emails = emails;
	}

	public Url getUrls() {
		return urls;
	}

	public void setUrls(Url urls) {
		this.urls = urls;
	}

	public Weibo getWeibo() {
		return weibo;
	}

	public void setWeibo(Weibo weibo) {
		this.weibo = weibo;
	}

	public Photo getPhoto() {
		return photo;
	}

	public void setPhoto(Photo photo) {
		this.photo = photo;
	}

	public List<Address> getAddress() {
		return address;
	}

	public void setAddress(List<Address> address) {
		this.address = address;
	}

	public List<ClientUID> getClientUid() {
		return clientUid;
	}

	public void setClientUid(List<ClientUID> clientUid) {
		this.clientUid = clientUid;
	}

}
