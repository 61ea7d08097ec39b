/*
 * Builds a flat list of Region entries from an area-code reply, one Region per name, each paired
 * with its JSON key. A list is built only when code is A00000 and a data object exists. Otherwise
 * null is returned, so callers must tell null apart from an empty list.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.http.AbsParser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class GetAreaCodeParser extends AbsParser<List<Region>> {
    @Override
    public List<Region> parse(JSONObject jsonData) {
        List<Region> regionList = null;
        if (readString(jsonData, "code").equals("A00000")) {
            JSONObject data = readObj(jsonData, "data");
            if (data != null) {
                regionList = new ArrayList<Region>();
                for (Iterator<String> it = data.keys(); it.hasNext(); ) {
                    String key = it.next();
                    String value = readString(data, key);
                    // A value "A/B" under key "86" gives two Regions, ("A","86") and ("B","86"). A
                    // value with no slash, or whose only slash is at index 0, is added whole.
                    if (value.indexOf("/") > 0) {
                        String[] temp = value.split("/");
                        for (String aTemp : temp) {
                            regionList.add(new Region(aTemp, key));
                        }
                    } else {
                        regionList.add(new Region(value, key));
                    }
                }
            }
        }
        return regionList;
    }
}
