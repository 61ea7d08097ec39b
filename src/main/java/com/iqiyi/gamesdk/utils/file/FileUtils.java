/*
 * Static helpers that keep app data in plain files under the external storage root and in one
 * private preferences file. Each file helper builds a path from the storage root, checks that
 * storage is mounted, creates folders as needed, and prints and swallows I/O failures, so callers
 * see only null, an empty string or a no-op. The user-name and payment-channel lists share one
 * pattern: the list is read, deduplicated, appended to, the file truncated, then rewritten line by
 * line in append mode, with the user names encrypted per line. Path arguments follow two
 * conventions: some methods append the caller's string directly and need a leading '/', while
 * others add the slashes themselves. The last two methods copy an asset either from a plugin APK,
 * opened through a reflectively built AssetManager, or from the host app.
 */
package com.iqiyi.gamesdk.utils.file;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.os.Environment;

import com.iqiyi.gamesdk.utils.secure.AES;
import com.iqiyigame.plugin.utils.GameConfigs;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.StringWriter;
import java.lang.reflect.Method;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Holds no instance state; the only state shared between methods is the files on external storage
 * and the preferences file they name.
 */
public class FileUtils {
    /**
     * 检验SD卡是否装载</br>
     * 
     * @return true：已装载 false：未装载
     */
    public static boolean isSdCardMounted() {
        // Only the exact MEDIA_MOUNTED state counts, so storage that is mounted read-only, removed
        // or shared also yields false.
        return (android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) ? true : false;
    }

