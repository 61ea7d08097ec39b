/*
 * Creates a new OkHttp builder, lets SeUtil.applyBuilder configure it through native code, logs
 * that result and returns the builder.
 */
package com.iqiyi.game.seutil;

import android.content.Context;

import okhttp3.OkHttpClient;

class ClientBuilderFactory {
    static OkHttpClient.Builder createOkHttpBuilder(final Context ctx) {
        final OkHttpClient.Builder builder = new OkHttpClient.Builder();
        DebugLog2.log("makeokhttpclientBuilder:" + SeUtil.applyBuilder(ctx, builder));
        return builder;
    }
}
