/*
 * Mutable name and code pair. Both start null, so toString returns null until setName runs.
 */
package com.mimelin.sdk.data;

/**
 * A district of res/raw/province_data with its code, filled by RegionXmlHandler. toString gives
 * the name, which the address spinners show.
 */
public class District {
	private String name;
	private String code;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return name;
	}
}
