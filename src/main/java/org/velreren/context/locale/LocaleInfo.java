/*
 * Holds the app's locale flags: traditional-script mode, Taiwan and mainland IP, the system region
 * and the script. The defaults describe a simplified, mainland setup. Values are exposed only
 * through getters and toString.
 */
package org.velreren.context.locale;

public class LocaleInfo {
    /**
     * ZH and TW are the two script modes the script field can take; it defaults to ZH.
     */
    public enum Script {
        ZH, TW
    }

    /**
     * Possible system regions; sysLang defaults to CN.
     */
    public enum Region {
        CN, TW, HK, MO
    }
    /**繁体 模式**/
    private boolean taiwanMode=false;
    /**是否是台湾IP**/
    private boolean taiwanIp=false;
    /**是否是大陆IP**/
    private boolean mainlandIp=true;
    /**系统的语言类型**/
    private Region sysLang=Region.CN;
    
    /**语言模式  繁体/简体**/
    private Script script=Script.ZH;
    /**是否使用繁体传递**/
    private boolean traditional=false;

    public boolean isTaiwanMode() {
        return taiwanMode;
    }

    public Region getSysLang() {
        return sysLang;
    }
    
    
    public boolean isTaiwanIp() {
        return taiwanIp;
    }

    public boolean isMainlandIp() {
        return mainlandIp;
    }

    public boolean isTraditional(){
        return traditional;
    }
    
    /**
     * Leaves script out. With the defaults it gives "{isTaiwanMode:false, isTaiwanIP:false,
     * isMainlandIP:true, isTraditional:false, sysLang:CN}".
     */
    @Override
    public String toString() {
        StringBuffer result=new StringBuffer();
        result.append("{");
        result.append("isTaiwanMode:");
        result.append(taiwanMode);
        result.append(", isTaiwanIP:");
        result.append(taiwanIp);
        result.append(", isMainlandIP:");
        result.append(mainlandIp);
        result.append(", isTraditional:");
        result.append(traditional);
        result.append(", sysLang:");
        result.append(sysLang.name());
        result.append("}");
        return result.toString();
    }
}
