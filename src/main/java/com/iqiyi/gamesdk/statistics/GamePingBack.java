/*
 * Records statistics events and sends them to a stats host, one event per request. The class holds
 * codes and parameter names, plus one shared instance whose map holds the event being built. Call
 * addBasicParams first, because it creates the map that addOtherParams merges into and that
 * postPingBack sends. addOtherParams then adds the caller's fields and fills in the derived fields
 * i_n_l_dup and account_t. The caller's map must carry a yx_func value, because both derivation
 * steps call equals on it. The static isRepeat value, set from outside, decides how repeat logins
 * are tagged.
 */
package com.iqiyi.gamesdk.statistics;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.gamesdk.account.AccountManager;
import com.iqiyi.gamesdk.retrofit.BaseSubscriber;
import com.iqiyi.gamesdk.retrofit.ExceptionHandle;
import com.iqiyi.gamesdk.retrofit.RetrofitClient;
import com.iqiyi.gamesdk.utils.device.DeviceInfo;
import com.iqiyigame.plugin.utils.GameConfigs;
import com.mimelin.account.AppConfig;
import com.mimelin.sdk.utils.config.SdkConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The String constants are either yx_func event codes or parameter keys and their allowed values.
 * Codes are compared as plain strings, so two constants with the same value can't be told apart
 * downstream.
 */
public class GamePingBack {
    public static final String GET_PHONE_CODE = "18";
    /**界面关闭*/
    public static final String VIEW_CLOSE = "10";

    /** 初始化成功*/
    public static final String INIT_SUCCESS = "3";

    /**手机账号密码登陆的提示框下面那个登陆*/
    public static final String SHOW_REG_DIALOG = "6";

    /** 显示登录弹框*/
    public static final String SHOW_LOG_VIEW = "5";

    public static final String SHOW_BIND_VIEW = "7";

    /**手机账号密码登陆(包括注册框下的登陆按钮)*/

    public static final String BEGIN_LOGIN = "9";

    /** 登录失败*/
    public static final String LOGIN_FAILED = "12";
    /** 登录绑定入口*/
    public static final String BIND_SUCCESS = "13";
    /** 实名认证验证 点击下一步*/
    public static final String OPT_ACCOUNT_CLICK = "14";
    /** 实名认证验证 成功*/
    public static final String OPT_LOGIN_SUCCESS = "15";

    /** 注册界面 下一步按钮点击*/
    public static final String REG_NEXT_MOVE = "16";
    /** 填写手机号界面 关闭按钮*/
    public static final String BIND_CLOSE = "11";

    /** 创建订单*/
    public static final String CREATE_ORDER_CLICK = "24";
    /**显示支付页面*/
    public static final String SHOW_PAYMENT_VIEW = "23";
    /**支付关闭*/
    public static final String PAYMENT_CLOSE = "19";
    /**返回页面*/
    public static final String PAYMENT_CLOSE_CONTINUE = "20";
    /**返回到游戏界面*/
    public static final String PAYMENT_CLOSE_QUIT = "21";
    /**创建订单失败*/
    public static final String CREATE_ORDER_FAILED = "28";


    public static final String CREATE_ROLE = "25";
    public static final String ENTER_GAME = "26";
    public static final String HEARTBEAT = "27";


    /**登录发起到注册界面*/
    public static final String SHOW_REG_VIEW = "4";

    // 手机登录失败
    public static final String SHOW_LOGIN_VIEW_L_P_CHOICE_FAILED = "21";
    public static final String SHOW_LOGIN_VIEW_L_P_CHOICE_DIA = "4";
    public static final String SHOW_LOGIN_VIEW_L_P_CHOICE_SWITCH = "13";

    public static final int GUSET_LOGIN_L_P_CHOICE_EXT = 0;
    public static final int GUSET_LOGIN_L_P_CHOICE_REG = 1;
    public static final int GUSET_LOGIN_L_P_CHOICE_LOG = 2;
    public static final int GUSET_LOGIN_L_P_CHOICE_DIA = 4;

    public static final int LOGIN_FROM_AUTHCOOKIE = 1;
    public static final int LOGIN_FROM_THIRDLOGIN = 2;


