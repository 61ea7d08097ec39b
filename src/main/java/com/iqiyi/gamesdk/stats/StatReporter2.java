/*
 * Every report method ends in the private report, which passes the stored application context,
 * project, action and has_hint to the StatReporter instance. The instance is created lazily and
 * bound to the first caller's context, and the static reportLoginExpired sends only once that
 * instance exists. Methods without a hint argument always send "0"; methods with one pass the
 * caller's string through unchecked. Method names and action strings differ in several places, so
 * trace a stat by its action string rather than by method name.
 */
package com.iqiyi.gamesdk.stats;

import android.content.Context;

import com.iqiyi.gamesdk.utils.device.DeviceInfo;

/**
 * Companion of StatReporter: the device ids its reports carry, and the page and click stats
 * (project_md, action_md, has_hint), sent through StatReporter.reportAdvertShow. has_hint is "1"
 * when a red point was showing on the clicked entry, otherwise "0". The project is "mobile" for
 * the SDK's own pages (as ActionModel's payment-page stat), "game_sildbar" for the side bar (as
 * PostDataUtil) and "SdkExit" for the exit dialog (as StatReporter.reportExit, whose action names
 * the exit reports reuse).
 */
public class StatReporter2 {
    private static final String PROJECT_SDK = "mobile";
    private static final String PROJECT_SIDEBAR = "game_sildbar";
    private static final String PROJECT_EXIT = "SdkExit";

    private static StatReporter2 instance;
    private Context context;

    private StatReporter2(Context context) {
        this.context = context;
    }

    /**
     * Holds the application context; only the first caller's context is used.
     */
    public static StatReporter2 getInstance(Context context) {
        if (instance == null) {
            // The application context is taken so the static instance does not keep the calling
            // Activity alive; a null context throws here, but only on the first call.
            instance = new StatReporter2(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The device's QyIdV2 (newqyid, qyidv2 in the reports).
     */
    public String getDeviceId2(Context context) {
        // This uses the context argument, not the stored one, as does getAndroidId, so both id
        // getters work with whatever context the caller has.
        return DeviceInfo.getQiyiId(context);
    }

    public String getAndroidId(Context context) {
        return DeviceInfo.getOpenUdid(context);
    }

    /**
     * Unlike the two id getters, this uses the stored application context, so it needs an earlier
     * getInstance call and takes no argument.
     */
    public String getWlanMac() {
        return DeviceInfo.getMacAddress(context);
    }

    /**
     * Sent only once getInstance has been called in this process, since there is no context
     * before that. The message itself is not part of the stat.
     */
    public static void reportLoginExpired(String message) {
        if (instance != null) {
            instance.report(PROJECT_SDK, "login_expired", "0");
        }
    }

    /**
     * With no argument this is the SDK page open under mobile; the overload with a hint is the
     * side-bar open under game_sildbar, so the argument list decides the project.
     */
    public void reportOpen() {
        report(PROJECT_SDK, "open", "0");
    }

    public void reportLoginView() {
        report(PROJECT_SDK, "login_view", "0");
    }

    public void reportGuideAuto() {
        report(PROJECT_SDK, "guide_auto", "0");
    }

    public void reportGuestSuccess() {
        report(PROJECT_SDK, "guest_success", "0");
    }

    public void reportAutoSuccess() {
        report(PROJECT_SDK, "auto_success", "0");
    }

    public void reportRegSuccess() {
        report(PROJECT_SDK, "reg_success", "0");
    }

    public void reportLoginSuccess() {
        report(PROJECT_SDK, "login_success", "0");
    }

    public void reportLogin() {
        report(PROJECT_SDK, "login", "0");
    }

    public void reportLoginFaq() {
        report(PROJECT_SDK, "login_faq", "0");
    }

    public void reportSinaLogin() {
        report(PROJECT_SDK, "sina_login", "0");
    }

    public void reportQqLogin() {
        report(PROJECT_SDK, "qq_login", "0");
    }

    public void reportBaiduLogin() {
        report(PROJECT_SDK, "baidu_login", "0");
    }

    public void reportPayOpen() {
        report(PROJECT_SDK, "pay_open", "0");
    }

    /**
     * side_open and the hinted open are separate actions in the same side-bar project, so the two
     * methods are not interchangeable.
     */
    public void reportSideOpen() {
        report(PROJECT_SIDEBAR, "side_open", "0");
    }

    public void reportOpen(String hasHint) {
        report(PROJECT_SIDEBAR, "open", hasHint);
    }

    public void reportSideView() {
        report(PROJECT_SIDEBAR, "side_view", "0");
    }

    public void reportView(String hasHint) {
        report(PROJECT_SIDEBAR, "view", hasHint);
    }

    /**
     * The action sent is user_center, not a name taken from the method name.
     */
    public void reportCenter(String hasHint) {
        report(PROJECT_SIDEBAR, "user_center", hasHint);
    }

    public void reportWelfare(String hasHint) {
        report(PROJECT_SIDEBAR, "welfare", hasHint);
    }

    public void reportBbs(String hasHint) {
        report(PROJECT_SIDEBAR, "bbs", hasHint);
    }

    /**
     * Sends the action "activity", while the method is named reportActivate.
     */
    public void reportActivate(String hasHint) {
        report(PROJECT_SIDEBAR, "activity", hasHint);
    }

    public void reportMessageBox(String hasHint) {
        report(PROJECT_SIDEBAR, "message_box", hasHint);
    }

    public void reportFaq(String hasHint) {
        report(PROJECT_SIDEBAR, "faq", hasHint);
    }

    public void reportGift(String hasHint) {
        report(PROJECT_SIDEBAR, "gift", hasHint);
    }

    public void reportBind(String hasHint) {
        report(PROJECT_SIDEBAR, "bind_phone", hasHint);
    }

    /**
     * Sends recharge_query; the method name mentions pay, not recharge.
     */
    public void reportQueryPay(String hasHint) {
        report(PROJECT_SIDEBAR, "recharge_query", hasHint);
    }

    public void reportChangePasswd(String hasHint) {
        report(PROJECT_SIDEBAR, "change_password", hasHint);
    }

    public void reportCommonQuestion(String hasHint) {
        report(PROJECT_SIDEBAR, "common_question", hasHint);
    }

    /**
     * The voucher page of the in-game notice dialog.
     */
    public void reportNotice2(String hasHint) {
        report(PROJECT_SIDEBAR, "notice_voucher", hasHint);
    }

    /**
     * The virtual-card page of the in-game notice dialog.
     */
    public void reportNotice3(String hasHint) {
        report(PROJECT_SIDEBAR, "notice_virtual", hasHint);
    }

    /**
     * Despite its name this sends GuideShow under the exit project, not a side-bar or notice
     * action.
     */
    public void reportNoticeOpen(String hasHint) {
        report(PROJECT_EXIT, "GuideShow", hasHint);
    }

    /**
     * The text click is sent as Button1, and the picture click below as Photo, both under the exit
     * project.
     */
    public void reportTextClick(String hasHint) {
        report(PROJECT_EXIT, "Button1", hasHint);
    }

    public void reportPicClick(String hasHint) {
        report(PROJECT_EXIT, "Photo", hasHint);
    }

    private void report(String project, String action, String hasHint) {
        // StatReporter is looked up through the stored context on every call, and that same
        // context is passed as the first argument; project, action and hint are sent exactly as
        // given.
        StatReporter.getInstance(context).reportAdvertShow(context, project, action, hasHint);
    }
}
