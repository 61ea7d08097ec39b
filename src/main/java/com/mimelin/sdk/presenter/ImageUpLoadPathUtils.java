/*
 * Resolves a picked image's Uri to a local path. A file Uri gives its path directly; any other Uri
 * goes through a media store query for the data column.
 */
package com.mimelin.sdk.presenter;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * Turns the Uri of a picked image into a file path for the web page upload.
 */
public class ImageUpLoadPathUtils {

    /**
     * A file Uri gives its path; a content Uri gives the media store's data column, or null when
     * the provider has none.
     */
    public static String getPath(Context context, Uri uri) {
        if (uri == null) {
            return null;
        }
        // Any other scheme, a null one included, falls through to the content resolver query.
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        String path = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA},
                    null, null, null);
            // A null cursor or an empty result leaves path null.
            if (cursor != null && cursor.moveToFirst()) {
                path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return path;
    }
}
