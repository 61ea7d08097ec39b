/*
 * Java side of the native library "seutil": initialize loads it, sets the shared initialized flag
 * and passes the API key to native init, and the other methods wrap single native calls. Text goes
 * in as UTF-8 bytes and, for files or strings, comes back as one-line Base64. saveInfo/readInfo
 * and encodeLocalString/decodeLocalString share ptMakeInfo and ptGetInfo, while makeByte/getString
 * and encodeString/decodeString share ptMakeByte and ptGetByte. Maps are signed as a query string
 * through native getSign. The library must be loaded first: only applyBuilder, the two key getters
 * and signMap catch UnsatisfiedLinkError.
 */
package com.iqiyi.game.seutil;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.util.Map;

import com.iqiyi.gamesdk.utils.queryString.UrlParams;

import okhttp3.OkHttpClient;

public class SeUtil
{
    public static String SDK_VERSION = "1.0.2.11";
    private static final String TAG = SeUtil.class.getSimpleName();
    /**
     * Written by initialize once the library has loaded.
     */
    protected static boolean initialized = false;

    /**
     * These native methods resolve only after the library is loaded; calling one earlier throws
     * UnsatisfiedLinkError.
     */
    private static native int makebuilder(Context ctx, OkHttpClient.Builder builder);

    private static native String getEnvString(Context ctx);

    private static native int getEnvValue(Context ctx);

    private static native String getSign(byte[] bytes);

    private static native int init(Context ctx, byte[] bytes);

    private static native byte[] ptGetInfo(Context ctx, byte[] bytes);

    private static native byte[] ptMakeInfo(Context ctx, byte[] bytes);

    private static native String seGetAesDecIv();

    private static native String seGetAesDecKey();

    private static native byte[] ptGetByte(Context ctx, byte[] bytes);

    private static native byte[] ptMakeByte(Context ctx, byte[] bytes);

    /**
     * Synchronized so two threads cannot load the library and run init at once. Returns 0x42 when
     * already initialized, -1 when loading fails, otherwise native init's result. apikey must not
     * be null and is encoded with the platform default charset.
     */
    public synchronized static int initialize(final Context ctx, final String absolutePathOfLibSeutil, final String apikey)
    {
        Log.d(SeUtil.TAG, "initialize version: " + SDK_VERSION);
        // already initialized
        if (SeUtil.initialized) {
            return 0x42;
        }
        // An empty path loads "seutil" from the app's own library directory. Otherwise the library
        // is loaded from the given absolute file path. Without the library -1 is returned and
        // nothing can be signed or decrypted.
        try {
            if (TextUtils.isEmpty(absolutePathOfLibSeutil)) {
                System.loadLibrary("seutil");
            } else {
                logDebug("so:" + absolutePathOfLibSeutil);
                System.load(absolutePathOfLibSeutil);
            }
        } catch (UnsatisfiedLinkError e) {
            Log.w(SeUtil.TAG, "seutil not loaded: " + e.getMessage());
            return -1;
        }
        // The flag is set before init runs, so a later call returns 0x42 even if this init
        // reported an error.
        SeUtil.initialized = true;
        final int init = init(ctx, apikey.getBytes());
        logDebug("init result:" + init);
        return init;
    }

    /**
     * Writes the ptMakeInfo result for str as one Base64 line, which readInfo reads back. Returns
     * false when the native call gives null or the file cannot be opened; str must not be null.
     */
    public static boolean saveInfo(final Context ctx, final String str, final String absolutePathOfretPath) {
        PrintWriter pw = null;
        final boolean b = false;
        try {
            final byte[] ret = ptMakeInfo(ctx, str.getBytes("UTF8"));
            if (ret == null) {
                return b;
            }
            // The result of mkdirs is not checked; a directory that could not be made shows up as
            // FileNotFoundException when the writer opens.
            new File(absolutePathOfretPath).getParentFile().mkdirs();

            pw = new PrintWriter(absolutePathOfretPath);
            // Flag 2 is Base64.NO_WRAP, so the output has no line breaks and readInfo's single
            // readLine gets all of it.
            pw.println(Base64.encodeToString(ret, 2));

            return true;
        } catch (UnsupportedEncodingException e) {
        } catch (FileNotFoundException e2) {
        } finally {
            // Closing here on every path also flushes the line to the file.
            if (pw != null) {
                pw.close();
            }
        }
        return b;
    }

