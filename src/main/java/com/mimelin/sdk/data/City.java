/*
 * Mutable holder of a name and its districts. Both are null until their setters run, so toString
 * may return null.
 */
package com.mimelin.sdk.data;

import java.util.List;

/**
 * A city of res/raw/province_data, filled by RegionXmlHandler. toString gives the name, which the
 * address spinners show.
 */
public class City {
	private String name;
	private List<District> districts;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<District> getDistricts() {
		return districts;
	}

	public void setDistricts(List<District> districts) {
		this.districts = districts;
	}

	@Override
	public String toString() {
		return name;
	}
}
