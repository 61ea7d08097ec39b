/*
 * Holds int codes, all in the 0x10xx range, that name request methods such as login, search, pay,
 * push and user-center calls. It also holds a callback base class for work that reports back at
 * several stages. Every field is implicitly public static final because it sits in an interface,
 * so callers read the codes directly. The codes are neither contiguous nor in declaration order,
 * and two of them share one value, so code that branches on them sees that value as a single case.
 * AbsOnAnyTimeCallBack leaves only the post-execute hook abstract.
 */
package org.velreren.android.corejar.thread;

public interface IDataTask
{
  public final static int HANDLE_MY_VIDEOS = 0x1078;                              //我的视频
  public final static int METHOD_OPT_LOGIN = 0x1079;                              //登录接口
  public final static int METHOD_OPT_LOGIN_CONFIRM = 0x107A;                      //确认登录接口
  public final static int METHOD_PHONE_REQUEST_LOGIN = 0x107B;                          
  public final static int METHOD_PHONE_REQUEST_CONFIRM_LOGIN = 0x107C;
  public final static int METHOD_PHONE_GET_COMMENT_REPLY = 0x107D;
  public final static int METHOD_SEND_REPLY_INFO = 0x107E;                       // 回复评论
  /**
   * Declared ahead of 0x107F on the next line; declaration order carries no meaning, only the
   * value does.
   */
  public final static int METHOD_GET_GLOD_INGOT = 0x1080;
  public final static int METHOD_GET_HEADLINE_DATA = 0x107F;
  public final static int METHOD_GET_ID_DATA = 0x1081;
  public final static int METHOD_GET_AID_DATA = 0x1082;
  public final static int METHOD_GET_SPITSLOT = 0x1083;
  public final static int METHOD_SEND_SPITSLOT = 0x1084;
  public final static int METHOD_GET_PLUGINS = 0x1085;

  public final static int METHOD_VOTE_TOP_MUSIC = 0x1086;
  public final static int METHOD_VOTE_STAR = 0x1087;

  /**
   * 0x1088 is skipped in this run and is given to METHOD_COMMON_TASK further down.
   */
  public final static int METHOD_GET_REFLACTION = 0x1089;
  public final static int METHOD_GET_REFLACTION_PART = 0x108A;
  public final static int METHOD_GET_SCORE_RESULT = 0x108B;
  public final static int METHOD_SEND_SCORE_RESULT = 0x108C;

  public final static int METHOD_SEARCH_SUGGEST_FOR_GAME = 0X108D;
  public final static int METHOD_SCORE_PINBACK = 0X108E;

  public final static int METHOD_SEARCH_SUGGEST_FOR_ZHIDAHAO = 0X108F;
  public final static int METHOD_GET_V_CONFIG = 0X1090;
  public final static int METHOD_HANDLE_RC_NEW = 0X1091;
  /**
   * 0x1093 comes before 0x1092 on the next line, so look for a free code by scanning values, not
   * positions.
   */
  public final static int METHOD_RC_GET_IMAGE = 0X1093;
  public final static int METHOD_COUNT_ALL_MSG = 0X1092;
  public final static int METHOD_QIDAN_NEW = 0X1094;
  public final static int METHOD_GET_MY_SUBSCRIPTION_UPDATE = 0X1095;

  public final static int METHOD_PLAYER_TABS_V3 = 0X1096;
  public final static int METHOD_CARD_VIEW_V3 = 0X1097;

  public final static int METHOD_COMMON_TASK = 0X1088;
  
  /**
   * 0x1048 sits far below its neighbours, so a block's position does not show which codes are
   * already taken.
   */
  public final static int METHOD_BIND_IQIYI_USER = 0X1048;
  
  public final static int METHOD_EDUCATION_PLAN = 0X1098;
  /**
   * The codes from here down fall mostly below 0x1080, unlike the block above.
   */
  public final static int METHOD_SEARCH_TAG = 0x1026;
  public final static int METHOD_SEARCH_HOT_WORDS = 0x1005;
  public final static int METHOD_SEARCH_HOT_WORDS_FOR_MUSIC = 0x1028;
  public final static int METHOD_SEARCH_SUGGEST = 0x1004;
  public final static int METHOD_SEARCH = 0x1006;
  public final static int METHOD_REGISTER = 0x1008;
  public final static int METHOD_FEEDBACK = 0x1010;
  public final static int METHOD_EXCEPTION_LOG = 0x1017;
  public final static int METHOD_GET_NEWADINFO = 0x1037;
  
