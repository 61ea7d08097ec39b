/*
 * Stores crash and log reports as JSON files in the report area and later sends them to the log
 * server. postGzipLog turns a LogUploadInfo into JSON with Gson and writes it to a file whose name
 * carries the _to_upload marker and a suffix chosen by bug type, then trims stored files for each
 * suffix. postRemainedCrashFiles scans the report directory, deletes files without the marker
 * (except report_info_ files), and hands each marked file to repostGzipLog. repostGzipLog reads
 * the file on a new thread, posts it gzip-compressed through upload, and deletes it only when the
 * server accepts it. Sending therefore happens only when postRemainedCrashFiles is called after
 * files have been written.
 */
package com.iqiyi.game.bingo.logupload;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.iqiyi.game.bingo.anr.CrashFileUtils;
import com.iqiyi.game.bingo.report.ReportDirs;
import com.iqiyi.game.bingo.log.Logger;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.zip.GZIPOutputStream;

public class LogUploadControl{
    private static final String TAG = "GCSLogUploadControl";

    public static final String INTENT_ACTION_QIYIPLAY_WARNING_UPDATE_SUC = "com.gitv.tvappstore.action.WARNING_UPDATE_SUC";
    public static final String INTENT_KEY_QIYIPLAY_LOGFILEPATH = "logfilepath";
    public static final String INTENT_KEY_QIYIPLAY_WARNINGTYPE = "warningtype";

    public static String BUG_TYPE_ANR = "anr";
    public static String BUG_TYPE_JAVA_CRASH = "java_crash";
    public static String BUG_TYPE_NATIVE_CRASH = "native_crash";

    public static String BUG_TYPE_QIYIPLAY_MANUAL_UPLOAD_DEF = "qiyiPlay_manual_upload_bug_def";
    public static String FILE_PATH_NATIVE_CRASH = "/data/tombstones/tombstone_00";

    /**
     * getRestoreFilePath puts this marker into every pending file name. postRemainedCrashFiles
     * resends only paths that contain it and deletes most other files.
     */
    public static final String TAG_UPLOAD_FAILED = "_to_upload";
    /**
     * These are the caps passed to CrashFileUtils.deleteFilesOverLimit in postGzipLog, one for
     * each suffix written by getRestoreFilePath: .anr, .jca, .log and .nca.
     */
    private static final int MAX_FILE_NUM_ANR = 10;
    private static final int MAX_FILE_NUM_JAVA_CRASH = 20;
    private static final int MAX_FILE_NUM_MANUAL_UPLOAD = 10;
    private static final int MAX_FILE_NUM_NATIVE_CRASH = 10;

    /**
     * Writes the report to disk; it does not send it. crashFile is the source the pending file
     * name is built from, and bugType picks the suffix. It returns at once, writing nothing, when
     * crashFile is empty or the info is null.
     */
    public static void postGzipLog(final LogUploadInfo logUploadInfo, final String crashFile, final String bugType){
        if(TextUtils.isEmpty(crashFile) || logUploadInfo == null){
            Logger.error("postGzipLog: crashFile or logUploadInfo null");
            return;
        }

        Logger.info("run: postGzipLog in, crashFile=" + crashFile);
        String json = new Gson().toJson(logUploadInfo);

        Logger.debug("send logJson: "+json);

        // restoreFile returns null when the write fails. The retry goes through getRestoreFilePath
        // again, so it builds a fresh timestamped path.
        String transFile = restoreFile(bugType, crashFile, json);
        // try once more before giving up on the crash file
        if(TextUtils.isEmpty(transFile)){
            transFile = restoreFile(bugType, crashFile, json);
        }

        // When both writes failed, the source crash file is deleted, so a report that cannot be
        // stored is dropped rather than left behind.
        if(TextUtils.isEmpty(transFile)){
            File file = new File(crashFile);
            if(file.exists()){
                boolean ifDelSuc = file.delete();
                Logger.info("postGzipLog fail: delete crash file:"+crashFile+", success:"+ifDelSuc);
            }
        }

        // trim the report dir to the per-type file limits
        CrashFileUtils.deleteFilesOverLimit(
                ReportDirs.getInstance().getReportDirPath(),
                MAX_FILE_NUM_JAVA_CRASH,
                false,
                new CrashFileUtils.FileNameFilter(
                        ".jca",
                        null
                )
        );

        CrashFileUtils.deleteFilesOverLimit(
                ReportDirs.getInstance().getReportDirPath(),
                MAX_FILE_NUM_MANUAL_UPLOAD,
                false,
                new CrashFileUtils.FileNameFilter(
                        ".log",
                        null
                )
        );

        CrashFileUtils.deleteFilesOverLimit(
                ReportDirs.getInstance().getReportDirPath(),
                MAX_FILE_NUM_NATIVE_CRASH,
                false,
                new CrashFileUtils.FileNameFilter(
                        ".nca",
                        null
                )
        );

        // All four trims run whether or not the write succeeded. Each one matches only its own
        // suffix, so the limits do not affect one another.
        CrashFileUtils.deleteFilesOverLimit(
                ReportDirs.getInstance().getReportDirPath(),
                MAX_FILE_NUM_ANR,
                false,
                new CrashFileUtils.FileNameFilter(
                        ".anr",
                        null
                )
        );
    }

