/* Part of the backend stand-in (see StubServer): the endpoints the app calls, under /api/v2 and the older ones without it. */
package com.garveto.stubserver;

import com.garveto.stubserver.StubServer.Reply;
import com.garveto.stubserver.StubServer.Req;
import com.garveto.stubserver.Store.Account;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import static com.garveto.stubserver.StubServer.error;
import static com.garveto.stubserver.StubServer.noContent;
import static com.garveto.stubserver.StubServer.ok;
import static com.garveto.stubserver.StubServer.status;

class Routes {

    private static final String V2 = "/api/v2";
    private static final String DENIED = "请先登录";

    static void register(StubServer server) {
        Store s = server.store;

        // ---- files ----
        server.route("GET", "/covers/(\\w+)\\.png", r -> {
            int rgb = r.path.group(1).hashCode() & 0x7f7f7f | 0x404040;
            return new Reply(200, Media.png(96, rgb), "image/png");
        });
        server.route("GET", "/heads/([\\w-]+)\\.png", r -> {
            byte[] picture = s.heads.get(r.path.group(1));
            return picture == null ? error(404, "未找到") : new Reply(200, picture, "image/png");
        });
        server.route("GET", "/audio/(\\d+)\\.mp3", r -> new Reply(200, Media.mp3(r.id(1), 40), "audio/mpeg"));
        server.route("GET", "/(agreement|privacy)", r -> new Reply(200,
                s.data.getAsJsonObject("pages").get(r.path.group(1)).getAsString().getBytes(StandardCharsets.UTF_8), "text/html;charset=utf-8"));

        // ---- discovery ----
        server.route("GET", V2 + "/discover", r -> {
            JsonObject o = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("banners")) {
                JsonObject b = e.getAsJsonObject().deepCopy();
                b.addProperty("cover", s.url(b.get("cover").getAsString()));
                JsonObject product = new JsonObject();
                for (Map.Entry<String, JsonElement> p : b.getAsJsonObject("product").entrySet()) {
                    JsonObject ref = new JsonObject();
                    ref.add("id", p.getValue());
                    product.add(p.getKey(), ref);
                }
                b.add("product", product);
                banners.add(b);
            }
            o.add("banners", banners);
            JsonArray topics = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("topics")) topics.add(topic(s, e.getAsJsonObject()));
            o.add("topics", topics);
            o.add("today", today(s, new Date()));
            o.add("events", events(s));
            return ok(o);
        });
        server.route("GET", V2 + "/discover/topics/(\\d+)", r -> {
            JsonObject t = s.find("topics", r.id(1));
            return t == null ? error(404, "专题不存在") : ok(topic(s, t));
        });
        server.route("GET", V2 + "/today", r -> {
            JsonObject o = new JsonObject();
            JsonArray headers = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("banners")) {
                JsonObject h = new JsonObject();
                h.addProperty("title", e.getAsJsonObject().get("title").getAsString());
                h.addProperty("cover", s.url(e.getAsJsonObject().get("cover").getAsString()));
                headers.add(h);
            }
            o.add("headers", headers);
            o.add("today", today(s, new Date()));
            return ok(o);
        });
        server.route("GET", V2 + "/today/schedule", r -> {
            Date day = StubServer.parse(r.query.get("date") + " 00:00:00");
            if (day == null) return error(400, "日期不正确");
            Date last = StubServer.plusDays(StubServer.parse(StubServer.today() + " 00:00:00"), s.data.get("schedule_days").getAsInt());
            return day.after(last) ? error(404, "该日节目单尚未发布") : ok(today(s, day));
        });
        server.route("GET", V2 + "/today/current_program", r -> {
            JsonObject program = currentProgram(s);
            return program == null ? error(404, "当前没有节目") : ok(program);
        });
        server.route("GET", V2 + "/today/current_section", r -> {
            JsonObject program = currentProgram(s);
            if (program == null) return error(404, "当前没有节目");
            String now = StubServer.now();
            for (JsonElement e : program.getAsJsonArray("schedules")) {
                JsonObject slot = e.getAsJsonObject();
                if (slot.get("start").getAsString().compareTo(now) <= 0 && slot.get("end").getAsString().compareTo(now) > 0) {
                    return ok(url(s, slot.getAsJsonObject("section").get("id").getAsInt()));
                }
            }
            return error(404, "当前没有节目");
        });
        server.route("GET", V2 + "/bundles/(\\d+)", r -> {
            JsonObject b = s.find("bundles", r.id(1));
            return b == null ? error(404, "书单不存在") : ok(bundle(s, b, true));
        });
        server.route("GET", V2 + "/bundles", r -> {
            JsonArray list = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("bundles")) {
                if (!"dianming".equals(r.query.get("buyer")) || e.getAsJsonObject().get("dianming").getAsBoolean()) {
                    list.add(bundle(s, e.getAsJsonObject(), false));
                }
            }
            JsonObject o = new JsonObject();
            o.add("bundles", list);
            return ok(o);
        });
        server.route("GET", V2 + "/events", r -> {
            JsonObject o = new JsonObject();
            o.add("events", events(s));
            return ok(o);
        });
        server.route("GET", V2 + "/events/(\\d+)", r -> {
            JsonObject e = s.find("events", r.id(1));
            if (e == null) return error(404, "活动不存在");
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "title", "subtitle", "detail", "event_time", "creator"}) o.add(key, e.get(key));
            o.addProperty("cover", s.url(e.get("cover").getAsString()));
            o.addProperty("audio_file", e.get("audio").getAsBoolean() ? s.base + "/audio/" + (9000 + r.id(1)) + ".mp3" : "");
            o.addProperty("has_liked", r.account != null && r.account.likedEvents.contains(r.id(1)));
            o.add("comments", s.commentsOf(r.account, "event", r.id(1), null));
            return ok(o);
        });
        server.route("GET", V2 + "/events/(\\d+)/comments", r -> {
            JsonObject o = new JsonObject();
            o.add("comments", s.commentsOf(r.account, "event", r.id(1), r.query.get("timestamp")));
            return ok(o);
        });
        server.route("POST", V2 + "/events/(\\d+)/like", r -> {
            if (r.account == null) return error(401, DENIED);
            r.account.likedEvents.add(r.id(1));
            return status(201, new JsonObject());
        });
        server.route("DELETE", V2 + "/events/(\\d+)/like", r -> {
            if (r.account == null) return error(401, DENIED);
            r.account.likedEvents.remove(r.id(1));
            return noContent();
        });

        // ---- books, comments, danmu ----
        server.route("GET", V2 + "/bookstore", r -> {
            JsonObject o = new JsonObject();
            JsonArray categories = new JsonArray();
            for (Map.Entry<String, JsonElement> c : s.data.getAsJsonObject("labels").entrySet()) {
                JsonObject cat = new JsonObject();
                cat.addProperty("header", c.getKey());
                cat.add("labels", c.getValue());
                categories.add(cat);
            }
            o.add("categories", categories);
            JsonArray collections = new JsonArray();
            for (JsonElement e : s.data.getAsJsonArray("collections")) {
                JsonObject c = e.getAsJsonObject();
                JsonObject col = new JsonObject();
                col.add("id", c.get("id"));
                col.add("title", c.get("title"));
                col.addProperty("cover", s.url(c.get("cover").getAsString()));
                JsonArray bundles = new JsonArray();
                for (JsonElement id : c.getAsJsonArray("bundles")) bundles.add(bundle(s, s.find("bundles", id.getAsInt()), false));
                col.add("bundles", bundles);
                collections.add(col);
            }
            o.add("collections", collections);
            return ok(o);
        });
        server.route("GET", V2 + "/books/(\\d+)", r -> s.book(r.id(1)) == null ? error(404, "书籍不存在") : ok(s.bookFor(r.account, r.id(1))));
        server.route("GET", V2 + "/books/(\\d+)/images", r -> {
            JsonObject b = s.book(r.id(1));
            if (b == null) return error(404, "书籍不存在");
            JsonArray images = new JsonArray();
            for (JsonElement e : b.has("images") ? b.getAsJsonArray("images") : new JsonArray()) {
                JsonObject image = e.getAsJsonObject().deepCopy();
                image.addProperty("url", s.base + image.get("url").getAsString());
                images.add(image);
            }
            return ok(images);
        });
        server.route("GET", V2 + "/books/(\\d+)/comments", r -> {
            JsonObject o = new JsonObject();
            o.add("comments", s.commentsOf(r.account, "book", r.id(1), r.query.get("timestamp")));
            return ok(o);
        });
        server.route("POST", V2 + "/comments", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject c = comment(s, r.account, r.str("type"), r.num("id"), r.str("content"));
            return c == null ? error(400, "评论内容不能为空") : status(201, s.commentFor(r.account, c, null));
        });
        server.route("POST", "/eventcomment/", r -> {
            JsonObject data = new JsonObject();
            JsonObject c = r.account == null ? null : comment(s, r.account, "event", r.num("eventId"), r.str("content"));
            if (c == null) data.addProperty("msg", r.account == null ? DENIED : "评论内容不能为空");
            else data = s.commentFor(r.account, c, null);
            JsonObject o = new JsonObject();
            o.add("data", data);
            return status(c == null ? 400 : 201, o);
        });
        server.route("GET", V2 + "/comments/(\\d+)", r -> {
            JsonObject c = s.comment(r.id(1));
            return c == null ? error(404, "评论不存在") : ok(s.commentFor(r.account, c, null));
        });
        server.route("DELETE", V2 + "/comments/(\\d+)", r -> {
            JsonObject c = s.comment(r.id(1));
            if (r.account == null) return error(401, DENIED);
            if (c == null || c.get("account").getAsInt() != r.account.id) return error(404, "评论不存在");
            s.comments.remove(c);
            return noContent();
        });
        server.route("GET", V2 + "/comments/(\\d+)/replies", r -> {
            JsonObject c = s.comment(r.id(1));
            return c == null ? error(404, "评论不存在") : ok(s.commentFor(r.account, c, r.query.get("timestamp")));
        });
        server.route("POST", V2 + "/comments/(\\d+)/reply", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject c = s.comment(r.id(1));
            if (c == null) return error(404, "评论不存在");
            JsonObject reply = new JsonObject();
            reply.addProperty("id", ++s.nextId);
            reply.addProperty("content", r.str("content"));
            reply.addProperty("created_at", StubServer.now());
            reply.add("account", s.accountRef(r.account.id));
            int to = r.num("reply_id");
            for (JsonElement e : c.getAsJsonArray("replies")) {
                if (e.getAsJsonObject().get("id").getAsInt() == to) reply.add("reply_to_whom", e.getAsJsonObject().get("account"));
            }
            c.getAsJsonArray("replies").add(reply);
            return status(201, reply);
        });
        server.route("DELETE", V2 + "/replies/(\\d+)", r -> {
            if (r.account == null) return error(401, DENIED);
            for (JsonObject c : s.comments) {
                JsonArray replies = c.getAsJsonArray("replies");
                for (int i = 0; i < replies.size(); i++) {
                    JsonObject reply = replies.get(i).getAsJsonObject();
                    if (reply.get("id").getAsInt() == r.id(1) && reply.getAsJsonObject("account").get("id").getAsInt() == r.account.id) {
                        replies.remove(i);
                        return noContent();
                    }
                }
            }
            return error(404, "回复不存在");
        });
        server.route("POST", V2 + "/comments/(\\d+)/like", r -> like(s, r, true));
        server.route("DELETE", V2 + "/comments/(\\d+)/like", r -> like(s, r, false));
        server.route("GET", V2 + "/danmu", r -> {
            JsonObject o = new JsonObject();
            o.add("danmus", StubServer.array(s.danmu.getOrDefault(r.num("section_id"), new ArrayList<>())));
            return ok(o);
        });
        server.route("POST", V2 + "/danmu/add", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject d = new JsonObject();
            d.addProperty("content", r.str("content"));
            d.addProperty("offset", r.num("offset"));
            s.danmu.computeIfAbsent(r.num("section_id"), k -> new ArrayList<>()).add(d);
            return status(201, d);
        });
        server.route("POST", V2 + "/download", r -> {
            int id = r.num("id");
            JsonObject section = s.section(id);
            if (section == null) return error(404, "章节不存在");
            if (!s.owns(r.account, section)) return error(403, "请先购买");
            return ok(url(s, id));
        });

        // ---- history and bookmarks ----
        server.route("POST", V2 + "/books/(\\d+)/history", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject h = new JsonObject();
            h.addProperty("section_id", r.num("section_id"));
            h.addProperty("offset", r.num("offset"));
            h.addProperty("last_modified", StubServer.now());
            r.account.history.remove(r.id(1));
            r.account.history.put(r.id(1), h);
            return status(201, history(s, r.id(1), h));
        });
        server.route("GET", V2 + "/books/(\\d+)/history", r -> {
            JsonObject h = r.account == null ? null : r.account.history.get(r.id(1));
            return ok(h == null ? "null" : history(s, r.id(1), h).toString());
        });
        server.route("DELETE", V2 + "/books/(\\d+)/history", r -> {
            if (r.account == null) return error(401, DENIED);
            return r.account.history.remove(r.id(1)) == null ? error(404, "没有收听记录") : noContent();
        });
        server.route("GET", V2 + "/account/history", r -> {
            if (r.account == null) return error(401, DENIED);
            List<JsonObject> list = new ArrayList<>();
            for (Map.Entry<Integer, JsonObject> h : r.account.history.entrySet()) list.add(0, history(s, h.getKey(), h.getValue()));
            JsonObject o = new JsonObject();
            o.add("histories", StubServer.array(list));
            return ok(o);
        });
        server.route("POST", V2 + "/bookmarks", r -> {
            if (r.account == null) return error(401, DENIED);
            JsonObject section = s.section(r.num("section_id"));
            if (section == null) return error(404, "章节不存在");
            JsonObject m = new JsonObject();
            m.addProperty("id", ++s.nextId);
            m.addProperty("account", r.account.id);
            m.addProperty("book", s.bookOfSection(section.get("id").getAsInt()));
            m.addProperty("offset", r.num("offset"));
            m.addProperty("comment", r.str("comment"));
            m.addProperty("last_modified", StubServer.now());
            m.add("section", s.simpleSection(section));
            s.bookmarks.add(m);
            return status(201, m);
        });
        server.route("GET", V2 + "/account/bookmarks", r -> {
            if (r.account == null) return error(401, DENIED);
            Map<Integer, JsonObject> books = new java.util.LinkedHashMap<>();
            for (JsonObject m : s.bookmarks) {
                if (m.get("account").getAsInt() != r.account.id) continue;
                int bookId = m.get("book").getAsInt();
                JsonObject b = books.computeIfAbsent(bookId, k -> {
                    JsonObject o = s.simpleBook(k);
                    o.add("bookmarks", new JsonArray());
                    return o;
                });
                b.getAsJsonArray("bookmarks").add(m);
            }
            JsonObject o = new JsonObject();
            o.add("books", StubServer.array(new ArrayList<>(books.values())));
            return ok(o);
        });
        server.route("DELETE", V2 + "/bookmarks/(\\d+)", r -> {
            if (r.account == null) return error(401, DENIED);
            for (JsonObject m : s.bookmarks) {
                if (m.get("id").getAsInt() == r.id(1) && m.get("account").getAsInt() == r.account.id) {
                    s.bookmarks.remove(m);
                    return noContent();
                }
            }
            return error(404, "书签不存在");
        });

        Accounts.register(server);
        Payments.register(server);
    }

    private static Reply like(Store s, Req r, boolean like) {
        if (r.account == null) return error(401, DENIED);
        JsonObject c = s.comment(r.id(1));
        if (c == null) return error(404, "评论不存在");
        JsonArray likes = c.getAsJsonArray("likes");
        likes.remove(new JsonPrimitive(r.account.id));
        if (like) {
            likes.add(r.account.id);
            return status(201, new JsonObject());
        }
        return noContent();
    }

    private static JsonObject comment(Store s, Account account, String type, int target, String content) {
        if (content == null || content.trim().isEmpty()) return null;
        JsonObject c = new JsonObject();
        c.addProperty("id", ++s.nextId);
        c.addProperty("type", type);
        c.addProperty("target", target);
        c.addProperty("content", content);
        c.addProperty("created_at", StubServer.now());
        c.addProperty("account", account.id);
        c.add("likes", new JsonArray());
        c.add("replies", new JsonArray());
        s.comments.add(c);
        return c;
    }

    static JsonObject url(Store s, int sectionId) {
        JsonObject o = new JsonObject();
        o.addProperty("url", s.base + "/audio/" + sectionId + ".mp3");
        return o;
    }

    private static JsonObject history(Store s, int bookId, JsonObject h) {
        JsonObject o = new JsonObject();
        o.add("book", s.simpleBook(bookId));
        JsonObject section = s.section(h.get("section_id").getAsInt());
        o.add("section", section == null ? null : s.simpleSection(section));
        o.add("offset", h.get("offset"));
        double length = section == null ? 1 : Math.max(1, section.get("length").getAsInt() * 60);
        o.addProperty("progress", Math.min(1, h.get("offset").getAsInt() / length));
        o.add("last_modified", h.get("last_modified"));
        return o;
    }

    private static JsonObject topic(Store s, JsonObject t) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "subtitle"}) o.add(key, t.get(key));
        JsonArray contents = new JsonArray();
        for (JsonElement e : t.getAsJsonArray("contents")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.add("id", c.get("id"));
            item.add("content", c.get("content"));
            JsonObject product = new JsonObject();
            if (c.has("book")) product.add("book", s.simpleBook(c.get("book").getAsInt()));
            else product.add("bundle", bundle(s, s.find("bundles", c.get("bundle").getAsInt()), false));
            item.add("product", product);
            contents.add(item);
        }
        o.add("topic_contents", contents);
        return o;
    }

    private static JsonObject bundle(Store s, JsonObject b, boolean withBooks) {
        JsonObject o = new JsonObject();
        o.add("id", b.get("id"));
        o.add("title", b.get("title"));
        o.addProperty("cover", s.url(b.get("cover").getAsString()));
        JsonArray labels = new JsonArray();
        for (JsonElement id : b.getAsJsonArray("labels")) {
            for (Map.Entry<String, JsonElement> c : s.data.getAsJsonObject("labels").entrySet())
                for (JsonElement l : c.getValue().getAsJsonArray())
                    if (l.getAsJsonObject().get("id").getAsInt() == id.getAsInt()) labels.add(l);
        }
        o.add("labels", labels);
        if (withBooks) {
            JsonArray books = new JsonArray();
            for (JsonElement id : b.getAsJsonArray("books")) books.add(s.simpleBook(id.getAsInt()));
            o.add("books", books);
        }
        return o;
    }

    private static JsonArray events(Store s) {
        JsonArray out = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("events")) {
            JsonObject ev = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            for (String key : new String[]{"id", "title", "subtitle"}) o.add(key, ev.get(key));
            o.addProperty("thumbnail", s.url(ev.get("thumbnail").getAsString()));
            out.add(o);
        }
        return out;
    }

    /** The day's programs, their schedules splitting each program's time among its sections. */
    static JsonObject today(Store s, Date day) {
        String date = new java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.CHINA).format(day);
        JsonObject o = new JsonObject();
        o.addProperty("date", date);
        JsonArray programs = new JsonArray();
        for (JsonElement e : s.data.getAsJsonArray("programs")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject program = new JsonObject();
            program.add("id", p.get("id"));
            String start = date + " " + p.get("start").getAsString();
            String end = date + " " + p.get("end").getAsString();
            program.addProperty("start", start);
            program.addProperty("end", end);
            JsonObject book = s.simpleBook(p.get("book").getAsInt());
            program.add("book", book);
            JsonArray sections = p.getAsJsonArray("sections");
            long from = StubServer.parse(start).getTime();
            long step = (StubServer.parse(end).getTime() - from) / sections.size();
            JsonArray schedules = new JsonArray();
            for (int i = 0; i < sections.size(); i++) {
                JsonObject slot = new JsonObject();
                slot.addProperty("start", StubServer.format(new Date(from + step * i)));
                slot.addProperty("end", i == sections.size() - 1 ? end : StubServer.format(new Date(from + step * (i + 1))));
                slot.add("section", s.simpleSection(s.section(sections.get(i).getAsInt())));
                schedules.add(slot);
            }
            program.add("schedules", schedules);
            programs.add(program);
        }
        o.add("programs", programs);
        return o;
    }

    private static JsonObject currentProgram(Store s) {
        String now = StubServer.now();
        for (JsonElement e : today(s, new Date()).getAsJsonArray("programs")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("start").getAsString().compareTo(now) <= 0 && p.get("end").getAsString().compareTo(now) > 0) return p;
        }
        return null;
    }
}
