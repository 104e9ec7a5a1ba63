/* Part of the backend stand-in (see StubServer): accounts, codes, the account's lists and the older /account endpoints. */
package com.garveto.stubserver;

import com.garveto.stubserver.StubServer.Reply;
import com.garveto.stubserver.StubServer.Req;
import com.garveto.stubserver.Store.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

import static com.garveto.stubserver.StubServer.error;
import static com.garveto.stubserver.StubServer.ok;
import static com.garveto.stubserver.StubServer.status;

class Accounts {

    private static final String V2 = "/api/v2";
    private static final String DENIED = "请先登录";
    /** The service that issues the app's own SMS codes; SMSSDK's codes come as "ShareSDK". */
    static final String SERVICE = "jinyong";

    static void register(StubServer server) {
        Store s = server.store;

        server.route("POST", V2 + "/account/login", r -> {
            Account a = s.find("username", r.str("username"));
            if (a == null) a = s.find("email", r.str("username"));
            if (a == null || !a.checks(r.str("password"))) return error(400, "用户名或密码错误");
            return ok(a.json());
        });
        server.route("POST", V2 + "/account/login/phone", r -> {
            Account a = s.find("phone", r.str("zone") + ":" + r.str("phone"));
            if (a == null || !a.checks(r.str("password"))) return error(400, "手机号或密码错误");
            return ok(a.json());
        });
        server.route("POST", V2 + "/account/signup/email", r -> {
            String username = r.str("username");
            if (username == null || username.isEmpty() || r.str("password") == null) return error(400, "请填写用户名和密码");
            if (s.find("username", username) != null) return error(400, "用户名已被注册");
            if (s.find("email", r.str("email")) != null) return error(400, "邮箱已被注册");
            Account a = s.newAccount("email");
            a.username = username;
            a.nickname = r.str("nickname") == null ? username : r.str("nickname");
            a.email = r.str("email") == null ? "" : r.str("email");
            a.setPassword(r.str("password"));
            return status(201, a.json());
        });
        server.route("POST", V2 + "/account/request_code", r -> {
            String zone = r.str("zone");
            String phone = r.str("phone");
            if (zone == null || phone == null || phone.isEmpty()) return error(400, "请输入手机号");
            boolean known = s.find("phone", zone + ":" + phone) != null;
            String type = r.str("sms_type");
            if (("sign_up".equals(type) || "update_phone".equals(type)) && known) return error(400, "手机号已被注册");
            if ("reset_password".equals(type) && !known) return error(400, "手机号未注册");
            s.codes.put("sms:" + zone + ":" + phone, StubServer.code());
            JsonObject o = new JsonObject();
            o.addProperty("service", SERVICE);
            return ok(o);
        });
        // SMSSDK's own service, which the app's SMSSDK calls: it issues a code like request_code
        server.route("POST", "/smssdk/code", r -> {
            if (r.str("zone") == null || r.str("phone") == null) return error(400, "请输入手机号");
            // Unlike SMSSDK's service, which sends the code to the phone by SMS, this stub sends
            // nothing: it only stores a new code under the same "sms:" zone and phone key that
            // request_code writes and checkSms reads.
            s.codes.put("sms:" + r.str("zone") + ":" + r.str("phone"), StubServer.code());
            return ok(new JsonObject());
        });
        server.route("POST", V2 + "/account/signup/phone", r -> {
            String zone = r.str("zone");
            String phone = r.str("phone");
            if (!checkSms(s, r)) return error(400, "验证码错误");
            if (s.find("phone", zone + ":" + phone) != null) return error(400, "手机号已被注册");
            Account a = s.newAccount("phone");
            a.zone = zone;
            a.phone = phone;
            a.username = phone;
            a.nickname = phone;
            a.setPassword(r.str("password"));
            return status(201, a.json());
        });
        server.route("POST", V2 + "/account/forgot/reset/phone", r -> {
            Account a = s.find("phone", r.str("zone") + ":" + r.str("phone"));
            if (a == null) return error(400, "手机号未注册");
            if (!checkSms(s, r)) return error(400, "验证码错误");
            a.setPassword(r.str("password"));
            return ok(new JsonObject());
        });
        server.route("POST", V2 + "/account/forgot/request/email", r -> {
            if (s.find("email", r.str("email")) == null) return error(400, "邮箱未注册");
            s.codes.put("email:" + r.str("email"), StubServer.code());
            JsonObject o = new JsonObject();
            o.addProperty("msg", "验证码已发送");
            return ok(o);
        });
        server.route("POST", V2 + "/account/forgot/reset/email", r -> {
            Account a = s.find("email", r.str("email"));
            String code = s.codes.get("email:" + r.str("email"));
            if (a == null || code == null || !code.equals(r.str("code"))) return error(400, "验证码错误");
            s.codes.remove("email:" + r.str("email"));
            a.setPassword(r.str("password"));
            return ok(new JsonObject());
        });
        server.route("GET", V2 + "/account/sync", r -> r.account == null ? error(401, DENIED) : ok(r.account.json()));
        server.route("POST", V2 + "/account/logout", r -> {
            if (r.account == null) return error(401, DENIED);
            r.account.token = StubServer.random(20);
            return ok(new JsonObject());
        });
        server.route("POST", V2 + "/account/update/password", r -> {
            if (r.account == null) return error(401, DENIED);
            if (!r.account.checks(r.str("old"))) return error(400, "原密码错误");
            r.account.setPassword(r.str("new"));
            return ok(new JsonObject());
        });
        server.route("POST", V2 + "/account/update/info", r -> {
            if (r.account == null) return error(401, DENIED);
            if (r.str("nickname") != null) r.account.nickname = r.str("nickname");
            if (r.str("email") != null) r.account.email = r.str("email");
            return ok(r.account.json());
        });
        server.route("POST", V2 + "/account/update/phone", r -> {
            if (r.account == null) return error(401, DENIED);
            if (!checkSms(s, r)) return error(400, "验证码错误");
            if (s.find("phone", r.str("zone") + ":" + r.str("phone")) != null) return error(400, "手机号已被注册");
            r.account.zone = r.str("zone");
            r.account.phone = r.str("phone");
            return ok(r.account.json());
        });
        server.route("POST", V2 + "/account/update/head", r -> {
            if (r.account == null) return error(401, DENIED);
            byte[] picture = r.parts.get("head");
            if (picture == null || picture.length == 0) return error(400, "请选择头像");
            String name = r.account.id + "-" + StubServer.random(4);
            s.heads.put(name, picture);
            r.account.head = s.base + "/heads/" + name + ".png";
            JsonObject o = new JsonObject();
            o.addProperty("head", r.account.head);
            return ok(o);
        });
        server.route("GET", V2 + "/terms", r -> ok(s.data.getAsJsonObject("terms")));
        server.route("POST", V2 + "/feedback", r -> {
            if (r.str("content") == null || r.str("content").trim().isEmpty()) return error(400, "请输入反馈内容");
            s.feedback.add(r.body);
            return status(201, new JsonObject());
        });

        // ---- the account's lists ----
        server.route("GET", V2 + "/account/comments", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonArray list = new JsonArray();
            for (JsonObject c : s.comments) {
                if (c.get("account").getAsInt() == r.account.id) {
                    JsonObject o = s.commentFor(r.account, c, null);
                    JsonObject replyTo = new JsonObject();
                    if ("book".equals(c.get("type").getAsString())) replyTo.add("book", s.simpleBook(c.get("target").getAsInt()));
                    else replyTo.add("event", s.find("events", c.get("target").getAsInt()));
                    o.add("reply_to", replyTo);
                    list.add(o);
                }
                for (JsonElement e : c.getAsJsonArray("replies")) {
                    JsonObject reply = e.getAsJsonObject();
                    if (reply.getAsJsonObject("account").get("id").getAsInt() != r.account.id) continue;
                    JsonObject o = reply.deepCopy();
                    o.add("replies", new JsonArray());
                    JsonObject root = new JsonObject();
                    root.add("id", c.get("id"));
                    root.add("content", c.get("content"));
                    root.add("account", s.accountRef(c.get("account").getAsInt()));
                    JsonObject replyTo = new JsonObject();
                    replyTo.add("root_comment", root);
                    o.add("reply_to", replyTo);
                    list.add(o);
                }
            }
            JsonObject o = new JsonObject();
            o.add("comments", list);
            return ok(o);
        });
        server.route("GET", V2 + "/account/books", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonArray books = new JsonArray();
            for (int bookId : purchasedBooks(s, r.account)) books.add(s.simpleBook(bookId));
            JsonObject o = new JsonObject();
            o.add("purchased_books", books);
            return ok(o);
        });
        server.route("GET", V2 + "/account/purchases", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject o = new JsonObject();
            o.add("purchases", StubServer.array(r.account.purchases));
            return ok(o);
        });
        server.route("GET", V2 + "/account/recharges", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject o = new JsonObject();
            o.add("recharges", StubServer.array(r.account.recharges));
            return ok(o);
        });

        // ---- the older endpoints, under the host without /api/v2 ----
        server.route("POST", "/account/levels/", r -> {
            String lang = "zht".equals(r.query.get("lang")) ? "zht" : "zhs";
            JsonArray levels = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("levels")) {
                JsonObject level = e.getAsJsonObject().deepCopy();
                level.add("title", level.getAsJsonObject("title").get(lang));
                levels.add(level);
            }
            return ok(levels);
        });
        server.route("POST", "/account/purchasedbooks/", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonArray list = new JsonArray();
            for (int bookId : purchasedBooks(s, r.account)) {
                JsonObject o = new JsonObject();
                o.addProperty("bookId", bookId);
                o.addProperty("purchasedTime", StubServer.now());
                list.add(o);
            }
            return ok(list);
        });
        server.route("POST", "/account/bookfavorites/", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, String> f : r.account.bookFavorites.entrySet()) {
                JsonObject b = s.book(f.getKey());
                JsonObject book = new JsonObject();
                book.addProperty("bookId", f.getKey());
                book.addProperty("volumeTitle", b.get("title").getAsString());
                book.addProperty("coverImage", s.url(b.get("cover").getAsString()));
                book.addProperty("recorder", b.get("recorder").getAsString());
                book.addProperty("descriptor", b.get("descriptor").getAsString());
                book.add("dialect", b.get("dialect"));
                JsonObject o = new JsonObject();
                o.add("book", book);
                o.addProperty("createdAt", f.getValue());
                list.add(o);
            }
            return ok(list);
        });
        server.route("POST", "/account/eventfavorites/", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonArray list = new JsonArray();
            for (Map.Entry<Integer, String> f : r.account.eventFavorites.entrySet()) {
                JsonObject e = s.find("events", f.getKey());
                JsonObject event = new JsonObject();
                event.addProperty("eventId", f.getKey());
                event.addProperty("title", e.get("title").getAsString());
                event.addProperty("cover", s.url(e.get("cover").getAsString()));
                event.addProperty("creator", e.get("creator").getAsString());
                event.addProperty("detail", e.get("detail").getAsString());
                JsonObject o = new JsonObject();
                o.add("event", event);
                o.addProperty("createdAt", f.getValue());
                list.add(o);
            }
            return ok(list);
        });
    }

    /** Whether the request carries the code last sent to its zone and phone (by either service). */
    private static boolean checkSms(Store s, Req r) {
        String key = "sms:" + r.str("zone") + ":" + r.str("phone");
        String code = s.codes.get(key);
        if (code == null || !code.equals(r.str("code"))) return false;
        s.codes.remove(key);
        return true;
    }

    /** The books of which the account bought a package or a section. */
    static java.util.List<Integer> purchasedBooks(Store s, Account a) {
        java.util.List<Integer> books = new java.util.ArrayList<>();
        for (JsonElement e : s.data.getAsJsonArray("books")) {
            JsonObject b = e.getAsJsonObject();
            for (JsonElement p : b.getAsJsonArray("packages")) {
                if (a.packages.contains(p.getAsJsonObject().get("id").getAsInt())) books.add(b.get("id").getAsInt());
            }
            if (books.contains(b.get("id").getAsInt())) continue;
            for (JsonElement sec : b.getAsJsonArray("sections")) {
                if (a.sections.contains(sec.getAsJsonObject().get("id").getAsInt())) {
                    books.add(b.get("id").getAsInt());
                    break;
                }
            }
        }
        return books;
    }
}