  //Push Method
  public final static int METHOD_PUSH_MSG         = 0x1020;
  public final static int METHOD_SHARE_CONFIG     = 0x1022;
  public final static int METHOD_SHARE_MSG        = 0x1023;
  
  public final static int METHOD_AD_INFO          = 0x1019;
  
  //Pay Method
  public final static int METHOD_GET_VIP_PLAYADDR = 0x1042;
  public final static int METHOD_MUSIC_IS_LIKE    = 0x1027;                // 喜欢歌曲
  public final static int METHOD_PAY_FUNCTION  = 0x1032;
  public final static int METHOD_GET_PAID_PRODUCT = 0x1031;
  public final static int METHOD_GET_TAOBAO_PRODUCT = 0x1041;
  public final static int METHOD_SNS_LOGIN = 0x1034;
  public final static int METHOD_SNS_BIND = 0x1035;
  public final static int METHOD_GET_GPSINFO = 0x1038;
  
  public final static int METHOD_PAY_DOPAYCONFIRMACTION = 0x1040;
  
  public final static int METHOD_PAY_DOPAYCONFIRMACTION_WX = 0x1051;
  public final static int METHOD_PAY_DOPAYACTION_WX = 0x1052;
  public final static int METHOD_GET_INDEXPAGE_DATA = 0X1053;
  public final static int METHOD_GET_TIPS_INFOR = 0X1055;
  
  public final static int METHOD_GET_QIYIPOINT = 0X1058;
  
  public final static int METHOD_QIDAN = 0X1056;
  
  public final static int METHOD_GET_ALIPAY_AUTH = 0x1054;
  public static final int METHOD_GET_OTHER_FEED = 0x1069;
  
  //用户中心接口
   public static final int METHOD_GET_USER_INFO = 0x1067;
   public static final int METHOD_GET_FRIENDSHIP = 0x106A;
   public static final int METHOD_MODIFY_USERINFO = 0x1075;
   public static final int METHOD_GET_MESSAGE = 0x106C;
   public static final int METHOD_HANDLE_FRIENDSHIP = 0x106B;
   public static final int METHOD_GET_ALBUM_JSON = 0x106D;
   public static final int METHOD_GET_OUTSIDE_ALBUM_JSON = 0x106E;
   public static final int METHOD_GET_ALBUMTAB_JSON = 0x106F;
   public static final int METHOD_GET_TOP_ALBUMS = 0x1070;
   public static final int METHOD_GET_TOP_FEED = 0x1071;
   public static final int METHOD_GET_TOP_STAR = 0x1072;
   public static final int METHOD_GET_STAR_INFO = 0x1073;
   public static final int METHOD_SEND_COMMENT_INFO = 0x1074;
   public static final int METHOD_SHARE_INFO = 0X1076;
   
   public static final int METHOD_IRSTAT = 0x1077;
   
  
   //music
   public static final int METHOD_GET_ALBUMS_FOR_CATEGORY = 0X1066;
   public final static int METHOD_GET_PAYPRODUCTLIST = 0x1060;
   //产品推荐
   public static final int METHOD_GET_PRODUCTRECOMMEND = 0x1062;
   //下载信息接口
   public static final int  METHOD_GET_DOWNLOAD_INFO = 0x1064;
   public static final int METHOD_GET_EXPPAYACTION = 0x1065;
   public static final int METHOD_GET_MY_FEED = 0x1068;
   /**
    * Has the same value, 0x1066, as METHOD_GET_ALBUMS_FOR_CATEGORY above, so a dispatcher
    * comparing codes cannot tell these two requests apart.
    */
   public static final int METHOD_GET_APPSTORE = 0x1066;
   /**
    * 0x1002 is the lowest code in the interface.
    */
   public static final int METHOD_GET_MP4_URI=0x1002;
   public abstract class AbsOnAnyTimeCallBack
   {
      /**
       * Default does nothing; override it to act before the work starts. A call with no arguments
       * passes an empty array, not null.
       */
      public void onPreExecuteCallBack(Object... params){};
      
      /**
       * The only abstract hook, so every concrete subclass must supply the post-execute behaviour.
       */
      public abstract void onPostExecuteCallBack(Object... params);
      
      /**
       * No-op unless overridden, so cancellation is silently ignored by default.
       */
      public void onCancelledCallBack(Object... params){};
      
      /**
       * No-op default, so a network failure goes unreported unless a subclass overrides this.
       */
      public void onNetWorkException(Object... params){};
      
      /**
       * Progress values are typed Integer, unlike the Object params of the other hooks.
       */
      public void onProgressUpdateCallBack(Integer... params){};
      
   }
}
