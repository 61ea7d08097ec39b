/*
 * Keeps one DataFileManager per Context and sends user-info reads and writes to a static
 * UserInfoHolder, while mirroring the data file between an external folder and a public folder.
 * getInstance first restores the file from the public folder when only that copy exists. It then
 * reuses the weakly cached instance, unless a different Context arrives. Each constructor call
 * rebuilds the shared holder, and points it at the external folder only when write-storage
 * permission is granted. Every save copies the external file back to the public folder, so a later
 * restore can seed from that copy.
 */
package com.iqiyi.gamesdk.cache.sdcard;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Environment;

import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class DataFileManager {
    static String sdcardSubdir = "/iqiyigame/.data/";

    static String publicSubdir = "Android/data/com.iqiyigame.sdk/.data";

    private static String externalRoot = Environment.getExternalStorageDirectory()+sdcardSubdir;

    private static String publicRoot = Environment.getExternalStoragePublicDirectory(publicSubdir).getAbsolutePath();

    /**
     * Holds the instance only weakly, keyed by the class name; once the instance has been
     * collected, get() returns null and getInstance builds a fresh one.
     */
    private static final Map<String, WeakReference<DataFileManager>> instanceCache = new HashMap<String, WeakReference<DataFileManager>>();

    static DataFileManager instance;

    private static Context appContext;


    public static DataFileManager getInstance(Context context){
        restoreFromPublic();
        if(instanceCache.containsKey(DataFileManager.class.getName())){
            instance = instanceCache.get(DataFileManager.class.getName()).get();
        }

        // Compares by identity: any Context object other than the last one discards the instance
        // and rebuilds the holder, even for the same app.
        if(appContext==null||appContext!=context){
            appContext = context;
            instance = null;
        }

        if(instance==null){
            instance = new DataFileManager(context);
            instanceCache.put(DataFileManager.class.getName(), new WeakReference<DataFileManager>(instance));
        }
        return instance;
    }

    /**
     * Static and shared by every instance, so the most recently constructed DataFileManager
     * decides which storage the holder uses.
     */
    static UserInfoHolder holder;

    public void saveUserInfo(UserInfo info){
        if(info==null){
            return;
        }

        if(holder==null){
            init(appContext);
        }

        holder.setUserInfo(info);
        // Runs after the holder write so the public folder gets the new file; if the external file
        // is missing, the public copy is left as it was.
        backupToPublic();
    }

    public UserInfo getUserInfo(){
        if(holder==null){
            init(appContext);
        }

        return holder.getUserInfo();
    }


    public DataFileManager(Context context){
        init(context);
    }

    private void init(Context context) {
        // Without write permission no folders are created, and the holder gets null instead of the
        // external folder path.
        if(hasStoragePermission(context)) {
            File pf = new File(publicRoot);
            File cf = new File(externalRoot);
            if(!pf.exists()){
                pf.mkdirs();
            }
            if(!cf.exists()){
                cf.mkdirs();
            }

            holder = new SdCardAccountCache(context, externalRoot);
        }else{
            holder = new SdCardAccountCache(context, null);
        }
    }


    private boolean hasStoragePermission(Context context){
        boolean flag = true;
        // A null context skips the check and counts as permitted.
        if(context!=null){
            PackageManager localPm = context.getPackageManager();
            if(localPm==null){
                flag = false;
            }else{
                int p = localPm.checkPermission("android.permission.WRITE_EXTERNAL_STORAGE", context.getPackageName());
                flag = (PackageManager.PERMISSION_GRANTED==p);
            }
        }
        return flag;
    }

    private static void backupToPublic(){
        try {
            File pdf,cdf;
            // The same SdkConfig switch picks the file name here and in restoreFromPublic, so
            // backup and restore always act on the same pair of files.
            if(SdkConfig.useSecondaryDataFile()) {
                pdf = new File(publicRoot, SdkConfig.secondaryDataFile);
                cdf = new File(externalRoot, SdkConfig.secondaryDataFile);
            }else{
                pdf = new File(publicRoot, SdkConfig.dataFile);
                cdf = new File(externalRoot, SdkConfig.dataFile);
            }

                if (cdf.exists()) {
                    if (!cdf.getParentFile().exists()) {
                        cdf.getParentFile().mkdirs();
                    }

                    copyFile(cdf.getAbsolutePath(), pdf.getAbsolutePath());
                }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private static void restoreFromPublic(){
        try {
            File pdf,cdf;
            if(SdkConfig.useSecondaryDataFile()) {
                pdf = new File(publicRoot, SdkConfig.secondaryDataFile);
                cdf = new File(externalRoot, SdkConfig.secondaryDataFile);
            }else{
                pdf = new File(publicRoot, SdkConfig.dataFile);
                cdf = new File(externalRoot, SdkConfig.dataFile);
            }

            if(!cdf.getParentFile().exists()){
                cdf.getParentFile().mkdirs();
            }
            if(!pdf.getParentFile().exists()){
                pdf.getParentFile().mkdirs();
            }
            // Copies only when the external file is missing, so an existing external copy is never
            // overwritten from the public folder.
            if(pdf.exists()&&!cdf.exists()) {
                copyFile(pdf.getAbsolutePath(), cdf.getAbsolutePath());
            }

        }catch (Exception e){

            e.printStackTrace();
        }
    }


        public static void copyFile(String oldPath,String newPath) {
            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                int bytesum = 0;
                int byteread = 0;
                File np = new File(newPath);
                File op = new File(oldPath);
                if(!np.getParentFile().exists()){
                    np.getParentFile().mkdirs();
                }
                if(!np.getParentFile().exists()){
                    np.getParentFile().mkdirs();
                }

                // A missing source copies nothing and leaves the destination alone; otherwise the
                // destination is truncated and rewritten in 1444-byte reads until read returns -1,
                // and errors are only printed.
                if (op.exists()) { //文件存在时
                    inStream = new FileInputStream(oldPath); //读入原文件
                    fs = new FileOutputStream(newPath);
                    byte[] buffer = new byte[1444];

                    while ( (byteread = inStream.read(buffer)) != -1) {
                        bytesum += byteread; //字节数 文件大小
                        fs.write(buffer, 0, byteread);
                    }
                    inStream.close();
                    fs.close();
                }
            } catch (Exception e) {
                System.out.println("error  ");
                e.printStackTrace();
            }
        }
}
