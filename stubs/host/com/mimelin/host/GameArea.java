/*
 * Routes each request by its path, and for some paths by its service or ifname field, to one
 * handler that builds a JSON reply, an HTML page or package bytes, and returns null for anything
 * it does not answer. The handlers share in-memory maps that the constructor seeds with five
 * games, three gifts per game, messages, activities, news, FAQ entries and pages. Gift claims,
 * read marks, addresses, awards, event deliveries and stat counts change that state for the life
 * of the object, so later replies depend on earlier calls.
 */
package com.mimelin.host;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Part of the stand-in server (see StandInServer): the game API, side bar, push, stats and config
 * servers. It answers game info, booking check, cloud settings and config keys, positions (exit
 * dialog, paid-game dialog, side-bar activities), the side-bar menu and forum id, gifts and gift
 * claims, messages and their read state, push and pay awards, event checks, news, FAQ, addresses,
 * the update check, the web pages that these replies link to, and the stats and pingback calls.
 * <p>
 * The SDK signs these calls ("sign", "token") with keys and salts the tree does not hold
 * ("YOUR_..." placeholders, "..._SIGN_SALT"); the stand-in does not check signatures. Users are
 * recognised by their auth cookie where the SDK sends one, else by user id (Accounts).
 */
class GameArea implements StandInServer.Area {

    /** The version the apps in the tree carry; the update check offers a newer one for 10006 and released ones. */
    private static final String APP_VERSION = "6.5.0";
    private static final String UPDATE_DIR = "gameguide/appupgrade/";
    private static final String PAGE_DIR = "ver2/pages/";
    private static final String SWITCH_ON = "\u5f00\u542f";   // "on", as the side bar compares it
    private static final String SWITCH_OFF = "\u5173\u95ed";  // "off"
    private static final String MENU_ACTIVITY = "\u6d3b\u52a8"; // "activities", looked up by name

    /** A game as the game server holds it. */
    private static class Game {
        String id, name, qipuId, type = "1", opMode = "0", opGroup = "0";
        /** "1": the game asks for a launch check; then the trial fields apply. */
        String needAuth = "0", tryPlay = "0", tryType = "0", tryMinutes = "0";
        String version = APP_VERSION;
        String fid;
    }

    private static class Gift {
        String id, gameId, name, content, useMethod;
        int total, remain, issued;
        boolean needPhone;
        /** Code handed out, by user id. */
        final Map<String, String> codes = new LinkedHashMap<>();
    }

    private static class Message {
        final String id, position, title, content, publishTime, openType;
        /** A page of this server with its query, or "". */
        final String openPage;

        Message(String id, String position, String title, String content, String publishTime,
                String openType, String openPage) {
            this.id = id;
            this.position = position;
            this.title = title;
            this.content = content;
            this.publishTime = publishTime;
            this.openType = openType;
            this.openPage = openPage;
        }
    }

    private final StandInServer server;
    private final Map<String, Game> games = new LinkedHashMap<>();
    private final Map<String, Gift> gifts = new LinkedHashMap<>();
    /** Users of one device (mac_id) that claimed one gift, to spot code farming. */
    private final Map<String, Set<String>> claimsByDevice = new HashMap<>();
    private final List<Message> messages = new ArrayList<>();
    /** Message ids each user has read. */
    private final Map<String, Set<String>> readMessages = new HashMap<>();
    /** Addresses of each user, in the order added. */
    private final Map<String, List<Map<String, String>>> addresses = new HashMap<>();
    private int nextAddressId = 1;
    /** Side-bar activities: the page (its title and text) and the switch text. */
    private final List<String[]> activities = new ArrayList<>();
    private final Map<String, String[]> news = new LinkedHashMap<>();
    private final List<String[]> faq = new ArrayList<>();
    /** Pay awards: the least amount and the award's name. */
    private final int[] awardAmounts = {6, 30, 98};
    private final String[] awardNames = {"First top-up pack", "Silver top-up pack", "Gold top-up pack"};
    /** Awards given, as "game|user|amount". */
    private final Set<String> awardsGiven = new HashSet<>();
    /** Games with an event, by action. */
    private final Map<String, List<String>> eventGames = new HashMap<>();
    /** Event deliveries counted, by "game|user|action". */
    private final Map<String, Integer> eventDeliveries = new HashMap<>();
    /** Booking codes by game and user; the stand-in takes no bookings, so none are held. */
    private final Map<String, Map<String, String>> bookings = new HashMap<>();
    /** Stats and pingbacks received, by path and project. */
    private final Map<String, Integer> statCounts = new LinkedHashMap<>();
    /** Pages the replies link to: name -> title and text. */
    private final Map<String, String[]> pages = new LinkedHashMap<>();

