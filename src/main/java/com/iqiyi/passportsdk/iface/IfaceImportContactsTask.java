/*
 * Uploads the user's contact list. getNameValue packs the stored authcookie and the given contacts
 * string into POST pairs, getUrl names the fixed endpoint, and parse returns the reply serialised
 * as a string.
 */
package com.iqiyi.passportsdk.iface;

import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.http.AbsParser;
import com.iqiyi.passportsdk.http.CommonParams;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import org.apache.http.NameValuePair;
import org.json.JSONObject;

/**
 * 上传通讯录
 *
 */
public class IfaceImportContactsTask extends AbsParser<String> {

    public List<? extends NameValuePair> getNameValue(String param) {
        List<NameValuePair> cookieParamList = new ArrayList<NameValuePair>();
        // The TreeMap keeps keys sorted, so the pairs reach appendForPost as authcookie, then
        // contacts.
        TreeMap<String, String> contactsMap = new TreeMap<String, String>();
        contactsMap.put("authcookie", PassportUtil.getAuthcookie());
        contactsMap.put("contacts", param);

        CommonParams.appendForPost(contactsMap, cookieParamList);

        return cookieParamList;
    }

    public String getUrl() {
        return "https://passport.iqiyi.com/apis/user/import_contacts.action";
    }

    @Override
    public String parse(JSONObject entity) {
        // A null reply yields null rather than a string.
        if (entity != null) {
            return entity.toString();
        }
        return null;
    }

}
