/*
 * Holds the fields of one report, which LogUploadControl.postGzipLog turns into JSON with Gson, so
 * each field name becomes the JSON key that is sent. Every string starts empty, except the fixed
 * values for _bizType and product_type, so unset fields still appear as empty strings. Setters
 * return this so that calls can be chained.
 */
package com.iqiyi.game.bingo.logupload;

public class LogUploadInfo{
    /**
     * Shared empty default, also used by the inner LogContent class.
     */
    protected static final String DEFAULT_STR = "";

    /**
     * There is no setter for this field, so every serialized report carries game_sdk.
     */
    private String _bizType = "game_sdk";
    private String bug_type = DEFAULT_STR;
    private String product_type = "Game";
    private String product_name = DEFAULT_STR;
    private String product_id = DEFAULT_STR;
    private String product_version = DEFAULT_STR;
    private String sdk_version = DEFAULT_STR;
    private String sdk_mversion = DEFAULT_STR;
    private String serial_number = DEFAULT_STR;
    private String rom_version = DEFAULT_STR;
    private String mac_address = DEFAULT_STR;
    private String time_stamp = DEFAULT_STR;
    private String log_name = DEFAULT_STR;
    private String log_content = DEFAULT_STR;

    /**
     * Setters store the value as given, without checks. A null replaces the empty default, and
     * with Gson's default settings that key is then left out of the JSON.
     */
    public LogUploadInfo setSN(String serial_number){
        this.serial_number = serial_number;
        return this;
    }

    public LogUploadInfo setRomVersion(String rom_version){
        this.rom_version = rom_version;
        return this;
    }

    public LogUploadInfo setMacAddress(String mac_address){
        this.mac_address = mac_address;
        return this;
    }

    public LogUploadInfo setProductType(String product_type){
        this.product_type = product_type;
        return this;
    }

    public LogUploadInfo setProductVersion(String product_version){
        this.product_version = product_version;
        return this;
    }

    public LogUploadInfo setBugType(String bug_type){
        this.bug_type = bug_type;
        return this;
    }

    /**
     * log_content is a plain string, so the caller supplies the whole log text already formatted.
     */
    public LogUploadInfo setLogContent(String log_content){
        this.log_content = log_content;
        return this;
    }

    public LogUploadInfo setLogName(String log_name){
        this.log_name = log_name;
        return this;
    }

    public LogUploadInfo setTimeStamp(String time_stamp){
        this.time_stamp = time_stamp;
        return this;
    }

    public LogUploadInfo setProductId(String product_id){
        this.product_id = product_id;
        return this;
    }

    public LogUploadInfo setProductName(String product_name){
        this.product_name = product_name;
        return this;
    }

    public LogUploadInfo setSdkVersion(String sdk_version){
        this.sdk_version = sdk_version;
        return this;
    }

    public LogUploadInfo setSdkMVersion(String sdk_mversion){
        this.sdk_mversion = sdk_mversion;
        return this;
    }

    /**
     * Getters return the stored value unchanged. That value is null if a setter was given null.
     */
    public String getSN(){
        return serial_number;
    }

    public String getRomVersion(){
        return rom_version;
    }

    public String getMacAddress(){
        return mac_address;
    }

    public String getTimeStamp(){
        return time_stamp;
    }

    public String getProductType(){
        return product_type;
    }

    public String getProductName(){
        return product_name;
    }

    public String getProductId(){
        return product_id;
    }

    public String getProductVersion(){
        return product_version;
    }

    public String getBugType(){
        return bug_type;
    }

    public String getLogContent(){
        return log_content;
    }

    public String getLogName(){
        return log_name;
    }

    /**
     * This is an inner, non-static class, so creating one needs an enclosing LogUploadInfo, as in
     * info.new LogContent(). Its six string fields start empty, and its setters chain the same way
     * as the outer ones.
     */
    public class LogContent{
        private String lineNr = DEFAULT_STR;
        private String level = DEFAULT_STR;
        private String tag = DEFAULT_STR;
        private String pid = DEFAULT_STR;
        private String timeStamp = DEFAULT_STR;
        private String content = DEFAULT_STR;

        /**
         * Like the outer setters, these accept any value, null included, and return this.
         */
        public LogContent setLineNr(String lineNr){
            this.lineNr = lineNr;
            return this;
        }

        public LogContent setLevel(String level){
            this.level = level;
            return this;
        }

        public LogContent setTag(String tag){
            this.tag = tag;
            return this;
        }

        public LogContent setPid(String pid){
            this.pid = pid;
            return this;
        }

        public LogContent setTimeStamp(String timeStamp){
            this.timeStamp = timeStamp;
            return this;
        }

        public LogContent setContent(String content){
            this.content = content;
            return this;
        }

        public String getLineNr(){
            return lineNr;
        }

        public String getLevel(){
            return level;
        }

        public String getTag(){
            return tag;
        }

        public String getPid(){
            return pid;
        }

        public String getTimeStamp(){
            return timeStamp;
        }

        public String getContent(){
            return content;
        }
    }
}