    /**
     * Each call starts its own thread, so postRemainedCrashFiles can run one upload for every
     * pending file at the same time.
     */
    private static void repostGzipLog(String repostFile) {
        if(TextUtils.isEmpty(repostFile)){
            Logger.error("repostGzipLog: repostFile null");
            return;
        }

        final String crashFile = repostFile;
        Thread thread = new Thread(){
            public void run() {
                Logger.info("run: repostGzipLog in, repostFile="+crashFile);
                StringBuilder tempBuilder = new StringBuilder();
                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new FileReader(crashFile));
                    String line;
                    while((line = reader.readLine()) != null) {
                        // Each line gets a leading newline, so the text sent starts with a
                        // newline. For the compact single-line JSON that restoreFile writes, this
                        // is only extra whitespace.
                        tempBuilder.append("\n"+line);
                    }
                } catch (Exception e) {
                    // A read failure is only printed. Whatever was read, possibly nothing, still
                    // goes to upload, which returns false for empty text.
                    e.printStackTrace();
                }finally {
                    if(reader != null){
                        try{
                            reader.close();
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                String json = tempBuilder.toString();
                Logger.debug("resend logJson: "+json);
                boolean uploadSuc = LogUploadControl.upload(json);
                // The file is removed only after the server accepts it. On failure it stays in
                // place for the next postRemainedCrashFiles pass.
                if(uploadSuc){
                    File f = new File(crashFile);
                    if(f.exists()){
                        boolean deleteSuc = f.delete();
                        Logger.info("repostGzipLog: delete crash file:"+crashFile+", success:"+deleteSuc);
                    }
                }
            }
        };
        thread.start();
    }

    /**
     * Resends every pending report in the report directory. It returns early when the directory is
     * missing, cannot be listed, or is empty.
     */
    public static void postRemainedCrashFiles() {
        Logger.info("postRemainedCrashFiles: in");
        File fileDir = new File(ReportDirs.getInstance().getReportDirPath());
        if(!fileDir.exists()){
            return;
        }
        File[] files = fileDir.listFiles();
        if(files == null || files.length <= 0){
            return;
        }
        for(int i=0; i<files.length; i++){
            if(files[i] == null || !files[i].exists()){
                continue;
            }
            String filePath = files[i].getAbsolutePath();
            if(TextUtils.isEmpty(filePath)){
                continue;
            }
            // A file whose full path lacks the _to_upload marker is deleted unless its name
            // contains report_info_. Either way it is not uploaded.
            if(!filePath.contains(TAG_UPLOAD_FAILED)){
                if(!files[i].getName().contains("report_info_")){
                    boolean deleteSuc = files[i].delete();
                    Logger.info("postRemainedCrashFiles: delete unexpected file:"+filePath+", success:"+deleteSuc);
                }
                continue;
            }
            repostGzipLog(filePath);
        }
    }

    /**
     * Returns true only when the POST gets HTTP 200 and the JSON reply has code A00000. Empty
     * input, any other status, an unparsable reply or any exception all give false.
     */
    private static boolean upload(String jsonInput){
        boolean result = false;
        if(TextUtils.isEmpty(jsonInput)){
            Logger.error("upload error: json null");
            return result;
        }
        java.net.HttpURLConnection conn = null;
        BufferedReader reader = null;
        OutputStream os = null;
        GZIPOutputStream gzip = null;
        BufferedWriter writer = null;
        InputStream is = null;
        try{
            // Connect and read each time out after 30000 ms. The body is declared as JSON with
            // gzip content encoding.
            URL url = new URL(SdkConfig.LOG_UPLOAD_URL);
            conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
            conn.setRequestProperty("Content-Encoding", "gzip");
            conn.setRequestMethod("POST");
            conn.connect();

            os = conn.getOutputStream();
            gzip = new GZIPOutputStream(os);
            writer = new BufferedWriter(new OutputStreamWriter(gzip));

            writer.write(jsonInput);
            writer.flush();
            // The flush above first pushes the buffered text into the gzip stream. Closing that
            // stream then writes the gzip trailer, so the body is complete before the response
            // code is read.
            gzip.close();
            writer.close();

            int resCode = conn.getResponseCode();
            Logger.debug("upload res code:"+resCode);
            if(resCode == HttpURLConnection.HTTP_OK){
                is = conn.getInputStream();
                reader = new BufferedReader(new InputStreamReader(is));
                StringBuffer sb = new StringBuffer();
                String line;
                while((line = reader.readLine()) != null){
                    sb.append(line);
                }

                is.close();
                reader.close();

                Logger.debug("upload respond:"+sb.toString());

                LogUploadResponse response = new Gson().fromJson(sb.toString(),LogUploadResponse.class);
                // A00000 is the only reply code treated as success. A null parse result also
                // counts as failure.
                if((response != null) && "A00000".equals(response.getCode())){
                    result = true;
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            // Closing an already closed stream again does no harm. Each close has its own catch,
            // so one failure does not skip the rest.
            if(writer != null){
                try{
                    writer.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            if(gzip != null){
                try{
                    gzip.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            if(reader != null){
                try{
                    reader.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            if(is != null){
                try{
                    is.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            // If opening the URL failed, conn is still null and disconnect throws. The catch below
            // absorbs that.
            try{
                conn.disconnect();
            } catch (Exception e1){
                e1.printStackTrace();
            }
        }

        return result;
    }

    private static void deleteCrashFileInUploadDir(String bugType,String crashFile){
        if(TextUtils.isEmpty(crashFile)){
            Logger.error("deleteCrashFileInUploadDir: crashFile null");
            return;
        }
        if(LogUploadControl.BUG_TYPE_NATIVE_CRASH.equals(bugType) ||
                LogUploadControl.BUG_TYPE_ANR.equals(bugType)){
            return;//not delete
        }
        File file = new File(crashFile);
        if(file.exists()){
            boolean ifDelSuc = file.delete();
            Logger.info("deleteCrashFileInUploadDir: delete crash file:"+crashFile+", success:"+ifDelSuc);
        }
    }

    /**
     * Writes content to a new pending file and returns its path. It returns null when an input is
     * empty, no path can be built, or the write throws; in the last case the partial file is
     * deleted.
     */
    private static String restoreFile(String bugType,String originFile,String content){
        Logger.info("restoreFile: in, originFile="+originFile);
        if(TextUtils.isEmpty(originFile) || TextUtils.isEmpty(content)){
            Logger.error("restoreFileIfUploadFailed: originFile or json null");
            return null;
        }

        String restoreFilepath = getRestoreFilePath(bugType, originFile);
        if(TextUtils.isEmpty(restoreFilepath)){
            Logger.error("restoreFileIfUploadFailed error restoreFilepath:"+restoreFilepath);
            return null;
        }

        File restoreFile = new File(restoreFilepath);

        OutputStream os = null;
        BufferedWriter writer = null;
        try {
            // FileOutputStream creates the file or truncates it. The timestamp in the name keeps
            // successive reports in separate files.
            os = new FileOutputStream(restoreFile);
            writer = new BufferedWriter(new OutputStreamWriter(os));

            writer.write(content);
            writer.flush();
            os.close();
            writer.close();
        }catch(Exception e){
            e.printStackTrace();
            restoreFile.delete();
            restoreFilepath = null;
        }finally{
            if(writer != null){
                try{
                    writer.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }

            if(os != null){
                try{
                    os.close();
                } catch (Exception e1){
                    e1.printStackTrace();
                }
            }
        }

        // The length is read after the write. After a failed write the file has been deleted, so
        // this logs 0.
        Logger.verbose("KPI bingo restore length:"+restoreFile.length());

        return restoreFilepath;
    }

    /**
     * Builds originFile + "_" + current millis + _to_upload + suffix. For java_crash with
     * originFile /r/c at millis 12345, this gives /r/c_12345_to_upload.jca. For anr and
     * native_crash, originFile first goes through CrashFileUtils.buildFilePath. Any other type,
     * including null, gets .log.
     */
    private static String getRestoreFilePath(String bugType, String originFile) {
        if(TextUtils.isEmpty(originFile)){
            Logger.error("getRestoreFilePath: originFile null");
            return null;
        }
        String fileSuffex = null;

        if(LogUploadControl.BUG_TYPE_ANR.equals(bugType) ){
            fileSuffex = ".anr";
            originFile = CrashFileUtils.buildFilePath(originFile);
        } else if(LogUploadControl.BUG_TYPE_JAVA_CRASH.equals(bugType)) {
            fileSuffex = ".jca";
        } else if(LogUploadControl.BUG_TYPE_NATIVE_CRASH.equals(bugType)) {
            fileSuffex = ".nca";
            originFile = CrashFileUtils.buildFilePath(originFile);
        } else {
            fileSuffex = ".log";
        }

        StringBuilder sb = new StringBuilder();
        sb.append(originFile);
        sb.append("_");
        sb.append(System.currentTimeMillis());
        sb.append(TAG_UPLOAD_FAILED);
        sb.append(fileSuffex);

        String filepath = sb.toString();
        Logger.info("getRestoreFilePath: return:"+filepath);
        return filepath;
    }


}