    GameArea(StandInServer server) {
        this.server = server;
        addGame("10002", "Demo Chess", "2");
        addGame("10003", "Demo Game", "1");
        Game trial = addGame("10004", "Demo Trial Game", "1");
        trial.needAuth = "1";
        trial.tryPlay = "1";
        trial.tryType = "2";   // limited by minutes played
        trial.tryMinutes = "5";
        Game paid = addGame("10005", "Demo Paid Game", "1");
        paid.needAuth = "1";   // launch check without a trial: play needs a purchase
        addGame("10006", "Demo Game Plus", "1").version = "6.6.0";
        // Releases published before the device starts: STANDIN_RELEASES="10003=6.6.0,..."
        String releases = System.getenv("STANDIN_RELEASES");
        for (String release : releases == null ? new String[0] : releases.split(",")) {
            String[] gameAndVersion = release.trim().split("=");
            if (gameAndVersion.length == 2 && games.containsKey(gameAndVersion[0])) {
                games.get(gameAndVersion[0]).version = gameAndVersion[1];
            }
        }

        for (Game game : games.values()) {
            addGift(game.id, "01", "Newcomer pack", "Gold x100, potion x5", 500, false);
            addGift(game.id, "02", "Phone-bound pack", "Gold x300 for accounts with a phone", 200, true);
            addGift(game.id, "03", "Launch-day pack", "Rare mount, only two made", 2, false);
        }

        // Positions: 2 message centre, 7 floating toast, 5 notification.
        messages.add(new Message("101", "2", "Welcome", "Welcome to the game. Open the side bar for gifts.",
                "2024-05-01 10:00:00", "1", ""));
        messages.add(new Message("102", "2", "Server maintenance", "Servers restart on Monday 04:00-05:00.",
                "2024-05-03 09:30:00", "1", ""));
        messages.add(new Message("103", "7", "Weekend event", "Double drops this weekend.",
                "2024-05-04 12:00:00", "3", "notice.html?msg_id=103"));
        messages.add(new Message("104", "5", "New gift pack", "A new gift pack is waiting in the side bar.",
                "2024-05-05 08:00:00", "1", ""));

        activities.add(new String[]{"activity_signin", SWITCH_ON});
        activities.add(new String[]{"activity_rebate", SWITCH_ON});
        activities.add(new String[]{"activity_spring", SWITCH_OFF});

        news.put("1", new String[]{"Newcomer voucher", "For new players, on a first top-up of 6 or more."});
        news.put("2", new String[]{"Weekend voucher", "Valid Saturday and Sunday on top-ups of 30 or more."});
        news.put("3", new String[]{"Anniversary voucher", "Given to every player on the game's anniversary."});
        // Vouchers that no activity made carry "system" as their active id.
        news.put("system", new String[]{"Game voucher", "Given by the game; use it on any top-up it allows."});

        faq.add(new String[]{"How do I get gifts?", "Open the side bar, choose Gifts and press Get on a pack."});
        faq.add(new String[]{"I lost my password", "Use Find password on the sign-in screen."});
        faq.add(new String[]{"A top-up did not arrive", "Check Recharge inquiry; orders arrive within 10 minutes."});

        eventGames.put("login", new ArrayList<>(Arrays.asList("10003", "10004")));

        pages.put("forum", new String[]{"Forum", "Player forum of the game."});
        pages.put("activity_center", new String[]{"Activities", "All current activities of the game."});
        pages.put("activity_signin", new String[]{"Sign-in week", "Sign in seven days in a row to get a mount."});
        pages.put("activity_rebate", new String[]{"Top-up rebate", "10% back on every top-up this month."});
        pages.put("activity_spring", new String[]{"Spring festival", "This activity has ended."});
        pages.put("notice", new String[]{"Notice", "Double drops this weekend."});
        pages.put("push", new String[]{"News", "What is new in the game this week."});
        pages.put("award", new String[]{"Top-up award", "Your award for the top-up."});
        pages.put("buy_game", new String[]{"Buy the game", "Your trial has ended. Buy the game to keep playing."});
        pages.put("new_players", new String[]{"Vouchers for new players", "How to use the newcomer vouchers."});
    }

