package com.qiyi.qidun;

import android.content.Context;

/**
 * Stand-in for the maker's device-security SDK (native, not served). qdc computes no security
 * token: it returns the signature it is given unchanged, and the server that checks qd_sc decides
 * whether to accept it. Nothing on the device grants anything on the strength of this value.
 */
public class Qidun {

    public String qdc(Context context, String sign, String source) {
        return sign;
    }
}
