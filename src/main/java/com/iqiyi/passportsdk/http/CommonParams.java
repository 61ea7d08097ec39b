/*
 * Builds the shared parameters attached to passport requests: device, language, platform, session
 * (s2, s3, s4), dfp and GPS values, read from Passport.getter() and LoginFlow. GET URLs receive
 * them as an encoded query string, POST requests as a sorted map turned into name-value pairs, and
 * raw POST bodies as appended text. Each of these paths finishes with
 * PsdkEncrypt.appendEncrypParams. appendForH5 works differently: it rewrites links on a few host
 * suffixes into a tauthcookie request that carries the original URL as cb_url.
 */
package com.iqiyi.passportsdk.http;

import android.net.Uri;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.PassportUtil;
import com.iqiyi.passportsdk.internal.PsdkEncrypt;
import com.iqiyi.passportsdk.login.LoginFlow;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

import org.apache.http.NameValuePair;

public class CommonParams {
    private static final String GET_TAUTHCOOKIE_URL = "http://passport.iqiyi.com/apis/reglogin/generate_tauthcookie.action";


    /**
     * 给 GET 请求的url添加公共参数列表
     */
    public static String appendForGet(String url) {
        // Order matters: common parameters go first, then app_version only if it is not already
        // present, and the encryption step last, so it receives the URL with everything else in
        // place.
        url = PsdkUtils.appendUrlParam(url, getCommonParamString());
        url = appendAppVersion(url);
        return PsdkEncrypt.appendEncrypParams(url);
    }

    /**
     * 获取本次session的公共参数，包括s2,s3,s4
     */
    private static String getCommonParamString() {
        // Every value passes through PsdkUtils.encoding; the pairs are joined with & and end with
        // lon, with no trailing separator.
        Pair<String, String> gpsInfo = Passport.getter().getGPSInfo();
        StringBuilder builder = new StringBuilder();
        builder.append("agenttype=").append(PsdkUtils.encoding(Passport.getter().getAgentType())).append("&")
                .append("lang=").append(PsdkUtils.encoding(Passport.getter().getLang())).append("&")
                .append("app_lm=").append(PsdkUtils.encoding(Passport.getter().getApp_lm())).append("&")
                .append("device_id=").append(PsdkUtils.encoding(Passport.getter().getDeviceId())).append("&")
                .append("device_name=").append(PsdkUtils.encoding(PsdkUtils.getDeviceName())).append("&")
                .append("device_type=").append(PsdkUtils.encoding(PsdkUtils.getDeviceType())).append("&")
                .append("aqyid=").append(PsdkUtils.encoding(Passport.getter().getNewDeviceId())).append("&")
                .append("qyidv2=").append(PsdkUtils.encoding(Passport.getter().getQyidv2())).append("&")
                .append("ptid=").append(PsdkUtils.encoding(Passport.getter().getPlatformCode())).append("&")
                .append("s2=").append(PsdkUtils.encoding(LoginFlow.get().getS2())).append("&")
                .append("s3=").append(PsdkUtils.encoding(LoginFlow.get().getS3())).append("&")
                .append("s4=").append(PsdkUtils.encoding(LoginFlow.get().getS4())).append("&")
                .append("dfp=").append(PsdkUtils.encoding(Passport.getter().getDfp())).append("&")
                .append("lat=").append(PsdkUtils.encoding(gpsInfo.first)).append("&")
                .append("lon=").append(PsdkUtils.encoding(gpsInfo.second));
        return builder.toString();
    }

