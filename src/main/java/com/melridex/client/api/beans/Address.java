package com.melridex.client.api.beans;

import java.io.Serializable;

/**
 * 联系人地址。type 为 home/work/other。
 */
public class Address implements Serializable {

	private static final long serialVersionUID = 1L;

	private String street;

	private String city;

	private String state;

	private String zip;

	private String country;

	private String type;

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getZIP() {
		return zip;
	}

	public void setZIP(String zip) {
		this.zip = zip;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

}
