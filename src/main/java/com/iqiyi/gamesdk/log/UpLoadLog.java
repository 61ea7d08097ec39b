/*
 * Uploads crash log files found in the log directory on external storage. For each file,
 * checkWhetherNeedUploadCrashFile sends a GET through HttpProxy. A non-null response string is
 * handed to uploadCrashFile on a new thread, because that method does blocking network I/O.
 * uploadCrashFile derives the URL's key from that string using encryptStr, POSTs the
 * gzip-compressed file, and deletes the file only on HTTP 200. A file whose upload fails therefore
 * stays in place and is tried again on the next check.
 */
package com.iqiyi.gamesdk.log;

import android.content.Context;
import android.os.Environment;

import com.iqiyi.gamesdk.utils.file.FileUtils;
import com.iqiyi.gamesdk.utils.network.HttpListener;
import com.iqiyi.gamesdk.utils.network.HttpProxy;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class UpLoadLog {

    public static <T> void checkWhetherNeedUploadCrashFile(final Context context) {

        String sdDir = Environment.getExternalStorageDirectory() + "/log/";
        File file = new File(sdDir);

        // If the directory is missing or empty, nothing is requested.
        if (file.exists()) {
            File[] files = file.listFiles();

            if ((files != null) && (files.length > 0)) {
                int num = files.length;
                for (int i = 0; i < num; i++) {
                    final String path = files[i].getAbsolutePath();
                    // One GET is issued per file, so N files produce N requests. The response
                    // body, not the file, provides the time string used for the key.
                    HttpProxy.get(context, "http://count.stats-host.example/key.php", new HashMap(), new HttpListener<String>() {
                        @Override
                        public void onSuccess(String result) {
                            if (result != null) {
                                //如果需要上传crash文件
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadCrashFile(result.toString(), path);
                                    }
                                }).start();
                            }
                        }

                        @Override
                        public void onFail(String errorMsg) {

                        }
                    });
                }
            }
        }
    }

    /**
     * A null timeStr would throw here. The only caller in this code passes a response it has
     * already checked is non-null.
     */
    public static String encryptStr(String timeStr) {


        // Inputs shorter than six characters return an empty string, so the key parameter is left
        // blank. This check also keeps the insert at offset 5 below within bounds.
        if(timeStr.length()<6){
            return "";
        }

        StringBuffer sb = new StringBuffer(timeStr);
        String sbnew = sb.reverse().toString();
        char[] charArray = sbnew.toCharArray();
        // This step reverses the input, then adds 1 to characters at even indexes and subtracts 1
        // at odd ones. For example, "123456" reverses to "654321" and then becomes "745230".
        for (int i = 0; i < charArray.length; i++) {
            if (i % 2 == 0) {
                charArray[i] = (char) (charArray[i] + 1);
            } else {
                charArray[i] = (char) (charArray[i] - 1);

            }
        }
        StringBuffer stringBuffer = new StringBuffer(String.valueOf(charArray));
        // A fixed five-character fragment is inserted after the fifth character, another fixed
        // fragment is added in front, and a third is appended. A six-character input therefore
        // gives a 21-character key.
        stringBuffer.insert(5, "Uk0f3");
        stringBuffer.insert(0, "5RbQ+");
        stringBuffer.append("7dmT8");
        return stringBuffer.toString();
    }

    public static void uploadCrashFile(String timeStr, String logFilePath) {
        try {
            String pathUrl = "http://count.stats-host.example/crash.php?action=slidebar_crash&key="
                    + encryptStr(timeStr) + "&remark=ppsgamesliderbar&module=sliderbar&sysinfo=android&project=ppsgamesliderbar&partner=&onlykey=YOUR_ONLY_KEY&version=1.2.3&charset=utf-8";
            URL url = new URL(pathUrl);
            HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
            httpConn.setDoOutput(true);// 使用 URL 连接进行输出
            httpConn.setDoInput(true);// 使用 URL 连接进行输入
            httpConn.setRequestMethod("POST");// 设置请求方式为 POST
            // The whole file is read into memory and compressed before anything is written.
            // Content-length is set from the compressed size, not the size of the file on disk.
            byte[] requestStringBytes = GZipUtils.compress(GZipUtils.getByte(new File(logFilePath)));
            httpConn.setRequestProperty("Content-length", "" + requestStringBytes.length);
            httpConn.setRequestProperty("Content-Type", "application/octet-stream");
            httpConn.setRequestProperty("Connection", "Keep-Alive");// 维持长连接
            httpConn.setRequestProperty("Charset", "UTF-8");
            OutputStream outputStream = httpConn.getOutputStream();
            outputStream.write(requestStringBytes);
            outputStream.close();
            // Reading the response code waits for the server's reply. Any exception along the way
            // is only printed, and the file is left in place.
            int responseCode = httpConn.getResponseCode();

            if (HttpURLConnection.HTTP_OK == responseCode) {
                File f = new File(logFilePath);
                FileUtils.deleteFileFromSDCard(null, f.getPath(), f.getName());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
