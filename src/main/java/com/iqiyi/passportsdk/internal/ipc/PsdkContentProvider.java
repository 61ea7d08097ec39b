/*
 * Publishes the current Passport user as a one-row cursor and reads such a row back into a
 * UserInfo. query sets up Passport if needed, then fills the row by column position from the
 * current user, packing vip status and surplus into one comma-joined column. getUserInfo queries
 * the authority built from this app's package name, and cursor2User rebuilds a UserInfo by column
 * name, splitting the packed column apart. Inserts, updates, deletes and type lookups do nothing.
 * TABLE_COLUMNS is the shared layout for both directions.
 */
package com.iqiyi.passportsdk.internal.ipc;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.support.annotation.Nullable;

import com.iqiyi.passportsdk.Passport;
import com.iqiyi.passportsdk.external.ClientDelegate;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.PsdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 获取psdk的登录信息的ContentProvider
 */
public class PsdkContentProvider extends ContentProvider {

    /**
     * query writes values by index into this layout while cursor2User reads them by name, so every
     * index literal in query must match a position here, e.g. 8 is is_login and 31 is area_code.
     * Columns 14 to 17 are never filled and stay null.
     */
    protected final static String[] TABLE_COLUMNS = new String[]{"id", "userAccount", "userPwd", "currentDayDownloadCount", "uid", "uname", "cookie_qencry", "deadline", "is_login", "update_time", "icon", "vip_code", "vip_type", "type", "vipstatus", "surplus", "etc1", "etc2", "phone", "activated", "mLastAreaCode", "mLastIcon", "vip_level","bind_type","birthday","accountType","city","email","gender","province","self_intro","area_code"};
    /**
     * Formats the update_time column; only query uses it.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");


    @Override
    public boolean onCreate() {
        return false;
    }

    /**
     * 获取UserInfo信息
     */
    public static UserInfo getUserInfo() {
        // Returned unchanged when the query throws, yields no cursor or has no rows, so callers
        // always get a non-null UserInfo.
        UserInfo userInfo = new UserInfo();
        Cursor query = null;
        try {
            String packageName = Passport.getApplicationContext().getPackageName();
            // The authority is the running app's package name plus a fixed suffix; no projection
            // or selection is sent, and query ignores them anyway.
            query = Passport.getApplicationContext().getContentResolver().query(Uri.parse("content://" + packageName + ".qypassportsdk"), null, null, null, null);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        if (query != null) {
            try {
                // Only the first row is converted, and the cursor is closed in finally whether or
                // not the conversion throws.
                if (query.moveToNext()) {
                    return cursor2User(query);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            } finally {
                query.close();
            }
        }
        return userInfo;
    }


    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Every call returns a fresh single-row cursor with all columns, whatever URI and
        // arguments are passed.
        MatrixCursor result = new MatrixCursor(TABLE_COLUMNS);
        if (!Passport.isInit()) {
            // The provider can be queried before the host app has set up Passport, so setup is
            // started here before the user is read.
            ClientDelegate.getInstance().initPassport();
        }

        UserInfo userInfo = Passport.getCurrentUser();

        Object[] objects = new Object[TABLE_COLUMNS.length];
        // The id is fixed at 1 because there is only ever one row.
        objects[0] = 1;
        objects[1] = userInfo.getUserAccount();
        // Column 2 carries the vip status and surplus joined as "status,surplus"; cursor2User
        // splits this value back apart.
        objects[2] = setStatusAndSurplus(userInfo);
        objects[3] = userInfo.getCurrentDayDownloadCount();
        objects[20] = userInfo.getAreaCode();

        objects[21] = userInfo.getLastIcon();
        // Login columns, including the vip ones nested below, stay null when there is no login
        // response or no vip.
        if (userInfo.getLoginResponse() != null) {
            objects[4] = userInfo.getLoginResponse().getUserId();
            objects[5] = userInfo.getLoginResponse().uname;
            objects[6] = userInfo.getLoginResponse().cookie_qencry;
            objects[10] = userInfo.getLoginResponse().icon;
            // 手机号
            objects[18] = userInfo.getLoginResponse().phone;
            objects[31] = userInfo.getLoginResponse().area_code;
            objects[19] = userInfo.getLoginResponse().activated;
            objects[23] = userInfo.getLoginResponse().bind_type;
            objects[24] = userInfo.getLoginResponse().birthday;
            objects[25] = userInfo.getLoginResponse().accountType;
            objects[26] = userInfo.getLoginResponse().city;
            objects[27] = userInfo.getLoginResponse().email;
            objects[28] = userInfo.getLoginResponse().gender;
            objects[29] = userInfo.getLoginResponse().province;
            objects[30] = userInfo.getLoginResponse().self_intro;
            if (userInfo.getLoginResponse().vip != null) {
                objects[7] = userInfo.getLoginResponse().vip.deadline;
                objects[11] = userInfo.getLoginResponse().vip.code;
                // 会员版本类型
                objects[12] = userInfo.getLoginResponse().vip.v_type;
                // 会员类型
                objects[13] = userInfo.getLoginResponse().vip.type;
                objects[22] = userInfo.getLoginResponse().vip.level;
            }
        }
        // Stored as the enum ordinal and decoded with values() in cursor2User, so both sides need
        // the same USER_STATUS order; an out-of-range value throws inside cursor2User, and
        // getUserInfo then returns the empty user.
        objects[8] = userInfo.getUserStatus().ordinal();
        // Records when the row was built; cursor2User never reads it.
        objects[9] = dateFormat.format(new Date());
        result.addRow(objects);
        return result;
    }

    /**
     * Always creates a LoginResponse and a Vip, so the result has no null nested objects even when
     * the row's login columns were null.
     */
    private static UserInfo cursor2User(Cursor cursor) {
        UserInfo userInfo = new UserInfo();
        if (cursor != null) {
            // The cookie column feeds both the auth value and cookie_qencry.
            userInfo.setAuth(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[6])));
            userInfo.setAreaCode(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[20])));
            userInfo.setLastIcon(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[21])));
            userInfo.setUserAccount(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[1])));
            userInfo.setCurrentDayDownloadCount(cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[3])));
            userInfo.setUserStatus(UserInfo.USER_STATUS.values()[cursor.getInt(cursor.getColumnIndex(TABLE_COLUMNS[8]))]);
            userInfo.setLoginResponse(new UserInfo.LoginResponse());
            userInfo.getLoginResponse().setUserId(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[4])));
            userInfo.getLoginResponse().uname = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[5]));
            userInfo.getLoginResponse().cookie_qencry = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[6]));
            userInfo.getLoginResponse().icon = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[10]));
            userInfo.getLoginResponse().phone = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[18]));
            userInfo.getLoginResponse().area_code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[31]));
            userInfo.getLoginResponse().activated = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[19]));
            userInfo.getLoginResponse().bind_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[23]));
            userInfo.getLoginResponse().birthday = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[24]));
            userInfo.getLoginResponse().accountType = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[25]));
            userInfo.getLoginResponse().city = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[26]));
            userInfo.getLoginResponse().email = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[27]));
            userInfo.getLoginResponse().gender = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[28]));
            userInfo.getLoginResponse().province = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[29]));
            userInfo.getLoginResponse().self_intro = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[30]));
            userInfo.getLoginResponse().vip = new UserInfo.Vip();
            userInfo.getLoginResponse().vip.deadline = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[7]));
            userInfo.getLoginResponse().vip.code = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[11]));
            // 会员版本类型
            userInfo.getLoginResponse().vip.v_type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[12]));
            // 会员类型
            userInfo.getLoginResponse().vip.type = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[13]));
            // Both vip fields are parsed from the packed column 2.
            userInfo.getLoginResponse().vip.status = getVipStatus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
            userInfo.getLoginResponse().vip.surplus = getVipSurplus(cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[2])));
            userInfo.getLoginResponse().vip.level = cursor.getString(cursor.getColumnIndex(TABLE_COLUMNS[22]));
        }
        return userInfo;
    }

    /**
     * Returns the text before the first comma, e.g. "1,30" gives "1"; a string with no comma, or
     * with the comma at index 0 as in ",30", gives an empty string.
     */
    private static String getVipStatus(String s) {
        String vipStatus = "";
        try {
            vipStatus = PsdkUtils.isEmpty(s) ? "" : s.indexOf(",") > 0 ? s.substring(0, s.indexOf(",")) : "";
        } catch (Exception e) {
        }
        return vipStatus;

    }

    private static String getVipSurplus(String s) {
        String vipSurplus = "";
        try {
            // Returns the text after the first comma, e.g. "1,30" gives "30" and "1," gives an
            // empty string; like getVipStatus it needs the comma past index 0, so ",30" also gives
            // an empty string.
            vipSurplus = PsdkUtils.isEmpty(s) ? "" : s.indexOf(",") > 0 && s.indexOf(",") < s.length() ? s.substring(s.indexOf(",") + 1) : "";
        } catch (Exception e) {
        }
        return vipSurplus;
    }


    /**
     * Builds the packed value for column 2: empty when there is no login response or vip, or when
     * both fields are empty, and otherwise status, a comma and surplus.
     */
    private static String setStatusAndSurplus(UserInfo userInfo) {
        String userInfoStr = "";
        if (userInfo.getLoginResponse() != null && userInfo.getLoginResponse().vip != null) {
            String status = userInfo.getLoginResponse().vip.status;
            String surplus = userInfo.getLoginResponse().vip.surplus;
            userInfoStr = PsdkUtils.isEmpty(status) && PsdkUtils.isEmpty(surplus) ? "" : status + "," + surplus;
        }
        return userInfoStr;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        // These methods do not change or describe data: they return null or zero.
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }

}