    /**
     * POST 请求的url添加公共参数列表
     */
    public static void appendForPost(TreeMap<String, String> hashtable, List<NameValuePair> list) {
        // Values go in unencoded and overwrite any entry the caller put under the same key, so
        // caller values for these names are replaced.
        hashtable.put("agenttype", Passport.getter().getAgentType());
        hashtable.put("device_id", Passport.getter().getDeviceId());
        hashtable.put("device_name", PsdkUtils.getDeviceName());
        hashtable.put("device_type", PsdkUtils.getDeviceType());
        hashtable.put("aqyid", Passport.getter().getNewDeviceId());
        hashtable.put("lang", Passport.getter().getLang());
        hashtable.put("app_lm", Passport.getter().getApp_lm());
        hashtable.put("qyidv2", Passport.getter().getQyidv2());
        hashtable.put("ptid", Passport.getter().getPlatformCode());
        hashtable.put("s2", LoginFlow.get().getS2());
        hashtable.put("s3", LoginFlow.get().getS3());
        hashtable.put("s4", LoginFlow.get().getS4());
        hashtable.put("dfp", Passport.getter().getDfp());

        Pair<String, String> gpsInfo = Passport.getter().getGPSInfo();
        hashtable.put("lat", gpsInfo.first);
        hashtable.put("lon", gpsInfo.second);
        // app_version is the one common key a caller may preset; it is only filled in when absent.
        if(!hashtable.containsKey("app_version")) {
            hashtable.put("app_version", PsdkUtils.getVersionName(Passport.getApplicationContext()));
        }

        // The completed map and the output list are passed to PsdkEncrypt.appendEncrypParams,
        // which is the only step in this method that touches list.
        PsdkEncrypt.appendEncrypParams(hashtable, list);
    }

    /**
     * 将公共参数添加到 POST data 中
     *
     * @param postData 正文
     * @return 添加公共参数后的正文
     */
    public static String appendForPostData(String postData) {
        String commonParams = getCommonParamString();
        // Adds a separator when it is missing: "a=1" becomes "a=1&" and then "a=1&agenttype=...".
        // An empty body becomes "&agenttype=...", and a null postData throws NullPointerException.
        if (!postData.endsWith("&")) {
            postData = postData + "&";
        }
        postData = postData + commonParams;
        return PsdkEncrypt.appendEncrypParams(postData);
    }

    /**
     * 追加 H5 的 authcookie
     */
    public static String appendForH5(String url) {
        if (!TextUtils.isEmpty(url)) {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            if (!TextUtils.isEmpty(host)) {
                // The host is lowercased with Locale.ROOT, so matching ignores case whatever the
                // device locale. The suffixes require a leading dot, so a bare host such as
                // iqiyi.com does not match.
                host = host.toLowerCase(Locale.ROOT);
            }
            if (!TextUtils.isEmpty(host)
                    && (host.endsWith(".iqiyi.com")
                    || host.endsWith(".pps.tv")
                    || host.endsWith(".ptqy.gitv.tv"))) {
                String authcookie = PassportUtil.getAuthcookie();
                // The URL is rewritten only when both authcookie and dfp are non-empty; otherwise,
                // as for other hosts, the original url is returned unchanged.
                if (!TextUtils.isEmpty(authcookie)) {
                    String dfp = Passport.getter().getDfp();
                    if (!TextUtils.isEmpty(dfp)) {
                        StringBuilder builder = new StringBuilder();
                        // Only cb_url goes through PsdkUtils.encoding, so the original URL, with
                        // its own query string, travels as a single parameter value.
                        builder.append(GET_TAUTHCOOKIE_URL)
                                .append("?authcookie=").append(authcookie)
                                .append("&agenttype=").append(Passport.getter().getAgentType())
                                .append("&device_id=").append(Passport.getter().getDeviceId())
                                .append("&ptid=").append(Passport.getter().getPlatformCode())
                                .append("&dfp=").append(dfp)
                                .append("&app_version=").append(PsdkUtils.getVersionName(Passport.getApplicationContext()))
                                .append("&cb_url=").append(PsdkUtils.encoding(url));
                        url = builder.toString();
                    }
                }
            }
        }
        return url;
    }

    /**
     * 追加 App 版本号
     */
    public static String appendAppVersion(String url) {
        // The check is a substring test on the whole URL; null or empty URLs are returned as
        // given.
        if (!TextUtils.isEmpty(url) && !url.contains("app_version=")) {
            return PsdkUtils.appendUrlParam(url, "app_version=" + PsdkUtils.getVersionName(Passport.getApplicationContext()));
        }
        return url;
    }

    public static void appendPostParams(TreeMap<String, String> hashtable , Map<String, String> postParams) {
        // Entries with a null key are skipped, other entries overwrite existing keys in hashtable,
        // and a null postParams throws NullPointerException.
        for (Map.Entry<String, String> entry : postParams.entrySet()) {
            String key = entry.getKey();
            if (key != null) {
                hashtable.put(key, entry.getValue());
            }
        }
    }
}
