package com.iqiyi.gamesdk.net;

import a0g5s8AUx.b;

import a0g5s8aUx.a0g5s8aUx.d;
import a0g5s8aUx.a0g5s8aUx.e;
import a0g5s8aUx.a0g5s8aUx.f;
import a0g5s8aUx.a0g5s8aUx.o;
import a0g5s8aUx.a0g5s8aUx.u;
import a0g5s8aUx.a0g5s8aUx.w;

import java.util.Map;

import org.json.JSONObject;

public interface ApiService {
    @f
    b<JSONObject> get(@w String url);

    @f
    b<JSONObject> get(@w String url, @u Map<String, String> params);

    @f
    b<String> getString(@w String url, @u Map<String, String> params);

    @o
    @e
    b<JSONObject> post(@w String url, @d Map<String, String> params);
}