    /**
     * Key for the failure reason; its values are the PB_FAIL_TYPE_* constants below.
     */
    public static final String FAIL_TYPE = "fail_type";
    public static final String PB_FAIL_TYPE_PASSPORT = "1";  //账号或密码错误
    public static final String PB_FAIL_TYPE_NETWORK = "2";   //网络连接失败
    public static final String PB_FAIL_TYPE_SECURITY = "4";  //安全验证失败
    public static final String PB_FAIL_TYPE_MSG_LIMITED = "8";  //短信达到上限
    public static final String PB_FAIL_TYPE_UPDATE_NON_NETWORK = "6";  //非网络原因 包括本地存储 检查是否替换 安装包失败


    public static final String FAIL_MSG = "fail_msg";


    public static final String V_LEVEL = "v_level";
    public static final String SUID = "suid";
    public static final String UID = "uid";
    /**
     * Any caller value under this key is overwritten by mappingInlDup for login events, because
     * the mapping runs after the caller's map is merged.
     */
    public static final String I_N_L_DUP = "i_n_l_dup";

    /**
     * BIND_CLOSE also has the value "11", so a BIND_CLOSE event also matches LOGIN_SUCCESS in
     * mappingInlDup and mappingAccountType.
     */
    public static final String LOGIN_SUCCESS = "11";

    public static final String  L_P_CHOICE = "l_p_choice";

    public static final String IS_VIP = "is_vip";

    public static final String THIRD_TYPE = "third_type";

    public static final String LOGIN_WAY = "login_way";
    public static final String PB_LOGIN_WAY_AUTHCOOKIE = "1";
    public static final String PB_LOGIN_WAY_EXTREME = "2";
    public static final String PB_LOGIN_WAY_THIRD = "3";
    public static final String PB_LOGIN_WAY_NORMAL = "4";  // 账号登陆
    public static final String PB_LOGIN_WAY_GUEST = "5";   // 游客登陆
    public static final String PB_LOGIN_WAY_MSG_LOGIN = "6";  // 跳转手机注册登录页

    public static final String PB_THIRD_TYPE_BAIDU = "1";
    public static final String PB_THIRD_TYPE_SINA = "2";
    public static final String PB_THIRD_TYPE_QQ = "4";


    public static final String PB_LOGIN_TYPE = "login_type";
    public static final String PB_LOGIN_TYPE_LOGIN = "1";
    public static final String PB_LOGIN_TYPE_REGISTER = "2";

    public static final String PB_IS_ORDER = "is_order";

    public static final String PB_IS_FIR_GET = "is_fir_get";
    public static final String PB_IS_FIR_GET_YES = "1";
    public static final String PB_IS_FIR_GET_NO = "2";

    public static final String DISCOUNT_WAY_INTEGRAL = "1";
    public static final String DISCOUNT_WAY_VOUCHER = "2";
    public static final String DISCOUNT_WAY_SCALE = "3";
    public static final String DISCOUNT_WAY_NO = "4";


    public static final String PB_L_P_CHOICE_SLIDE_BAR = "25";  //侧边栏
    public static final String PB_L_P_CHOICE_ID_VERIFIED_FAIL = "27";  //身份验证失败
    public static final String PB_L_P_CHOICE_NORMAL_LOGIN = "23";  // 正常登录
    public static final String PB_L_P_CHOICE_MSG_UPPER_LIMIT = "24";  // 短信登录上限
    public static final String PB_L_P_CHOICE_PAYMENT = "19";   //点击支付
    public static final String PB_L_P_CHOICE_AUTO_LOGIN_FIRST = "13";  // 当次自动登陆
    public static final String PB_L_P_CHOICE_AUTO_LOGIN_FAIL = "21";  // 自动登陆失败
    // l_p_choice公用字段

    public static final String PB_L_P_CHOICE_PASSWORD_LOGIN = "2";

    /**
     * 手机号
     */
    public static final String PB_PHONE = "phone";

    // 弹根绑定提示框
    public static final String PB_YX_FUNC_SHOW_BIND_PROMPT_VIEW = "39";   // 展示绑定提示框
    public static final String PB_L_P_CHOICE_BIND = "11";
    public static final String PB_L_P_CHOICE_BIND_PROMPT = "12";
    public static final String PB_YX_FUNC_CLICK_PHONE_LOGIN = "38";  // 点击手机登录按钮

