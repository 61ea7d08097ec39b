package com.mimelin.host;

import static com.mimelin.host.StandInServer.md5;
import static com.mimelin.host.StandInServer.signQuery;

import org.json.JSONArray;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Part of the stand-in server (see StandInServer): the payment servers and the paid-game launch
 * check. Pay channels, orders (numbered, kept per user, unpaid: the payment services are
 * stand-ins that never pay), vouchers, gold coins and the user-centre level, virtual cards, the
 * recharge record, VIP products and picture, the launch check and the server time.
 * <p>
 * Signatures: the SDK signs most calls with keys the tree only holds as placeholders
 * ("YOUR_APP_SECRET", "YOUR_SIGN_KEY", "YOUR_VOUCHER_KEY", "YOUR_SIGN_SECRET", the unset
 * SdkConfig.signKey) or with the native SeUtil; those are not checked. Checked are the ones whose
 * key is in the tree: the VIP order (test key "1234567890"), the recharge record and the virtual
 * card calls. The launch check's reply must be AES-encrypted with a key from SeUtil, which is
 * absent, so it can't be verified: it is always refused.
 */
class PayArea implements StandInServer.Area {

    /** GoldCoinParser fixes the coins per yuan at 1000. */
    private static final int COINS_PER_YUAN = 1000;
    /** RechargeInquiryPresenter's page size. */
    private static final int PAGE_SIZE = 20;
    private static final String TEST_SIGN_KEY = "1234567890";
    private static final String STATUS_UNPAID = "unpaid";
    private static final String STATUS_PAID = "paid";
    private static final String STATUS_CLOSED = "closed";

    private static class Order {
        String id;
        String uid;
        String gameId;
        String kind;          // "game" (gateway) or "vip" (product order)
        String name;
        int amountCents;
        int payableCents;
        String channel;
        String voucherId;
        int coins;
        String status;
        long created;
    }

    private static class Voucher {
        String id;
        String gameId;        // "0": every game
        int faceValue;
        int limitMoney;
        String createAt;
        String expireAt;
        String frozenBy;      // the unpaid order holding it, or null
        boolean used;
    }

    private static class Card {
        String id;
        String cardId;
        String name;
        String desc;
        String serial;
        String number;
        String getTime;
        boolean hidden;
    }

    /** What one user holds: gold coins, vouchers, virtual cards. */
    private static class Wallet {
        int coins;
        final List<Voucher> vouchers = new ArrayList<>();
        final List<Card> cards = new ArrayList<>();
    }

    private final StandInServer server;
    private final List<JSONObject> channels = new ArrayList<>();
    private final Map<String, JSONObject> products = new LinkedHashMap<>();
    private final List<Order> orders = new ArrayList<>();
    private final Map<String, Wallet> wallets = new HashMap<>();
    private int nextOrder = 1;
    private int nextVoucher = 5001;
    private int nextCard = 7001;

