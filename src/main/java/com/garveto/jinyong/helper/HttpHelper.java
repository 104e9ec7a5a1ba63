/*
 * Builds requests for the app's backend and runs them off the main thread, reporting each result
 * through the nested Callback. Nearly every helper does the same thing. It composes a URL from the
 * host constants and passes it to HttpBuilder with the current token, a method code and
 * parameters. It then either returns the built HttpRequestBase for the caller to execute or hands
 * it to send. send runs it on an AsyncTask with a client prepared by sslClient and delivers status
 * and body to onSuccess or onFailure on the main thread. Avatar upload and image caching use
 * OkHttpUtils instead.
 */
package com.garveto.jinyong.helper;

import android.os.AsyncTask;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;

import com.garveto.jinyong.MyApplication;
import com.lzy.okhttputils.OkHttpUtils;
import com.lzy.okhttputils.callback.AbsCallback;
import com.lzy.okhttputils.callback.FileCallback;
import com.lzy.okhttputils.model.HttpHeaders;

import java.io.File;
import java.util.Arrays;

import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {

    /**
     * Device identifier attached as deviceUUID or device_uuid by the signup, login, logout,
     * validation, ad, exchange and device helpers. It is read when each request is built, so
     * setDeviceUUID must run before those helpers; requests built earlier carry the field's
     * initial value. Being public and static, any code can overwrite it and every later request
     * sees the new value.
     */
    public static String deviceUUID = "";

    public static void setDeviceUUID(String deviceUUID) {
        HttpHelper.deviceUUID = deviceUUID;
    }

    /**
     * Used by the list helpers that page by time. It is evaluated when the request is built, not
     * when it is executed, so a returned HttpRequestBase keeps the moment it was created even if
     * it is run much later.
     */
    public static String getTimestamp() {
        return DateHelper.getDateString();
    }

    /**
     * Fetched on every builder call rather than cached here, so a change to the application's
     * token takes effect on the very next request built in this class.
     */
    public static String getToken() {
        return MyApplication.getToken();
    }

    public final static String baseHost = "https://api.example";

    /**
     * Resolved once when the class loads: the jinyong.host system property if it is set, otherwise
     * the built-in default. Because this field and everything derived from it are static final,
     * setting the property after class loading has no effect on any request built here.
     */
    public final static String productionHost = System.getProperty("jinyong.host", "https://api.example");
    public final static String devHost = "http://dev.example";
    /**
     * host and DOMAIN hold the same string as productionHost. The older helpers append unversioned
     * paths with trailing slashes to it, so getBook(7) asks for host + "/book/7".
     */
    public final static String host = productionHost;

    /**
     * Joined to productionHost to form DOMAIN1 and apiBase. Newer helpers append paths without
     * trailing slashes to DOMAIN1, so getBook(7, callback) asks for productionHost +
     * "/api/v2/books/7" instead of the older host path.
     */
    public final static String api = "/api/v2";

    public final static String DOMAIN = productionHost;
    public final static String DOMAIN1 = productionHost + api;
    public final static String apiBase =  productionHost + api;

    /**
     * Unlike the host constants this field is not final, so it can be reassigned at runtime; its
     * starting value comes from the jinyong.live system property or the built-in default.
     */
    public static String LIVEURL = System.getProperty("jinyong.live", "ws://dev.example/live/danmu");

    /**
     * Requests the bookstore listing under the versioned API with method code 0, the code the
     * other versioned list fetches use. Like every send-based helper it returns immediately; the
     * response reaches callback later on the main thread.
     */
    public static void getbBookStore(Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 + "/bookstore")
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);
    }

    /**
     * Same shape as getbBookStore but adds the fixed buyer value, the same one DMProducts sends.
     */
    public static void getBookBundles(Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 + "/bundles")
                .setToken(getToken())
                .putParameter("buyer","dianming")
                .setMethod(0)
                .builder();

        send(httpRequest, callback);
    }

    /**
     * Returns the built request instead of sending it, so the caller owns execution and response
     * handling. No method code is set, leaving HttpBuilder's default in effect.
     */
    public static HttpRequestBase getbBooks() {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/books/")
                .setToken(getToken())
                .builder();

        return httpRequest;
    }

    /**
     * No method code or parameters are set, so HttpBuilder's defaults apply; the result reaches
     * callback through send.
     */
    public static  void mmiap(Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/mmiap/products")
                .setToken(getToken())
                .builder();

        send(httpRequest, callback);


    }


    /**
     * Posts the order details with method code 1, the code the create- and validate-style helpers
     * use. orderType goes to putParameter as an int, while some older helpers convert numbers with
     * String.valueOf first.
     */
    public static  void mmiapValidate(String orderId, int orderType, String payCode, Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/mmiap/validate")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("order_id", orderId)
                .putParameter("order_type", orderType)
                .putParameter("pay_code", payCode)
                .builder();

        send(httpRequest, callback);
    }


    /**
     * Overloaded with the callback variant below but aimed at a different endpoint. This one
     * builds host + "/book/" + bookId, while the other builds DOMAIN1 + "/books/" + bookId. The
     * choice of overload therefore picks the URL family, not just whether a callback is wanted.
     */
    public static HttpRequestBase getBook(int bookId) {

        String url = HttpHelper.host + "/book/" + bookId;

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();

        return httpRequest;
    }

    public static void getBook(int bookId, Callback callback) {
        String url = DOMAIN1 + "/books/" + bookId;

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();

        send(httpRequest, callback);
    }

    /**
     * Fetches an event's comments without a paging value; getEventCommentByT sends the same
     * request with a timestamp added.
     */
    public static void getEventComment(int eventId, Callback callback) {
        String url = DOMAIN1 + "/events/"+ eventId +"/comments";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * The timestamp comes from the caller rather than getTimestamp, so the caller chooses the
     * point in time the list is fetched from.
     */
    public static void getEventCommentByT(int eventId, String timestamp, Callback callback) {
        String url = DOMAIN1 + "/events/"+ eventId +"/comments";
        Log.e("=========",  url+timestamp);

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder();
        send(httpRequest, callback);
    }

    public static HttpRequestBase getPackages() {
        return new HttpBuilder(HttpHelper.host + "/packages/").setToken(getToken()).builder();
    }

    /**
     * packageId travels as a named parameter rather than inside the path, matching the other
     * host-based helpers.
     */
    public static HttpRequestBase getPackage(String packageId) {
        return new HttpBuilder(HttpHelper.host + "/package/").setToken(getToken()).putParameter("packageId", packageId).builder();
    }

    /**
     * bookId is turned into a String before putParameter, while most helpers hand ints over
     * directly.
     */
    public static HttpRequestBase getSections(int bookId) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/sections/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .builder();
        return httpRequest;
    }

    /**
     * Two overloads share this URL: this one returns the request for the caller to run, and the
     * next sends it and reports through a callback.
     */
    public static HttpRequestBase getSections2(int bookId) {
        String url = DOMAIN1 + "/books/"+ bookId + "/sections";

        return new HttpBuilder(url).setToken(getToken()).builder();
    }

    public static void getSections2(int bookId, Callback callback) {
        String url = DOMAIN1 + "/books/"+ bookId + "/sections";

        HttpRequestBase httpRequest = new HttpBuilder(url).setToken(getToken()).builder();
        send(httpRequest, callback);
    }

    /**
     * Older download lookup keyed by sectionId on the unversioned host. getDownload2 and
     * getDownload3 target the versioned /download path instead.
     */
    public static void getDownload(int sectionId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/download/")
                .setToken(getToken())
                .putParameter("sectionId", sectionId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Fetches the versioned today endpoint with method code 0 and the current token, no
     * parameters.
     */
    public static void today(Callback callback) {
        String url = DOMAIN1 + "/today";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(0)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    // 预告节目单
    public static void foreshowToday(String date,  Callback callback) {
        // The date goes through putParameter here, while foreshow below writes it straight into
        // the URL's query string; both reach the same schedule path.
        String url = DOMAIN1 + "/today/schedule";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(0)
                .setToken(getToken())
                .putParameter("date",date)
                .builder();
        send(httpRequest, callback);
    }



    /**
     * The caller names the resource type. For example, getDownload2("section", 12, cb) sends
     * type=section and id=12, the same pair getDownload3(12, cb) sends with its fixed type.
     */
    public static void getDownload2(String type, int id, Callback callback) {
        String url = DOMAIN1 + "/download";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", type)
                .putParameter("id", id)
                .builder();
        send(httpRequest, callback);
    }

    public static void getDownload3(int id, Callback callback) {
        String url = DOMAIN1 + "/download";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("id", id)
                .putParameter("type", "section")
                .builder();
        send(httpRequest, callback);
    }


    /**
     * Both numbers are stringified before being attached. commentOrder is passed through unchanged
     * under bookCommentOrder, so its meaning is whatever the server gives it.
     */
    public static void getBookcomments(int bookId, int commentOrder, String timestamp, Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookcomments/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .putParameter("bookCommentOrder", String.valueOf(commentOrder))
                .putParameter("timestamp", timestamp)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Deletes by putting the id in the path and passing method code 2, the code every delete- or
     * del-prefixed helper here uses.
     */
    public static void deleteComment(int commentId, Callback callback) {
        String url = DOMAIN1 + "/comments/" + commentId;

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(2)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    public static void deleteReply(int replyId, Callback callback) {
        String url = DOMAIN1 + "/replies/" + replyId;

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(2)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }



    /**
     * Argument order differs from the other ByT helpers: callback comes before timestamp here, so
     * callers cannot copy the sibling signatures.
     */
    public static void getBookcommentsByT( int bookId,Callback callback, String timestamp) {
        String url = DOMAIN1 + "/books/"+bookId +"/comments";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder();

        send(httpRequest, callback);
    }
    /**
     * Posts to the shared versioned /comments path. sectionId and offset pin the comment to a
     * position in the text; the three-argument overload passes -1 for both.
     */
    public static void getBookcomment(int bookId, String content, int sectionId, int offset, Callback callback) {
        String url = DOMAIN1 + "/comments";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .putParameter("content", content)
                .putParameter("offset", offset)
                .putParameter("sectionId", sectionId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Delegates with sectionId and offset set to -1, so getBookcomment(5, "hi", cb) sends
     * bookId=5, content=hi, offset=-1 and sectionId=-1.
     */
    public static void getBookcomment(int bookId, String content, Callback callback) {
        getBookcomment(bookId, content,-1,-1, callback);
    }



    /**
     * Despite sharing the name, this overload targets the older host endpoint with method code 2
     * and only a commentId. The argument list alone decides which endpoint is hit.
     */
    public static void getBookcomment(int commentId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookcomment/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * The timestamp is fixed at build time; running the same returned request object again later
     * still sends that original value.
     */
    public static HttpRequestBase bookmarks(int bookId) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookmarks/")
                .setToken(getToken())
                .putParameter("bookId", String.valueOf(bookId))
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    /**
     * Sends an empty comment alongside the position. addBookmark below is the versioned
     * counterpart and uses snake_case keys with a constant note.
     */
    public static void bookmark(int sectionId, int offset, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookmark/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("sectionId", sectionId)
                .putParameter("comment", "")
                .putParameter("offset", offset)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * section_id and offset locate the mark; the comment text is a constant, not something the
     * caller supplies.
     */
    public static void addBookmark(int sectionId, int offset, Callback callback) {
        String url = DOMAIN1 + "/bookmarks";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id", sectionId)
                .putParameter("offset",offset)
                .putParameter("comment", "bookmark note")
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Fetches the account's bookmarks with method code 0; the account is identified only by the
     * token.
     */
    public static void AccountBookmark(Callback callback) {
        String url = DOMAIN1 + "/account/bookmarks";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    public static void Accountcomments(Callback callback) {
        String url = DOMAIN1 + "/account/comments";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Overload of bookmark with a different effect. A single bookmarkId plus method code 2 selects
     * the removal form of the unversioned endpoint, while the three-argument form creates a
     * bookmark.
     */
    public static void bookmark(int bookmarkId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookmark/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookmarkId", bookmarkId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Versioned removal: the id sits in the path and no parameters are added.
     */
    public static void deleteBookmark(int bookmarkId, Callback callback) {
        String url = DOMAIN1 +"/bookmarks/" + bookmarkId;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Add and delete use the same URL and bookId parameter and differ only in method code: 1 here,
     * 2 in delBookfavorite.
     */
    public static void addBookfavorite(int bookId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookfavorite/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .builder();
        send(httpRequest, callback);
    }

    public static void delBookfavorite(int bookId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/bookfavorite/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookId", bookId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Book-only share record on the unversioned host; shares2 is the versioned form that takes any
     * item type.
     */
    public static void shares(int bookId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/book/shares/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("bookId", bookId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * type names the kind of item and id its identifier, both passed through unchanged.
     */
    public static void shares2(int id, String type, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 + "/share")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", type)
                .putParameter("id", id)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * commentId is a String here, unlike the int ids elsewhere, and is concatenated into the path
     * as given. delCommentlike targets the same URL with method code 2.
     */
    public static void addCommentlike(String commentId, Callback callback) {
        String url = DOMAIN1 + "/comments/" + commentId + "/like";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .builder();
        send(httpRequest, callback);
    }

    public static void delCommentlike(String commentId, Callback callback) {
        String url = DOMAIN1 + "/comments/" + commentId + "/like";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Lists replies under a root comment, paged by the build-time timestamp.
     */
    public static void replies(int rootCommentId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/replies/")
                .setToken(getToken())
                .putParameter("rootCommentId", String.valueOf(rootCommentId))
                .putParameter("timestamp", getTimestamp())
                .builder();
        send(httpRequest, callback);
    }

    public static void getComment(int commentId,  Callback callback) {
        String url = DOMAIN1 + "/comments/" + commentId;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();

        send(httpRequest, callback);
    }

    /**
     * rootCommentId identifies the thread and commentId the comment being answered; addReplay is
     * the versioned counterpart with snake_case keys.
     */
    public static void reply(int rootCommentId, int commentId, String content, Callback callback) {
        // 回复评论
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/reply/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("rootCommentId", rootCommentId)
                .putParameter("commentId", commentId)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Single-id overload that uses method code 2 on the same /reply/ URL, so it removes rather
     * than creates.
     */
    public static void reply(int commentId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/reply/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Request-returning variant on the unversioned host. events(Callback) sends the equivalent
     * request to the versioned /events path instead.
     */
    public static HttpRequestBase events() {
        // 获取动态列表
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/events/")
                .setToken(getToken())
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static void events(Callback callback) {
        // 获取动态列表
        String url = DOMAIN1 + "/events";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", getTimestamp())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Uses DOMAIN, not DOMAIN1, so the path has no version prefix even though the host is the
     * same.
     */
    public static HttpRequestBase event(String eventId) {
        String url = DOMAIN +"/event/" + eventId;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        return httpRequest;
    }

    /**
     * eventCommentOrder is a String sent unchanged, together with the build-time timestamp.
     */
    public static void eventcomments(String eventId, String eventCommentOrder, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventcomments/")
                .setToken(getToken())
                .putParameter("eventId", eventId)
                .putParameter("timestamp", getTimestamp())
                .putParameter("eventCommentOrder", eventCommentOrder)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * eventId appears twice, once in the path and once as a parameter, alongside a build-time
     * timestamp.
     */
    public static void event(String eventId, Callback callback) {
        // 获取动态详情
        String url = DOMAIN1 + "/events/"+ eventId;
        Log.e("请求网络", ""+url);

        HttpRequestBase httpRequest = new HttpBuilder(url).setToken(getToken())
                .putParameter("eventId", eventId)
                .putParameter("timestamp", getTimestamp())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Favorite add and delete share one URL and differ only in method code, 1 versus 2, as do the
     * like helpers below.
     */
    public static void addEventfavorite(int eventId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventfavorite/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .builder();
        send(httpRequest, callback);
    }

    public static void delEventfavorite(int eventId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventfavorite/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("eventId", eventId)
                .builder();
        send(httpRequest, callback);
    }

    public static void addEventlike(int eventId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventlike/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .builder();
        send(httpRequest, callback);
    }

    public static void delEventlike(int eventId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventlike/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("eventId", eventId)
                .builder();
        send(httpRequest, callback);
    }
    /**
     * Versioned like toggle: the event id is in the path, and the method code alone separates this
     * call (1) from delEventlike2 (2).
     */
    public static void addEventlike2(int eventId, Callback callback) {
        String url = DOMAIN1 + "/events/" + eventId + "/like";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .builder();
        send(httpRequest, callback);
    }

    public static void delEventlike2(int eventId, Callback callback) {
        String url = DOMAIN1+ "/events/" + eventId + "/like";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder();
        send(httpRequest, callback);
    }


    /**
     * Two overloads share this name. This one, with content, posts a comment; the next, with only
     * commentId, uses method code 2 on the same URL.
     */
    public static void eventcomment(int eventId, String content, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventcomment/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("eventId", eventId)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    public static void eventcomment(int commentId, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/eventcomment/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("commentId", commentId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Older signup on the unversioned host; no token is attached. isRaw is sent as the text true
     * or false.
     */
    public static void signup(String username, String nickname, String email, String password, boolean isRaw, Callback callback) {
        // 注册一个账号
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/signup/")
                .setMethod(1)
                .putParameter("deviceUUID", deviceUUID)
                .putParameter("username", username)
                .putParameter("nickname", nickname)
                .putParameter("password", password)
                .putParameter("is_raw", String.valueOf(isRaw))
                .putParameter("email", email)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Versioned email signup; the device id goes under device_uuid rather than the older
     * deviceUUID key.
     */
    public static void emailSignup(String username, String nickname, String email,
                                    String password, Callback callback) {
        String url = DOMAIN1 + "/account/signup/email";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("username", username)
                .putParameter("nickname", nickname)
                .putParameter("password", password)
                .putParameter("email", email)
                .putParameter("device_uuid", deviceUUID)
                .builder();
        send(httpRequest, callback);
    }



    /**
     * No token is attached; the request carries the credentials, device_uuid and the fixed source
     * value.
     */
    public static void login(String username, String password, Callback callback) {
        // 登录
        String url = DOMAIN1 + "/account/login";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("username", username)
                .putParameter("password", password)
                .putParameter("device_uuid", deviceUUID)
                .putParameter("source", "dm")
                .builder();
        send(httpRequest, callback);
    }

    /**
     * phone and zone travel as separate parameters, and no token is attached.
     */
    public static void phoneLogin(String phone, String zone, String
            password, Callback callback) {
        Log.e("url", "-----" + DOMAIN1 + "/account/login/phone" );

        Log.e("====","手机号" +zone+phone + deviceUUID);


        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 + "/account/login/phone")
                .setMethod(1)
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("password", password)
                .putParameter("source", "dm")
                .putParameter("device_uuid", deviceUUID)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Versioned phone signup. The verification code, service and the fixed platform value are sent
     * with the credentials and device_uuid.
     */
    public static void phoneRegister(String phone, String zone, String
            code, String password, String service, Callback callback) {

        Log.e("====phoneRegister===",  phone + zone+ code);

        String url = DOMAIN1 + "/account/signup/phone";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("service",service)
                .putParameter("platform","Android")
                .putParameter("phone", phone)
                .putParameter("zone", zone)
                .putParameter("code",code)
                .putParameter("source", "dm")
                .putParameter("password", password)
                .putParameter("device_uuid", deviceUUID)
                .builder();

        send(httpRequest, callback);
    }

    /**
     * Sends no token; smsType is passed through unchanged. The code parameter of phoneRegister,
     * resetPhoneLoginPwd and phoneUpdate is where a received code is sent back.
     */
    public static void requestCode(String phone, String zone, String smsType, Callback callback) {

        String url = DOMAIN1 + "/account/request_code";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("phone",phone)
                .putParameter("zone",zone)
                .putParameter("sms_type",smsType)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Unlike phoneRegister, this attaches the current token and sends neither source nor
     * device_uuid.
     */
    public static void resetPhoneLoginPwd(String phone, String zone, String code,
                                          String password,String service, Callback callback) {
        Log.e("=resetPhoneLoginPwd==",  phone + zone+ code);

        String url = DOMAIN1 + "/account/forgot/reset/phone";
        Log.e("TAG","url ==== "+url);
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("service",service)
                .putParameter("platform","Android")
                .putParameter("phone",phone)
                .putParameter("zone",zone)
                .putParameter("code",code)
                .putParameter("password",password)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Acts on the account named by the token, pairing the new phone and zone with a verification
     * code.
     */
    public static void phoneUpdate(String phone, String zone, String code, String service,
                                   Callback callback) {
        Log.e("url", "-----" + DOMAIN1 + "/account/update/phone");
        Log.e("==phoneUpdate==", "手机号" +zone+phone + "code" + code);

        String url = DOMAIN1 + "/account/update/phone";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("service",service)
                .putParameter("platform","Android")
                .putParameter("phone",phone)
                .putParameter("zone",zone)
                .putParameter("code",code)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Returns the request for the caller to execute; no parameters are added.
     */
    public static  HttpRequestBase sync() {

        String url = DOMAIN1 + "/account/sync";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        return httpRequest;
    }



    /**
     * Two reset-request paths exist. This one uses the unversioned endpoint with a token; request2
     * uses the versioned one without a token.
     */
    public static void request(String email, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/reset/request/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("email", email)
                .builder();
        send(httpRequest, callback);
    }

    public static void request2(String email, Callback callback) {
        String url = DOMAIN1 + "/account/forgot/request/email";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("email", email)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Completes the older email reset. resetToken goes under the key resetToken, while
     * emailResetPwd sends the same kind of value under code.
     */
    public static void reset(String email, String resetToken, String password, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/reset/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("email", email)
                .putParameter("resetToken", resetToken)
                .putParameter("password", password)
                .builder();
        send(httpRequest, callback);
    }

    //邮箱找回密码
    public static void emailResetPwd(String email, String resetToken, String password, Callback callback) {
        Log.e("邮箱找回密码", email+ "code---" + resetToken);

        // No token is attached; the code and email identify the reset.
        String url = DOMAIN1 + "/account/forgot/reset/email";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(1)
                .putParameter("code", resetToken)
                .putParameter("email",email)
                .putParameter("password", password)
                .builder();
        send(httpRequest, callback);
    }


    /**
     * Older password change with keys oldPassword and newPassword. changepassword2 sends the same
     * values under old and new to the versioned path.
     */
    public static void changepassword(String oldPassword, String newPassword, Callback callback) {
        // 修改密码
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/changepassword/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("oldPassword", oldPassword)
                .putParameter("newPassword", newPassword)
                .builder();
        send(httpRequest, callback);
    }

    public static void changepassword2(String oldPassword, String newPassword, Callback callback) {
        // 修改密码
        String url = DOMAIN1 + "/account/update/password";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("old", oldPassword)
                .putParameter("new", newPassword)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Sends both the token and the device id to the versioned logout path.
     */
    public static void logout( Callback callback) {

        Log.e("url", DOMAIN1 +"/account/logout"+  deviceUUID);

        // 注销登录
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 +"/account/logout")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("device_uuid", deviceUUID)
                .builder();
        send(httpRequest, callback);
    }



    /**
     * Like the other request-returning account lists, this uses method code 1 and a build-time
     * timestamp, whereas the versioned list fetches use code 0 with no timestamp.
     */
    public static HttpRequestBase comments() {
        // 获取用户名下的评论列表
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/comments/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase replies() {
        // 获取用户名下的回复列表
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/replies/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }



    public static  void  getAccountPurchases(Callback callback) {

        String url = DOMAIN1 +"/account/purchases";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    //充值记录
    public static void getAccountRecharges (Callback callback) {
        String url = DOMAIN1+ "/account/recharges";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }


    /**
     * Returned for the caller to run; the timestamp is fixed when this builder call runs.
     */
    public static HttpRequestBase transactions() {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/transactions/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    /**
     * purchasedbooks and purchasedbooks2 differ only in base URL and path; both carry the
     * build-time timestamp and method code 1.
     */
    public static HttpRequestBase purchasedbooks() {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/purchasedbooks/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase purchasedbooks2() {
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 +"/account/purchases")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase bookfavorites() {
        // 获取当前账号的已收藏书籍
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/bookfavorites/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase eventfavorites() {
        // 获取当前账号的已收藏的动态
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/eventfavorites/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    /**
     * Returned request with method code 1 and the build-time timestamp, like the other older
     * account lists.
     */
    public static HttpRequestBase recharges() {
        // 充值历史记录
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharges/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase products() {
        // 获取充值产品
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/products/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase levels() {
        // 获取用户等级
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/levels/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("timestamp", getTimestamp())
                .builder();
        return httpRequest;
    }

    /**
     * account_update2 sends identical parameters to the versioned /account/update/info path.
     */
    public static void account_update(String nickname, String email, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/update/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("nickname", nickname)
                .putParameter("email", email)
                .builder();
        send(httpRequest, callback);
    }

    public static void account_update2(String nickname, String email, Callback callback) {
        String url = DOMAIN1 + "/account/update/info";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("nickname", nickname)
                .putParameter("email", email)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * The three history helpers share one URL per book. deleteHistory uses code 2, updateHistory
     * uses code 1 with section_id and offset, and getHistory sets no code.
     */
    public static void deleteHistory(int book_id, Callback callback) {
        String url = DOMAIN1 + "/books/"+ book_id +"/history";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(2)
                .builder();
        send(httpRequest, callback);
    }

    public static void updateHistory(int book_id,  int sectionId, int offset, Callback callback) {
        String url = DOMAIN1 + "/books/"+ book_id +"/history";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id",  sectionId)
                .putParameter("offset", offset)
                .builder();
        send(httpRequest, callback);
    }

    public static void getHistory(int book_id, Callback callback) {
        String url = DOMAIN1 + "/books/"+ book_id +"/history";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Avatar upload that bypasses send. The request goes through OkHttpUtils, and its result
     * reaches the supplied AbsCallback rather than the Callback interface.
     */
    public static void headerPhoto2(File file,  AbsCallback  callback) {

        String url = DOMAIN1 + "/account/update/head";
        HttpHeaders headers = new HttpHeaders();
        // Header value is the word Token, a space, then the token; for token abc it becomes Token
        // abc.
        headers.put("Authorization", String.format("Token %s", getToken()));
        // The header is added to OkHttpUtils' shared common headers, not only to this request, so
        // later OkHttpUtils requests carry it as well.
        OkHttpUtils.getInstance().addCommonHeaders(headers);


        // The file is posted as the multipart part named head to the versioned update path.
        OkHttpUtils.post(url)
                .params("head", file)
                .execute(callback);

    }


    /**
     * Caches a book cover on external storage and records its path in DBHelper. The download runs
     * asynchronously, so the method returns before the file exists.
     */
    public static void saveBookImage(String Url, final int bookId){

        String filename = bookId+".png";

        // For bookId 42 this is <external storage>/Jinyong/image/42.png; filePath and file below
        // name the same location.
        String filePath =  Environment.getExternalStorageDirectory().getPath()+ File.separator+"Jinyong"+File.separator +"image"+File.separator+ filename;

        File file = new File(Environment.getExternalStorageDirectory().getPath()+ File.separator+"Jinyong"+File.separator +"image"+File.separator, filename);
        // An existing file skips the download entirely, so repeated calls for the same bookId only
        // fill in a missing database entry.
        if (!file.exists()){

            // FileCallback saves the download under the directory and filename; onResponse then
            // records the saved file's absolute path against bookId.
            OkHttpUtils.get(Url).execute(new FileCallback(Environment.getExternalStorageDirectory().getPath()+ File.separator+"Jinyong"+File.separator +"image"+File.separator, filename) {

                @Override
                public void onResponse(boolean isFromCache, File file, Request request, @Nullable Response response) {
                    if (file.getAbsolutePath() != null) {
                        DBHelper.saveBookImagePath(bookId, file.getAbsolutePath());
                    }
                }
            });

        }else{
            // Keeps a path already stored in the database rather than overwriting it, so an
            // earlier recorded path wins.
            if (DBHelper.getBookImagePath(bookId) == null) {
                DBHelper.saveBookImagePath(bookId, filePath);
            }
        }

    }
    /**
     * buy and buy2 send identical product_type and product_id values; only the base URL and
     * trailing slash differ.
     */
    public static void   buy(String productType, int productId, Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/buy/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_type", productType)
                .putParameter("product_id", productId)
                .builder();
        send(httpRequest, callback);
    }
    public static void buy2(String productType, int productId, Callback callback) {

        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 + "/account/buy")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_type", productType)
                .putParameter("product_id", productId)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Fetches the account's subscriptions with method code 0; getGoogleSubscriptions targets the
     * googleplay sub-path of the same resource.
     */
    public static void getSubscriptions(Callback callback) {

        String url = DOMAIN1 +"/account/subscriptions";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    //获取谷歌会员
    public static void getGoogleSubscriptions(Callback callback) {

        String url = DOMAIN1+"/account/subscriptions/googleplay";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Returns a request for the caller to run. isJailBroken is sent as the text true or false, and
     * the receipt goes under the hyphenated key receipt-data.
     */
    public static HttpRequestBase validate(String iapId, String transactionId, String transactionDate, String
            receiptData, boolean isJailBroken) {

        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/validate/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("deviceUUID", deviceUUID)
                .putParameter("iap_id", iapId)
                .putParameter("receipt-data", receiptData)
                .putParameter("transactionId", transactionId)
                .putParameter("transactionDate", transactionDate)
                .putParameter("isJailBroken", String.valueOf(isJailBroken))
                .builder();

        return httpRequest;
    }

    /**
     * Older redemption on the unversioned host; redeem2 sends the same code to the versioned path.
     */
    public static void redeem(String code, Callback callback) {

        // 充值码充值（验证充值码
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/redeem/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("code", code)
                .builder();
        send(httpRequest, callback);
    }
    public static void redeem2(String code, Callback callback) {

        // 充值码充值（验证充值码
        String url = DOMAIN1 + "/account/redeem";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("code", code)
                .builder();
        send(httpRequest, callback);
    }


    /**
     * Returned request with only the token; the caller executes it and reads the ad data itself.
     */
    public static HttpRequestBase ad() {
        // 获取广告
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/ad/")
                .setToken(getToken())
                .builder();
        return httpRequest;
    }

    /**
     * ad_shown and ad_visited build the same request, adId plus deviceUUID with code 1, and differ
     * only in path.
     */
    public static HttpRequestBase ad_shown(String adId) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/ad/shown/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("adId", adId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase ad_visited(String adId) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/ad/visited/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("adId", adId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
        return httpRequest;
    }

    public static HttpRequestBase exchanges(String exchangeId) {
        String url = HttpHelper.host + "/exchanges/";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        return httpRequest;
    }

    /**
     * The id array is flattened with Arrays.toString, so {3, 5} is sent as the text [3, 5] and a
     * null array as null.
     */
    public static HttpRequestBase exchange_shown(int[] exchangeIds) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/exchange/shown/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("exchanges", Arrays.toString(exchangeIds))
                .putParameter("deviceUUID", deviceUUID)
                .builder();
        return httpRequest;
    }

    /**
     * Counterpart of exchange_shown for a single exchangeId, sent with the device id.
     */
    public static HttpRequestBase exchange_visited(String exchangeId) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/exchange/visited/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("exchangeId", exchangeId)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
        return httpRequest;
    }

    /**
     * apns is sent unchanged with deviceUUID under method code 1; the request is returned, not
     * sent.
     */
    public static HttpRequestBase device_update(String apns) {
        String url = HttpHelper.host + "/device/update/";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("apns", apns)
                .putParameter("deviceUUID", deviceUUID)
                .builder();
        return httpRequest;
    }

    /**
     * Returned request with only the token attached.
     */
    public static HttpRequestBase app() {
        String url = HttpHelper.host + "/app/";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        return httpRequest;
    }

    /**
     * Fetches the versioned terms path with the token and no parameters.
     */
    public static void terms(Callback callback) {
        String url = DOMAIN1 + "/terms";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Older feedback with content only; feedback2 adds contact and uses the versioned path.
     */
    public static void feedback(String content, Callback callback) {
        // 意见反馈
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/feedback/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    public static void feedback2(String content, String contact, Callback callback) {
        // 意见反馈
        String url = DOMAIN1 + "/feedback";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("content", content)
                .putParameter("contact", contact)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Unlike nearly every other helper, no token is set. It uses DOMAIN with an unversioned path
     * and a fixed type value.
     */
    public static void alipay(Callback callback) {
        // 支付宝充值
        String url = DOMAIN + "/account/recharge/alipay/";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .putParameter("type", "android")
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Lists recharge products under the versioned path with method code 0.
     */
    public static void alipayProducts(Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 +"/account/recharge/products")
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Sends the same fixed buyer value as getBookBundles, to the contract products path.
     */
    public static void DMProducts(Callback callback) {
            String url = DOMAIN1 +"/contract/products";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .putParameter("buyer", "dianming")
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Status query on the contract path; the account is identified only by the token.
     */
    public static void dmSubscription_status(Callback callback) {
            String url = DOMAIN1 +"/contract/subscription_status";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Older order creation with key productId; alipayOrder2 sends the same id under product_id to
     * the versioned path.
     */
    public static void alipayOrder(int productId, Callback callback) {
        // 支付宝充值
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/alipay/order/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("productId", productId)
                .builder();
        send(httpRequest, callback);
    }

    public static void alipayOrder2(int productId, Callback callback) {
        // 支付宝充值
        String url = DOMAIN1 +"/account/recharge/alipay/order";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .builder();
        send(httpRequest, callback);
    }
    /**
     * payType is passed through unchanged, so the server decides which payment method the contract
     * order uses.
     */
    public static void orderDianming(int productId,String payType, Callback callback) {
        String url =  DOMAIN1 +"/contract/order";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .putParameter("pay_type", payType)
                .builder();
        send(httpRequest, callback);
    }
    /**
     * outTradeNo is sent unchanged under out_trade_no with method code 1.
     */
    public static void dmValidateWeixin(String outTradeNo, Callback callback) {
        String url =  DOMAIN1 +"/contract/validate/weixin";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("out_trade_no", outTradeNo)
                .builder();
        send(httpRequest, callback);
    }

    //微信充值
    public static void wxpayOrder(int productId, Callback callback) {
        // Versioned order creation keyed by product_id, sent with method code 1.
        String url = DOMAIN1 +"/account/recharge/weixin/app_order";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("product_id", productId)
                .builder();
        send(httpRequest, callback);
    }

    //支付宝支付状态验证
    public static void alipayValidate2(String result, String signType, String sign, Callback callback) {
        // alipayValidate2, alipayValidateDianming and alipayValidate send the same result,
        // sign_type and sign trio; only the destination path differs.
        String url = DOMAIN1 +"/account/recharge/alipay/validate";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", signType)
                .putParameter("sign", sign)
                .builder();
        send(httpRequest, callback);
    }

    //支付宝支付状态验证
    public static void alipayValidateDianming(String result, String signType, String sign, Callback callback) {
        String url = DOMAIN1 +"/contract/validate/alipay";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", signType)
                .putParameter("sign", sign)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Unversioned form of the same validation, with a trailing slash.
     */
    public static void alipayValidate(String result, String signType, String sign, Callback callback) {
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/alipay/validate/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .putParameter("sign_type", signType)
                .putParameter("sign", sign)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Returned request with a build-time timestamp taken straight from DateHelper, the same source
     * getTimestamp uses.
     */
    public static HttpRequestBase bookprogress() {

        // 获取阅读记录
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/bookprogresses/")
                .setToken(getToken())
                .putParameter("timestamp", DateHelper.getDateString())
                .builder();
        return httpRequest;
    }

    /**
     * Versioned reading history as a returned request; accountHistory sends the same path with
     * code 0 and no timestamp.
     */
    public static HttpRequestBase history() {

        // 获取阅读记录
        String urlString = DOMAIN1 +"/account/history";

        HttpRequestBase httpRequest = new HttpBuilder(urlString)
                .setToken(getToken())
                .putParameter("timestamp", DateHelper.getDateString())
                .builder();
        return httpRequest;
    }

    /**
     * The scan result text is posted unchanged under result.
     */
    public static void scaning(String result, Callback callback) {

        String url = DOMAIN1 +"/scanning";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("result", result)
                .builder();
        send(httpRequest, callback);

    }

    /**
     * Versioned purchased-books list, method code 0, no paging value.
     */
    public static void purchasedBook(Callback callback){
        // 获取当前账号的已购买书籍
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 +"/account/books")
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    public static void accountHistory(Callback callback) {

        // 获取阅读记录
        String urlString = DOMAIN1 +"/account/history";

        HttpRequestBase httpRequest = new HttpBuilder(urlString)
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);

    }
    /**
     * Older product list with no method code; googleplayProducts2 uses the versioned path with
     * code 0.
     */
    public static void googleplayProducts(Callback callback) {
        // 获取Google支付产品
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/recharge/googleplay/products/")
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    public static void googleplayProducts2(Callback callback) {

        // 获取Google支付产品

        String url = DOMAIN1 +"/account/recharge/googleplay/products";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setMethod(0)
                .setToken(getToken())
                .builder();
        send(httpRequest, callback);
    }

    /**
     * The purchase data and signature go under the upper-case INAPP keys; googleplayValidate2
     * sends the same pair to the versioned path.
     */
    public static void googleplayValidate(String purchaseData, String signature, Callback callback) {

        String url = HttpHelper.host + "/account/recharge/googleplay/validate/";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("INAPP_PURCHASE_DATA", purchaseData)
                .putParameter("INAPP_DATA_SIGNATURE", signature)
                .builder();
        send(httpRequest, callback);
    }

    public static void googleplayValidate2(String purchaseData, String signature, Callback callback){

        String url = DOMAIN1 +"/account/recharge/googleplay/validate";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("INAPP_PURCHASE_DATA", purchaseData)
                .putParameter("INAPP_DATA_SIGNATURE", signature)
                .builder();
        send(httpRequest, callback);

    }

   /**
    * Versioned editors' picks list with method code 0 and the token.
    */
   public static void editorPicks(Callback callback) {

        // 编辑推荐
    String url = DOMAIN1 +"/discover/editors_picks";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);

   }

    /**
     * topicId is placed in the path; no parameters are sent.
     */
    public static void topic(int topicId, Callback callback) {

        String url = DOMAIN1 +"/discover/topics/"+topicId;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);

    }

    /**
     * Sends only the token and method code 0 to the current_section path.
     */
    public static void currentSection(int sectionId, Callback callback) {

        String url = DOMAIN1 +"/today/current_section";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);

    }

    /**
     * The date is concatenated into the query string as given rather than passed through
     * putParameter as foreshowToday does.
     */
    public static void foreshow(String date, Callback callback) {

        // 获取预告节目单
        String url = DOMAIN1 +"/today/schedule?date="+date;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();

        send(httpRequest, callback);

    }

    /**
     * bundleId goes into the path; method code 0 with the token.
     */
    public static void bundle(int bundleId, Callback callback) {

        // 书籍套装
        String url = DOMAIN1 +"/bundles/"+bundleId;
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(0)
                .builder();
        send(httpRequest, callback);

    }


    /**
     * Three bookprogress overloads exist. This one records a position with code 1, the bookId one
     * removes with code 2, and the no-argument one returns a list request.
     */
    public static void bookprogress(int sectionId, int offset, Callback callback) {
        // 阅读进度位置更新
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/bookprogress/")
                .setToken(getToken())
                .setMethod(1)
                .putParameter("sectionId", sectionId)
                .putParameter("offset", offset)
                .builder();
        send(httpRequest, callback);
    }

    public static void bookprogress(int bookId, Callback callback) {
        // 删除阅读记录
        HttpRequestBase httpRequest = new HttpBuilder(HttpHelper.host + "/account/bookprogress/")
                .setToken(getToken())
                .setMethod(2)
                .putParameter("bookId", bookId)
                .builder();
        send(httpRequest, callback);
    }
    /**
     * No token is attached, so the discover list is requested without identifying the account.
     */
    public static void getDiscovery(Callback callback) {
        // 发现列表
        HttpRequestBase httpRequest = new HttpBuilder(DOMAIN1 +"/discover")
                .setMethod(0)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Single dispatch point for every callback-based helper. It executes the request
     * asynchronously and converts any outcome, including exceptions, into exactly one onSuccess or
     * onFailure call.
     */
    private static void send(final HttpRequestBase request, final Callback callback) {
        // 在异步中发送Http请求
        System.out.println("url = " + request.getURI());
        // doInBackground runs on a worker thread, and publishProgress hands the status and body to
        // onProgressUpdate on the main thread, so callbacks may touch UI. Each request publishes
        // exactly once, so its callback fires once.
        AsyncTask<Void, Object, Void> assTask = new AsyncTask<Void, Object, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                try {
                    // 使用Apache的HttpClient发送网络请求
                    HttpResponse response = sslClient(new DefaultHttpClient()).execute(request);
                    int statusCode = response.getStatusLine().getStatusCode();
                    HttpEntity entity = response.getEntity();
                    // A response without an entity reports an empty body instead of null;
                    // otherwise the whole body is read into a String.
                    String json = entity != null ? EntityUtils.toString(entity) : "";
                    this.publishProgress(statusCode, json);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception becomes status 404 with a small JSON-like body. A message of
                    // timeout yields {'msg':'timeout','code':1}, and a null message is printed as
                    // null.
                    this.publishProgress(404, String.format("{'msg':'%s','code':1}", e.getMessage()));
                }

                return null;
            }

            @Override
            protected void onProgressUpdate(Object... progress) {

                super.onProgressUpdate(progress);

                // The order set by publishProgress is fixed: index 0 is the boxed Integer status
                // and index 1 the body text.
                int statusCode = (int) progress[0];
                String json = (String) progress[1];

                // A null callback is accepted: the request still runs, but its result is dropped.
                if (callback != null) {
                    // Only statuses above 300 fail. 200 and 204 go to onSuccess, and 300 itself
                    // still counts as success. 301, 404, 500 and the synthetic 404 from the catch
                    // block go to onFailure.
                    if (statusCode > 300) {
                        callback.onFailure(statusCode, json);
                    } else {
                        callback.onSuccess(statusCode, json);
                    }
                }
            }

        };
        // AsyncTask expects execute() on the main thread, and by default runs tasks one after
        // another, so a slow request delays those queued behind it.
        assTask.execute();
    }

    /**
     * Returns a client whose scheme registry maps https to the platform's default SSL socket
     * factory, or null if any step throws.
     */
    private static HttpClient sslClient(HttpClient client) {
        try {
            // 为https注册系统默认的SSL套接字工厂
            SSLSocketFactory sslFactory = SSLSocketFactory.getSocketFactory();

            ClientConnectionManager manager = client.getConnectionManager();
            SchemeRegistry registry = manager.getSchemeRegistry();
            // Registering https on port 443 replaces any existing https entry in this manager's
            // registry.
            Scheme scheme = new Scheme("https", sslFactory, 443);

            registry.register(scheme);

            // The new client reuses the same connection manager and parameters, so it sees the
            // registration just made.
            return new DefaultHttpClient(manager, client.getParams());

        } catch (Exception ex) {
            // Any exception collapses to null; send then fails inside its try block and reports
            // 404.
            return null;
        }
    }


    /**
     * Posts to the shared versioned /comments path, tagging the target with type book and id;
     * addEventComment uses type event on the same path.
     */
    public static void addBookComment(int book_id, String content, Callback callback) {

        // 增加书籍评论
        String url = DOMAIN1 + "/comments";

        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type","book")
                .putParameter("id", book_id)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * sectionId and offset place the comment in the text; content is sent unchanged with method
     * code 1.
     */
    public static void addBookBarrage(int sectionId, int offset, String content, Callback callback) {
        //增加弹幕
        String url = DOMAIN1 +"/danmu/add";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("section_id", sectionId)
                .putParameter("offset", offset)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Returns the request instead of sending it, so the caller runs it with method code 0 and the
     * section_id and offset values built here.
     */
    public static HttpRequestBase getBookBarrage(int sectionId, int offset) {
        String url = DOMAIN1 +"/danmu";
        HttpRequestBase request = new HttpBuilder(url)
                .setMethod(0)
                .setToken(getToken())
                .putParameter("section_id", sectionId)
                .putParameter("offset", -1)
                .builder();
        return request;
    }

    public static void addEventComment(int eventId, String content, Callback callback) {
        // 增加活动评论

        String url = DOMAIN1 +"/comments";
        Log.e("添加活动评论", eventId + "content=======" + content);
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("type", "event")
                .putParameter("id", eventId)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * commentId appears both in the path and as root_comment_id; replyId names the reply being
     * answered.
     */
    public static void addReplay(int commentId,  int replyId, String content, Callback callback) {
        String url = DOMAIN1 +"/comments/" + commentId +"/reply";
        // 回复书评或回复
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .setMethod(1)
                .putParameter("root_comment_id", commentId)
                .putParameter("reply_id", replyId)
                .putParameter("content", content)
                .builder();
        send(httpRequest, callback);
    }


    /**
     * The book id is placed in the images path; no method code is set.
     */
    public static void getbookImages(int data, Callback callback) {
        String url = DOMAIN1 +"/books/"+data+"/images";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .builder();

        send(httpRequest, callback);

    }

    /**
     * No token is attached, so the current program is fetched anonymously.
     */
    public static void getCurrentProgram(Callback callback) {
        // 获取今日精读节目信息
        String url = DOMAIN1 +"/today/current_program";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * Same path as currentSection but without a token or method code.
     */
    public static void getCurrentUrl(Callback callback) {
        // 获取今日精读当前播放的章节URL
        String url = DOMAIN1 +"/today/current_section";
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .builder();
        send(httpRequest, callback);
    }

    /**
     * The caller's timestamp sets the paging point for the replies under commentId.
     */
    public static void getMoreRepliesByT(int commentId, String timestamp, Callback callback) {
        String url = DOMAIN1 +"/comments/"+ commentId +"/replies";
        // 获取回复
        HttpRequestBase httpRequest = new HttpBuilder(url)
                .setToken(getToken())
                .putParameter("timestamp", timestamp)
                .builder();
        send(httpRequest, callback);
    }
    /**
     * Result sink for send, always called on the main thread and once per request, with the HTTP
     * status and body text. For exceptions, code is 404 and response is the synthetic message
     * built in send.
     */
    public interface Callback {

        /**
         * Status 300 or below; response is the body, or empty when the response had no entity.
         */
        void onSuccess(int code, String response);

        /**
         * Status above 300, or 404 when the request threw; response carries the server body or the
         * synthetic message.
         */
        void onFailure(int code, String response);
    }
}