    /**
     * 手机号登录模块
     */
    public static final String PB_YX_FUNC_SHOW_PHONE_LOGIN = "32";
    public static final String PB_YX_FUNC_MSG_UPPER_LOADING = "33";  // 短信达到上限loading
    public static final String PB_YX_FUNC_GET_VCODE_FAIL = "34";  //获取验证码失败
    public static final String PB_YX_FUNC_GET_VCODE_SUCCESS = "40";  //获取验证码成功
    public static final String PB_YX_FUNC_MSG_UPPER_LOAD_FAILED = "35";  // 短信达到上限登录失败
    public static final String PB_YX_FUNC_MSG_UPPER_SEND = "36";           //短信达到上限点击完成按钮
    public static final String PB_YX_FUNC_MSG_UPPER_SEND_OTHER_PHONE = "37";  // 短信达到上限点击换个方式登录
    public static final String PB_YX_FUNC_CLICK_FIND_PWD = "19";    // 手机登录 找回密码
    public static final String PB_YX_FUNC_CLICK_CUSTOM_SERVICE = "17";  //手机登录 banner处客服
    public static final String PB_YX_FUNC_UPDATE = "29"; // 升级游戏
    public static final String PB_YX_FUNC_UPDATE_SUCCESS = "30";  //游戏升级成功
    public static final String PB_YX_FUNC_UPDATE_FAILED = "31"; // （游戏升级）失败


    public static final String PB_UPDATE_TYPE = "update_type";  //升级类型
    public static final String PB_UPDATE_CONT = "update_cont";  //升级说明




    /**
     * Key whose value both mapping methods read to decide which event is being built.
     */
    public static final String YX_FUNC = "yx_func";
    /**
     * Written only by mappingAccountType, and only when the session's account type maps to a code.
     */
    public static final String ACCOUNT_T="account_t";

    /** Path of the yx_func ping-back under SdkConfig.AD_HOST (the message stats host). */
    public static final String POST_YXFC = "v5/yx/yxfc";

    /**
     * Read by mappingInlDup when building login events; this class never changes it, so callers
     * set it before addOtherParams.
     */
    public static int isRepeat=0;
    /**
     * Params of the event being built; null until addBasicParams runs, and kept between posts
     * until the next addBasicParams replaces it.
     */
    private Map<String,String> map;
    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static GamePingBack gamePingBack;

    /**
     * Every caller gets the same object, so one event at a time must be built and posted on it, or
     * fields from two events mix in the shared map.
     */
    public static GamePingBack getInstance(){
        if(gamePingBack==null){
            gamePingBack=new GamePingBack();
        }
        return gamePingBack;
    }

    /**
     * Replaces the whole map on every call, so any parameters from an earlier event are dropped.
     */
    public GamePingBack addBasicParams(Context context){
        map=basicParams(context);
        return this;
    }

    /**
     * The basic params of every ping-back: device, SDK version and the game fields of AppConfig.
     * The four game fields become "" when null; qd_source and the device fields are stored as
     * returned.
     */
    public static Map<String,String> basicParams(Context context){
        Map<String,String> map=new HashMap<>();
        // The application context is passed on, so any Context given by the caller works.
        String qiyi_id = DeviceInfo.getQiyiId(context.getApplicationContext());
        String devicetype = DeviceInfo.getDeviceType();
        String sdk_ver=getSDKVersion();
        // A fixed value, unlike sdk_ver, which comes from GameConfigs at run time.
        String sdk_mver="5.7.0";
        String device_ver=DeviceInfo.getOSVersion();
        String game_id2=AppConfig.getInstance().getGameId();
        // Joins device id and game id with an underscore; for example qiyi_id "abc" and game id
        // "123" give "abc_123".
        String qy_gid=qiyi_id+"_"+game_id2;

        String qd_source=AppConfig.getInstance().getSource();
        String game_name=AppConfig.getInstance().getGameName();
        String game_type=AppConfig.getInstance().getGameType();
        String game_id=AppConfig.getInstance().getQipuId();
        String op_way=AppConfig.getInstance().getOpMode();
        map.put("qiyi_id",qiyi_id);
        map.put("devicetype",devicetype);
        map.put("sdk_ver",sdk_ver);
        map.put("sdk_mver",sdk_mver);
        map.put("device_ver",device_ver);
        map.put("game_id2",game_id2);
        map.put("qy_gid",qy_gid);
        // terminal and area are always sent as "1".
        map.put("terminal","1");
        map.put("area","1");
        map.put("qd_source",qd_source);
        map.put("game_name",game_name==null?"":game_name);
        map.put("game_type",game_type==null?"":game_type);
        map.put("game_id",game_id==null?"":game_id);
        map.put("op_way",op_way==null?"":op_way);

        return map;
    }

