/*
 * Pulls data.time out of a reply as a string, returning null when the input or its data object is
 * missing. With org.json's optString, a missing time key gives an empty string.
 */
package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.http.IParser;

import org.json.JSONObject;

public class TimeParser implements IParser<String> {

    @Override
    public String parse(JSONObject jsonData) {
        String time = null;
        if (jsonData != null) {
            JSONObject jData = jsonData.optJSONObject("data");
            if (jData != null) {
                time = jData.optString("time");
            }
        }
        return time;
    }
}
