package com.mimelin.sdk.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a province, city and district tree; the first attribute is the name and
 * the second the district code.
 */
public class RegionXmlHandler extends DefaultHandler {

	private List<Province> provinces = new ArrayList<Province>();

	/**
	 * These hold the element being parsed; endElement attaches whatever object is current, and a
	 * district skipped at start is left null so that it is not added.
	 */
	Province province = new Province();
	City city = new City();
	District district = new District();

	public List<Province> getProvinces() {
		return provinces;
	}

	@Override
	public void characters(char[] ch, int start, int length) throws SAXException {
	}

	@Override
	public void endElement(String uri, String localName, String name) throws SAXException {
		if (name.equals("district")) {
			if (district != null) {
				city.getDistricts().add(district);
			}
		} else if (name.equals("city")) {
			province.getCities().add(city);
		} else if (name.equals("province")) {
			provinces.add(province);
		}
	}

	@Override
	public void startDocument() throws SAXException {
	}

	@Override
	public void startElement(String uri, String localName, String name, Attributes attributes) throws SAXException {
		if (name.equals("province")) {
			province = new Province();
			province.setName(attributes.getValue(0));
			province.setCities(new ArrayList<City>());
		} else if (name.equals("city")) {
			city = new City();
			city.setName(attributes.getValue(0));
			city.setDistricts(new ArrayList<District>());
		} else if (name.equals("district")) {
			// A district with an empty name is left null, so endElement skips it.
			if (!TextUtils.isEmpty(attributes.getValue(0))) {
				district = new District();
				district.setName(attributes.getValue(0));
				district.setCode(attributes.getValue(1));
			} else {
				district = null;
			}
		}
	}

}