    /**
     * Keys in other_params replace the basic ones of the same name, because putAll runs after
     * addBasicParams filled the map.
     */
    public GamePingBack addOtherParams(Map<String,String> other_params){
        map.putAll(other_params);
        // Runs after the merge so the mappings see the caller's yx_func value.
        mappingInlDup(map);
        mappingAccountType(map);
        return this;
    }

    /**
     * The map is not cleared afterwards, so calling this again without addBasicParams resends the
     * same fields.
     */
    public void postPingBack(){
        post(map);
    }

    /**
     * Sends params as the query of a GET to SdkConfig.AD_HOST + POST_YXFC.
     */
    public static void post(Map<String,String> params){
        // Nothing is done with the result: both callbacks are empty, so failures and responses are
        // dropped.
        RetrofitClient.getInstance(SdkConfig.AD_HOST).createBaseApi().get(POST_YXFC, params, new BaseSubscriber<JSONObject>() {

            @Override
            public void onError(ExceptionHandle.ResponeThrowable e) {
            }

            @Override
            public void onNext(JSONObject jsonObject) {
            }
        });
    }

    /**
     * 对字段account_t做映射
     * @param map
     */
    private void mappingAccountType(Map<String, String> map) {
        // Runs only for LOGIN_SUCCESS and SHOW_BIND_VIEW, and takes the type from the current user
        // session.
        if(map.get(YX_FUNC).equals(LOGIN_SUCCESS)|| map.get(YX_FUNC).equals(SHOW_BIND_VIEW)){
            String account_t=AccountManager.getInstance().getUserSession().getAccountType();
            if(account_t!=null){
                // Maps "11"→1, "10"→2, "13"→3, "16"→4 and "1" to "9"→5. Any other type, such as
                // "12", "abc" or null, leaves account_t out.
                if(account_t.equals("11")){
                    //手机认证
                    map.put(ACCOUNT_T,"1");
                }else if(account_t.equals("10")){
                   //实名认证
                    map.put(ACCOUNT_T,"2");
                }else if (account_t.equals("13")){
                    //手机+实名
                    map.put(ACCOUNT_T,"3");
                }else if (account_t.equals("16")){
                    //已绑定代金卷卡或帮助委托
                    map.put(ACCOUNT_T,"4");
                }else if(isPlainAccountType(account_t)){
                    //未绑定手机，普通用户
                    map.put(ACCOUNT_T,"5");
                }
            }
        }
    }

    /**
     * True for any integer text from 1 to 9. For example "7" and "07" give true, while "12", "0"
     * and "x" give false.
     */
    private static boolean isPlainAccountType(String account_t) {
        try {
            int value = Integer.parseInt(account_t);
            return value >= 1 && value <= 9;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * 对登录方式中是否二次登录字段i_n_l_dup
     * @param map
     */
    private void mappingInlDup(Map<String, String> map) {
        // Applies only to BEGIN_LOGIN, LOGIN_SUCCESS and LOGIN_FAILED. An isRepeat of 2 or more
        // gives "2", and any other value gives "1": for example 0 or 1 give "1", and 3 gives "2".
        if(map.get(YX_FUNC).equals(BEGIN_LOGIN)||map.get(YX_FUNC).equals(LOGIN_SUCCESS)|| map.get(YX_FUNC).equals(LOGIN_FAILED)){
            if(isRepeat==1){
                map.put(I_N_L_DUP,"1");

            }else if(isRepeat>=2){
                map.put(I_N_L_DUP,"2");
            }else{
                map.put(I_N_L_DUP,"1");
            }
        }
    }

    /**
     * Removes every "v" in the version, so "v5.7.0" becomes "5.7.0". A null or empty value is
     * returned unchanged.
     */
    public static String getSDKVersion() {
        String version = GameConfigs.getSdkVersion();
        if (!TextUtils.isEmpty(version) && version.contains("v")) {
            version = version.replace("v", "");
        }
        return version;
    }

}
