/*
 * Part of the backend stand-in (see StubServer): coins, purchases, VIP, redeem codes and the
 * recharge orders, which stay unpaid until a payment service's answer is validated. Answers that
 * a payment service would sign are signed with the server's own secret; only tests ask for one
 * (alipayPaid, weixinPaid, googlePaid).
 */
package com.garveto.stubserver;

import com.garveto.stubserver.StubServer.Req;
import com.garveto.stubserver.Store.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static com.garveto.stubserver.StubServer.error;
import static com.garveto.stubserver.StubServer.ok;
import static com.garveto.stubserver.StubServer.status;

class Payments {

    private static final String V2 = "/api/v2";
    private static final String DENIED = "请先登录";
    private static final String SECRET = StubServer.random(16);
    private static final Pattern TRADE = Pattern.compile("out_trade_no=\"(\\w+)\"");

    static void register(StubServer server) {
        Store s = server.store;

        server.route("POST", V2 + "/account/buy", r -> {
            if (r.account == null) return error(401, DENIED);
            Account a = r.account;
            int id = r.num("product_id");
            String type = r.str("product_type");
            JsonObject product = new JsonObject();
            int price;
            if ("section".equals(type)) {
                JsonObject section = s.section(id);
                if (section == null) return error(404, "章节不存在");
                if (s.owns(a, section)) return error(400, "已购买");
                price = section.get("price").getAsInt();
                product.add("section", s.simpleSection(section));
                product.add("book", s.simpleBook(s.bookOfSection(id)));
            } else if ("package".equals(type)) {
                JsonObject pack = s.packageOf(id);
                if (pack == null) return error(404, "套餐不存在");
                if (a.packages.contains(id)) return error(400, "已购买");
                price = pack.get("price").getAsInt();
                JsonObject p = new JsonObject();
                p.add("id", pack.get("id"));
                p.add("title", pack.get("title"));
                product.add("package", p);
                int bookId = s.bookOfSection(pack.getAsJsonArray("sections").get(0).getAsInt());
                product.add("book", s.simpleBook(bookId));
            } else if ("subscription".equals(type)) {
                JsonObject plan = s.find("subscriptions", id);
                if (plan == null) return error(404, "会员不存在");
                price = plan.get("price").getAsInt();
                product.add("subscription", plan);
            } else {
                return error(400, "商品类型不正确");
            }
            if (a.balance < price) return error(400, "余额不足，请先充值");
            a.balance -= price;
            if ("section".equals(type)) {
                a.sections.add(id);
            } else if ("package".equals(type)) {
                a.packages.add(id);
                for (JsonElement sec : s.packageOf(id).getAsJsonArray("sections")) a.sections.add(sec.getAsInt());
            } else {
                Date end = StubServer.parse(a.expiredAt);
                Date from = end != null && end.after(new Date()) ? end : new Date();
                a.expiredAt = StubServer.format(StubServer.plusDays(from, s.find("subscriptions", id).get("days").getAsInt()));
            }
            JsonObject purchase = new JsonObject();
            purchase.add("product", product);
            purchase.addProperty("amount", price);
            purchase.addProperty("transaction_time", StubServer.now());
            a.purchases.add(0, purchase);
            return status(201, a.json());
        });
        server.route("POST", V2 + "/account/redeem", r -> {
            if (r.account == null) return error(401, DENIED);
            String message = redeem(s, r.account, r.str("code"));
            return message != null ? error(400, message) : ok(r.account.json());
        });
        server.route("POST", "/account/redeem/", r -> {
            String message = r.account == null ? DENIED : redeem(s, r.account, r.str("code"));
            JsonObject data = new JsonObject();
            if (message != null) {
                data.addProperty("msg", message);
                JsonObject o = new JsonObject();
                o.add("data", data);
                return status(r.account == null ? 401 : 400, o);
            }
            data.addProperty("balance", r.account.balance);
            JsonObject o = new JsonObject();
            o.add("data", data);
            return ok(o);
        });
        server.route("GET", V2 + "/account/subscriptions", r -> {
            JsonObject o = new JsonObject();
            o.add("subscriptions", s.data.getAsJsonArray("subscriptions"));
            return ok(o);
        });
        server.route("GET", V2 + "/account/recharge/products", r -> products(s));
        server.route("GET", V2 + "/account/recharge/googleplay/products", r -> products(s));
        server.route("POST", V2 + "/account/recharge/alipay/order", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject product = s.find("recharge_products", r.num("product_id"));
            if (product == null) return error(404, "商品不存在");
            JsonObject order = order(s, r.account, product, "alipay");
            JsonObject o = new JsonObject();
            o.addProperty("order_info", "out_trade_no=\"" + order.get("out_trade_no").getAsString()
                    + "\"&subject=\"" + product.get("descriptor").getAsString() + "\"&total_fee=\"" + product.get("price").getAsString() + "\"");
            return ok(o);
        });
        server.route("POST", V2 + "/account/recharge/alipay/validate", r -> validateAlipay(s, r, false));
        server.route("POST", V2 + "/account/recharge/weixin/app_order", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject product = s.find("recharge_products", r.num("product_id"));
            if (product == null) return error(404, "商品不存在");
            return ok(wxOrder(order(s, r.account, product, "weixin")));
        });
        server.route("POST", V2 + "/account/recharge/googleplay/validate", r -> {
            if (r.account == null) return error(401, DENIED);
            String data = r.str("INAPP_PURCHASE_DATA");
            // Google Play's INAPP_DATA_SIGNATURE is a Base64 RSA signature made with Google's key
            // and checked against the app's public key, but this stub accepts it only when it
            // equals StubServer.hash of the purchase data with this process's random SECRET, so
            // only a signature from googleSignature passes.
            if (data == null || !StubServer.hash(SECRET, data).equals(r.str("INAPP_DATA_SIGNATURE"))) return error(400, "支付验证失败");
            String sku = JsonParser.parseString(data).getAsJsonObject().get("productId").getAsString();
            for (JsonElement e : s.data.getAsJsonArray("recharge_products")) {
                if (e.getAsJsonObject().get("product_id").getAsString().equals(sku)) {
                    credit(r.account, e.getAsJsonObject(), "googleplay");
                    return ok(r.account.json());
                }
            }
            return error(404, "商品不存在");
        });

        // ---- DM contracts ----
        server.route("GET", V2 + "/contract/products", r -> {
            JsonObject o = s.data.getAsJsonObject("dm_products").deepCopy();
            for (String list : new String[]{"consumables", "subscriptions"}) {
                for (JsonElement e : o.getAsJsonArray(list)) {
                    JsonObject p = e.getAsJsonObject();
                    p.addProperty("has_purchased", r.account != null && r.account.dmProducts.contains(p.get("id").getAsInt()));
                }
            }
            return ok(o);
        });
        server.route("GET", V2 + "/contract/subscription_status", r -> {
            if (r.account == null || r.account.dmExpiredAt == null) return error(404, "未订阅");
            JsonObject o = new JsonObject();
            o.addProperty("expired_at", r.account.dmExpiredAt);
            return ok(o);
        });
        server.route("POST", V2 + "/contract/order", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject product = dmProduct(s, r.num("product_id"));
            if (product == null) return error(404, "商品不存在");
            JsonObject order = order(s, r.account, product, r.str("pay_type"));
            order.addProperty("dm", true);
            if ("weixin".equals(r.str("pay_type"))) return ok(wxOrder(order));
            JsonObject o = new JsonObject();
            o.addProperty("order_info", "out_trade_no=\"" + order.get("out_trade_no").getAsString() + "\"");
            return ok(o);
        });
        server.route("POST", V2 + "/contract/validate/alipay", r -> validateAlipay(s, r, true));
        server.route("POST", V2 + "/contract/validate/weixin", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject order = s.orders.get(r.str("out_trade_no"));
            if (order == null || !order.get("paid").getAsBoolean()) return error(400, "订单未支付");
            return ok(new JsonObject());
        });
    }

    private static String redeem(Store s, Account a, String code) {
        JsonObject codes = s.data.getAsJsonObject("redeem_codes");
        if (code == null || !codes.has(code)) return "兑换码无效";
        if (!s.usedCodes.add(code)) return "兑换码已被使用";
        a.balance += codes.get(code).getAsInt();
        JsonObject recharge = new JsonObject();
        recharge.addProperty("channel", "兑换码");
        recharge.addProperty("amount", codes.get(code).getAsInt());
        recharge.addProperty("recharge_time", StubServer.now());
        a.recharges.add(0, recharge);
        return null;
    }

    private static StubServer.Reply products(Store s) {
        JsonObject o = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("recharge_products")) list.add(e);
        o.add("products", list);
        return ok(o);
    }

    private static JsonObject dmProduct(Store s, int id) {
        for (String list : new String[]{"consumables", "subscriptions"}) {
            for (JsonElement e : s.data.getAsJsonObject("dm_products").getAsJsonArray(list)) {
                if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject order(Store s, Account a, JsonObject product, String channel) {
        JsonObject order = new JsonObject();
        String tradeNo = "JY" + StubServer.random(8);
        order.addProperty("out_trade_no", tradeNo);
        order.addProperty("account", a.id);
        order.add("product", product);
        order.addProperty("channel", channel);
        order.addProperty("paid", false);
        s.orders.put(tradeNo, order);
        return order;
    }

    private static JsonObject wxOrder(JsonObject order) {
        JsonObject o = new JsonObject();
        o.addProperty("appid", "wx0000000000000000");
        o.addProperty("partnerid", "1000000000");
        o.addProperty("prepayid", "wx" + order.get("out_trade_no").getAsString());
        o.addProperty("noncestr", StubServer.random(8));
        o.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        o.addProperty("package", "Sign=WXPay");
        // A real WeChat app-pay sign covers appid, partnerid, prepayid, package, noncestr and
        // timestamp together with the merchant key. Here it is only StubServer.hash of the trade
        // number with SECRET, and the other fields here are not part of it.
        o.addProperty("sign", StubServer.hash(SECRET, order.get("out_trade_no").getAsString()));
        o.addProperty("out_trade_no", order.get("out_trade_no").getAsString());
        return o;
    }

    private static StubServer.Reply validateAlipay(Store s, Req r, boolean dm) {
        if (r.account == null) return error(401, DENIED);
        String result = r.str("result");
        // Alipay signs its result with its own RSA key, and the server checks that signature with
        // Alipay's public key. This stub instead wants the sign field to be the quoted
        // StubServer.hash of the result with SECRET, so only strings built by alipayPaid in the
        // same process validate.
        if (result == null || !("\"" + StubServer.hash(SECRET, result) + "\"").equals(r.str("sign"))) return error(400, "支付验证失败");
        Matcher m = TRADE.matcher(result);
        JsonObject order = m.find() ? s.orders.get(m.group(1)) : null;
        if (order == null || order.get("account").getAsInt() != r.account.id) return error(404, "订单不存在");
        pay(s, r.account, order);
        return ok(r.account.json());
    }

    private static void pay(Store s, Account a, JsonObject order) {
        if (order.get("paid").getAsBoolean()) return;
        order.addProperty("paid", true);
        JsonObject product = order.getAsJsonObject("product");
        if (order.has("dm")) {
            a.dmProducts.add(product.get("id").getAsInt());
            if (product.has("days")) {
                a.dmExpiredAt = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA)
                        .format(StubServer.plusDays(new Date(), product.get("days").getAsInt()));
            }
        } else {
            credit(a, product, order.get("channel").getAsString());
        }
    }

    private static void credit(Account a, JsonObject product, String channel) {
        a.balance += product.get("coins").getAsInt();
        JsonObject recharge = new JsonObject();
        recharge.addProperty("channel", channel);
        recharge.addProperty("amount", product.get("coins").getAsInt());
        recharge.addProperty("recharge_time", StubServer.now());
        a.recharges.add(0, recharge);
    }

    /** For tests only: Alipay's answer to a paid order, signed as Alipay would sign it. */
    static String alipayPaid(String orderInfo) {
        String result = orderInfo + "&success=\"true\"";
        // The answer says sign_type "RSA", as Alipay's does, but the sign value is the
        // SECRET-keyed hash that validateAlipay checks, not an RSA signature.
        return "resultStatus={9000};memo={};result={" + result + "&sign_type=\"RSA\"&sign=\"" + StubServer.hash(SECRET, result) + "\"}";
    }

    /** For tests only: WeChat's notice that the order was paid. */
    static void weixinPaid(Store s, String outTradeNo) {
        JsonObject order = s.orders.get(outTradeNo);
        for (Account a : s.accounts) if (a.id == order.get("account").getAsInt()) pay(s, a, order);
    }

    /** For tests only: Google Play's signature of a purchase's data. */
    static String googleSignature(String data) {
        return StubServer.hash(SECRET, data);
    }
}
