/*
 * Static helpers for crash-file handling: they look up the current process name and the app
 * version, trim a directory's files to a count limit, and map a file path into the report
 * directory. deleteFilesOverLimit either deletes every file or relies on sortByModifiedTime to put
 * the newest files first and deletes the rest. FileNameFilter picks files by suffix and an
 * optional substring, and can be passed as that method's filter.
 */
package com.iqiyi.game.bingo.anr;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.iqiyi.game.bingo.log.Logger;
import com.iqiyi.game.bingo.report.ReportDirs;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CrashFileUtils {
    private  static  String processName = null;
    private static  String versionName = null;
    private static  String crashDir = null;

    //获得进程名
    public static String getProcessName(Context context) {
        String processName = null;
        // Finds this process by matching its pid against the running app processes, and returns
        // null when no entry matches.
        int pid = android.os.Process.myPid();
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo process : manager.getRunningAppProcesses()) {
            if (process.pid == pid) {
                processName = process.processName;
                break;
            }
        }
        return processName;
    }

    //获取app版本
    public static String getVersionName(Context context) {
        // Starts as an empty string, so a null context or a failed lookup returns "" rather than
        // null.
        String versionName = "";
        try {
            if (context == null) {
                return versionName;
            }
            PackageInfo pkgInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            versionName = pkgInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }


    public static boolean isEnabled(Context context){
        // Returns true for any context, null included, because the argument is never read.
        return true;

    }

    //按修改时间排序，最新的在前
    public static List<File> sortByModifiedTime(File[] files) {
        List<File> fileList = null;

        // Null or empty input returns null rather than an empty list, so callers must check for
        // null.
        if (files == null || files.length <= 0) {
            return null;
        }

        fileList = new ArrayList<File>();
        for (int i = 0; i < files.length; i++) {
            fileList.add(files[i]);
        }

        if (fileList != null && fileList.size() > 0) {
            try {
                // Sorts by descending lastModified: files modified at 300, 100 and 200 ms come out
                // as 300, 200, 100, so index 0 is the newest. If the sort throws, the error is
                // printed and the list keeps the array's order.
                Collections.sort(fileList, new Comparator<File>() {
                    public int compare(File file, File newFile) {
                        return compareByModified(file, newFile);
                    }

                    public int compareByModified(File file, File newFile) {
                        if (file.lastModified() > newFile.lastModified()) {
                            return -1;
                        } else if (file.lastModified() == newFile.lastModified()) {
                            return 0;
                        } else {
                            return 1;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return fileList;
    }

    //文件数超过maxNum时：delAll为true则全部删除，否则只保留最新的maxNum个
    public static void deleteFilesOverLimit(String dirPath, int maxNum, boolean delAll, FilenameFilter filter){
        if(TextUtils.isEmpty(dirPath)){
            Logger.e("delCrashFilesIfOutOfLimit: dirPath null");
            return;
        }
        // A maxNum of 0 is allowed: any non-empty directory is over the limit, so every file is
        // deleted on either path.
        if(maxNum < 0){
            Logger.e("delCrashFilesIfOutOfLimit: maxNum illegal:" + maxNum);
            return;
        }

        Logger.d("delCrashFilesIfOutOfLimit: dirPath:" + dirPath);
        try{
            File crashDir = new File(dirPath);
            // A missing directory is only logged and nothing is deleted.
            if (!crashDir.exists()){
                Logger.d("crash dir does not exist!");
            }else{
                File[] files = null;
                // With a null filter every entry, subdirectories included, is a candidate for
                // deletion.
                if(filter == null){
                    files = crashDir.listFiles();
                }else{
                    files = crashDir.listFiles(filter);
                }

                if(files != null){
                    Logger.d("delCrashFilesIfOutOfLimit: crash files num:" + files.length);
                    // Nothing is deleted at or below the limit; for example, 5 files with maxNum 5
                    // are all kept.
                    if(files.length > maxNum){
                        if(delAll){
                            for (File f : files){
                                f.delete();
                                Logger.d("delete file = " + f.getAbsolutePath());
                            }
                        }else{
                            // For example, 8 files with maxNum 5 sorted newest first lose indexes
                            // 5 to 7, the three oldest.
                            List<File> fileList = sortByModifiedTime(files);
                            if(fileList != null && fileList.size() > maxNum){
                                for(int i = maxNum; i < fileList.size(); i++){
                                    // The path is logged after delete whether or not the deletion
                                    // succeeded.
                                    fileList.get(i).delete();
                                    Logger.d("delete file = " + fileList.get(i).getAbsolutePath());
                                }
                            }
                        }
                    }

                }
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    //取路径中的文件名，放到上报目录下
    public static String buildFilePath(String filePath){
        String retPath = null;
        String fileName = null;
        if(!TextUtils.isEmpty(filePath)){
            try{
                // Only '/' counts as a separator. A path without one, or one ending in '/', gives
                // no file name, and the method returns null.
                int index = filePath.lastIndexOf('/');
                if(index >= 0){
                    fileName = filePath.substring(index+1);
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }


        if(!TextUtils.isEmpty(fileName)){
            // For example, "/data/x/crash_1.log" becomes the report directory path, a separator,
            // and "crash_1.log". Only the path string is built; no file is moved or copied.
            retPath = ReportDirs.getInstance().getReportDirPath() + File.separator + fileName;
        }

        return retPath;
    }

    /**
     * Accepts a name ending in suffix and, when contains is non-empty, also holding that text.
     * With suffix ".log" and contains "native", "a_native.log" passes and "a.log" does not.
     */
    public static class FileNameFilter implements FilenameFilter{

        private String suffix;
        private String contains;

        public FileNameFilter(String suffix, String contains){
            this.suffix = suffix;
            this.contains = contains;
        }

        @Override
        public boolean accept(File dir, String name) {
            if (TextUtils.isEmpty(this.contains)){
                // A null or empty contains lets the suffix alone decide.
                return name.endsWith(suffix);
            }else{
                return (name.endsWith(suffix)&& name.contains(contains));
            }
        }
    }

}
