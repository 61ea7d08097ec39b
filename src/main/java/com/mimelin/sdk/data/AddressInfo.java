/*
 * Address record built only by parseList from JSON. Besides the plain getters it offers alias
 * getters that return the same field, and setters for the district and the default flag. Every
 * value stays a String, including is_default.
 */
package com.mimelin.sdk.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One delivery address of the mall address list. The keys are the ones the mall's AddAddress and
 * UpdateAddress calls send; a missing key leaves the field null.
 */
public class AddressInfo {
	private String addressId;
	private String name;
	private String phone;
	private String province;
	private String city;
	private String district;
	private String detail;
	private String postCode;
	private String isDefault;

	/**
	 * Reads the "data" array of an AddressList reply. Returns null when there is no such array.
	 */
	public static List<AddressInfo> parseList(JSONObject json) {
		// optJSONArray also returns null when "data" exists but is not an array.
		JSONArray array = json.optJSONArray("data");
		if (array == null) {
			return null;
		}
		List<AddressInfo> list = new ArrayList<AddressInfo>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject item = array.optJSONObject(i);
			// Entries that are not objects are skipped, so the list may be shorter than the array;
			// an empty array gives an empty list, not null.
			if (item == null) {
				continue;
			}
			AddressInfo info = new AddressInfo();
			info.addressId = item.optString("address_id", null);
			info.name = item.optString("receive_person", null);
			info.phone = item.optString("cellphone", null);
			info.province = item.optString("province", null);
			info.city = item.optString("city", null);
			info.district = item.optString("district", null);
			// The street key fills detail and zipcode fills postCode, so the field names differ
			// from the JSON keys.
			info.detail = item.optString("street", null);
			info.postCode = item.optString("zipcode", null);
			info.isDefault = item.optString("is_default", null);
			list.add(info);
		}
		return list;
	}

	public String getAddressId() {
		return addressId;
	}

	/** Same value as getAddressId. */
	public String getId() {
		return addressId;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	/** Same value as getDistrict. */
	public String getArea() {
		return district;
	}

	public String getDetail() {
		return detail;
	}

	public String getPostCode() {
		return postCode;
	}

	/** Same value as getPostCode. */
	public String getPostcode() {
		return postCode;
	}

	public String getIsDefault() {
		return isDefault;
	}

	/** Same value as getIsDefault. */
	public String getDefaultFlag() {
		return isDefault;
	}

	public void setDefaultFlag(String isDefault) {
		this.isDefault = isDefault;
	}
}
