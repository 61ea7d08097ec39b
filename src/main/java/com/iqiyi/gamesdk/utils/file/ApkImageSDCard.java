/*
 * Keeps a copy of the RabbitIcon asset images in a directory on external storage and reads, writes
 * and deletes single files there. When storage is mounted, each initImage overload decides whether
 * the directory needs filling and then copies the listed assets on a background AsyncTask, storing
 * each under its name with .png removed. The two-argument overload also strips .png from files
 * already present so they follow the same naming. getImage and delImage take the bare name and
 * resolve it against ApkImageManager.apkImagePath. Exceptions in these methods are caught and
 * printed rather than thrown.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import com.iqiyi.gamesdk.log.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ApkImageSDCard implements ApkImageInterface {
    public static String TAG = ApkImageSDCard.class.getSimpleName();

    @Override
    public void saveImage(String title, InputStream in) {
        try {
            // The append flag false truncates any existing file of that name. The title is added
            // straight onto the directory path, which ends with a slash.
            FileOutputStream fos = new FileOutputStream(ApkImageManager.apkImagePath + title, false);
            copyFile(in, fos);
            // Closes the caller's input stream as well as the output stream.
            in.close();
            fos.flush();
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public Drawable getImage(String title) {


        try {

            // The title must already match the stored name, which has no .png suffix; for example,
            // coin resolves to <cache dir>/coin, and an absent file returns null.
            if (new File(ApkImageManager.apkImagePath + title).exists()) {
                return BitmapDrawable.createFromPath(ApkImageManager.apkImagePath + title);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void delImage(String title) {
        try {

            // A missing file is skipped, and the boolean result of delete is not checked.
            if (new File(ApkImageManager.apkImagePath + title).exists()) {
                new File(ApkImageManager.apkImagePath + title).delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void initImage(Context activity) {
        // Does nothing unless external storage is mounted for reading and writing.
        if (isSdCardMounted()) {
            // An existing directory counts as filled even when it is empty, so only a missing
            // directory starts the copy.
            if (new File(ApkImageManager.apkImagePath).exists()) {
                LogUtil.d("show float menu", "showRabbit isFileExist");
                LogUtil.d("SmallFloatMenu", "isFileExist act=" + activity);
            } else {
                final Context act = activity;
                // The copy runs off the main thread and reads the Context's own assets;
                // doInBackground does not read the argument 1 passed to execute.
                AsyncTask asyn = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object... args) {
                        copyRabbitIconFromAssetsToSD(act, null);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object a) {
                        super.onPostExecute(a);
                        LogUtil.d("show float menu", "showRabbit is not FileExist");
                        LogUtil.d("SmallFloatMenu", "not FileExist act=" + act);

                    }
                };
                asyn.execute(1);


            }
        }
    }

    /**
     * Unlike the one-argument overload, this one also copies into an existing but empty directory.
     * mAssetManager chooses the asset source, and null means the Context's assets.
     */
    public void initImage(Context activity, AssetManager mAssetManager) {
        if (isSdCardMounted()) {
            boolean isCopy = false;
            File file = new File(ApkImageManager.apkImagePath);
            if (file.exists()) {
                File[] mFiles = file.listFiles();
                // A non-empty directory is treated as already filled, and no copy runs.
                if (mFiles != null && mFiles.length > 0) {
                    isCopy = false;
                    // strip the ".png" suffix from cached icons, keeping them in the cache directory
                    for (int i = 0; i < mFiles.length; i++) {
                        File mFile = mFiles[i];
                        String mFileName = mFile.getName().replace(".png", "");
                        File mFileNew = new File(file, mFileName);
                        // The result of renameTo is not checked; for example, coin.png becomes
                        // coin in the same directory.
                        mFile.renameTo(mFileNew);
                    }
                } else {
                    isCopy = true;
                }
            } else {
                isCopy = true;
            }
            if (isCopy) {

                final Context act = activity;
                AsyncTask asyn = new AsyncTask() {

                    @Override
                    protected Object doInBackground(Object... args) {
                        copyRabbitIconFromAssetsToSD(act, mAssetManager);
                        return null;
                    }

                    @Override
                    protected void onPostExecute(Object a) {
                        super.onPostExecute(a);
                        LogUtil.d("show float menu", "showRabbit is not FileExist");
                        LogUtil.d("SmallFloatMenu", "not FileExist act=" + act);

                    }
                };
                asyn.execute(1);


            }
        }
    }

    /**
     * Creates the cache directory if needed, lists RabbitIcon in the chosen assets and writes each
     * entry to a file named without .png, overwriting any existing file; for example,
     * RabbitIcon/coin.png becomes <cache dir>/coin. A failure on one file is logged, and the loop
     * moves on to the next.
     */
    public static void copyRabbitIconFromAssetsToSD(Context act, AssetManager mAssetManager) {
        File file = new File(ApkImageManager.apkImagePath);
        if (!file.exists()) {
            file.mkdirs();
        }
        AssetManager assetManager;
        // A supplied AssetManager, such as one attached to a plugin APK, takes precedence over the
        // Context's assets.
        if (mAssetManager != null) {
            assetManager = mAssetManager;
        } else {
            assetManager = act.getAssets();
        }
        String[] files = null;
        try {
            files = assetManager.list("RabbitIcon");
        } catch (IOException e1) {
            e1.printStackTrace();
            Log.e("tag", "Failed to get asset file list.", e1);
        }
        for (String filename : files) {
            try {
                InputStream in = assetManager.open("RabbitIcon/" + filename);
                String title = filename;
                File mFile = new File(ApkImageManager.apkImagePath, title.replace(".png", ""));
                OutputStream out = new FileOutputStream(mFile);
                copyFile(in, out);
                in.close();
                out.flush();
                out.close();
            } catch (IOException e) {
                e.printStackTrace();
                Log.e("tag", "Failed to copy asset file: " + filename, e);
            }
        }

    }

    /**
     * Copies in chunks of up to 1024 bytes until read returns -1. Neither stream is flushed or
     * closed here, so callers must do both.
     */
    public static void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * Returns true only when external storage is mounted for reading and writing.
     */
    public static boolean isSdCardMounted() {
        String status = Environment.getExternalStorageState();
        return status.equals(Environment.MEDIA_MOUNTED);
    }
}