    @Override
    public Object reply(StandInServer.Request request) throws Exception {
        String path = request.path;
        String service = request.first("service");
        switch (path) {
            case "ver2/production/game.info":
                return gameInfo(request);
            case "ver2/common/":
                return "checkUserBooked".equals(request.field("ifname")) ? booking(request) : null;
            case "ver2/sdk/index.php":
                if ("Production.cloudSettings".equals(service)) {
                    return cloudSettings(request);
                }
                return "Operation.positionElementData".equals(service) ? activities(request) : null;
            case "kestrel/fetch":
                return configKey(request);
            case "api/position":
            case "ver2/sdk/exit_info":
                return positions(request);
            case "ver2/api_sidebar/menu2":
                return menu(request);
            case "ver2/api_sidebar/getgamefid":
                return fid(request);
            case "ver2/api_sidebar/gamepackslist_commonrule":
                return giftList(request);
            case "ver2/api_sidebar/getpacks_commonrule":
                return claimGift(request);
            case "message/api/msglist":
                return messageList(request);
            case "message/api/msgread":
                return markRead(request);
            case "ver2/app/push_msg":
                return push(request);
            case "ver2/app/push_paymsg":
                return payAward(request);
            case "ver2/g/index.php":
            case "ver2/game/index.php":
                return transfer(path, service, request);
            case "api/ginterface/getFaqInfo":
                return faqList();
            case "ver2/index.php":
                return mall(request);
            case "ver2/sdk/params":
                return paramsPage(request);
            case "stat.gif":
            case "ad/click":
            case "ad/show":
            case "ad/exit":
            case "v5/yx/yxfc":
            case "naja/log/collect_log":
                return stat(request);
            case "ver2/sidebar/index.php":
                return "Mobile.index".equals(service) ? stat(request) : null;
            default:
                break;
        }
        if (path.startsWith(UPDATE_DIR)) {
            return update(path.substring(UPDATE_DIR.length()));
        }
        if (path.startsWith(PAGE_DIR) && path.endsWith(".html")) {
            return page(path.substring(PAGE_DIR.length(), path.length() - ".html".length()), request);
        }
        return null;
    }

    // ---- game info, booking, cloud settings, config keys ----

