/*
 * Looks up icons by name, trying the RabbitIcon assets first and falling back to copies cached on
 * external storage. Each Drawable found is kept in a static cache of weak references keyed by
 * name. getInstance reuses the weakly cached manager only while the Context is the same object as
 * the last one used; otherwise it builds a new one. Construction wires up the asset and SD-card
 * loaders and, through initRes, starts copying assets to storage.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.text.TextUtils;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class ApkImageManager {
    private static String TAG = ApkImageManager.class.getSimpleName();

    static Context mcontext;
    static ApkImageManager mQiyiGameApkImageManager;

    ApkImageSDCard mQiyiGameApkImageSDCard;
    ApkImageAPK mQiyiGameApkImageAPK;
    static String apkImagePath_name = "/iqiyigame/cache/";

    /**
     * Cache directory on external storage. It ends with a slash so loaders can append a file name
     * directly, as in <storage>/iqiyigame/cache/coin.
     */
    public static String apkImagePath = Environment.getExternalStorageDirectory() + apkImagePath_name;
    /**
     * Weak values let the garbage collector reclaim drawables no longer in use; an entry that has
     * been cleared is removed on its next lookup.
     */
    private static final Map<String, WeakReference<Drawable>> drawableCacheMap =
            new HashMap<String, WeakReference<Drawable>>();
    private static final Map<String, WeakReference<ApkImageManager>> qiyiGameApkImageManagerCacheMap =
            new HashMap<String, WeakReference<ApkImageManager>>();


    /**
     * A different Context, or a cached instance that has been collected, produces a new manager,
     * and that manager overwrites the shared static mcontext.
     */
    public static ApkImageManager getInstance(Context context) {
        /**如果存在弱引用的缓存，
         * mQiyiGameApkImageManager从缓存中获取
         * **/
        if ((qiyiGameApkImageManagerCacheMap.containsKey(ApkImageManager.class.getName()))) {
            mQiyiGameApkImageManager = qiyiGameApkImageManagerCacheMap.get(ApkImageManager.class.getName()).get();
        }
        /*如果 context不相等的时候
         * mQiyiGameApkImageManager=null;
		 */
        if (mcontext == null || mcontext != context) {
            mQiyiGameApkImageManager = null;
        }
        /*mQiyiGameApkImageManager=null;
		在重新设置缓存mQiyiGameApkImageManager
		*/
        if (mQiyiGameApkImageManager == null) {
            mQiyiGameApkImageManager = new ApkImageManager(context);
            qiyiGameApkImageManagerCacheMap.put(ApkImageManager.class.getName(), new WeakReference<ApkImageManager>(mQiyiGameApkImageManager));
        }

        return mQiyiGameApkImageManager;
    }

    /**
     * Sets the static mcontext before the loaders initialize, so initRes and every later instance
     * use the Context of the most recently built manager.
     */
    private ApkImageManager(Context context) {
        mcontext = context;
        mQiyiGameApkImageSDCard = new ApkImageSDCard();
        mQiyiGameApkImageAPK = new ApkImageAPK();
        initRes();
    }

    public void initRes() {
        try {
            mQiyiGameApkImageAPK.initImage(mcontext);
            // mAssetManager is still null here because only getImage assigns it, so the SD-card
            // loader copies from the Context's own assets.
            mQiyiGameApkImageSDCard.initImage(mcontext, mQiyiGameApkImageAPK.mAssetManager);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Drawable getImageByName(String title) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(title)) {
            // When the weak reference has been cleared, the entry is removed and the lookup falls
            // through to reload the image.
            if (drawableCacheMap.containsKey(title)) {
                WeakReference<Drawable> bitmapReference = drawableCacheMap.get(title);
                if (bitmapReference != null) {
                    drawable = bitmapReference.get();
                } else {
                    drawableCacheMap.remove(title);
                }
                if (drawable != null) {
                    return drawable;
                } else {
                    drawableCacheMap.remove(title);
                }
            }
            // For coin.png the asset loader opens RabbitIcon/coin.png. If that fails, the name is
            // cut to coin and looked up as a file in the cache directory, where copies are stored
            // without the .png suffix.
            drawable = mQiyiGameApkImageAPK.getImage(title);
            if (drawable != null) {
                drawableCacheMap.put(title, new WeakReference<Drawable>(drawable));
            } else {
                if (title.endsWith(".png")) {
                    title = title.replace(".png", "");
                }
                if (title.endsWith(".jpg")) {
                    title = title.replace(".jpg", "");
                }
                drawable = mQiyiGameApkImageSDCard.getImage(title);
                if (drawable != null) {
                    drawableCacheMap.put(title, new WeakReference<Drawable>(drawable));
                }
            }
        }
        return drawable;
    }
}