    PayArea(StandInServer server) {
        this.server = server;
        try {
            // The game's pay channels (keys of VipChannelParser.parseChannel).
            channels.add(channel("8611", "微信支付", "WECHAT_H5_MOBILE", "client_plugin", "1", 1, 1));
            channels.add(channel("8604", "支付宝", "ALIPAY_MOBILE", "client_plugin", "1", 1, 1));
            channels.add(channel("8951", "银行卡", "UPMP", "client_plugin", "0.95", 0, 0));
            channels.add(channel("8605", "支付宝网页支付", "ALIPAYWAPCREATEDIRECT", "wap", "1", 1, 1));
            // VIP products, prices in cents; position 2 is the special offer card, not in the list.
            product("101", "月卡VIP", 3000, 1800, "1", "30", "1");
            product("102", "季卡VIP", 8800, 6800, "1", "90", "1");
            product("103", "年卡VIP", 30000, 30000, "1", "365", "1");
            product("201", "特惠周卡", 1200, 100, "1", "7", "2");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public Object reply(StandInServer.Request r) throws Exception {
        switch (r.path) {
            case "":
                // PaymentChannelManager asks the bare apiUrl.
                return r.field("qudao_terminal") != null ? channelList(r) : null;
            case "ver2/sdk/vouchers":
                return vouchers(r);
            case "ver2/sdk/index.php":
                return "Card.virtualCardRecord".equals(r.field("service")) ? cardRecords(r) : null;
            case "ver2/common/":
                if ("userVirtualCard".equals(r.field("ifname"))) {
                    return virtualCards(r);
                }
                return "uphidestat".equals(r.field("ifname")) ? hideCard(r) : null;
            case "ver2/usergrowth/index.php/":
                if ("UserCenter.getUserInfo".equals(r.field("service"))) {
                    return growth(r);
                }
                return "UserCenter.getAvailableGoldCoinForPay".equals(r.field("service")) ? goldCoins(r) : null;
            case "ver2/sdk/time":
                return new JSONObject().put("code", "A00000").put("msg", "ok")
                        .put("data", new JSONObject().put("timestamp", System.currentTimeMillis() / 1000));
            case "ver2/interface/pay/gateway":
                return gateway(r);
            case "pay/product/buy":
                return buyProduct(r);
            case "ver2/interface/payRecordQuery":
                return payRecords(r);
            case "api/vip/products":
                return vipProducts(r);
            case "api/vip/icon":
                return vipIcon(r);
            case "api/vip/icon.bmp":
                return vipIconImage();
            case "api/launch/auth":
                return launchAuth(r);
            default:
                return null;
        }
    }

    // ---- channels ----

    /** PaymentChannelManager.requestPaymentInfo → VipChannelParser.parseChannelInfo. */
    private JSONObject channelList(StandInServer.Request r) throws Exception {
        String gameId = r.first("game_id");
        if (gameId.isEmpty()) {
            return new JSONObject().put("code", "E00001").put("msg", "game_id missing");
        }
        JSONArray list = new JSONArray();
        for (JSONObject channel : channels) {
            list.put(channel);
        }
        JSONObject gameInfo = new JSONObject().put("game_id", gameId).put("pay_status", "1")
                .put("game_coin_name", "元宝").put("exchange_rate", "10");
        return new JSONObject().put("code", "A00000").put("msg", "ok")
                .put("data", new JSONObject().put("gameInfo", gameInfo).put("qudaoList", list));
    }

    // ---- vouchers, coins, cards ----

    /**
     * Both voucher fetchers: core.order.Voucher (GET, reads "data") and VoucherManager (POST, needs
     * status 0). The user's unspent vouchers for this game; one held by an unpaid order is frozen.
     */
    private JSONObject vouchers(StandInServer.Request r) throws Exception {
        String uid = r.first("user_id");
        Wallet wallet = wallet(uid);
        JSONArray data = new JSONArray();
        if (wallet == null) {
            return new JSONObject().put("status", 1).put("msg", "unknown user").put("data", data);
        }
        String gameId = r.first("game_id");
        for (Voucher v : wallet.vouchers) {
            if (v.used || !("0".equals(v.gameId) || v.gameId.equals(gameId))) {
                continue;
            }
            data.put(new JSONObject().put("id", v.id).put("user_id", uid).put("create_by", "system")
                    .put("face_value", String.valueOf(v.faceValue)).put("limit_money", String.valueOf(v.limitMoney))
                    .put("game_id", v.gameId).put("game_category", "2").put("category", "1")
                    .put("create_at", v.createAt).put("expire_at", v.expireAt)
                    .put("is_frozen", v.frozenBy != null ? "1" : "0").put("use_status", "0"));
        }
        return new JSONObject().put("status", 0).put("msg", "ok").put("data", data);
    }

    /** GrowthApi.getAvailableGoldCoin → GoldCoinParser reads data.data; "ret" must be an int. */
    private JSONObject goldCoins(StandInServer.Request r) throws Exception {
        Wallet wallet = wallet(r.first("user_id"));
        if (wallet == null) {
            return new JSONObject().put("ret", 10001).put("msg", "unknown user").put("data", new JSONObject());
        }
        JSONObject coins = new JSONObject().put("gold_coin", wallet.coins).put("available", wallet.coins);
        return new JSONObject().put("ret", 200).put("msg", "ok")
                .put("data", new JSONObject().put("ret", 200).put("data", coins));
    }

    /**
     * GrowthApi.fetchUserInfo → GrowthParser reads data.data: the same gold coins as above, and
     * experience from what the user paid (10 a yuan), a level for each 1000 (the parser's maximum).
     */
    private JSONObject growth(StandInServer.Request r) throws Exception {
        String uid = r.first("user_id");
        Wallet wallet = wallet(uid);
        if (wallet == null) {
            return new JSONObject().put("ret", 10001).put("msg", "unknown user").put("data", new JSONObject());
        }
        int paidCents = 0;
        for (Order order : orders) {
            if (order.uid.equals(uid) && STATUS_PAID.equals(order.status)) {
                paidCents += order.amountCents;
            }
        }
        int exp = paidCents / 10;
        JSONObject info = new JSONObject().put("exp", exp).put("level", 1 + exp / 1000)
                .put("gold_coin", wallet.coins).put("succession", 0)
                .put("last_gold_coin_checkin_time", "").put("last_exp_checkin_time", "");
        return new JSONObject().put("ret", 200).put("msg", "ok")
                .put("data", new JSONObject().put("ret", 200).put("data", info));
    }

    /** VoucherManager.fetchCardRecords: every card the user got, hidden ones too. */
    private JSONObject cardRecords(StandInServer.Request r) throws Exception {
        Wallet wallet = wallet(r.first("user_id"));
        if (wallet == null) {
            return new JSONObject().put("status", 1).put("msg", "unknown user");
        }
        JSONArray data = new JSONArray();
        for (Card card : wallet.cards) {
            data.put(cardJson(card));
        }
        return new JSONObject().put("status", 0).put("msg", "ok").put("data", data);
    }

    /**
     * VirtualCardManager.fetchVirtualCards: the cards not hidden, under data.info. The SDK sends a
     * field named "" and reads the reply code under "" (see the report); "code" is given too.
     */
    private JSONObject virtualCards(StandInServer.Request r) throws Exception {
        String uid = r.first("userid");
        String expected = md5(r.first("") + "|" + r.first("hide") + "|userVirtualCard|" + r.first("proid") + "|" + uid);
        if (!expected.equals(r.first("sign"))) {
            return new JSONObject().put("", 403).put("code", 403).put("msg", "sign error");
        }
        Wallet wallet = wallet(uid);
        if (wallet == null) {
            return new JSONObject().put("", 404).put("code", 404).put("msg", "unknown user");
        }
        boolean hidden = "1".equals(r.first("hide"));
        JSONArray info = new JSONArray();
        for (Card card : wallet.cards) {
            if (card.hidden == hidden) {
                info.put(cardJson(card));
            }
        }
        return new JSONObject().put("", 200).put("code", 200).put("msg", "ok")
                .put("data", new JSONObject().put("info", info));
    }

    /** VirtualCardManager.updateHideStatus: hides (hides=1) or shows the cards in ids. */
    private JSONObject hideCard(StandInServer.Request r) throws Exception {
        String ids = r.first("ids");
        String hides = r.first("hides");
        if (!md5(r.first("") + "|" + hides + "|" + ids).equals(r.first("sign"))) {
            return new JSONObject().put("", "403").put("code", "403").put("msg", "sign error");
        }
        int changed = 0;
        for (String id : ids.split(",")) {
            for (Wallet wallet : wallets.values()) {
                for (Card card : wallet.cards) {
                    if (card.id.equals(id.trim())) {
                        card.hidden = "1".equals(hides);
                        changed++;
                    }
                }
            }
        }
        return new JSONObject().put("", "200").put("code", "200").put("msg", changed > 0 ? "ok" : "no such card")
                .put("data", new JSONObject().put("info", changed > 0 ? "1" : "0"));
    }

    // ---- orders ----

    /**
     * PaymentController.pay (POST, return_request=json) and payWithWap (the same fields as a GET
     * page in a web view). Checks user and auth cookie, channel, amount, the channel's discount
     * rate, the voucher and the gold coins; numbers and stores the order. A voucher or coins used
     * are held by the order at once; an order they cover in full is paid, any other stays unpaid
     * until the user's next recharge order closes it.
     */
    private Object gateway(StandInServer.Request r) throws Exception {
        boolean json = "json".equals(r.field("return_request"));
        String uid = r.first("user_id");
        Accounts.Account account = server.accounts.byUid(uid);
        if (account == null) {
            return gatewayFail(json, "用户不存在");
        }
        if (account.authcookie == null || !account.authcookie.equals(r.first("authcookie"))) {
            return gatewayFail(json, "登录已失效，请重新登录");
        }
        JSONObject channel = findChannel("qudao_id", r.first("qudao_id"));
        if (channel == null) {
            return gatewayFail(json, "不支持的支付方式");
        }
        int money = parseInt(r.first("money"), -1);
        if (money <= 0) {
            return gatewayFail(json, "支付金额错误");
        }
        BigDecimal rate = new BigDecimal(r.first("discount").isEmpty() ? "1" : r.first("discount"));
        BigDecimal channelRate = new BigDecimal(channel.getString("discount"));
        if (rate.compareTo(BigDecimal.ONE) != 0 && rate.setScale(3, RoundingMode.DOWN).compareTo(channelRate) != 0) {
            return gatewayFail(json, "折扣与支付方式不符");
        }
        // The same rounding as OrderDiscount.applyRateDiscount.
        int rateOff = BigDecimal.ONE.subtract(rate).multiply(BigDecimal.valueOf(money)).intValue();

        Wallet wallet = wallet(uid);
        closeOpenOrders(uid, wallet);
        String gameId = r.first("game_id");
        Voucher voucher = null;
        String voucherId = r.first("vouchers");
        if (!voucherId.isEmpty()) {
            voucher = voucherById(wallet, voucherId);
            if (voucher == null || voucher.used || voucher.frozenBy != null
                    || !("0".equals(voucher.gameId) || voucher.gameId.equals(gameId))
                    || voucher.limitMoney > money || channel.getInt("enable_voucher") != 1) {
                return gatewayFail(json, "代金券不可用");
            }
        }
        int coinYuan = parseInt(r.first("gold_coin"), 0);
        if (coinYuan < 0 || (coinYuan > 0 && (channel.getInt("enable_credit") != 1
                || coinYuan * COINS_PER_YUAN > wallet.coins))) {
            return gatewayFail(json, "金币余额不足");
        }

        Order order = newOrder(uid, gameId, "game");
        order.name = "游戏充值";
        order.amountCents = money * 100;
        order.payableCents = Math.max(0, money - rateOff - (voucher != null ? voucher.faceValue : 0) - coinYuan) * 100;
        order.channel = channel.getString("qudao_id") + " " + channel.getString("display_name");
        order.coins = coinYuan * COINS_PER_YUAN;
        wallet.coins -= order.coins;
        if (voucher != null) {
            order.voucherId = voucher.id;
            voucher.frozenBy = order.id;
        }
        if (order.payableCents == 0) {
            settle(order);
        }

        boolean paid = STATUS_PAID.equals(order.status);
        if (!json) {
            return page("订单 " + order.id, "金额 " + money + " 元，应付 " + yuan(order.payableCents) + " 元，"
                    + (paid ? "已由代金券/金币付清" : "支付服务不可用，订单未支付"));
        }
        JSONObject reply = new JSONObject().put("is_success", "T").put("order_id", order.id)
                .put("message", paid ? "支付成功" : "下单成功");
        if (!paid) {
            // PayPresenter hands order_code on to the channel's handler as the order to pay.
            reply.put("content", payContent(order)).put("order_code", order.id);
        }
        return reply;
    }

    /** PayPresenter.createOrder: a VIP product order; the signature uses the test key. */
    private JSONObject buyProduct(StandInServer.Request r) throws Exception {
        Map<String, String> signed = new TreeMap<>(r.fields);
        String sign = signed.remove("sign");
        signed.put("sign_key", TEST_SIGN_KEY);
        if (!signQuery(signed).equals(sign)) {
            return new JSONObject().put("code", "A00002").put("msg", "签名错误");
        }
        String uid = r.first("user_id");
        if (server.accounts.byUid(uid) == null) {
            return new JSONObject().put("code", "A00101").put("msg", "用户不存在");
        }
        JSONObject product = products.get(r.first("product_id"));
        if (product == null || !"vip".equals(r.first("product_type"))) {
            return new JSONObject().put("code", "A00003").put("msg", "商品不存在");
        }
        int price = "1".equals(product.getString("is_discount"))
                ? product.getInt("discount_price") : product.getInt("original_price");
        if (parseInt(r.first("order_money"), -1) != price) {
            return new JSONObject().put("code", "A00004").put("msg", "商品价格已变化");
        }
        String payType = r.first("qudao_code");
        if (findChannel("pay_type", payType) == null) {
            return new JSONObject().put("code", "A00005").put("msg", "不支持的支付方式");
        }
        Order order = newOrder(uid, "", "vip");
        order.name = product.getString("name");
        order.amountCents = price;
        order.payableCents = price;
        order.channel = payType;
        JSONObject data = new JSONObject().put("order_id", order.id);
        if (price == 0) {
            settle(order);
            data.put("no_need_pay", "1");
        } else {
            data.put("content", payContent(order)).put("no_need_pay", "0");
        }
        return new JSONObject().put("code", "200").put("msg", "ok").put("data", data);
    }

    /**
     * RechargeInquiryPresenter: the user's orders (newest first) of the month searchdateflag names
     * (1 this month, 2 the one before, 3 the one before that), of this game when game_id is sent,
     * PAGE_SIZE a page. The SDK takes status "6" as success, with the items in "msg".
     */
    private JSONObject payRecords(StandInServer.Request r) throws Exception {
        String uid = r.first("user_id");
        String gameId = r.field("game_id");
        if (!md5(uid + "ppspay%record%query" + (gameId != null ? gameId : "")).equals(r.first("sign"))) {
            return new JSONObject().put("status", "2").put("msg", "签名错误");
        }
        if (server.accounts.byUid(uid) == null) {
            return new JSONObject().put("status", "3").put("msg", "用户不存在");
        }
        int monthsBack = Math.max(0, parseInt(r.first("searchdateflag"), 1) - 1);
        Calendar month = Calendar.getInstance();
        month.add(Calendar.MONTH, -monthsBack);
        int page = Math.max(1, parseInt(r.first("page"), 1));
        List<Order> found = new ArrayList<>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            Calendar at = Calendar.getInstance();
            at.setTimeInMillis(o.created);
            if (o.uid.equals(uid) && (gameId == null || gameId.equals(o.gameId))
                    && at.get(Calendar.YEAR) == month.get(Calendar.YEAR)
                    && at.get(Calendar.MONTH) == month.get(Calendar.MONTH)) {
                found.add(o);
            }
        }
        JSONArray items = new JSONArray();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        for (int i = (page - 1) * PAGE_SIZE; i < found.size() && i < page * PAGE_SIZE; i++) {
            Order o = found.get(i);
            items.put(new JSONObject().put("PAY_DATE", format.format(new Date(o.created)))
                    .put("NAME", o.name + (STATUS_PAID.equals(o.status) ? ""
                            : STATUS_CLOSED.equals(o.status) ? "（已关闭）" : "（未支付）"))
                    .put("ORDER_ID", o.id).put("ORDER_MONEY_RMB", yuan(o.amountCents))
                    .put("ORDER_STATUS", o.status));
        }
        return new JSONObject().put("status", "6").put("msg", items).put("total", found.size());
    }

    // ---- VIP and launch ----

    /** VipProduct.requestProducts: the listed products (position 1) of the asked VIP type. */
    private JSONObject vipProducts(StandInServer.Request r) throws Exception {
        String type = r.first("type");
        String position = r.first("position");
        JSONArray data = new JSONArray();
        for (JSONObject product : products.values()) {
            if (product.getString("vip_type").equals(type)
                    && (position.isEmpty() || product.getString("position").equals(position))) {
                data.put(product);
            }
        }
        return new JSONObject().put("code", "200").put("msg", "ok").put("data", data);
    }

    /** VipRepository.fetchVipIcon: the VIP welfare picture of the game, in two sizes. */
    private JSONObject vipIcon(StandInServer.Request r) throws Exception {
        if (r.first("game_id").isEmpty()) {
            return new JSONObject().put("ret", "400").put("msg", "game_id missing");
        }
        String url = server.url() + "api/vip/icon.bmp?game_id=" + r.first("game_id");
        return new JSONObject().put("ret", "200").put("msg", "ok")
                .put("data", new JSONObject().put("hd_icon", url + "&size=hd").put("sd_icon", url + "&size=sd"));
    }

    /**
     * The picture: a 2x2 gold BMP. Replies are sent as UTF-8 text, so the image is one whose bytes
     * are all below 0x80 (those stay as they are).
     */
    private static String vipIconImage() {
        int[] bytes = {'B', 'M', 70, 0, 0, 0, 0, 0, 0, 0, 54, 0, 0, 0,
                40, 0, 0, 0, 2, 0, 0, 0, 2, 0, 0, 0, 1, 0, 24, 0, 0, 0, 0, 0, 16, 0, 0, 0,
                0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0};
        StringBuilder image = new StringBuilder();
        for (int b : bytes) {
            image.append((char) b);
        }
        for (int row = 0; row < 2; row++) {
            // two pixels (blue, green, red) and two bytes of padding
            image.append("\u0010\u0060\u007f\u0010\u0060\u007f\u0000\u0000");
        }
        return image.toString();
    }

    /**
     * GameStartupAuth.requestVipAuth. The real reply is AES-encrypted with a key from the native
     * SeUtil, which is absent, so no reply here can be verified: it is always a refusal (plain
     * JSON, which the SDK fails to decrypt and treats as refused too).
     */
    private JSONObject launchAuth(StandInServer.Request r) throws Exception {
        Accounts.Account account = server.accounts.byCookie(r.first("authcookie"));
        String msg = account == null ? "未登录或登录已失效" : "无法验证游戏授权";
        return new JSONObject().put("code", "10001").put("msg", msg)
                .put("data", new JSONObject().put("time", r.first("time")));
    }

    // ---- state ----

    /** The user's wallet, created with the starting coins, vouchers and cards; null for an unknown uid. */
    private Wallet wallet(String uid) {
        if (server.accounts.byUid(uid) == null) {
            return null;
        }
        Wallet wallet = wallets.get(uid);
        if (wallet == null) {
            wallet = new Wallet();
            wallet.coins = 5 * COINS_PER_YUAN;
            String today = day(0);
            wallet.vouchers.add(voucher("0", 2, 6, today));
            wallet.vouchers.add(voucher("0", 5, 30, today));
            wallet.vouchers.add(voucher("0", 10, 98, today));
            wallet.cards.add(card(uid, "新手礼包卡", "新手专属礼包，进入游戏后兑换", today));
            wallet.cards.add(card(uid, "VIP体验卡", "7天VIP体验，限本账号使用", today));
            wallets.put(uid, wallet);
        }
        return wallet;
    }

    private Voucher voucher(String gameId, int faceValue, int limitMoney, String today) {
        Voucher v = new Voucher();
        v.id = String.valueOf(nextVoucher++);
        v.gameId = gameId;
        v.faceValue = faceValue;
        v.limitMoney = limitMoney;
        v.createAt = today;
        v.expireAt = day(30);
        return v;
    }

    private Card card(String uid, String name, String desc, String today) {
        Card c = new Card();
        c.id = String.valueOf(nextCard++);
        c.cardId = "C" + c.id;
        c.name = name;
        c.desc = desc;
        c.serial = "VC" + uid + c.id;
        c.number = md5(uid + ":" + c.id).substring(0, 12).toUpperCase();
        c.getTime = today;
        return c;
    }

    private Order newOrder(String uid, String gameId, String kind) {
        Order order = new Order();
        order.id = new SimpleDateFormat("yyyyMMdd").format(new Date()) + String.format("%06d", nextOrder++);
        order.uid = uid;
        order.gameId = gameId;
        order.kind = kind;
        order.status = STATUS_UNPAID;
        order.created = System.currentTimeMillis();
        orders.add(order);
        return order;
    }

    /**
     * A new recharge order closes the user's earlier unpaid ones (they can never be paid here):
     * the voucher and coins they held go back to the user.
     */
    private void closeOpenOrders(String uid, Wallet wallet) {
        for (Order order : orders) {
            if (order.uid.equals(uid) && "game".equals(order.kind) && STATUS_UNPAID.equals(order.status)) {
                order.status = STATUS_CLOSED;
                wallet.coins += order.coins;
                Voucher voucher = order.voucherId != null ? voucherById(wallet, order.voucherId) : null;
                if (voucher != null && order.id.equals(voucher.frozenBy)) {
                    voucher.frozenBy = null;
                }
            }
        }
    }

    /** Paid in full without a pay service: its voucher is spent. */
    private void settle(Order order) {
        order.status = STATUS_PAID;
        Wallet wallet = wallets.get(order.uid);
        Voucher voucher = wallet != null && order.voucherId != null ? voucherById(wallet, order.voucherId) : null;
        if (voucher != null) {
            voucher.used = true;
        }
    }

    private Voucher voucherById(Wallet wallet, String id) {
        for (Voucher v : wallet.vouchers) {
            if (v.id.equals(id)) {
                return v;
            }
        }
        return null;
    }

    /** The channel whose field (qudao_id, pay_type) has this value, or null. */
    private JSONObject findChannel(String field, String value) throws Exception {
        for (JSONObject channel : channels) {
            if (channel.getString(field).equals(value)) {
                return channel;
            }
        }
        return null;
    }

    // ---- seed and helpers ----

    private static JSONObject channel(String id, String name, String payType, String openType, String discount,
                                      int enableVoucher, int enableCredit) throws Exception {
        return new JSONObject().put("qudao_id", id).put("display_name", name).put("pay_type", payType)
                .put("qudao_open_type", openType).put("qudao_icon", "").put("discount", discount)
                .put("recharge_money", new JSONArray()).put("is_limit_money", "0")
                .put("enable_voucher", enableVoucher).put("enable_credit", enableCredit);
    }

    private void product(String id, String name, int originalPrice, int discountPrice, String vipType,
                         String expireDays, String position) throws Exception {
        products.put(id, new JSONObject().put("id", id).put("name", name)
                .put("original_price", String.valueOf(originalPrice)).put("discount_price", String.valueOf(discountPrice))
                .put("is_discount", originalPrice != discountPrice ? "1" : "0").put("vip_type", vipType)
                .put("expire_days", expireDays).put("position", position));
    }

    private static JSONObject cardJson(Card card) throws Exception {
        return new JSONObject().put("id", card.id).put("card_id", card.cardId).put("card_name", card.name)
                .put("card_desc", card.desc).put("serial", card.serial).put("number", card.number)
                .put("get_time", card.getTime).put("hide", card.hidden ? "1" : "0");
    }

    /** What a channel's pay handler gets to pay the order with. */
    private static String payContent(Order order) {
        return "order_id=" + order.id + "&channel=" + order.channel + "&amount=" + yuan(order.payableCents);
    }

    private static Object gatewayFail(boolean json, String message) throws Exception {
        return json ? new JSONObject().put("is_success", "F").put("message", message) : page("支付失败", message);
    }

    private static String page(String title, String text) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title
                + "</h3><p>" + text + "</p></body></html>";
    }

    private static String yuan(int cents) {
        return new BigDecimal(cents).movePointLeft(2).stripTrailingZeros().toPlainString();
    }

    private static String day(int daysAhead) {
        Calendar at = Calendar.getInstance();
        at.add(Calendar.DAY_OF_MONTH, daysAhead);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(at.getTime());
    }

    private static int parseInt(String text, int fallback) {
        try {
            return Integer.parseInt(text.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
