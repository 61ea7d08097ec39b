/*
 * Contract for an icon store keyed by title: saveImage writes from a stream, getImage reads an
 * image back as a Drawable, and delImage removes it.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.InputStream;

/**
 * A place the SDK's icons are kept: the plugin or app assets, or the SD card copy.
 */
public interface ApkImageInterface {

    void initImage(Context context);

    void saveImage(String title, InputStream in);

    Drawable getImage(String title);

    void delImage(String title);
}
