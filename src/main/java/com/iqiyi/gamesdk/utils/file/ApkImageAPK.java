/*
 * Loads icon images from a RabbitIcon assets folder, reading the assets of a plugin APK at the
 * configured path or, when that file is absent, the application's own assets. getImage builds a
 * fresh AssetManager on every call and stores it in a public field. saveImage and delImage do
 * nothing here.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.iqiyigame.plugin.utils.GameConfigs;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Method;

public class ApkImageAPK implements ApkImageInterface {
    Context context;
    /**
     * Assigned by each getImage call and null until the first one.
     */
    public AssetManager mAssetManager;
    private Resources res;

    @Override
    public void initImage(Context context) {
        // Must run before getImage, which dereferences context when the plugin APK file does not
        // exist.
        this.context = context;
    }

    @Override
    public void saveImage(String title, InputStream in) {

    }

    @Override
    public Drawable getImage(String title) {
        try {

            String apkPath = GameConfigs.getPluginApkPath();
            if (new File(apkPath).exists()) {
                mAssetManager = createAssetManager(apkPath);

            } else {
                mAssetManager = context.getApplicationContext().getAssets();
            }
            if (mAssetManager != null) {
                //获取assets文件夹下的图片
                if (!title.contains(".png"))
                    title = title + ".png";
                Drawable drawable = BitmapDrawable.createFromStream(mAssetManager.open("RabbitIcon/" + title), title);
                if (drawable != null) return drawable;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void delImage(String title) {

    }

    /**
     * Creates an empty AssetManager and attaches the APK through the non-public addAssetPath
     * method, called by reflection. Any reflective failure returns null, which makes getImage skip
     * loading and return null.
     */
    private AssetManager createAssetManager(String apkPath) {
        AssetManager assetManager = null;
        try {
            assetManager = AssetManager.class.newInstance();
            final Method addAssetPath = assetManager.getClass().getMethod("addAssetPath", String.class);
            addAssetPath.invoke(assetManager, apkPath);
        } catch (Exception e) {
            e.printStackTrace();
            assetManager = null;
        }
        return assetManager;
    }

    /**
     * Builds Resources over the given assets, using the context's display metrics and
     * configuration.
     */
    private Resources createResources(Context context, AssetManager assetManager) {
        final Resources superRes = context.getResources();
        Resources resources = new Resources(assetManager, superRes.getDisplayMetrics(),
                superRes.getConfiguration());
        return resources;
    }
}