    /** AppConfig.fetchGameInfo, GameInfoManager.fetchGameInfo. */
    private JSONObject gameInfo(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("id"));
        if (game == null) {
            return new JSONObject().put("ret", "404").put("msg", "no game with id " + request.field("id"));
        }
        JSONObject data = new JSONObject().put("game_name", game.name).put("qipu_id", game.qipuId)
                .put("game_type", game.type).put("op_mode", game.opMode).put("op_group", game.opGroup)
                .put("need_auth", game.needAuth);
        if ("1".equals(game.needAuth)) {
            data.put("is_try_play", game.tryPlay).put("try_play_type", game.tryType)
                    .put("try_play_time", game.tryMinutes);
        }
        return new JSONObject().put("ret", "200").put("msg", "ok").put("data", data);
    }

    /** AppConfig.queryBookingStatus, GameInfoManager.checkBooking: info[0].num is the booking code. */
    private JSONObject booking(StandInServer.Request request) throws Exception {
        if (!games.containsKey(request.field("game_id"))) {
            return new JSONObject().put("ret", "404").put("msg", "no game with id " + request.field("game_id"));
        }
        JSONArray info = new JSONArray();
        Map<String, String> booked = bookings.get(request.field("game_id"));
        if (booked != null && booked.containsKey(request.first("user_id"))) {
            info.put(new JSONObject().put("num", booked.get(request.first("user_id"))));
        }
        return new JSONObject().put("ret", "200").put("data", new JSONObject().put("info", info));
    }

    /** UserInfo.loadCloudSettings: the side-bar positions switched on for the game. */
    private JSONObject cloudSettings(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("game_id"));
        JSONArray info = new JSONArray();
        if (game != null) {
            String[][] positions = {{"5", "1"}, {"10", "1"}, {"14", "0"}, {"16", "1"}, {"19", "1"},
                    {"23", "0"}, {"24", "0"}, {"32", "1"}, {"33", "1"}, {"36", "0"}, {"43", "0"}};
            for (String[] position : positions) {
                // The paid game shows no pop-up ads (position 16).
                String status = "10005".equals(game.id) && "16".equals(position[0]) ? "0" : position[1];
                info.put(new JSONObject().put("position_id", position[0]).put("status", status)
                        .put("frequence", 3).put("source_name", request.first("source_name")));
            }
        }
        String msg = game == null ? "no settings for game " + request.field("game_id") : "ok";
        return new JSONObject().put("ret", "200").put("msg", msg)
                .put("data", new JSONObject().put("info", info).put("msg", msg));
    }

    /** AccountManager.fetchPassportConfig (and InterflowApi.requestAuthlist): config values by key. */
    private JSONObject configKey(StandInServer.Request request) throws Exception {
        String key = request.first("key");
        // "passport-{resolve-[all]}" is the sign-in server's and answered there.
        if (!key.equals("passport-{authlist-[android]}")) {
            return new JSONObject().put("code", "A00404").put("msg", "no config key " + key);
        }
        return new JSONObject().put("code", "A00000").put("key", key)
                .put("value", new JSONArray().put("com.mimelin.sdk").toString());
    }

    // ---- positions, menu, activities ----

    /**
     * EventController.getExitInfo (id 744 -> position 1210) and GameStartupAuth.fetchPositionContents
     * (id 795 -> position 1242, the paid-game dialog).
     */
    private JSONObject positions(StandInServer.Request request) throws Exception {
        JSONObject positions = new JSONObject();
        String id = request.first("id");
        if (id.equals("744")) {
            JSONArray contents = new JSONArray();
            // "6284" is the entry for every game without its own.
            contents.put(exitEntry("6284", "Leaving already?", "Come back tomorrow for a sign-in gift."));
            contents.put(exitEntry("10003", "Leaving Demo Game?", "Your daily chest opens in 2 hours."));
            positions.put("1210", new JSONObject().put("contents", contents));
        } else if (id.equals("795")) {
            // the dialog's picture and the page that a tap on it opens
            JSONObject elements = new JSONObject()
                    .put("6582", element(server.url() + "api/vip/icon.bmp"))
                    .put("6584", element(pageUrl("buy_game")));
            JSONArray contents = new JSONArray().put(new JSONObject().put("elements", elements));
            positions.put("1242", new JSONObject().put("contents", contents));
        }
        return new JSONObject().put("ret", "200").put("msg", positions.length() == 0 ? "no position " + id : "ok")
                .put("data", new JSONObject().put("positions", positions));
    }

    private JSONObject exitEntry(String gameId, String title, String content) throws Exception {
        JSONObject elements = new JSONObject().put("6240", element(title)).put("6241", element(content))
                .put("6243", element("More games")).put("6244", element("Keep playing"))
                .put("6245", element("")).put("6246", element(pageUrl("activity_center")));
        return new JSONObject().put("game_id", gameId).put("elements", elements);
    }

    private static JSONObject element(String content) throws Exception {
        return new JSONObject().put("content", content);
    }

    /** SidebarModel.fetchPositionElements (position 549): the game's side-bar activities. */
    private JSONObject activities(StandInServer.Request request) throws Exception {
        JSONArray list = new JSONArray();
        if (games.containsKey(request.field("game_id"))) {
            for (String[] activity : activities) {
                String[] page = pages.get(activity[0]);
                list.put(new JSONObject().put("1734", element(page[0])).put("1735", element(page[1]))
                        .put("1736", element(activity[1])).put("2391", element(""))
                        .put("2508", element(pageUrl(activity[0]))));
            }
        }
        String message = list.length() == 0 ? "no activities for game " + request.field("game_id") : "ok";
        return new JSONObject().put("ret", "200").put("msg", message)
                .put("data", new JSONObject().put("status", "0").put("message", message).put("data", list));
    }

    /** SidebarModel.fetchSidebarMenu: cached by the SDK and read by MenuConfig (name, type, url). */
    private JSONObject menu(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("game_id"));
        if (game == null) {
            return new JSONObject().put("status", "1").put("msg", "no game " + request.field("game_id"));
        }
        JSONArray items = new JSONArray()
                .put(menuItem("Forum", "2", pageUrl("forum") + "?fid=" + game.fid))
                .put(menuItem("Gifts", "3", ""))
                .put(menuItem("Account", "6", ""))
                // The SDK appends "&authcookie=...", so this link carries a query already.
                .put(menuItem(MENU_ACTIVITY, "8", pageUrl("activity_center") + "?from=menu"));
        return new JSONObject().put("status", "0").put("data", items)
                .put("game_info", new JSONObject().put("game_id", game.id).put("is_sidebar", "1"));
    }

    private static JSONObject menuItem(String name, String type, String url) throws Exception {
        return new JSONObject().put("name", name).put("type", type).put("url", url);
    }

    /** SidebarModel.fetchFid: the game's forum id. */
    private JSONObject fid(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("game_id"));
        if (game == null) {
            return new JSONObject().put("status", "1").put("msg", "no game " + request.field("game_id"));
        }
        return new JSONObject().put("status", "0").put("fid", game.fid);
    }

    // ---- gifts ----

    /** GiftController.getGiftFromHttp: the game's packs, with the asking user's codes. */
    private JSONObject giftList(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("game_id"));
        Accounts.Account account = server.accounts.byCookie(request.first("authcookie"));
        JSONArray packs = new JSONArray();
        for (Gift gift : gifts.values()) {
            if (game == null || !gift.gameId.equals(game.id)) {
                continue;
            }
            String code = account == null ? null : gift.codes.get(account.uid);
            packs.put(new JSONObject().put("CARD_ID", gift.id).put("CARD_CLASS", "1")
                    .put("CARD_NAME", gift.name).put("TPL_CONTENTS", gift.content)
                    .put("USE_METHOD", gift.useMethod).put("TOTAL_NUM", String.valueOf(gift.total))
                    .put("REMAIN_NUM", String.valueOf(gift.remain)).put("FLAG", code != null ? "1" : "0")
                    .put("CARD_NUMBER", code != null ? code : "").put("IS_MOBILE_MSG", gift.needPhone ? "1" : "0")
                    .put("SHOW_CAPTCHA", "0").put("TAOHAO", "0").put("TAOHAO_STATUS", "0")
                    .put("IS_NORMAL_CARD", "1"));
        }
        JSONObject reply = new JSONObject().put("GAME_ID", request.first("game_id")).put("PACKS_LIST", packs);
        if (game != null) {
            reply.put("GAME_NAME", game.name).put("GAME_CLASS", game.type).put("bbs_id", game.fid)
                    .put("GAME_FLAG", "1");
        }
        return reply;
    }

    /** GiftAdapter.sendGetGiftRequest, GiftController.getCardFromServer: status 1 hands out a code. */
    private JSONObject claimGift(StandInServer.Request request) throws Exception {
        Accounts.Account account = server.accounts.byCookie(request.first("authcookie"));
        Gift gift = gifts.get(request.first("card_id"));
        String userId = request.first("user_id");
        if (account == null || (!userId.isEmpty() && !userId.equals(account.uid))) {
            return claimResult(2, "", "Please sign in again.");
        }
        if (gift == null || !gift.gameId.equals(request.first("game_id"))) {
            return claimResult(3, "", "This game has no such gift.");
        }
        String code = gift.codes.get(account.uid);
        if (code != null) {
            return claimResult(4, code, "You have already got this gift: " + code);
        }
        if (gift.needPhone && (account.phone == null || account.phone.isEmpty())) {
            return claimResult(5, "", "Bind a phone to get this gift.");
        }
        if (gift.remain <= 0) {
            return claimResult(6, "", "All of this gift has been given out.");
        }
        // One device may get a gift for at most two accounts.
        String device = request.first("mac_id");
        if (!device.isEmpty()) {
            Set<String> users = claimsByDevice.computeIfAbsent(gift.id + "|" + device, k -> new HashSet<>());
            if (users.size() >= 2 && !users.contains(account.uid)) {
                return claimResult(3001, "", "Too many accounts on this device.");
            }
            users.add(account.uid);
        }
        gift.issued++;
        gift.remain--;
        code = String.format("%s-%05d", gift.id, gift.issued);
        gift.codes.put(account.uid, code);
        return claimResult(1, code, "ok");
    }

    private static JSONObject claimResult(int status, String code, String msg) throws Exception {
        return new JSONObject().put("status", status).put("code", code).put("msg", msg);
    }

    // ---- messages ----

    /** MessageModel.loadMessages (position 1: every position) and loadPaymentMessages (position 2). */
    private JSONObject messageList(StandInServer.Request request) throws Exception {
        Accounts.Account account;
        if (request.field("authcookie") != null) {
            account = server.accounts.byCookie(request.field("authcookie"));
        } else {
            account = server.accounts.byUid(request.first("user_id"));
        }
        Game game = games.get(request.field("game_id"));
        if (account == null || game == null) {
            String msg = account == null ? "unknown user" : "no game " + request.field("game_id");
            return new JSONObject().put("status", 0).put("msg", msg);
        }
        String position = request.first("position");
        Set<String> read = readMessages.getOrDefault(account.uid, new HashSet<String>());
        JSONArray data = new JSONArray();
        String lastUpdated = "";
        for (Message message : messages) {
            if (!position.equals("1") && !position.equals(message.position)) {
                continue;
            }
            data.put(new JSONObject().put("msg_id", message.id).put("position_id", message.position)
                    .put("mark_read", read.contains(message.id) ? "1" : "0").put("qipu_id", game.qipuId)
                    .put("title", message.title).put("content", message.content)
                    .put("publish_time", message.publishTime).put("expire_time", "2099-12-31 23:59:59")
                    .put("open_type", message.openType)
                    .put("open_url", message.openPage.isEmpty() ? "" : server.url() + PAGE_DIR + message.openPage)
                    .put("source", "0").put("frequency", "1"));
            if (message.publishTime.compareTo(lastUpdated) > 0) {
                lastUpdated = message.publishTime;
            }
        }
        return new JSONObject().put("status", 1).put("last_updated", lastUpdated).put("data", data);
    }

    /** MessageModel.markRead: status 0 when the message is marked read for the user. */
    private JSONObject markRead(StandInServer.Request request) throws Exception {
        Accounts.Account account = server.accounts.byUid(request.first("user_id"));
        if (account == null) {
            return new JSONObject().put("status", 1).put("msg", "unknown user");
        }
        for (Message message : messages) {
            if (message.id.equals(request.first("msg_id"))) {
                Set<String> read = readMessages.computeIfAbsent(account.uid, k -> new HashSet<>());
                read.add(message.id);
                return new JSONObject().put("status", 0).put("msg", "ok").put("read", read.size());
            }
        }
        return new JSONObject().put("status", 2).put("msg", "no message " + request.first("msg_id"));
    }

    // ---- push, awards, events, news, FAQ ----

    /** SlideBarController.getPushInfo: the game's push page and how often a day to show it. */
    private JSONObject push(StandInServer.Request request) throws Exception {
        Game game = games.get(request.field("game_id"));
        if (game == null) {
            return new JSONObject().put("status", 0).put("msg", "no push for game " + request.field("game_id"));
        }
        return new JSONObject().put("status", 1).put("data", new JSONObject().put("frequency", 1)
                .put("url_h5", pageUrl("push") + "?game_id=" + game.id));
    }

    /** SlideBarController.getAwardInfo: the highest award the paid amount reaches, once per user. */
    private JSONObject payAward(StandInServer.Request request) throws Exception {
        Accounts.Account account = server.accounts.byUid(request.first("user_id"));
        if (account == null || !games.containsKey(request.field("game_id"))) {
            return new JSONObject().put("status", 0).put("msg", account == null ? "unknown user" : "unknown game");
        }
        int money;
        try {
            money = Integer.parseInt(request.first("pay_money"));
        } catch (NumberFormatException e) {
            return new JSONObject().put("status", 0).put("msg", "bad pay_money");
        }
        for (int i = awardAmounts.length - 1; i >= 0; i--) {
            if (money >= awardAmounts[i]) {
                String key = request.field("game_id") + "|" + account.uid + "|" + awardAmounts[i];
                if (!awardsGiven.add(key)) {
                    return new JSONObject().put("status", 0).put("msg", awardNames[i] + " was already given");
                }
                String url = pageUrl("award") + "?game_id=" + request.field("game_id") + "&award=" + i;
                return new JSONObject().put("status", 1).put("data", new JSONObject().put("url", url)
                        .put("title", awardNames[i]));
            }
        }
        return new JSONObject().put("status", 0).put("msg", "no award for " + money);
    }

    /** EventController (events), VoucherPresenter (news): the Transfer.* services. */
    private JSONObject transfer(String path, String service, StandInServer.Request request) throws Exception {
        if (path.equals("ver2/game/index.php") && service.equals("Transfer.activeConditionCheck")) {
            String action = request.first("action");
            Accounts.Account account = server.accounts.byUid(request.first("user_id"));
            List<String> eventGameIds = eventGames.get(action);
            if (account == null || eventGameIds == null || !eventGameIds.contains(request.first("game_id"))) {
                return new JSONObject().put("status", 1).put("msg", "no event for this game and user");
            }
            String key = request.first("game_id") + "|" + account.uid + "|" + action;
            eventDeliveries.put(key, eventDeliveries.getOrDefault(key, 0) + 1);
            return new JSONObject().put("status", 0).put("msg", "ok").put("times", eventDeliveries.get(key));
        }
        if (!path.equals("ver2/g/index.php")) {
            return null;
        }
        switch (service) {
            case "Transfer.getMobileGameByAction": {
                List<String> eventGameIds = eventGames.get(request.first("action"));
                if (eventGameIds == null) {
                    return new JSONObject().put("status", 1).put("msg", "no event for " + request.first("action"));
                }
                JSONArray data = new JSONArray();
                for (String id : eventGameIds) {
                    data.put(new JSONObject().put("game_id", id));
                }
                return new JSONObject().put("status", 0).put("data", data);
            }
            case "Transfer.getActiveContent": {
                String[] item = news.get(request.first("active_id"));
                if (item == null) {
                    return new JSONObject().put("status", 1).put("msg", "no activity " + request.first("active_id"));
                }
                return new JSONObject().put("status", 0)
                        .put("data", new JSONObject().put("title", item[0]).put("content", item[1]));
            }
            case "Transfer.getNewPlayersByVoucher":
                return new JSONObject().put("status", 0)
                        .put("data", new JSONObject().put("url", pageUrl("new_players")));
            default:
                return null;
        }
    }

    /** CommonProblemsPresenter.loadProblems: a status other than "0" means there is a list. */
    private JSONObject faqList() throws Exception {
        JSONArray data = new JSONArray();
        for (String[] item : faq) {
            data.put(new JSONObject().put("title", item[0]).put("content", item[1]));
        }
        return new JSONObject().put("status", data.length() == 0 ? "0" : "1").put("data", data);
    }

    // ---- addresses ----

    /** is_default as AddressAdapter reads it: "2" the default address, "1" any other. */
    private static final String DEFAULT = "2";
    private static final String NOT_DEFAULT = "1";

    /** UserInfo.fetchAddressList / addAddress / updateAddress / deleteAddress: status "0" is success. */
    private JSONObject mall(StandInServer.Request request) throws Exception {
        String action = request.first("r");
        if (!action.startsWith("UserGrowth/Mall/")) {
            return null;
        }
        Accounts.Account account = server.accounts.byUid(request.first("user_id"));
        if (account == null) {
            return new JSONObject().put("status", "1").put("msg", "unknown user");
        }
        List<Map<String, String>> list = addresses.computeIfAbsent(account.uid, k -> new ArrayList<>());
        String[] fields = {"receive_person", "cellphone", "province", "city", "district", "street", "zipcode"};
        switch (action) {
            case "UserGrowth/Mall/AddressList": {
                int page = Math.max(1, parseInt(request.first("page"), 1));
                int limit = Math.max(1, parseInt(request.first("limit"), 20));
                JSONArray data = new JSONArray();
                for (int i = (page - 1) * limit; i < list.size() && i < page * limit; i++) {
                    data.put(new JSONObject(list.get(i)));
                }
                return new JSONObject().put("status", "0").put("total", list.size()).put("data", data);
            }
            case "UserGrowth/Mall/AddAddress": {
                if (request.first("receive_person").isEmpty() || request.first("cellphone").isEmpty()
                        || request.first("street").isEmpty()) {
                    return new JSONObject().put("status", "2").put("msg", "receiver, phone and street are needed");
                }
                Map<String, String> address = new LinkedHashMap<>();
                address.put("address_id", String.valueOf(nextAddressId++));
                for (String field : fields) {
                    address.put(field, request.first(field));
                }
                address.put("is_default", NOT_DEFAULT);
                list.add(address);
                if (list.size() == 1 || DEFAULT.equals(request.field("is_default"))) {
                    makeDefault(list, address);
                }
                return new JSONObject().put("status", "0").put("msg", "ok")
                        .put("address_id", address.get("address_id"));
            }
            case "UserGrowth/Mall/UpdateAddress":
            case "UserGrowth/Mall/DeleteAddress": {
                Map<String, String> address = null;
                for (Map<String, String> item : list) {
                    if (item.get("address_id").equals(request.first("address_id"))) {
                        address = item;
                    }
                }
                if (address == null) {
                    return new JSONObject().put("status", "3")
                            .put("msg", "no address " + request.first("address_id"));
                }
                if (action.endsWith("DeleteAddress")) {
                    list.remove(address);
                    if (DEFAULT.equals(address.get("is_default")) && !list.isEmpty()) {
                        makeDefault(list, list.get(0));
                    }
                    return new JSONObject().put("status", "0").put("msg", "deleted");
                }
                for (String field : fields) {
                    if (!request.first(field).isEmpty()) {
                        address.put(field, request.first(field));
                    }
                }
                if (DEFAULT.equals(request.field("is_default"))) {
                    makeDefault(list, address);
                } else if (NOT_DEFAULT.equals(request.field("is_default"))) {
                    address.put("is_default", NOT_DEFAULT);
                }
                return new JSONObject().put("status", "0").put("msg", "updated");
            }
            default:
                return new JSONObject().put("status", "4").put("msg", "unknown action " + action);
        }
    }

    private static void makeDefault(List<Map<String, String>> list, Map<String, String> chosen) {
        for (Map<String, String> item : list) {
            item.put("is_default", item == chosen ? DEFAULT : NOT_DEFAULT);
        }
    }

    private static int parseInt(String text, int otherwise) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    // ---- update check, pages ----

    /** AppUpdateManager.checkUpdate ({gameId}_PPS_GAME.html) and the package its tip_url names. */
    private Object update(String name) throws Exception {
        if (name.endsWith("_PPS_GAME.html")) {
            Game game = games.get(name.substring(0, name.length() - "_PPS_GAME.html".length()));
            if (game == null) {
                return new JSONObject().put("status", 0).put("tip_title", "").put("tip_content", "")
                        .put("tip_url", "").put("force_update", 0).put("game_version", "").put("version_times", 0);
            }
            boolean newer = !game.version.equals(APP_VERSION);
            return new JSONObject().put("status", 1)
                    .put("tip_title", newer ? game.name + " " + game.version : game.name)
                    .put("tip_content", newer ? "A new version is out." : "You have the latest version.")
                    .put("tip_url", server.url() + UPDATE_DIR + game.id + "_" + game.version + ".apk")
                    .put("force_update", 0).put("game_version", game.version).put("version_times", 1);
        }
        for (Game game : games.values()) {
            if (name.equals(game.id + "_" + game.version + ".apk")) {
                // The package is this app's own as the build packs it (its resources and manifest).
                File built = new File("target/resources.ap_");
                return built.isFile() ? Files.readAllBytes(built.toPath())
                        : "stand-in package of " + game.name + " " + game.version;
            }
        }
        return null;
    }

    /** Web pages that the replies above link to; they greet the user of the auth cookie sent. */
    private Object page(String name, StandInServer.Request request) {
        String[] page = pages.get(name);
        if (page == null) {
            return null;
        }
        StringBuilder text = new StringBuilder("<p>").append(escape(page[1])).append("</p>");
        Accounts.Account account = server.accounts.byCookie(request.first("authcookie"));
        if (account != null) {
            text.append("<p>Signed in as ").append(escape(account.nickname)).append(".</p>");
        }
        Game game = games.get(request.first("game_id"));
        if (game != null) {
            text.append("<p>Game: ").append(escape(game.name)).append("</p>");
        }
        return html(page[0], text.toString());
    }

    /** SdkRequestParams.buildSignedParams: the service page for the entry and game it names. */
    private Object paramsPage(StandInServer.Request request) throws Exception {
        String entry = request.first("entry");
        String gameName = "";
        if (request.first("params").startsWith("{")) {
            gameName = new JSONObject(request.first("params")).optString("gamename");
        }
        Accounts.Account account = server.accounts.byCookie(request.first("authcookie"));
        return html("Customer service", "<p>Entry: " + escape(entry) + " / " + escape(request.first("subentry"))
                + "</p><p>Game: " + escape(gameName) + "</p><p>"
                + (account != null ? "Signed in as " + escape(account.nickname) : "Not signed in") + "</p>");
    }

    static String html(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1>" + body + "</body></html>";
    }

    private static String escape(String text) {
        return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    // ---- stats ----

    /**
     * Stats and pingbacks (StatReporter, PostDataUtil, GamePingBack, PingbackCache,
     * LogUploadControl): counted per path and project; only the log upload's code is read by the
     * SDK. The online heartbeat (stat.gif, user_online_time) is answered by the sign-in area.
     */
    private JSONObject stat(StandInServer.Request request) throws Exception {
        String project = request.first("project", "project_md", "yx_func", "data_type", "action_md");
        String key = request.path + (project.isEmpty() ? "" : ":" + project);
        int count = statCounts.getOrDefault(key, 0) + 1;
        statCounts.put(key, count);
        JSONObject reply = new JSONObject().put("code", "A00000").put("status", 0).put("msg", "received")
                .put("key", key).put("count", count);
        if (request.method.equals("POST") && request.body != null) {
            reply.put("bytes", request.body.length());
        }
        return reply;
    }

    // ---- seed helpers ----

    private Game addGame(String id, String name, String type) {
        Game game = new Game();
        game.id = id;
        game.name = name;
        game.type = type;
        game.qipuId = "2" + id;
        game.fid = String.valueOf(100 + games.size());
        games.put(id, game);
        return game;
    }

    private void addGift(String gameId, String suffix, String name, String content, int total, boolean needPhone) {
        Gift gift = new Gift();
        gift.id = gameId + suffix;
        gift.gameId = gameId;
        gift.name = name;
        gift.content = content;
        gift.useMethod = "Enter the code in the game's settings, valid until 2099-12-31.";
        gift.total = total;
        gift.remain = "03".equals(suffix) ? 1 : total;   // the launch-day pack is nearly gone
        gift.needPhone = needPhone;
        gifts.put(gift.id, gift);
    }

    /** The URL of a page of this server. */
    private String pageUrl(String name) {
        return server.url() + PAGE_DIR + name + ".html";
    }
}
