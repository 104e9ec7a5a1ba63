/*
 * Keeps a local SQLite copy of server data and reads it back as model objects: books, sections,
 * events, the signed-in account, membership levels, purchases, favorites, histories, bookmarks,
 * downloads and cached cover paths. A single helper instance, made by create and held in a static
 * field, backs every static method, so create must run before any other call. Most writers take a
 * JSON array from the server, wipe the matching rows, then insert each element inside one
 * transaction. Readers run raw queries and map cursor columns onto model fields. Section reads and
 * download deletes look up the current account through getAccount and tie Download rows to its
 * userId, with 0 standing for no signed-in account.
 */
package com.garveto.jinyong.helper;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.garveto.jinyong.dao.Account;
import com.garveto.jinyong.dao.Bookmark;
import com.garveto.jinyong.dao.Event;
import com.garveto.jinyong.dao.Favorite;
import com.garveto.jinyong.dao.History;
import com.garveto.jinyong.dao.Level;
import com.garveto.jinyong.dao.Product;
import com.garveto.jinyong.dao.PurchasedBook;
import com.garveto.jinyong.dao.Section;
import com.garveto.jinyong.entity.SectionEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DBHelper extends SQLiteOpenHelper {
    /**
     * Schema version passed to the framework. Raising it makes the framework call onUpgrade on
     * existing databases, and onUpgrade only acts when the new version equals this value.
     */
    private static final int UPDATE_MAIN_VERSION = 2;
    /**
     * Cached handles shared by every caller. loadSQLiteDatabase fills both on the first call to
     * either getter, and they are reused for the life of the process.
     */
    private static SQLiteDatabase writableDatabase;
    private static SQLiteDatabase readableDatabase;
    private static Context context1;
    /**
     * The single instance created by create. Every static method dereferences it, so calling any
     * of them before create throws a NullPointerException.
     */
    private static DBHelper self;

    /**
     * Creates the instance only once. Later calls, even with another Context, keep the first
     * instance and its database.
     */
    public static void create(Context context) {
        if (self == null) {
            self = new DBHelper(context);
        }
    }

    /**
     * Private, so instances come only from create. Opens the file data.db at schema version 2.
     */
    private DBHelper(Context context) {
        super(context, "data.db", null, UPDATE_MAIN_VERSION);
    }

    /**
     * Returns the cached handle instead of asking the framework each time, opening both handles on
     * first use.
     */
    @Override
    public SQLiteDatabase getReadableDatabase() {
        if (readableDatabase == null) {
            loadSQLiteDatabase();
        }
        return readableDatabase;
    }

    /**
     * Same caching as getReadableDatabase. Whichever of the two getters is called first opens both
     * handles.
     */
    @Override
    public SQLiteDatabase getWritableDatabase() {
        if (writableDatabase == null) {
            loadSQLiteDatabase();
        }
        return writableDatabase;
    }

    /**
     * The first super call opens the file and triggers onCreate or onUpgrade when needed. The
     * writable handle is opened first, so the later readable request gets the database the
     * framework helper already has open, and both fields normally refer to the same connection.
     */
    private void loadSQLiteDatabase() {
        writableDatabase = super.getWritableDatabase();
        readableDatabase = super.getReadableDatabase();
    }

    /**
     * Runs once, when data.db does not exist yet. Exceptions are only printed, so if a CREATE
     * statement fails the framework still records version 2 and never calls onCreate again, and
     * the tables after the failing statement are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {
            initializationData(db);
            createTable(db);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initializationData(SQLiteDatabase db) {
    }

    /**
     * Only an upgrade whose target is version 2 changes anything. It drops the old Account table
     * without copying its rows, so getAccount returns null until saveAccoun runs again. It also
     * creates Account2 and BookCover; IF NOT EXISTS keeps both creates harmless when the tables
     * already exist.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        if (newVersion == UPDATE_MAIN_VERSION){
            Log.e("TAG", "更新数据库表");
            db.execSQL("DROP TABLE IF EXISTS Account;");
            db.execSQL("CREATE TABLE IF NOT EXISTS Account2 (" +
                    "_id integer PRIMARY KEY AUTOINCREMENT," +
                    "userId INTEGER (32)," +
                    "token varchar (32)," +
                    "account_type varchar (32)," +
                    "username varchar (32)," +
                    "nickname varchar (32)," +
                    "head varchar (64)," +
                    "zone varchar (32)," +
                    "phone varchar (32)," +
                    "email varchar (32)," +
                    "levelId INTEGER (32)," +
                    "expired_at varchar (32)," +
                    "balance INTEGER (32));" );
            db.execSQL("CREATE TABLE IF NOT EXISTS BookCover (" +
                    "_id integer PRIMARY KEY AUTOINCREMENT," +
                    "bookId INTEGER (32)," +
                    "bookCoverImage varchar (32));" );
        }
    }

    /**
     * Every table uses IF NOT EXISTS, so running this on a database that already has some tables
     * only adds the missing ones. SQLite treats declared sizes such as varchar(32) as affinity
     * hints only, so longer text is stored in full. Flag columns such as isFavorite hold the text
     * optString produces, for example "true" or "false".
     */
    public void createTable(SQLiteDatabase db) {
        //保存书籍信息
        db.execSQL("CREATE TABLE IF NOT EXISTS Book(" +
                "_id integer primary key autoincrement," +
                "bookId INTEGER(32)," +
                "bookOrder INTEGER(32)," +
                "volumeOrder INTEGER(32)," +
                "bookCoverImage varchar(32)," +
                "title varchar(32)," +
                "volumeTitle varchar(32)," +
                "author varchar(32)," +
                "coverImage varchar(32)," +
                "descriptor varchar(32)," +
                "dialect varchar(32)," +
                "recorder varchar(32)," +
                "publisher varchar(32)," +
                "price INTEGER(32)," +
                "totalFileSize INTEGER(32)," +
                "totalLength INTEGER(32)," +
                "countOfSections INTEGER(32)," +
                "countOfComments INTEGER(32)," +
                "countOfShares INTEGER(32)," +
                "isFavorite varchar(32)," +
                "hasPurchased varchar(32)," +
                "purchasedTime varchar(32)," +
                "progress varchar(32));");


        //保存动态信息
        db.execSQL("CREATE TABLE IF NOT EXISTS Event(" +
                "_id integer primary key autoincrement," +
                "eventId INTEGER(32)," +
                "eventPriority varchar(32)," +
                "detail varchar(32)," +
                "title varchar(32)," +
                "subtitle varchar(32)," +
                "createdAt varchar(32)," +
                "cover varchar(32)," +
                "creator varchar(32)," +
                "countOfLikes INTEGER(32)," +
                "countOfComments INTEGER(32)," +
                "countOfFavorites INTEGER(32)," +
                "audioFile INTEGER(32)," +
                "audioLength INTEGER(32)," +
                "audioSize INTEGER(32)," +
                "isFavorite varchar(32)," +
                "hasLiked varchar(32)," +
                "eventTime varchar(32));");

        //保存用户信息
        db.execSQL("CREATE TABLE IF NOT EXISTS Account2 (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "userId INTEGER (32)," +
                "token varchar (32)," +
                "account_type varchar (32)," +
                "username varchar (32)," +
                "nickname varchar (32)," +
                "head varchar (64)," +
                "zone varchar (32)," +
                "phone varchar (32)," +
                "email varchar (32)," +
                "levelId INTEGER (32)," +
                "expired_at varchar (32)," +
                "balance INTEGER (32));" );

        //保存section信息
        db.execSQL("CREATE TABLE IF NOT EXISTS Section(" +
                " _id integer primary key autoincrement," +
                " bookId INTEGER(32)," +
                " fileSize INTEGER(32)," +
                " sectionTitle varchar(32)," +
                " sectionId INTEGER(32)," +
                " price INTEGER(32)," +
                " isFree varchar(32)," +
                "  descriptor varchar(32)," +
                "  length INTEGER(32)," +
                "  sectionNumber INTEGER(32)," +
                " url varchar(32)," +
                " hasPurchased varchar(32));");

        //保存历史纪录
        db.execSQL("CREATE TABLE IF NOT EXISTS History(" +
                " _id integer primary key autoincrement," +
                " bookId INTEGER(32)," +
                " sectionId INTEGER(32)," +
                " volumeTitle varchar(32)," +
                " coverImage varchar(32)," +
                " sectionNumber INTEGER(32)," +
                " offset INTEGER(32)," +
                " progress INTEGER(32)," +
                " lastModified varchar(32));");

        //保存vip信息
        db.execSQL("CREATE TABLE IF NOT EXISTS Level(" +
                " _id integer primary key autoincrement," +
                " levelId INTEGER(32)," +
                " levelOrder INTEGER(32)," +
                " title varchar(32)," +
                " descriptor varchar(32)," +
                " price INTEGER(32)," +
                " fullPrice INTEGER(32)," +
                " discount INTEGER(32)," +//折扣
                " duration INTEGER(32));");


        //保存书签
        db.execSQL("CREATE TABLE IF NOT EXISTS BookmarksTo(" +
                " _id integer primary key autoincrement," +
                " bookmarkId INTEGER(32)," +
                "bookId INTEGER(32)," +
                " sectionId INTEGER(32)," +
                " offset INTEGER(32)," +
                " sectionTitle varchar(32)," +
                " sectionNumber INTEGER(32)," +
                " comment varchar(32)," +
                " lastModified varchar(32));");


        //保存书籍拓展信息
        db.execSQL("CREATE TABLE IF NOT EXISTS BookImage(" +
                        "_id integer primary key autoincrement," +
                        "bookId INTEGER(32)," +
                        "sectionId INTEGER(32)," +
                        "title varchar(32)," +
                        "offset varchar(32)," +
                        "descriptor varchar(32)," +
                        "url varchar(32));");

        //保存已下载
        db.execSQL("CREATE TABLE IF NOT EXISTS Download(" +
                " _id integer primary key autoincrement," +
                " sectionId INTEGER(32)," +
                " accountId INTEGER(32)," +
                " localPath varchar(32));");

        //保存收藏
        db.execSQL("CREATE TABLE IF NOT EXISTS Favorite (" +
                " _id integer PRIMARY KEY AUTOINCREMENT," +
                " bookId INTEGER (32)," +
                " eventId INTEGER (32)," +
                " createdAt varchar (32));");
        //保存已购
        db.execSQL("CREATE TABLE IF NOT EXISTS Purchased(" +
                " _id integer primary key autoincrement," +
                " bookId INTEGER(32)," +
                " purchasedTime varchar(32));");

        // BookCover is created here as well as in onUpgrade, so new installs and upgraded
        // databases end up with the same table.
        db.execSQL("CREATE TABLE IF NOT EXISTS BookCover (" +
                "_id integer PRIMARY KEY AUTOINCREMENT," +
                "bookId INTEGER (32)," +
                "bookCoverImage varchar (32));" );
    }


    //存储书籍信息
    public static void saveBook(JSONArray list) {
        // Replaces the whole Book table with the given list. This local variable hides the static
        // field of the same name. Clearing runs before the transaction starts, so the delete
        // commits on its own and the inserts commit together afterwards.
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        // clearTable also resets the AUTOINCREMENT counter, so the new rows get _id values
        // starting again at 1.
        clearTable("Book");
        writableDatabase.beginTransaction();
        // A null list leaves the Book table empty, because clearing has already run.
        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                // optString turns a number into its decimal text, so 12 becomes "12". The column's
                // INTEGER affinity stores that as the integer 12. An empty string stays text and
                // reads back as 0 through Cursor.getInt.
                JSONObject book = list.optJSONObject(i);
                // Each element must be a JSON object. Missing plain fields, and a missing
                // "dialect" object, are stored as empty strings.
                writableDatabase.execSQL("INSERT INTO Book" +
                                "(bookId," +
                                "bookOrder," +
                                "volumeOrder," +
                                "bookCoverImage," +
                                "title," +
                                "volumeTitle," +
                                "author," +
                                "coverImage," +
                                "descriptor," +
                                "dialect," +
                                "recorder," +
                                "publisher," +
                                "price," +
                                "totalFileSize," +
                                "totalLength," +
                                "countOfSections," +
                                "countOfComments," +
                                "countOfShares," +
                                "isFavorite," +
                                "hasPurchased," +
                                "purchasedTime," +
                                "progress) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new String[]{
                                book.optString("bookId"),
                                book.optString("bookOrder"),
                                book.optString("volumeOrder"),
                                book.optString("bookCoverImage"),
                                book.optString("title"),
                                book.optString("volumeTitle"),
                                book.optString("author"),
                                book.optString("coverImage"),
                                book.optString("descriptor"),
                                book.optJSONObject("dialect") == null ? "" : book.optJSONObject("dialect").optString("name"),
                                book.optString("recorder"),
                                book.optString("publisher"),
                                book.optString("price"),
                                book.optString("totalFileSize"),
                                book.optString("totalLength"),
                                book.optString("countOfSections"),
                                book.optString("countOfComments"),
                                book.optString("countOfShares"),
                                book.optString("isFavorite"),
                                book.optString("hasPurchased"),
                                book.optString("purchasedTime"),
                                book.optString("progress")});

            }
        }
        // Marking the batch successful lets endTransaction commit every insert at once. Without
        // this call, endTransaction would roll the inserts back.
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Returns the bookIds of every Book row sharing one bookOrder, sorted by volumeOrder. For
     * example, rows with volumeOrder 3, 1, 2 come back as the ids of volumes 1, 2, 3. An unknown
     * order gives an empty list.
     */
    public static ArrayList<Integer> getBookIds(int bookOrder) {
        ArrayList<Integer> list = new ArrayList<>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT bookId FROM Book WHERE bookOrder = ? ORDER BY volumeOrder ASC", new String[]{String.valueOf(bookOrder)});
        while (cursor.moveToNext()) {
            list.add(cursor.getInt(cursor.getColumnIndex("bookId")));
        }
        return list;
    }


    /**
     * Overwrites the Book row matched by bookId with the item's fields, then rebuilds that book's
     * sections and images from the nested arrays. If no row has that bookId, the UPDATE changes
     * nothing, but the sections and images are still written. A null item does nothing.
     */
    public static void updateBook(JSONObject item) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        if (item != null) {
            int bookId = item.optInt("bookId");
            writableDatabase.execSQL("UPDATE Book SET " +
                            "bookOrder = ?," +
                            "volumeOrder = ?," +
                            "bookCoverImage = ?," +
                            "title = ?," +
                            "volumeTitle = ?," +
                            "author = ?," +
                            "coverImage = ?," +
                            "descriptor = ?," +
                            "dialect = ?," +
                            "recorder = ?," +
                            "publisher = ?," +
                            "price = ?," +
                            "totalFileSize = ?," +
                            "totalLength = ?," +
                            "countOfSections = ?," +
                            "countOfComments = ?," +
                            "countOfShares = ?," +
                            "isFavorite = ?," +
                            "hasPurchased = ?," +
                            "purchasedTime = ?," +
                            "progress = ?" +
                            "WHERE bookId = ?",
                    new String[]{
                            item.optString("bookOrder"),
                            item.optString("volumeOrder"),
                            item.optString("bookCoverImage"),
                            item.optString("title"),
                            item.optString("volumeTitle"),
                            item.optString("author"),
                            item.optString("coverImage"),
                            item.optString("descriptor"),
                            item.optJSONObject("dialect").optString("name"),
                            item.optString("recorder"),
                            item.optString("publisher"),
                            item.optString("price"),
                            item.optString("totalFileSize"),
                            item.optString("totalLength"),
                            item.optString("countOfSections"),
                            item.optString("countOfComments"),
                            item.optString("countOfShares"),
                            item.optString("isFavorite"),
                            item.optString("hasPurchased"),
                            item.optString("purchasedTime"),
                            item.optString("progress"),
                            item.optString("bookId")});

            // Old images and sections are removed before the new ones go in. A missing "sections"
            // or "bookImages" array therefore leaves the book with none of that kind.
            writableDatabase.execSQL("DELETE FROM BookImage WHERE bookId = ?", new String[]{String.valueOf(bookId)});
            writableDatabase.execSQL("DELETE FROM Section WHERE bookId = ?", new String[]{String.valueOf(bookId)});
            // bookId comes from optInt, so a missing or non-numeric id becomes 0 and the rebuilt
            // rows are filed under book 0.
            saveSections(bookId, item.optJSONArray("sections"));
            saveBookImages(bookId,  item.optJSONArray("bookImages"));

        }
    }
    // 存储 section 信息
    public static void saveSections(int bookId, JSONArray array) {
        // Replaces all Section rows of one book. The bookId parameter is stored in every row,
        // whatever the JSON holds. Other fields go in as optString text, so a missing field
        // becomes an empty string.
        System.out.println("array = " + array);
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        // Deleting first means a second call with the same array leaves one copy of each section,
        // not two.
        writableDatabase.execSQL("DELETE FROM Section WHERE bookId = ?", new String[]{String.valueOf(bookId)});

        // The inserts share one transaction and become visible together when it ends.
        writableDatabase.beginTransaction();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                writableDatabase.execSQL("INSERT INTO Section" +
                                "(bookId," +
                                "sectionId," +
                                "fileSize," +
                                "sectionTitle," +
                                "price," +
                                "isFree," +
                                "descriptor," +
                                " length,"+
                                "sectionNumber," +
                                "url," +
                                "hasPurchased) VALUES(?,?,?,?,?,?,?,?,?,?,?);",
                        new String[]{String.valueOf(bookId),
                                item.optString("sectionId"),
                                item.optString("fileSize"),
                                item.optString("sectionTitle"),
                                item.optString("price"),
                                item.optString("isFree"),
                                item.optString("descriptor"),
                                item.optString("length"),
                                item.optString("sectionNumber"),
                                item.optString("url"),
                                item.optString("hasPurchased")});
            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    //存储bookImages
    public static void saveBookImages(int bookId, JSONArray bookImages) {
        // Replaces one book's BookImage rows. Each image's sectionId is read from its nested
        // "section" object, and getBookImage later matches that value against Section.sectionId.
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM BookImage WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        writableDatabase.beginTransaction();
        if (bookImages != null) {
            for (int i = 0; i < bookImages.length(); i++) {
                JSONObject bookImage = bookImages.optJSONObject(i);
                writableDatabase.execSQL("INSERT INTO BookImage" +
                                "(bookId," +
                                "sectionId," +
                                "title," +
                                "offset," +
                                "descriptor," +
                                "url) VALUES(?,?,?,?,?,?);",
                        new String[]{String.valueOf(bookId),
                                bookImage.optJSONObject("section").optString("sectionId"),
                                bookImage.optString("title"),
                                bookImage.optString("offset"),
                                bookImage.optString("descriptor"),
                                bookImage.optString("url"),
                        });
            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Counts the Section rows stored for a book, giving 0 when there are none. Column names in
     * SQLite are case-insensitive, so BookId matches the bookId column.
     */
    public static int getSectionCount(int bookId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT Count(*) FROM Section WHERE BookId = ?;", new String[]{String.valueOf(bookId)});
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }

    /**
     * Lists a book's sections in sectionNumber order for the current account. It uses accountId 0
     * when getAccount finds nobody signed in.
     */
    public static ArrayList<Section> getSections(int bookId) {
        ArrayList<Section> list = new ArrayList<>();
        int accountId = 0;
        Account account = getAccount();
        if (account != null) {
            accountId = account.userId;
        }

        // The LEFT JOIN keeps every section and attaches the Download row, if any, saved under
        // exactly this account id; rows saved under another id, including 0 for a signed-in user,
        // do not match. The CASE then puts the local path in url. For example, section 7
        // downloaded by account 5 returns its file path for account 5 but its remote url for
        // anyone else.
        String sql = "SELECT bookId," +
                " Section.sectionId," +
                " fileSize," +
                " sectionTitle," +
                " price," +
                " isFree," +
                " descriptor," +
                " length,"+
                " sectionNumber," +
                " (CASE WHEN Download.localPath IS NOT NULL THEN localPath ELSE url END ) AS url," +
                " hasPurchased" +
                " FROM Section LEFT JOIN Download ON Section.sectionId = Download.sectionId AND Download.accountId = ?" +
                " WHERE bookId = ?" +
                " ORDER BY sectionNumber";
        Cursor cursor = self.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(bookId)});
        while (cursor.moveToNext()) {
            Section section = new Section();
            section.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            section.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            section.fileSize = cursor.getInt(cursor.getColumnIndex("fileSize"));
            section.sectionTitle = cursor.getString(cursor.getColumnIndex("sectionTitle"));
            section.price = cursor.getInt(cursor.getColumnIndex("price"));
            // Flags are stored as text. Boolean.valueOf yields true only for "true" in any letter
            // case, so an empty or null value reads as false.
            section.isFree =  Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFree")));
            section.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            section.length = cursor.getInt(cursor.getColumnIndex("length"));
            section.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            section.url = cursor.getString(cursor.getColumnIndex("url"));
            section.hasPurchased = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasPurchased")));
            list.add(section);
        }
        return list;
    }


    /**
     * Builds a section list like getSections, but into SectionEntity objects and without the url
     * column. The cursor is closed once all rows have been read.
     */
    public static ArrayList<SectionEntity> getSections2(int bookId) {
        ArrayList<SectionEntity> list = new ArrayList<>();

        int accountId = 0;
        Account account = getAccount();
        if (account != null) {
            accountId = account.userId;
        }
        String sql = "SELECT bookId," +
                " Section.sectionId," +
                " fileSize," +
                " sectionTitle," +
                " price," +
                " isFree," +
                " descriptor," +
                " length,"+
                " sectionNumber," +
                " hasPurchased" +
                " FROM Section " +
                " LEFT JOIN Download ON Section.sectionId = Download.sectionId AND Download.accountId = ?" +
                " WHERE bookId = ?" +
                " ORDER BY sectionNumber";
        Cursor cursor = self.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(accountId), String.valueOf(bookId)});
        while (cursor.moveToNext()) {
            SectionEntity section = new SectionEntity();
            section.setBookId(cursor.getInt(cursor.getColumnIndex("bookId")));
            section.setId(cursor.getInt(cursor.getColumnIndex("sectionId")));
            section.setFile_size(cursor.getInt(cursor.getColumnIndex("fileSize")));
            section.setTitle(cursor.getString(cursor.getColumnIndex("sectionTitle")));
            section.setPrice(cursor.getInt(cursor.getColumnIndex("price")));
            section.setIs_free(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFree"))));
            section.setDescriptor(cursor.getString(cursor.getColumnIndex("descriptor")));
            section.setLength(cursor.getInt(cursor.getColumnIndex("length")));
            section.setNumber(cursor.getInt(cursor.getColumnIndex("sectionNumber")));
            section.setHas_purchased(Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasPurchased"))));
            list.add(section);
        }
        cursor.close();
        return list;
    }

    /**
     * Stores the signed-in account as the only Account2 row: clearAccount empties the table, then
     * one row is inserted. Any exception, such as a null account, is printed and leaves the table
     * empty.
     */
    public static void saveAccoun(JSONObject account) {
        clearAccount();
        SQLiteDatabase writableDatabase = self.getWritableDatabase();

        try {
            // expired_at comes from the nested "subscription" object and stays an empty string
            // when that object is absent.
            String expired_at = "";
            if (account.optJSONObject("subscription") != null) {
                expired_at = account.optJSONObject("subscription").optString("expired_at", "");
                Log.e("subscription不为空", expired_at );
            }else {
                Log.e("subscription为空", "" );
            }
            String[] strings = new String[]{
                    account.optString("id"),
                    account.optString("token"),
                    account.optString("account_type"),
                    account.optString("username", ""),
                    account.optString("nickname", ""),
                    account.optString("head", ""),
                    account.optString("zone", ""),
                    account.optString("phone", ""),
                    account.optString("email", ""),
                    account.optString("level", "0"),    // 不为null，默认0
                    expired_at,
                    account.optString("balance")};
            writableDatabase.execSQL("INSERT INTO Account2 (" +
                            "userId," +
                            "token," +
                            "account_type," +
                            "username," +
                            "nickname," +
                            "head," +
                            "zone," +
                            "phone," +
                            "email," +
                            "levelId," +
                            "expired_at," +
                            "balance)VALUES(?,?,?,?,?,?,?,?,?,?,?,?);",
                    strings);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Rewrites the stored account from new JSON. The UPDATE has no WHERE clause, so it applies to
     * every Account2 row, and saveAccoun keeps that to one. When the table is empty, nothing is
     * written. Unlike saveAccoun, a missing "level" becomes an empty string here, which getAccount
     * reads back as levelId 0.
     */
    public static void updateAccount(JSONObject account) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        if (account != null) {
            try {
                String expired_at = "";
                if (account.optJSONObject("subscription") != null) {
                    expired_at = account.optJSONObject("subscription").optString("expired_at", "");
                }
                writableDatabase.execSQL("UPDATE Account2 SET " +
                        "userId=?," +
                        "token=?," +
                        "account_type=?," +
                        "username=?," +
                        "nickname=?," +
                        "head=?," +
                        "zone=?," +
                        "phone=?," +
                        "email=?," +
                        "levelId=?," +
                        "expired_at=?," +
                        "balance=?;", new String[]{

                        account.optString("id"),
                        account.optString("token"),
                        account.optString("account_type"),
                        account.optString("username"),
                        account.optString("nickname"),
                        account.optString("head"),
                        account.optString("zone"),
                        account.optString("phone"),
                        account.optString("email"),
                        account.optString("level"),
                        expired_at,
                        account.optString("balance")});

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    //存储事件
    public static void saveEvent(JSONArray events) {
        // Replaces the whole Event table with the given list. It clears first and then inserts
        // inside one transaction, the same way saveBook handles books.
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        clearTable("Event");
        writableDatabase.beginTransaction();
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                JSONObject item = events.optJSONObject(i);
                writableDatabase.execSQL("INSERT INTO Event" +
                                "(eventId," +
                                "eventPriority," +
                                "detail," +
                                "title," +
                                "subtitle," +
                                "createdAt," +
                                "cover," +
                                "creator," +
                                "countOfLikes," +
                                "countOfComments," +
                                "countOfFavorites," +
                                "audioFile," +
                                "audioLength," +
                                "audioSize," +
                                "isFavorite," +
                                "hasLiked," +
                                "eventTime) VALUES(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?);",
                        new String[]{
                                item.optString("eventId"),
                                item.optString("eventPriority"),
                                item.optString("detail"),
                                item.optString("title"),
                                item.optString("subtitle"),
                                item.optString("createdAt"),
                                item.optString("cover"),
                                item.optString("creator"),
                                item.optString("countOfLikes"),
                                item.optString("countOfComments"),
                                item.optString("countOfFavorites"),
                                item.optString("audioFile"),
                                item.optString("audioLength"),
                                item.optString("audioSize"),
                                item.optString("isFavorite"),
                                item.optString("hasLiked"),
                                item.optString("eventTime")
                        });

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Overwrites the Event row whose eventId matches. An unknown eventId changes nothing, and a
     * null event does nothing. Every column is replaced, so a field missing from the JSON becomes
     * an empty string.
     */
    public static void updateEvent(JSONObject event) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        if (event != null) {
            writableDatabase.execSQL("UPDATE Event SET " +
                            "eventPriority = ?, " +
                            "detail = ?, " +
                            "title = ?, " +
                            "subtitle = ?, " +
                            "createdAt = ?, " +
                            "cover = ?, " +
                            "creator = ?, " +
                            "countOfLikes = ?, " +
                            "countOfComments = ?, " +
                            "countOfFavorites = ?, " +
                            "audioFile = ?, " +
                            "audioLength = ?, " +
                            "audioSize = ?, " +
                            "isFavorite = ?, " +
                            "hasLiked = ?, " +
                            "eventTime = ? " +
                            "WHERE eventId = ?",
                    new String[]{
                            event.optString("eventPriority"),
                            event.optString("detail"),
                            event.optString("title"),
                            event.optString("subtitle"),
                            event.optString("createdAt"),
                            event.optString("cover"),
                            event.optString("creator"),
                            event.optString("countOfLikes"),
                            event.optString("countOfComments"),
                            event.optString("countOfFavorites"),
                            event.optString("audioFile"),
                            event.optString("audioLength"),
                            event.optString("audioSize"),
                            event.optString("isFavorite"),
                            event.optString("hasLiked"),
                            event.optString("eventTime"),
                            event.optString("eventId")
                    });
        }
    }

    /**
     * Reads every Event row in whatever order the table returns them, since the query has no ORDER
     * BY.
     */
    public static ArrayList<Event> getEvents() {
        ArrayList<Event> events = new ArrayList<>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();

        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                "eventId, " +
                "eventPriority, " +
                "detail, " +
                "title, " +
                "subtitle, " +
                "createdAt, " +
                "cover, " +
                "creator, " +
                "countOfLikes, " +
                "countOfComments, " +
                "countOfFavorites, " +
                "audioFile, " +
                "audioLength, " +
                "audioSize, " +
                "isFavorite, " +
                "hasLiked, " +
                "eventTime " +
                "FROM Event", null);
        while (cursor.moveToNext()) {
            Event event = new Event();
            event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
            event.eventPriority = cursor.getString(cursor.getColumnIndex("eventPriority"));
            event.detail = cursor.getString(cursor.getColumnIndex("detail"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            event.cover = cursor.getString(cursor.getColumnIndex("cover"));
            event.creator = cursor.getString(cursor.getColumnIndex("creator"));
            event.countOfLikes = cursor.getInt(cursor.getColumnIndex("countOfLikes"));
            event.countOfComments = cursor.getInt(cursor.getColumnIndex("countOfComments"));
            event.countOfFavorites = cursor.getInt(cursor.getColumnIndex("countOfFavorites"));
            event.audioFile = cursor.getString(cursor.getColumnIndex("audioFile"));
            event.audioLength = cursor.getInt(cursor.getColumnIndex("audioLength"));
            event.audioSize = cursor.getInt(cursor.getColumnIndex("audioSize"));
            event.isFavorite =  Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFavorite")));
            event.hasLiked = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasLiked")));
            event.eventTime = cursor.getString(cursor.getColumnIndex("eventTime"));
            events.add(event);
        }
        return events;
    }

    /**
     * Records a downloaded file for a section under the current account, or under account 0 when
     * nobody is signed in. The first delete removes the section's Download rows for every account,
     * so each section keeps at most one row written through this method.
     */
    public static void saveDownload(int sectionId, String localPath) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM Download WHERE sectionId = ?", new String[]{String.valueOf(sectionId)});
        String accountId = "0";
        Account account = getAccount();
        if (account != null) {
            accountId =  String.valueOf(account.userId);
        }
        writableDatabase.execSQL("INSERT INTO Download(" +
                "sectionId," +
                "accountId," +
                "localPath ) VALUES(?,?,?);", new String[]{String.valueOf(sectionId), accountId, localPath});
    }

    /**
     * Returns the first Account2 row whose token is not null, or null when there is none.
     * getSections and the download methods use the null case to fall back to account 0.
     */
    public static Account getAccount() {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                "userId," +
                "token," +
                "account_type," +
                "username," +
                "nickname," +
                "head," +
                "zone," +
                "phone," +
                "email," +
                "levelId," +
                "expired_at," +
                "balance " +
                "FROM Account2 WHERE token IS NOT NULL;", null);
        Account account = null;
        if (cursor.moveToNext()) {
            account = new Account();
            account.userId = cursor.getInt(cursor.getColumnIndex("userId"));
            account.token = cursor.getString(cursor.getColumnIndex("token"));
            account.account_type = cursor.getString(cursor.getColumnIndex("account_type"));
            account.username =  cursor.getString(cursor.getColumnIndex("username"));
            account.nickname =  cursor.getString(cursor.getColumnIndex("nickname"));
            account.email =  cursor.getString(cursor.getColumnIndex("email"));
            account.head =  cursor.getString(cursor.getColumnIndex("head"));
            account.levelId =  cursor.getInt(cursor.getColumnIndex("levelId"));

            account.balance =  cursor.getInt(cursor.getColumnIndex("balance"));
            account.expired_at =  cursor.getString(cursor.getColumnIndex("expired_at"));
            account.phone =  cursor.getString(cursor.getColumnIndex("phone"));
            account.zone =  cursor.getString(cursor.getColumnIndex("zone"));
        }
        return account;
    }

    /**
     * Removes the stored account and resets the Account2 _id counter.
     */
    public static void clearAccount() {
        clearTable("Account2");
    }

    //存储vip信息
    public static void saveLevel(JSONArray array) {
        // Replaces the Level table. getJSONObject and getString throw for a missing entry or key,
        // so that level is skipped with its stack trace printed, while the other levels are still
        // inserted.
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        clearTable("Level");
        writableDatabase.beginTransaction();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                try {
                    JSONObject level = array.getJSONObject(i);
                    writableDatabase.execSQL("INSERT INTO Level(" +
                                    " levelId ," +
                                    " levelOrder ," +
                                    " title ," +
                                    " descriptor ," +
                                    " price ," +
                                    " fullPrice ," +
                                    " discount ," +
                                    " duration)VALUES(?,?,?,?,?,?,?,?);",
                            new Object[]{
                                    level.getString("levelId"),
                                    level.getString("levelOrder"),
                                    level.getString("title"),
                                    level.getString("descriptor"),
                                    level.getString("price"),
                                    level.getString("fullPrice"),
                                    level.getString("discount"),
                                    level.getString("duration")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Looks up one level by id. When it is not stored, returns a Level carrying only the given
     * levelId and title, with every other field at its default, so the result is never null.
     */
    public static Level getLevel(int levelId, String title) {
        Level level = new Level();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                " levelId ," +
                " levelOrder ," +
                " title ," +
                " descriptor ," +
                " price ," +
                " fullPrice ," +
                " discount ," +
                " duration FROM Level WHERE levelId = ?;", new String[]{String.valueOf(levelId)});
        if (cursor.moveToNext()) {
            level.levelId = cursor.getInt(cursor.getColumnIndex("levelId"));
            level.levelOrder = cursor.getInt(cursor.getColumnIndex("levelOrder"));
            level.title = cursor.getString(cursor.getColumnIndex("title"));
            level.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            level.price = cursor.getInt(cursor.getColumnIndex("price"));
            level.fullPrice =  cursor.getInt(cursor.getColumnIndex("fullPrice"));
            level.discount =  cursor.getInt(cursor.getColumnIndex("discount"));
            level.duration =  cursor.getInt(cursor.getColumnIndex("duration"));
        }else {
            level.levelId = levelId;
            level.title = title;
        }
        return level;
    }

    /**
     * Returns every stored level sorted by levelOrder, lowest first.
     */
    public static List<Level> getLevels() {
        List<Level> levels = new ArrayList<Level>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                " levelId ," +
                " levelOrder ," +
                " title ," +
                " descriptor ," +
                " price ," +
                " fullPrice ," +
                " discount ," +
                " duration FROM Level ORDER BY levelOrder;", null);
        while (cursor.moveToNext()) {
            Level level = new Level();
            level.levelId = cursor.getInt(cursor.getColumnIndex("levelId"));
            level.levelOrder = cursor.getInt(cursor.getColumnIndex("levelOrder"));
            level.title = cursor.getString(cursor.getColumnIndex("title"));
            level.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            level.price = cursor.getInt(cursor.getColumnIndex("price"));
            level.fullPrice =  cursor.getInt(cursor.getColumnIndex("fullPrice"));
            level.discount =  cursor.getInt(cursor.getColumnIndex("discount"));
            level.duration =  cursor.getInt(cursor.getColumnIndex("duration"));
            levels.add(level);
        }
        return levels;
    }

    /**
     * Counts the distinct bookOrder values that have at least one downloaded section. A Download
     * row counts when it was saved with accountId 0 or with the userId of a stored account. For
     * example, sections from two Book rows that share one bookOrder count once.
     */
    public static int getDownloadCount() {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        // LEFT JOIN Account2 has no ON clause, so each row pairs with every account row. With
        // Account2 empty, Account2.userId is NULL and only accountId 0 downloads pass the filter.
        Cursor cursor = readableDatabase.rawQuery("SELECT count(*) FROM ( " +
                "SELECT Book.BookOrder " +
                "FROM Download, Section, Book" +
                " LEFT JOIN Account2" +
                " WHERE Download.sectionId = Section.sectionId" +
                " AND  (Account2.userId = Download.accountId OR Download.accountId = 0)" +
                " AND Section.bookId = Book.BookId" +
                " GROUP BY Book.bookOrder)", null);
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }

    /**
     * Replaces the Purchased table. Each entry's bookId comes from its nested "book" object. An
     * entry without that object throws JSONException and is skipped.
     */
    public static void savePurchased(JSONArray purchases) {
        clearTable("Purchased");
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        //开启事物
        writableDatabase.beginTransaction();
        if (purchases != null) {
            for (int i = 0; i < purchases.length(); i++) {
                try {
                    JSONObject purchased = purchases.getJSONObject(i);
                    writableDatabase.execSQL("INSERT INTO Purchased(bookId,purchasedTime) VALUES(?,?);",
                            new Object[]{purchased.getJSONObject("book").optString("bookId"), purchased.optString("purchasedTime")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Lists purchases joined to Book for their title, recorder and cover. The join is an inner
     * join, so a purchase whose bookId has no Book row is left out.
     */
    public static List<PurchasedBook> getPurchaseds() {
       List<PurchasedBook> purchases = new ArrayList<>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT Purchased.bookId,Purchased.purchasedTime,Book.volumeTitle,Book.recorder,Book.coverImage FROM Purchased,Book WHERE Purchased.bookId = Book.bookId", null);
        while (cursor.moveToNext()) {
            PurchasedBook purchase = new PurchasedBook();
            purchase.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            purchase.purchasedTime = cursor.getString(cursor.getColumnIndex("purchasedTime"));
            purchase.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            purchase.recorder = cursor.getString(cursor.getColumnIndex("recorder"));
            purchase.coverImage =  cursor.getString(cursor.getColumnIndex("coverImage"));
            purchases.add(purchase);
        }
        return purchases;
    }

    /**
     * Deletes every row of the named table and sets its sqlite_sequence counter back to 0, so the
     * next AUTOINCREMENT _id is 1. The table name is written into the DELETE text because SQL
     * parameters cannot name tables. A table with no sequence entry matches no row in the UPDATE.
     */
    public static void clearTable(String tableName) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL(String.format("DELETE FROM %s", tableName));
        writableDatabase.execSQL("UPDATE sqlite_sequence SET seq = 0 WHERE name = ?", new String[]{tableName});
    }

    /**
     * Lists favorite books by joining Favorite to Book; event favorites have a null bookId and
     * drop out of the join. Book fields fill the shared Favorite shape, with volumeTitle as title
     * and coverImage as image. createdAt needs no table prefix because only Favorite has that
     * column here.
     */
    public static ArrayList<Favorite>  getBookFavorites() {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                "Favorite.bookId, " +
                "Book.volumeTitle," +
                "Book.coverImage, " +
                "Book.recorder, " +
                "Book.descriptor, " +
                "createdAt FROM Favorite, Book WHERE Favorite.bookId = Book.bookId;", null);
        ArrayList<Favorite> books = new ArrayList<>();
        while (cursor.moveToNext()) {
            Favorite book = new Favorite();
            book.id = cursor.getInt(cursor.getColumnIndex("bookId"));
            book.title = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            book.image = cursor.getString(cursor.getColumnIndex("coverImage"));
            book.recorder = cursor.getString(cursor.getColumnIndex("recorder"));
            book.descriptor = cursor.getString(cursor.getColumnIndex("descriptor"));
            book.createdAt =  cursor.getString(cursor.getColumnIndex("createdAt"));
            books.add(book);
        }
        return books;
    }

    /**
     * Event favorites use the same Favorite shape: cover fills image, creator fills recorder and
     * detail fills descriptor. createdAt is qualified because Event also has a createdAt column;
     * this keeps the time the favorite was made.
     */
    public static ArrayList<Favorite>  getEventFavorites() {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery( "SELECT " +
                "Favorite.eventId, " +
                "Event.cover, " +
                "Event.title, " +
                "Event.creator, " +
                "Event.detail, " +
                "Favorite.createdAt FROM Favorite, Event WHERE Favorite.eventId = Event.eventId", null);

        ArrayList<Favorite> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            Favorite event = new Favorite();
            event.id = cursor.getInt(cursor.getColumnIndex("eventId"));
            event.image = cursor.getString(cursor.getColumnIndex("cover"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.recorder = cursor.getString(cursor.getColumnIndex("creator"));
            event.descriptor = cursor.getString(cursor.getColumnIndex("detail"));
            event.createdAt =  cursor.getString(cursor.getColumnIndex("createdAt"));
            events.add(event);
        }
        return events;
    }

    /**
     * Book and event favorites share the Favorite table, and each row fills only one of bookId and
     * eventId. This delete therefore removes book favorites and leaves event favorites in place.
     * The _id counter is not reset here.
     */
    public static void saveBookFavorites(JSONArray books) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM Favorite WHERE bookId IS NOT NULL");
        //开启事物
        writableDatabase.beginTransaction();
        if (books != null) {
            for (int i = 0; i < books.length(); i++) {
                try {
                    // An entry without a "book" object throws a JSONException and is skipped.
                    JSONObject book = books.getJSONObject(i);
                    writableDatabase.execSQL("INSERT INTO Favorite(bookId,createdAt) VALUES(?,?);",
                            new Object[]{book.getJSONObject("book").optString("bookId"), book.optString("createdAt")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }


    /**
     * Mirror of saveBookFavorites for events. Only rows with an eventId are replaced, and an entry
     * without an "event" object throws JSONException and is skipped.
     */
    public static void saveEventFavorites(JSONArray events) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM Favorite WHERE eventId IS NOT NULL");
        //开启事物
        writableDatabase.beginTransaction();
        if (events != null) {
            for (int i = 0; i < events.length(); i++) {
                try {
                    JSONObject event = events.getJSONObject(i);
                    writableDatabase.execSQL("INSERT INTO Favorite(eventId,createdAt) VALUES(?,?);",
                            new Object[]{event.getJSONObject("event").optString("eventId"), event.optString("createdAt")});
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }


    /**
     * Returns the event with the given id, or a new Event with default fields when none is stored,
     * so it never returns null.
     */
    public static Event getEvent(int eventId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                "eventId, " +
                "eventPriority, " +
                "detail, " +
                "title, " +
                "subtitle, " +
                "createdAt, " +
                "cover, " +
                "creator, " +
                "countOfLikes, " +
                "countOfComments, " +
                "countOfFavorites, " +
                "audioFile, " +
                "audioLength, " +
                "audioSize, " +
                "isFavorite, " +
                "hasLiked, " +
                "eventTime " +
                "FROM Event WHERE eventId = ?", new String[]{String.valueOf(eventId)});
        Event event = new Event();
        if (cursor.moveToNext()) {
            event.eventId = cursor.getInt(cursor.getColumnIndex("eventId"));
            event.eventPriority = cursor.getString(cursor.getColumnIndex("eventPriority"));
            event.detail = cursor.getString(cursor.getColumnIndex("detail"));
            event.title = cursor.getString(cursor.getColumnIndex("title"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.subtitle = cursor.getString(cursor.getColumnIndex("subtitle"));
            event.createdAt = cursor.getString(cursor.getColumnIndex("createdAt"));
            event.cover = cursor.getString(cursor.getColumnIndex("cover"));
            event.creator = cursor.getString(cursor.getColumnIndex("creator"));
            event.countOfLikes = cursor.getInt(cursor.getColumnIndex("countOfLikes"));
            event.countOfComments = cursor.getInt(cursor.getColumnIndex("countOfComments"));
            event.countOfFavorites = cursor.getInt(cursor.getColumnIndex("countOfFavorites"));
            event.audioFile = cursor.getString(cursor.getColumnIndex("audioFile"));
            event.audioLength = cursor.getInt(cursor.getColumnIndex("audioLength"));
            event.audioSize = cursor.getInt(cursor.getColumnIndex("audioSize"));
            event.isFavorite =  Boolean.valueOf(cursor.getString(cursor.getColumnIndex("isFavorite")));
            event.hasLiked = Boolean.valueOf(cursor.getString(cursor.getColumnIndex("hasLiked")));
            event.eventTime = cursor.getString(cursor.getColumnIndex("eventTime"));
        }
        return event;
    }


    /**
     * Replaces the History table. Each row combines fields from the entry itself and from its
     * nested "book" and "section" objects. getString throws for a missing key, and a missing
     * nested object causes a NullPointerException; the catch handles both, so only that entry is
     * skipped.
     */
    public static void saveHistories(JSONArray histories) {
        clearTable("History");
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        //开启事物
        writableDatabase.beginTransaction();
        if (histories != null) {
            for (int i = 0; i < histories.length(); i++) {
                try {
                    JSONObject history = histories.getJSONObject(i);
                    JSONObject book = history.optJSONObject("book");
                    JSONObject section = history.optJSONObject("section");
                    writableDatabase.execSQL("INSERT INTO History(" +
                                    " bookId," +
                                    " sectionId," +
                                    " volumeTitle," +
                                    " coverImage," +
                                    " sectionNumber," +
                                    " offset," +
                                    " progress," +
                                    " lastModified)" +
                                    " VALUES(?,?,?,?,?,?,?,?);",
                            new Object[]{book.getString("bookId"),
                                    section.getString("sectionId"),
                                    book.getString("volumeTitle"),
                                    book.getString("coverImage"),
                                    section.getString("sectionNumber"),
                                    history.getString("offset"),
                                    history.getString("progress"),
                                    history.getString("lastModified")
                            });
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }



    /**
     * Reads every history row without ordering. getFloat keeps a fractional progress such as 0.5,
     * which INTEGER affinity stores as REAL rather than truncating.
     */
    public static List<History> getHistories() {
        List<History> histories = new ArrayList<>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("Select" +
                " bookId," +
                " sectionId," +
                " volumeTitle ," +
                " coverImage ," +
                " sectionNumber,"+
                " offset," +
                " progress," +
                " lastModified" +
                " FROM History", null);
        while (cursor.moveToNext()) {
            History history = new History();
            history.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            history.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            history.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            history.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            history.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            history.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            history.progress = cursor.getFloat(cursor.getColumnIndex("progress"));
            history.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
            histories.add(history);
        }
        return histories;
    }

    /**
     * Number of stored history rows, or 0 when the query yields no row.
     */
    public static int getHistoryCount() {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT count(*) FROM History;", null);
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }

    /**
     * Replaces one book's bookmarks. bookId comes from the parameter, not the JSON. bookmarkId and
     * offset use optInt, so a missing value is stored as 0.
     */
    public static void saveBookmarks(int bookId, JSONArray bookmarks) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM BookmarksTo WHERE bookId = ?", new Object[]{bookId});
        writableDatabase.beginTransaction();
        if (bookmarks != null) {
            for (int i = 0; i < bookmarks.length(); i++) {
                try {
                    JSONObject item = bookmarks.getJSONObject(i);

                    // A bookmark without a "section" object throws a JSONException and is skipped.
                    JSONObject section = item.getJSONObject("section");
                    writableDatabase.execSQL("INSERT INTO BookmarksTo(" +
                                    "bookmarkId," +
                                    " bookId," +
                                    " sectionId," +
                                    " offset," +
                                    " sectionTitle," +
                                    " sectionNumber," +
                                    " comment," +
                                    " lastModified)" +
                                    "VALUES(?,?,?,?,?,?,?,?)",
                            new Object[]{item.optInt("bookmarkId"),
                                    bookId,
                                    section.optString("sectionId"),
                                    item.optInt("offset"),
                                    section.optString("sectionTitle"),
                                    section.optString("sectionNumber"),
                                    item.optString("comment"),
                                    item.optString("lastModified")
                            });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }
        writableDatabase.setTransactionSuccessful();
        writableDatabase.endTransaction();
    }

    /**
     * Returns a book's bookmarks in table order. The bookId is not copied into the Bookmark
     * objects.
     */
    public static List<Bookmark> getBookmarks(int bookId) {
        List<Bookmark> bookmarks = new ArrayList<>();
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT " +
                "bookmarkId," +
                "sectionId," +
                " offset," +
                " sectionTitle," +
                "sectionNumber,"+
                " comment," +
                " lastModified From BookmarksTo WHERE bookId = ?", new String[]{String.valueOf(bookId)});
        while (cursor.moveToNext()){
            Bookmark bookmark = new Bookmark();
            bookmark.bookmarkId = cursor.getInt(cursor.getColumnIndex("bookmarkId"));
            bookmark.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            bookmark.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            bookmark.sectionTitle = cursor.getString(cursor.getColumnIndex("sectionTitle"));
            bookmark.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            bookmark.comment = cursor.getString(cursor.getColumnIndex("comment"));
            bookmark.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
            bookmarks.add(bookmark);
        }
        return bookmarks;
    }

    /**
     * True only when the section is stored and its first matching row belongs to the given book.
     * An unknown sectionId gives false.
     */
    public static boolean isSectionInBook(int bookId, int sectionId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT bookId FROM Section WHERE sectionId = ?", new String[]{String.valueOf(sectionId)});
        if (cursor.moveToNext()) {
            if (cursor.getInt(0) == bookId) {
                return true;
            }
        }
        return false;
    }

    /**
     * Deletes the files and Download rows for every section of the book downloaded under the
     * current account or account 0. It collects the section ids first, then hands each one to
     * deleteDownloadSection, which applies the same account filter again.
     */
    public static void deleteDownloadBook(int bookId) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();

        int accountId = 0;
        Account account = getAccount();
        if (account != null) {
            accountId = account.userId;
        }
        // The subquery limits matches to this book's sections. accountId in (0,?) also takes
        // downloads saved while nobody was signed in.
        Cursor cursor = writableDatabase.rawQuery("SELECT sectionId FROM Download WHERE sectionId in (SELECT sectionId from Section WHERE bookId = ?) AND accountId in (0,?)",
                new String[]{String.valueOf(bookId), String.valueOf(accountId)});

        while (cursor.moveToNext()) {
            int sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            deleteDownloadSection(sectionId);
        }
    }

    /**
     * Deletes each matching download's file if it exists, then deletes its row by _id. The row is
     * removed even when the file is already gone. Downloads saved under other accounts are left
     * alone.
     */
    public static void deleteDownloadSection(int sectionId) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        int accountId = 0;
        Account account = getAccount();
        if (account != null) {
            accountId = account.userId;
        }
        Cursor cursor = writableDatabase.rawQuery("SELECT _id,localPath FROM Download WHERE sectionId = ? AND accountId in (0, ?)", new String[]{String.valueOf(sectionId), String.valueOf(accountId)});
        while (cursor.moveToNext()) {
            int id = cursor.getInt(cursor.getColumnIndex("_id"));
            String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
            // Deleting by _id removes only the row just handled, so other rows for the same
            // section still get their own file check.
            writableDatabase.execSQL("DELETE FROM Download WHERE _id = ?", new Object[]{id});
        }
    }

    /**
     * Returns the book that owns a section, or 0 when the section is not stored.
     */
    public static int getBookId(int sectionId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT bookId FROM Section WHERE sectionId = ?", new String[]{String.valueOf(sectionId)});
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;

    }

    /**
     * Removes every bookmark row with this id, whichever book it belongs to.
     */
    public static void deleteBookmark(int bookmarkId) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        writableDatabase.execSQL("DELETE FROM BookmarksTo WHERE bookmarkId = ? ", new Object[]{String.valueOf(bookmarkId)});
    }

    /**
     * SQLite identifiers are case-insensitive, so book and bookid match the Book table and its
     * bookId column. Returns an empty string when the book is not stored.
     */
    public static String getbookTitle(int bookId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT title FROM book where bookid = ? ", new String[]{String.valueOf(bookId)});
        if (cursor.moveToNext()) {
            return cursor.getString(cursor.getColumnIndex("title"));
        }
        return "";
    }

    /**
     * Returns -1 when the level is not stored.
     */
    public static int getLevelOrder(int levelId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT levelOrder FROM Level WHERE levelId = ?;", new String[]{String.valueOf(levelId)});
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return -1;
    }

    /**
     * Returns 0 when the level is not stored.
     */
    public static int getLevelPrice(int levelId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        Cursor cursor = readableDatabase.rawQuery("SELECT price FROM Level WHERE levelId = ?;", new String[]{String.valueOf(levelId)});
        if (cursor.moveToNext()) {
            return cursor.getInt(0);
        }
        return 0;
    }

    /**
     * Reads the first history row for a book. When none is stored, it returns a new History with
     * default fields rather than null.
     */
    public static History getHistory(int bookId) {
        String sql = "SELECT bookId," +
                " sectionId," +
                " volumeTitle," +
                " coverImage," +
                " sectionNumber," +
                " OFFSET," +
                " progress," +
                " lastModified" +
                " FROM History WHERE bookId = ?";
        Cursor cursor = self.getReadableDatabase().rawQuery(sql, new String[]{String.valueOf(bookId)});
        History history = new History();
        if (cursor.moveToNext()) {
            history.bookId = cursor.getInt(cursor.getColumnIndex("bookId"));
            history.sectionId = cursor.getInt(cursor.getColumnIndex("sectionId"));
            history.volumeTitle = cursor.getString(cursor.getColumnIndex("volumeTitle"));
            history.coverImage = cursor.getString(cursor.getColumnIndex("coverImage"));
            history.sectionNumber = cursor.getInt(cursor.getColumnIndex("sectionNumber"));
            history.offset = cursor.getInt(cursor.getColumnIndex("offset"));
            history.progress = cursor.getInt(cursor.getColumnIndex("progress"));
            history.lastModified = cursor.getString(cursor.getColumnIndex("lastModified"));
        }
        return history;
    }

    /**
     * Picks the picture for a section. Section number 0 uses the book's coverImage. A section with
     * its own BookImage uses that url. Otherwise it takes the image of the highest sectionId not
     * above this one in the same book. Example: with images on sections 101 and 105, asking for
     * 103 gives 101's url. Returns null when the section is not stored for that book.
     */
    public static String getBookImage(int bookId, int sectionId) {
        System.out.println("bookId = [" + bookId + "], sectionId = [" + sectionId + "]");
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        // A scalar subquery yields only its first row, which the DESC order makes the nearest
        // earlier image. If no earlier image exists, it yields NULL and so does url.
        String sql = "SELECT Section.sectionId," +
                " ( CASE WHEN sectionNumber = 0 THEN Book.coverImage" +
                " WHEN BookImage.url IS NULL THEN (SELECT url from BookImage WHERE sectionId<=Section.sectionId AND bookId = Book.bookId ORDER BY sectionId DESC)" +
                " ELSE BookImage.url END )" +
                " AS url FROM Section, Book" +
                " LEFT OUTER JOIN BookImage ON BookImage.sectionId = Section.sectionId" +
                " WHERE Section.bookId = Book.bookId AND Section.bookId = ? AND Section.sectionId = ?" +
                " ORDER BY sectionNumber";
        Cursor cursor = readableDatabase.rawQuery(sql, new String[]{String.valueOf(bookId), String.valueOf(sectionId)});
        if (cursor.moveToNext()) {
            String url = cursor.getString(cursor.getColumnIndex("url"));
            System.out.println("url = " + url);
            return url;
        }
        return null;
    }

    /**
     * Removes Download rows whose file no longer exists on disk. Grouping by localPath checks each
     * path once, and the delete then clears every row sharing that path.
     */
    public static void checkDownloadList() {
        System.out.println("DBHelper.checkDownloadList");
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        Cursor cursor = writableDatabase.rawQuery("SELECT localPath FROM Download GROUP BY localPath", null);
        while (cursor.moveToNext()) {
            String localPath = cursor.getString(cursor.getColumnIndex("localPath"));
            System.out.println("localPath = " + localPath);
            File file = new File(localPath);
            if (!file.exists()) {
                writableDatabase.delete("Download", "localPath = ?", new String[]{localPath});
            }
        }
    }

    /**
     * Maps a JSON array of products to Product objects without touching the database. A null array
     * yields an empty list, and missing fields become 0 or an empty string.
     */
    public static ArrayList<Product> getProducts(JSONArray array) {
        ArrayList<Product> list = new ArrayList<>();
        if( array != null){
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                Product product = new Product();
                product.id =  item.optInt("id");
                product.title = item.optString("title");
                product.descriptor = item.optString("descriptor");
                product.amount = item.optString("amount");
                product.productId = item.optString("productId");
                list.add(product);
            }
        }
        return list;
    }

    /**
     * Returns a cached cover path for a book from BookCover, or null when none is saved.
     */
    public static String getBookImagePath(int bookId) {
        SQLiteDatabase readableDatabase = self.getReadableDatabase();
        String sql = "SELECT bookCoverImage FROM BookCover WHERE " +
                " bookId = ? ;";
        Cursor cursor = readableDatabase.rawQuery(sql, new String[]{String.valueOf(bookId)});
        if (cursor.moveToNext()) {
            String path = cursor.getString(cursor.getColumnIndex("bookCoverImage"));
            System.out.println("path = " + path);
            return path;
        }
        return null;
    }

    /**
     * Inserts a new BookCover row on every call without removing older ones. A book can therefore
     * hold several paths, and getBookImagePath returns whichever matching row the query yields
     * first.
     */
    public static void saveBookImagePath(int bookId, String path) {
        SQLiteDatabase writableDatabase = self.getWritableDatabase();
        String sql = "INSERT INTO BookCover (" +
                "bookId," +
                " bookCoverImage" +
                ")" +
                "VALUES (?,?); ";
        writableDatabase.execSQL(sql, new String[]{String.valueOf(bookId), path});
    }
}