    /**
     * 创建SD卡目录</br>
     *
     * @param dirAppendPath 目标目录：SD卡目录路径后的路径，以'/'开头
     * @return  File对象或null
     */
    public static File createSDDir(Context context, String dirAppendPath) {
        if (!isSdCardMounted()) return null;

        // dirAppendPath is concatenated without a separator, so it must start with '/': "/a/b"
        // becomes "<root>/a/b".
        final String dirPath = android.os.Environment.getExternalStorageDirectory().getPath() + dirAppendPath;
        File dir = new File(dirPath);
        if (!dir.exists()) {
            // The result of mkdirs is not checked, so the returned File does not by itself prove
            // the directory exists.
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 根据 dirAppendPath + fileName 检验SD卡上子文件在是否存在</br>
     *
     * @param context   Context对象
     * @param dirAppendPath dirAppendPath 目标目录：SD卡目录路径后的路径，以'/'开头
     * @param fileName  文件名：dirAppendPath路径后的文件名，以'/'开头
     * @return  true：存在  false：不存在
     */
    public static boolean isFileExist(Context context, String dirAppendPath, String fileName) {
        // Storage state is not checked here, and both parts are concatenated raw, so each needs
        // its own leading '/', e.g. "/dir" + "/f.txt".
        final String filePath = android.os.Environment.getExternalStorageDirectory().getPath() + dirAppendPath + fileName;
        File file = new File(filePath);
        return file.exists();
    }

    /**
     * 数据拷贝，不关闭流</br>
     *
     * @param inputStream   输入流
     * @param outputStream  输出流
     * @throws java.io.IOException
     */
    public static void copyFile(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] b = new byte[1024];
        int buff;
        // read returns -1 at end of stream and otherwise the count actually read, so only those
        // bytes are written; neither stream is flushed or closed, which is left to the caller.
        while ((buff = inputStream.read(b)) != -1) {
            outputStream.write(b, 0, buff);
        }
    }

    /**
     * 向SD卡中保存数据</br>
     *
     * @param context
     * @param filePath
     * @param fileName
     * @param data
     */
    /**传递进来的filePath 接在SD卡目录之后， 而且  "/"的使用必须是
     正斜杠（一定左右别弄反），filePath最前和最后必须没有斜杠（"/"）
     */
    public static void saveDataToSDCard ( Context context , String data , String filePath ,String fileName ){
        if (isSdCardMounted ()) {
            File sdCardDir ;
            sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            //在SD卡中建立目录， 如果存在相同目录则不建立新的目录
            filePath = sdCardDir.getPath() + "/" + filePath + "/" ;
            File path = new File( filePath);
            if (!path.exists()) {
                path.mkdirs();//若该目录不存在，就建立多层目录
            }
            File filePra = new File(filePath + fileName);
            BufferedWriter fileWriter = null;
            try {
                if ( !filePra.exists()){
                    filePra.createNewFile();//不存在就新建文件
                }
                // FileWriter without the append flag truncates, so data replaces the whole
                // previous content; the platform default charset is used.
                fileWriter = new BufferedWriter(new FileWriter(filePra)) ;
                fileWriter.write(data);
                fileWriter.flush () ;
            } catch (IOException e) {
                // Failures are only printed, so the caller cannot tell whether the write happened.
                e.printStackTrace() ;
            } catch (Exception e) {
                e.printStackTrace() ;
            }finally {
                if(fileWriter != null){
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * 新增一行数据
     *
     * @param context
     * @param fileDir
     * @param fileNameString
     * @param data
     * @param bool 　　true:新增一行数据
     *             false:清空文件内容
     */
    /**传递进来的filePath 接在SD卡目录之后， 而且  "/"的使用必须是
     正斜杠（一定左右别弄反），filePath最前和最后必须没有斜杠（"/"）
     */
    public static void addDataToSDCard(Context context,String fileDir, String fileNameString, String data, boolean bool) {
        if (isSdCardMounted() ) {
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            //在SD卡中建立目录， 如果存在相同目录则不建立新的目录
            String filePath = sdCardDir.getPath() + "/" + fileDir + "/";
            File path = new File(filePath);
            if (!path.exists()) {
                path.mkdirs();//若该目录不存在，就建立多层目录
            }
            File filePra = new File(filePath + fileNameString);
            BufferedWriter fileWriter = null;
            try {
                // true opens the file in append mode and writes a newline before data, so each
                // call adds one line; in a new file the first line therefore stays empty.
                if(bool){
                    fileWriter = new BufferedWriter(new FileWriter(filePra,bool)) ;
                    String dataStr = "\n" +data ;
                    fileWriter.write(dataStr);
                    fileWriter.flush () ;
                }else {
                    // false opens without append, which truncates the file to zero length; the
                    // data argument is ignored in this branch.
                    fileWriter = new BufferedWriter(new FileWriter(filePra)) ;
                    String dataStr = "" ;
                    fileWriter.write(dataStr);
                    fileWriter.flush () ;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if(fileWriter != null){
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * 从SD卡中读取数据</br>
     *
     * @param context
     * @param fileDir
     * @param fileNameString
     * @return  返回的数据
     */
    /**传递进来的filePath 接在SD卡目录之后， 而且  "/"的使用必须是
     正斜杠（一定左右别弄反），filePath最前和最后必须没有斜杠（"/"）
     */
    public static String readDataFromSDCard(Context context, String fileDir, String fileNameString) {
        String data = null;

        if (isSdCardMounted() ) {
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            // fileDir and fileNameString are joined with '/', following the same
            // no-leading-or-trailing-slash rule as the save methods.
            String filePath = sdCardDir.getPath() + "/" + fileDir + "/" + fileNameString;
            File file = new File(filePath);

            // A missing file returns null, while an existing empty file returns "", so callers can
            // tell the two apart.
            if (file.exists()) {
                InputStreamReader reader = null;
                StringWriter writer = new StringWriter();

                try {
                    // No charset is given, so bytes are decoded with the platform default,
                    // matching how the FileWriter-based save methods encode them.
                    reader = new InputStreamReader(new FileInputStream(file));

                    char[] b = new char[2048];
                    int n = 0;
                    // Reads 2048-char chunks until read returns -1; a failure partway leaves data
                    // null rather than returning a partial string.
                    while ( -1 != (n = reader.read(b)) ) {
                        writer.write(b, 0, n);
                    }
                    data = writer.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
        return data;
    }

    /**
     * 删除SD卡中某个文件
     * @param context
     * @param filePath
     * @param fileName
     */
    public static void deleteFileFromSDCard(Context context ,String filePath ,String fileName) {
        if(isSdCardMounted()){
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            // Nothing happens when storage is unmounted or the file is missing, and the boolean
            // from delete is ignored.
            String path = sdCardDir.getPath() + "/" +filePath + "/" + fileName ;
            File file = new File(path);
            if(file.exists()){
                file.delete();
            }
        }
    }

    /**
     * 獲取指定文件大小</br>
     */
    public static String getFileSize(Context context, String subDirName, String fileName) {
        // null means storage unmounted or the folder or file missing; "" is returned when reading
        // fails or when the size is 1024 * 1024 bytes or more, since neither branch below sets ret
        // then.
        String ret = "" ;
        if (!isSdCardMounted()) return null ;

        String path = "";
        File sdCardDir = android.os.Environment.getExternalStorageDirectory();

        // Both subDirName and fileName are appended raw, so each needs a leading '/'.
        File dir = new File(sdCardDir.getPath() + subDirName);
        if ( !dir.exists()){
            return null ;
        }else {
            path = dir.getPath() + fileName;
        }
        File file = new File(path) ;
        if ( !file.exists()){
            return null ;
        }

        FileInputStream fileInputStream = null ;
        try {
            fileInputStream = new FileInputStream(file) ;
            // For a freshly opened FileInputStream on a regular file, available() reports the
            // bytes remaining, which here is the whole file length.
            long size = fileInputStream.available() ;
            DecimalFormat df = new DecimalFormat("#.00") ;
            if ( size < 1024 ){
                // e.g. 512 bytes gives "512.00B".
                ret = df.format( (double) size ) + "B"  ;
            }else if ( size < 1024 * 1024 ){
                // e.g. 1536 bytes gives 1536 / 1024 = 1.5, formatted "1.50K".
                ret = df.format( (double) size / 1024 ) + "K"  ;
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace() ;
        } catch (IOException e) {
            e.printStackTrace() ;
        }finally {
            if( fileInputStream != null ){
                try {
                    fileInputStream.close() ;
                } catch (IOException e) {
                    e.printStackTrace() ;
                }
            }
        }

        return ret ;
    }

    //缓存用户的信息的文件
    private static final String SAVETOSDKPATH = "/mimelin/.FolderToSave" ;
    private static final String SAVETOSDKFILE = "/.FileToSaveList" ;
    /**保存用户名到sd卡里暂存的 用户名 列表
     *
     */
    public static void saveUsersNameList (Context context ,String name){
        List<String> list = getUsersName(context) ;
        if( list != null ){
            Iterator<String> iterator = list.iterator() ;
            while (iterator.hasNext()){
                String s = iterator.next() ;
                // Removing every earlier copy before adding keeps each name once and places the
                // latest one at the end, so list order runs from oldest to newest.
                if( s.equals(name)){
                    iterator.remove();
                }
            }
            list.add(name) ;//添加一个新名字
            // The file must be emptied first because the next call writes in append mode; without
            // this the old lines would remain and every name would be duplicated.
            saveUsersToSDCard(context ,null ,false);//先清空SDK卡中文件
            saveUsersToSDCard(context ,list , true);//保存在SDK卡中
        }else {
            List<String> newList = new ArrayList<String>() ;
            newList.add(name) ;
            // With no readable list the names are appended straight away; getUsersName returns
            // null when storage, folder or file is missing or reading fails.
            saveUsersToSDCard(context ,newList , true);//保存在SDK卡中
        }
    }
    //获取用户信息列表
    public static List<String> getUsersName(Context context){
        List<String> ret = null ;
        String list = getUsersNameListFromSDCard(context) ;
        if( list == null){
            return ret ;
        }else {
            ret = new ArrayList<>() ;
            // The stored string ends with the separator and split drops trailing empty strings, so
            // "a∑b∑" gives [a, b]; an existing but empty file yields "" which splits into one
            // empty-string element.
            String[] name = list.split("∑") ;
            for (String i : name) {
                ret.add(i) ;
            }

            //如果保存的用户数量达到6个  删去最先存储的，只保留最新的几个
            if(ret.size() >=maxUsersNumber){
                for (int i = 0 ; i <  ret.size() - ( maxUsersNumber - 1 ) ;i++){
                    ret.remove(i) ;//删除最先存储的几个名字，保存最新更新的几个名字
                }
            }
        }
        return ret;
    }

    //列表保存的用户信息最大的用户数量 的宏定义
    private static final int maxUsersNumber = 6 ;
    /**读取 保存的用户信息的列表*/
    public static String getUsersNameListFromSDCard(Context context) {
        String userName = null;
        if (isSdCardMounted()) {
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            File folderDir = new File(sdCardDir.getPath() + SAVETOSDKPATH);//获取缓存文件夹
            if (folderDir.exists()) {
                //文件夹存在
                String fileDir = folderDir.getPath() + SAVETOSDKFILE;//获取缓存文件
                File file = new File(fileDir) ;
                if(file.exists()){
                    //存在
                    BufferedReader bufferedReader = null ;
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader( new FileInputStream(file))) ;
                        StringBuffer stringBuffer = new StringBuffer() ;
                        String dataStr = null ;
                        while ( null != (dataStr = bufferedReader.readLine()) ){
                            // Each line is decrypted on its own, mirroring saveUsersToSDCard,
                            // which encrypts one name per line; if decryption throws, the catch
                            // below leaves userName null.
                            dataStr = AES.decrypt("AES_KEY_PLACEHOLDER", dataStr);
                            // The separator is appended after every name, giving the trailing
                            // separator that getUsersName relies on split to drop.
                            stringBuffer.append(dataStr + "∑") ;
                        }
                        userName = stringBuffer.toString();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace() ;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace() ;
                    }
                    finally {
                        if(bufferedReader != null){
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        // null whenever storage is unmounted, the folder or file is missing, or any step fails.
        return userName;
    }

    //保存在SDK 卡里
    private static void saveUsersToSDCard( Context context ,List<String> listData ,boolean bool){
        if( isSdCardMounted() ){
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            File folderDir = new File(sdCardDir.getPath() + SAVETOSDKPATH);//获取缓存文件夹
            if(!folderDir.exists()){
                folderDir.mkdirs() ;
            }
            String fileDir = folderDir.getPath() + SAVETOSDKFILE;//获取缓存文件
            File file = new File(fileDir) ;
            BufferedWriter fileWriter = null ;
            try {
                if(bool){
                    fileWriter = new BufferedWriter(new FileWriter(file,bool)) ;
                    for (int i = 0 ; i < listData.size() ; i++){
                        // Each name is encrypted separately with the same key the reader uses, and
                        // the newline lets readLine return exactly one ciphertext per line.
                        String dataStr = AES.encrypt("AES_KEY_PLACEHOLDER", listData.get(i)) +"\n" ;
                        fileWriter.write(dataStr);
                        fileWriter.flush () ;
                    }
                }else {
                    fileWriter = new BufferedWriter(new FileWriter(file)) ;
                    String dataStr = "" ;
                    fileWriter.write(dataStr);
                    fileWriter.flush () ;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace() ;
            }catch (IOException e) {
                e.printStackTrace() ;
            }catch (Exception e) {
                e.printStackTrace() ;
            }finally {
                if(fileWriter != null){
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * 获取是不是第三方登录 的标识
     */
    public static boolean getIsThirdLogin(Context context){
        // Every preference helper below uses this same private preferences file, so keys must
        // match exactly between setters and getters.
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Returns false until some other code stores "isThird".
        return userInfo.getBoolean("isThird", false);
    }
    /**
     * 获取是什么第三方id 的登录方式
     */
    public static String getLoginType(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Returns "" when no login type has been stored.
        return userInfo.getString("loginType", "");
    }
    /**
     * 获取当前记录cookie
     */
    public static String getCookie(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Returns "" when no cookie has been stored.
        return userInfo.getString("loginCookie", "");
    }
    /**
     * 获取当前记录nickName
     */
    public static String getNickName(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Returns "" when no nick name has been stored.
        return userInfo.getString("nickName", "");
    }

    //设置游客登录标记
    public static void setGuestFlag(Context context, boolean isGuest) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit();
        editor.putBoolean("guestLoin", isGuest);
        // commit writes synchronously and its boolean result is ignored; the key "guestLoin" must
        // stay identical to the one read in getGuestFlag.
        editor.commit();
    }
    //获取游客登录标记
    public static boolean getGuestFlag(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        return userInfo.getBoolean("guestLoin", false);
    }
    //获取 是否自动登录的标志
    public static boolean getIsAutoLogin(Context context) {
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Defaults to true, so auto login is on until setIsAutoLogin(false) is called.
        return userInfo.getBoolean("autoLogin", true);
    }

    //修改 是否自动登录的标志
    public static void setIsAutoLogin(Context context,boolean bool){
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit() ;
        editor.putBoolean("autoLogin", bool);
        // Writes the same "autoLogin" key that getIsAutoLogin reads.
        editor.commit() ;
    }
    //设置首次开机标志
    public static void setFisrtBoot(Context context,boolean bool){
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = userInfo.edit() ;
        // Writes the "firstboot" key read by isFirstBoot.
        editor.putBoolean("firstboot", bool);
        editor.commit() ;
    }
    //获取首次开机标志
    public static boolean isFirstBoot (Context context ){
        SharedPreferences userInfo = context.getSharedPreferences("PPSUserInfo", Context.MODE_PRIVATE);
        // Defaults to true, so every start counts as the first until setFisrtBoot(false) has been
        // stored.
        return userInfo.getBoolean("firstboot", true);
    }




    //专门为支付页面的 保存支付渠道 而设计的 文件夹
    private static final String SAVETOSDKPATHPAY = "/mimelin/.PaymentChannel" ;

    /**保存到sd卡里暂存的 支付渠道 列表 */
    public static void savePayChannelList (Context context ,String name ,String fileName){
        List<String> list = null ;
        list = getPayChannelList(context,fileName) ;
        if( list != null ){
            Iterator<String> iterator = list.iterator() ;
            while (iterator.hasNext()){
                String s = iterator.next() ;
                // Same dedupe-then-append rule as the user list, so the most recently saved
                // channel ends up last.
                if( s.equals(name)){
                    iterator.remove();
                }
            }
            list.add(name) ;//添加一个新名字
            // Clearing first is required because the write below appends; skipping it would
            // duplicate the existing lines.
            savePayChannelToSDCard(context ,null ,false,fileName);//先清空SDK卡中文件
            savePayChannelToSDCard(context ,list , true,fileName);//保存在SDK卡中
        }else {
            List<String> newList = new ArrayList<String>() ;
            newList.add(name) ;
            savePayChannelToSDCard(context ,newList , true,fileName);//保存在SDK卡中
        }
    }
    //获取 支付渠道 列表信息
    public static List<String> getPayChannelList(Context context ,String fileName){
        List<String> ret = null ;
        String list = getPayChannelNameListFromSDCard(context,fileName) ;
        if( list == null){
            return ret ;
        }else {
            ret = new ArrayList<>() ;
            // Unlike getUsersName there is no size cap, so this list grows with every distinct
            // channel name saved.
            String[] name = list.split("∑") ;
            for (String i : name) {
                ret.add(i) ;
            }
        }
        return ret;
    }
    //保存在SDK 卡里
    private static void savePayChannelToSDCard( Context context ,List<String> listData ,boolean bool ,String fileName){
        if( isSdCardMounted() ){
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            File folderDir = new File(sdCardDir.getPath() + SAVETOSDKPATHPAY);//获取缓存文件夹
            if(!folderDir.exists()){
                folderDir.mkdirs() ;
            }
            // fileName is joined with '/', so it should be a bare name such as "list".
            String fileDir = folderDir.getPath() + "/" + fileName;//获取缓存文件
            File file = new File(fileDir) ;
            BufferedWriter fileWriter = null ;
            try {
                if(bool){
                    fileWriter = new BufferedWriter(new FileWriter(file,bool)) ;
                    for (int i = 0 ; i < listData.size() ; i++){
                        // Names are stored as plain text, not encrypted; a name containing a
                        // newline or the separator character would come back as several entries.
                        String dataStr = listData.get(i) +"\n" ;
                        fileWriter.write(dataStr);
                        fileWriter.flush () ;
                    }
                }else {
                    fileWriter = new BufferedWriter(new FileWriter(file)) ;
                    String dataStr = "" ;
                    fileWriter.write(dataStr);
                    fileWriter.flush () ;
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace() ;
            }catch (IOException e) {
                e.printStackTrace() ;
            }catch (Exception e) {
                e.printStackTrace() ;
            }finally {
                if(fileWriter != null){
                    try {
                        fileWriter.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**读取 保存的支付渠道列表*/
    private static String getPayChannelNameListFromSDCard(Context context,String fileName) {
        String channelNames = null;
        if (isSdCardMounted()) {
            File sdCardDir = android.os.Environment.getExternalStorageDirectory();//获取SDCard目录
            File folderDir = new File(sdCardDir.getPath() + SAVETOSDKPATHPAY);//获取缓存文件夹
            if (folderDir.exists()) {
                //文件夹存在
                String fileDir = folderDir.getPath() + "/" + fileName;//获取缓存文件
                File file = new File(fileDir) ;
                if(file.exists()){
                    //存在
                    BufferedReader bufferedReader = null ;
                    try {
                        bufferedReader = new BufferedReader(new InputStreamReader( new FileInputStream(file))) ;
                        StringBuffer stringBuffer = new StringBuffer() ;
                        String dataStr = null ;
                        while ( null != (dataStr = bufferedReader.readLine()) ){
                            // The separator is appended after every line, matching the split in
                            // getPayChannelList.
                            stringBuffer.append(dataStr + "∑") ;
                        }
                        channelNames = stringBuffer.toString();
                    } catch (FileNotFoundException e) {
                        e.printStackTrace() ;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }catch (Exception e) {
                        e.printStackTrace() ;
                    }
                    finally {
                        if(bufferedReader != null){
                            try {
                                bufferedReader.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return channelNames;
    }
    /**
     * 从assets拷贝文件
     */
    public static boolean copyFileFromAssets(Context context, String dbName,
                                             String path) {
        boolean copyIsFinish = false;
        try {
            // When a file exists at the plugin APK path, assets are read from that APK; otherwise
            // the host app's own assets are used.
            String apkPath = GameConfigs.getPluginApkPath();
            AssetManager manager;
            if (new File(apkPath).exists()) {
                manager = createAssetManager(apkPath);
                if (manager == null) {
                    // Returns false when the reflective AssetManager could not be built.
                    return copyIsFinish;
                }
            } else {
                manager = context.getApplicationContext().getAssets();
            }
            // open throws IOException if the asset does not exist, which ends in a false return.
            InputStream is = manager.open(dbName);
            File file = new File(path);
            // createNewFile does nothing if the file already exists, and FileOutputStream then
            // truncates it, so an existing file is overwritten; a missing parent directory makes
            // this throw and the method returns false.
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(file);
            byte[] temp = new byte[1024];
            int i = 0;
            // The loop stops when read returns -1 at end of stream, and only the bytes actually
            // read are written.
            while ((i = is.read(temp)) > 0) {
                fos.write(temp, 0, i);
            }
            fos.close();
            is.close();
            // Set only after every byte has been written and both streams have been closed without
            // error.
            copyIsFinish = true;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return copyIsFinish;

    }

    private static AssetManager createAssetManager(String assetPath) {
        AssetManager am = null;
        try {
            // A new AssetManager starts with no asset paths; addAssetPath is not part of the
            // public API, so it is looked up by reflection and given the APK path so that assets
            // inside that APK can be opened.
            am = AssetManager.class.newInstance();
            Method m = am.getClass().getMethod("addAssetPath", String.class);
            m.invoke(am, assetPath);
        } catch (Exception e) {
            e.printStackTrace();
            // Any reflection failure yields null, which copyFileFromAssets turns into a false
            // return.
            am = null;
        }
        return am;
    }
}