    /**
     * Reverses saveInfo: decodes the file's first line from Base64, passes it to ptGetInfo and
     * reads the result as UTF-8. Returns null when the file is missing, reading fails or the
     * native call gives null.
     */
    public static String readInfo(final Context ctx, final String absolutePathOfretPath) {
        BufferedReader br = null;
        final String s = null;
        try {
            br = new BufferedReader(new FileReader(new File(absolutePathOfretPath)));
            final byte[] ret = ptGetInfo(ctx, Base64.decode(br.readLine(), 2));
            String string = s;
            if (ret != null) {
                string = new String(ret, "UTF8");
            }
            return string;
        } catch (UnsupportedEncodingException ex) {
            final String s2 = s;
            return s2;
        } catch (FileNotFoundException ex2) {
            final String s3 = s;
            return s3;
        } catch (IOException ex3) {
            final String s4 = s;
            return s4;
        } finally {
            if (br != null) {
                try {
                    br.close();
                }
                catch (IOException ex4) {}
            }
        }
    }

    /**
     * Raw-byte form of encodeString with no Base64 step; null for null info or a null native
     * result.
     */
    public static byte[] makeByte(final Context ctx, final String info) {

        byte[] bret = null;
        try {
            if (info != null) {
                final byte[] bytes = info.getBytes("UTF8");
                bret = ptMakeByte(ctx, bytes);
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return bret;
    }

    /**
     * Reverses makeByte. A null from ptGetByte makes the String constructor throw
     * NullPointerException, which is caught so the method returns null.
     */
    public static String getString(final Context ctx, final byte[] info) {
        String retstr = null;
        try {
            if (info != null) {
                retstr = new String(ptGetByte(ctx, info), "UTF8");
            }
        } catch (NullPointerException ex) {
        } catch (UnsupportedEncodingException ex2) {
        }
        return retstr;
    }

    /**
     * env and getEnv call native code directly and throw UnsatisfiedLinkError if the library is
     * not loaded.
     */
    public static int env(final Context ctx) {
        return getEnvValue(ctx);
    }

    public static String getEnv(final Context ctx) {
        return getEnvString(ctx);
    }

    /**
     * String form of saveInfo, giving null when the native call gives null. info must not be null;
     * an empty string is still passed to native code.
     */
    public static String encodeLocalString(final Context ctx, final String info) {
        String retstr = null;
        try {
            final byte[] bytes = info.getBytes("UTF8");
            final byte[] retbytes = ptMakeInfo(ctx, bytes);
            if (retbytes != null) {
                retstr = Base64.encodeToString(retbytes, 2);
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return retstr;
    }

    /**
     * Reverses encodeLocalString. Null or empty input returns null with no native call; other
     * input must be valid Base64, as Base64.decode throws IllegalArgumentException otherwise.
     */
    public static String decodeLocalString(final Context ctx, final String info) {
        if (info == null || info.length() == 0) {
            return null;
        }
        try {
            final byte[] bytes = Base64.decode(info, 2);
            final byte[] retbytes = ptGetInfo(ctx, bytes);
            if (retbytes != null) {
                return new String(retbytes, "UTF8");
            }
        } catch (UnsupportedEncodingException ex) {
        }
        return null;
    }

    /**
     * Like encodeLocalString but through ptMakeByte, and null or empty input returns null with no
     * native call.
     */
    public static String encodeString(final Context ctx, final String info) {
        String retstr = null;
        if (info != null && info.length() != 0) {
            try {
                final byte[] retbytes = ptMakeByte(ctx, info.getBytes("UTF8"));
                if (retbytes != null) {
                    retstr = Base64.encodeToString(retbytes, 2);
                }
            } catch (UnsupportedEncodingException ex2) {
            }
        }
        return retstr;
    }

    /**
     * Reverses encodeString; as in getString, the NullPointerException catch turns a null native
     * result into a null return.
     */
    public static String decodeString(final Context ctx, final String info) {
        String retstr = null;
        if (info != null && info.length() != 0) {
            try {
                final byte[] retbytes = Base64.decode(info, 2);
                retstr = new String(ptGetByte(ctx, retbytes), "UTF8");
            } catch (NullPointerException ex) {}catch (UnsupportedEncodingException ex2) {}
        }
        return retstr;
    }

    /**
     * Null for a null or empty map, and null from signMap when the library is not loaded.
     */
    public static String getSignedString(final Map<String, String> params) {
        if (params == null || params.isEmpty()) {
            logDebug("getSignedString params is empty.");
            return null;
        }
        final String rst = signMap(params);
        logDebug("getSignedString Jni:" + rst);
        return rst;
    }

    /**
     * Returns 0 when oritxt equals a fresh signature of params, 1 when oritxt is null or empty, 2
     * when no signature can be computed, 3 on mismatch. For example an empty map with oritxt "abc"
     * gives 2, because getSignedString returns null.
     */
    public static int checkSignedString(final Map<String, String> params, final String oritxt) {
        logDebug("checkSignedString ori:" + oritxt);
        if (TextUtils.isEmpty(oritxt)) {
            return 1;
        }
        final String datatxt = getSignedString(params);
        logDebug("checkSignedString rst:" + datatxt);
        if (TextUtils.isEmpty(datatxt)) {
            return 2;
        }
        if (!datatxt.equals(oritxt)) {
            return 3;
        }
        return 0;
    }

    /**
     * The builder is returned even when native configuration failed; applyBuilder's result is only
     * logged.
     */
    public static OkHttpClient.Builder getOkHttpClientBuilder(final Context ctx) {
        final OkHttpClient.Builder builder = ClientBuilderFactory.createOkHttpBuilder(ctx);
        logDebug("getOkHttpClientBuilder rst:" + builder);
        return builder;
    }

    /**
     * -1 when the library is not loaded, leaving the builder as it was created.
     */
    protected static int applyBuilder(final Context ctx, final OkHttpClient.Builder builder) {
        int ret = -1;
        try {
            ret = makebuilder(ctx, builder);
        } catch (UnsatisfiedLinkError e) {
            logDebug("makebuilder: seutil not loaded");
        }
        return ret;
    }

    /**
     * The key and iv are null when the native library is not loaded.
     */
    public static String getVipAesDecryptKey() {
        String rst = null;
        try {
            rst = seGetAesDecKey();
        } catch (UnsatisfiedLinkError e) {
            logDebug("seGetAesDecKey: seutil not loaded");
        }
        // Only whether the key is null is logged; the key itself is masked.
        logDebug("getVipAesDecryptKey rst:" + (rst == null ? "null" : "***"));
        return rst;
    }

    public static String getVipAesIv() {
        String rst = null;
        try {
            rst = seGetAesDecIv();
        } catch (UnsatisfiedLinkError e) {
            logDebug("seGetAesDecIv: seutil not loaded");
        }
        // Unlike the key, the IV is logged as returned.
        logDebug("getVipAesIv rst:" + rst);
        return rst;
    }

    /**
     * Signs the sorted query string of the map; null when the native library is not loaded.
     */
    protected static String signMap(final Map<String, String> map) {
        // The query string is logged, showing exactly what text gets signed.
        final String plainText = UrlParams.toQueryString(UrlParams.sortParams(map));
        logDebug("getSign originStr:" + plainText);
        try {
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            return getSign(plainText.getBytes());
        } catch (UnsatisfiedLinkError e) {
            logDebug("getSign: seutil not loaded");
            return null;
        }
    }

    private static void logDebug(final String txt) {
        DebugLog2.log(txt);
    }
}
