/*
 * Sends pingbacks, which are string maps, and keeps the failed ones in a queue that is saved to a
 * preferences cache for later retry. init sets the context and starts an empty parameter map,
 * addParams fills it and send posts it. A failure appends the map to the queue and saves it; a
 * success removes it and sends the next queued map. The queue is saved under the current day's key
 * as JSON maps joined by ∑, and the guarded loads read it from disk only while nothing has been
 * loaded yet.
 */
package com.iqiyi.game.bingo.net;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.game.bingo.log.Logger;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

import org.json.JSONObject;

public class PingbackCache {
    /**
     * Created lazily by getInstance; the constructor is the only place that makes the queue.
     */
    private static PingbackCache instance;
    /**
     * Sent as the first argument of every pingback request.
     */
    public static String appId = "yxfc";

    /**
     * Set by init; disk reads need it, and writes are skipped when it is null, except for clearing
     * the cache after the last queued send succeeds.
     */
    private Context context;
    private final String cacheName = "PingBackFailureCacheBingo";

    /**
     * The map that send posts; init replaces it with an empty map and sendNextCached replaces it
     * with the queue head.
     */
    private Map<String, String> params;
    /**
     * Set on the first loadFromDisk even when the cache is empty, so an empty cache is not read
     * again.
     */
    private static boolean loaded = false;
    private static LinkedList<Map<String, String>> pendingPingbacks;

    private PingbackCache() {
        pendingPingbacks = new LinkedList<>();
    }

    public static PingbackCache getInstance() {
        if (instance == null) {
            instance = new PingbackCache();
        }
        return instance;
    }

    /**
     * Drops any parameters added before, so call it before addParams; CrashCollector calls init,
     * then addParams, then send.
     */
    public PingbackCache init(Context ctx) {
        context = ctx;
        params = new HashMap<>();
        return this;
    }

    public PingbackCache addParams(Map<String, String> parameters) {
        if (null != parameters && !parameters.isEmpty()) {
            // Null or empty input is ignored; keys already present are overwritten.
            params.putAll(parameters);
        }
        return this;
    }

    /**
     * Loads the saved queue first, so saving does not overwrite that day's stored entries with a
     * queue holding only the new one. With no context the entry is queued in memory only.
     */
    public void saveToCache() {
        Logger.debug("savePingback data");
        if (!loaded && pendingPingbacks.size() == 0 && context != null) {
            loadFromDisk(context);
        }
        if (pendingPingbacks != null) {
            pendingPingbacks.add(params);
            if (context == null) {
                Logger.error("savePingbackOnly null context!");
            } else {
                // The key is the current date, so entries saved under an earlier day's key are not
                // read back by readCache on a later day.
                PrefsCache.getInstance(context, cacheName).putString(DateUtils.currentDate(), serialize(pendingPingbacks));
            }
        }
    }

    /**
     * Sends only the head entry; it stays queued until its send succeeds.
     */
    public void sendNextCached() {
        if (!loaded && pendingPingbacks.size() == 0 && context != null) {
            loadFromDisk(context);
        }
        if (pendingPingbacks != null && pendingPingbacks.size() > 0) {
            // The head map itself becomes params, so a successful send removes that entry from the
            // queue.
            params = pendingPingbacks.get(0);
            send();
            params.get("");
        }
    }

    protected void ensureLoaded() {
        if (!loaded && pendingPingbacks.size() == 0 && context != null) {
            loadFromDisk(context);
        }
    }

    public void send() {
        ensureLoaded();
        // Captured so the callbacks act on the map that was sent, even if init or sendNextCached
        // replaces params before the reply arrives.
        final Map<String, String> sentParams = params;
        ApiClient.create(SdkConfig.PINGBACK_URL)
                        .initService()
                        .request(appId, params, new JsonCallback<JSONObject>() {
                            @Override
                            public void onApiError(ErrorMapper.ApiException e) {
                                Logger.debug("send pingback failed:"+e.toString());
                                if(e != null) {
                                    e.printStackTrace();
                                }
                                // A failed send that is not queued yet goes to the tail of the
                                // queue and is saved.
                                if (pendingPingbacks != null && !pendingPingbacks.contains(sentParams)) {
                                    // contains compares maps by content, so a failed map equal to
                                    // one already queued is not added again.
                                    pendingPingbacks.add(sentParams);
                                    if (context != null) {
                                        PrefsCache.getInstance(context, cacheName).putString(DateUtils.currentDate(), serialize(pendingPingbacks));
                                    }
                                }
                            }

                            @Override
                            public void onNext(JSONObject jsonObject) {
                                Logger.debug("send pingback success:"+jsonObject);
                                // The sent entry leaves the queue, then the next queued one is
                                // sent.
                                if (pendingPingbacks != null) {
                                    // Removes the first queued map equal in content to the one
                                    // sent.
                                    pendingPingbacks.remove(sentParams);
                                }
                                if (pendingPingbacks != null && pendingPingbacks.size() > 0) {
                                    if (context != null) {
                                        PrefsCache.getInstance(context, cacheName).putString(DateUtils.currentDate(), serialize(pendingPingbacks));
                                    }
                                    // Each success starts the next send, so the queue drains one
                                    // map at a time through the callbacks.
                                    sendNextCached();
                                } else {
                                    // The stored cache is cleared once nothing is left to retry.
                                    PrefsCache.getInstance(context, cacheName).clear();
                                }
                            }
                        });
    }

    /**
     * Joins each map's JSON with ∑ between neighbours, so maps m1 and m2 give toJson(m1) + "∑" +
     * toJson(m2); a null or empty list gives an empty string.
     */
    private String serialize(LinkedList<Map<String, String>> list) {
        StringBuffer buffer = new StringBuffer();
        String seriallizeCache = "";
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i++) {
                buffer.append(JsonUtils.toJson(list.get(i)));
                if (i != list.size() - 1) {
                    buffer.append("∑");
                }
            }
            seriallizeCache = buffer.toString();
        }
        return seriallizeCache;
    }

    /**
     * Reads today's entry and splits it on ∑ into JSON strings; a missing or empty entry gives an
     * empty list.
     */
    private LinkedList readCache(Context context) {
        String serializedCache = PrefsCache.getInstance(context, cacheName).getString(DateUtils.currentDate());
        LinkedList<String> queue = new LinkedList<>();
        if (!TextUtils.isEmpty(serializedCache) && serializedCache.length() > 0) {
            String[] split = serializedCache.split("∑");
            if (split.length > 0) {
                for (String content : split) {
                    queue.add(content);
                }
            }
        }

        return queue;
    }

    /**
     * Parses each stored string into a map and appends it after anything already queued; marks the
     * cache as loaded even when nothing was found.
     */
    public void loadFromDisk(Context context) {
        LinkedList<String> queue = readCache(context);
        loaded = true;
        if (queue != null && queue.size() > 0) {
            for (int i = 0; i < queue.size(); i++) {
                Map<String, String> hashMap = JsonUtils.toMap(queue.get(i));
                pendingPingbacks.add(hashMap);
            }
        }
    }
}
