package com.iqiyi.game.seutil;

import a0g5s8aux.v;

import android.content.Context;

class ClientBuilderFactory {
    /**
     * The native step mutates the builder in place. Its status code is only logged and never
     * checked.
     */
    static a0g5s8aux.v.a createOkHttpBuilder(final Context ctx) {
        final v.a builder = new v.a();
        DebugLog2.log("makeokhttpclientBuilder:" + SeUtil.applyBuilder(ctx, builder));
        return builder;
    }
}
