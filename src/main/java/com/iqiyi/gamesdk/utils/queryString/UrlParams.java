/*
 * Puts request parameters into key order and renders them as a UTF-8, form-urlencoded query
 * string.
 */
package com.iqiyi.gamesdk.utils.queryString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

public class UrlParams {
    public static Map<String, String> sortParams(Map<String, String> map) {

        Object treeMap = null;

        // A null or empty map returns null, not an empty map, so callers must check the result.
        // Otherwise the TreeMap holds every entry in ascending key order.
        if (map != null && !map.isEmpty()) {
            treeMap = new TreeMap(new StringKeyComparator());
            ((Map) treeMap).putAll(map);
        }

        return (Map) treeMap;
    }

    public static String toQueryString(Map<String, String> map) {
        List params = new ArrayList();

        if (map != null) {
            Iterator iterator = map.keySet().iterator();

            while (iterator.hasNext()) {
                String key = (String) iterator.next();

                String value = map.get(key);
                params.add(new BasicNameValuePair(key, value));
            }

        }

        // A null map leaves params empty, which formats to an empty string. Pairs are joined with
        // & in the map's iteration order, so pass the result of sortParams to get stable key
        // order.
        return "".equals(map) ? "" : URLEncodedUtils.format(params, "UTF-8");
    }

}
