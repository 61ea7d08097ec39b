package com.iqiyi.game.bingo.net;

import a0g5s8aUx.a0g5s8aUx.u;
import a0g5s8aUx.a0g5s8aUx.w;

import java.util.Map;

import org.json.JSONObject;

/**
 * GET request to a runtime URL with the map sent as query fields, returning a JSON body.
 */
public interface JsonApi {

    @a0g5s8aUx.a0g5s8aUx.f
    a0g5s8AUx.b<JSONObject> fetchJson(@w String url, @u Map<String, String> fields);

}
