/*
 * Plain holder for one parsed province, with its name and its list of cities, both null until the
 * setters run; toString returns the name unchanged, null included.
 */
package com.mimelin.sdk.data;

import java.util.List;

/**
 * A province of res/raw/province_data, filled by RegionXmlHandler. toString gives the name, which
 * the address spinners show.
 */
public class Province {
	private String name;
	private List<City> cities;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<City> getCities() {
		return cities;
	}

	public void setCities(List<City> cities) {
		this.cities = cities;
	}

	@Override
	public String toString() {
		return name;
	}
}
