/* Part of the backend stand-in (see StubServer): the catalogue of data.json and the server's state. */
package com.garveto.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Store {

    static class Account {
        int id;
        String token;
        String accountType;
        String username = "";
        String nickname = "";
        String email = "";
        /** null while the account has no phone, as the app reads an unbound one */
        String phone;
        String zone = "";
        String head = "";
        String salt;
        String passwordHash;
        int level = 1;
        int balance;
        String expiredAt = "";
        String dmExpiredAt;
        final Set<Integer> sections = new HashSet<>();
        final Set<Integer> packages = new HashSet<>();
        final Set<Integer> dmProducts = new HashSet<>();
        final Map<Integer, JsonObject> history = new LinkedHashMap<>();
        final List<JsonObject> purchases = new ArrayList<>();
        final List<JsonObject> recharges = new ArrayList<>();
        final Set<Integer> likedEvents = new HashSet<>();
        final Map<Integer, String> bookFavorites = new LinkedHashMap<>();
        final Map<Integer, String> eventFavorites = new LinkedHashMap<>();

        boolean checks(String password) {
            return passwordHash != null && passwordHash.equals(StubServer.hash(salt, password));
        }

        void setPassword(String password) {
            salt = StubServer.random(8);
            passwordHash = StubServer.hash(salt, password);
        }

        boolean isVip() {
            Date end = StubServer.parse(expiredAt);
            return end != null && end.after(new Date());
        }

        /** The account as its replies give it, an unbound phone as null. */
        String json() {
            JsonObject o = new JsonObject();
            o.addProperty("id", id);
            o.addProperty("token", token);
            o.addProperty("account_type", accountType);
            o.addProperty("username", username);
            o.addProperty("nickname", nickname);
            o.addProperty("head", head);
            o.addProperty("zone", zone);
            o.addProperty("phone", phone);
            o.addProperty("email", email);
            o.addProperty("level", level);
            o.addProperty("balance", balance);
            JsonObject subscription = new JsonObject();
            subscription.addProperty("expired_at", expiredAt);
            o.add("subscription", subscription);
            return o.toString();
        }
    }

    final JsonObject data;
    String base;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, String> codes = new HashMap<>();
    final List<JsonObject> comments = new ArrayList<>();
    final List<JsonObject> bookmarks = new ArrayList<>();
    final Map<Integer, List<JsonObject>> danmu = new HashMap<>();
    final Map<String, JsonObject> orders = new HashMap<>();
    final Set<String> usedCodes = new HashSet<>();
    final List<JsonObject> feedback = new ArrayList<>();
    /** The pictures accounts uploaded as their avatars, by the name they are served under. */
    final Map<String, byte[]> heads = new HashMap<>();
    int nextId = 1000;

    Store(JsonObject data) {
        this.data = data;
        for (JsonElement e : data.getAsJsonArray("accounts")) {
            JsonObject seed = e.getAsJsonObject();
            Account a = newAccount("email");
            a.username = seed.get("username").getAsString();
            a.nickname = seed.get("nickname").getAsString();
            a.email = seed.get("email").getAsString();
            a.expiredAt = seed.get("expired_at").getAsString();
            a.balance = seed.get("balance").getAsInt();
            a.setPassword(seed.get("password").getAsString());
            for (JsonElement id : seed.getAsJsonArray("book_favorites")) a.bookFavorites.put(id.getAsInt(), StubServer.now());
            for (JsonElement id : seed.getAsJsonArray("event_favorites")) a.eventFavorites.put(id.getAsInt(), StubServer.now());
        }
        for (JsonElement e : data.getAsJsonArray("comments")) {
            JsonObject seed = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", ++nextId);
            String type = seed.has("event") ? "event" : "book";
            c.addProperty("type", type);
            c.addProperty("target", seed.get(type).getAsInt());
            c.addProperty("content", seed.get("content").getAsString());
            c.addProperty("created_at", seed.get("created_at").getAsString());
            c.addProperty("account", find("username", seed.get("account").getAsString()).id);
            c.add("likes", new JsonArray());
            c.add("replies", new JsonArray());
            comments.add(c);
        }
    }

    Account byToken(String token) {
        for (Account a : accounts) if (token.equals(a.token)) return a;
        return null;
    }

    Account find(String field, String value) {
        if (value == null || value.isEmpty()) return null;
        for (Account a : accounts) {
            String v = field.equals("username") ? a.username : field.equals("email") ? a.email : a.zone + ":" + a.phone;
            if (value.equalsIgnoreCase(v)) return a;
        }
        return null;
    }

    Account newAccount(String type) {
        Account a = new Account();
        a.id = ++nextId;
        a.accountType = type;
        a.token = StubServer.random(20);
        accounts.add(a);
        return a;
    }

    // ---- catalogue ----

    JsonObject book(int id) {
        for (JsonElement e : data.getAsJsonArray("books")) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject section(int id) {
        for (JsonElement b : data.getAsJsonArray("books"))
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("sections"))
                if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
        return null;
    }

    int bookOfSection(int sectionId) {
        for (JsonElement b : data.getAsJsonArray("books"))
            for (JsonElement s : b.getAsJsonObject().getAsJsonArray("sections"))
                if (s.getAsJsonObject().get("id").getAsInt() == sectionId) return b.getAsJsonObject().get("id").getAsInt();
        return -1;
    }

    JsonObject find(String list, int id) {
        for (JsonElement e : data.getAsJsonArray(list)) if (e.getAsJsonObject().get("id").getAsInt() == id) return e.getAsJsonObject();
        return null;
    }

    JsonObject packageOf(int id) {
        for (JsonElement b : data.getAsJsonArray("books"))
            for (JsonElement p : b.getAsJsonObject().getAsJsonArray("packages"))
                if (p.getAsJsonObject().get("id").getAsInt() == id) return p.getAsJsonObject();
        return null;
    }

    String url(String path) {
        return path.startsWith("/") ? base + path : path;
    }

    boolean owns(Account a, JsonObject section) {
        return section.get("is_free").getAsBoolean() || (a != null && (a.sections.contains(section.get("id").getAsInt()) || a.isVip()));
    }

    JsonObject simpleBook(int id) {
        JsonObject b = book(id);
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("title", b.get("title").getAsString());
        o.addProperty("cover", url(b.get("cover").getAsString()));
        o.addProperty("recorder", b.get("recorder").getAsString());
        o.addProperty("bundle_title", b.get("title").getAsString());
        return o;
    }

    JsonObject simpleSection(JsonObject s) {
        JsonObject o = new JsonObject();
        o.addProperty("id", s.get("id").getAsInt());
        o.addProperty("number", s.get("number").getAsInt());
        o.addProperty("title", s.get("title").getAsString());
        return o;
    }

    JsonObject sectionFor(Account a, JsonObject s, int bookId) {
        JsonObject o = s.deepCopy();
        o.addProperty("has_purchased", a != null && a.sections.contains(s.get("id").getAsInt()));
        o.addProperty("descriptor", s.get("title").getAsString());
        return o;
    }

    /** A book as GET /books/{id} gives it to the account. */
    JsonObject bookFor(Account a, int id) {
        JsonObject b = book(id);
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "title", "author", "recorder", "descriptor", "price", "full_price"}) o.add(key, b.get(key));
        o.addProperty("cover", url(b.get("cover").getAsString()));
        o.add("dialect", b.get("dialect"));
        JsonArray sections = new JsonArray();
        long size = 0;
        boolean all = true;
        for (JsonElement e : b.getAsJsonArray("sections")) {
            JsonObject s = sectionFor(a, e.getAsJsonObject(), id);
            sections.add(s);
            size += s.get("file_size").getAsLong();
            all &= s.get("is_free").getAsBoolean() || s.get("has_purchased").getAsBoolean();
        }
        o.addProperty("count_of_sections", sections.size());
        o.addProperty("total_file_size", size);
        o.addProperty("has_purchased", all);
        o.add("sections", sections);
        JsonArray packages = new JsonArray();
        for (JsonElement e : b.getAsJsonArray("packages")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject q = new JsonObject();
            for (String key : new String[]{"id", "title", "price", "full_price"}) q.add(key, p.get(key));
            q.addProperty("has_purchased", a != null && a.packages.contains(p.get("id").getAsInt()));
            JsonArray books = new JsonArray();
            books.add(simpleBook(id));
            q.add("books", books);
            packages.add(q);
        }
        o.add("packages", packages);
        o.add("comments", commentsOf(a, "book", id, null));
        return o;
    }

    // ---- comments ----

    JsonArray commentsOf(Account viewer, String type, int target, String before) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject c : comments) {
            if (!c.get("type").getAsString().equals(type) || c.get("target").getAsInt() != target) continue;
            if (before != null && c.get("created_at").getAsString().compareTo(before) >= 0) continue;
            list.add(c);
        }
        list.sort((x, y) -> y.get("created_at").getAsString().compareTo(x.get("created_at").getAsString()));
        JsonArray out = new JsonArray();
        for (int i = 0; i < list.size() && i < 20; i++) out.add(commentFor(viewer, list.get(i), null));
        return out;
    }

    JsonObject commentFor(Account viewer, JsonObject c, String repliesAfter) {
        JsonObject o = new JsonObject();
        for (String key : new String[]{"id", "content", "created_at"}) o.add(key, c.get(key));
        JsonArray likes = c.getAsJsonArray("likes");
        o.addProperty("count_of_likes", likes.size());
        o.addProperty("has_liked", viewer != null && likes.contains(new com.google.gson.JsonPrimitive(viewer.id)));
        JsonArray replies = new JsonArray();
        for (JsonElement r : c.getAsJsonArray("replies")) {
            // A thread reads oldest first, 20 replies a page; the next page follows the cursor.
            if (repliesAfter != null && r.getAsJsonObject().get("created_at").getAsString().compareTo(repliesAfter) <= 0) continue;
            if (replies.size() == 20) break;
            replies.add(r);
        }
        o.addProperty("count_of_replies", c.getAsJsonArray("replies").size());
        o.add("replies", replies);
        o.add("account", accountRef(c.get("account").getAsInt()));
        return o;
    }

    JsonObject comment(int id) {
        for (JsonObject c : comments) if (c.get("id").getAsInt() == id) return c;
        return null;
    }

    JsonObject accountRef(int id) {
        JsonObject o = new JsonObject();
        for (Account a : accounts) {
            if (a.id != id) continue;
            o.addProperty("id", a.id);
            o.addProperty("nickname", a.nickname.isEmpty() ? a.username : a.nickname);
            o.addProperty("head", a.head);
        }
        return o;
    }
}
