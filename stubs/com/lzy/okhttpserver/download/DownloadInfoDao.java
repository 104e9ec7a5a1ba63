/* Stand-in for lzy okhttpserver (not served): the download tasks kept in SQLite. */
package com.lzy.okhttpserver.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDao extends SQLiteOpenHelper {

    public DownloadInfoDao(Context context) {
        super(context.getApplicationContext(), "okhttpserver.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE download (url TEXT, targetPath TEXT, fileName TEXT, state INTEGER, totalLength INTEGER, downloadLength INTEGER, sectionId INTEGER, bookId INTEGER, bookCover TEXT, bookTitle TEXT, sectionTitle TEXT, username TEXT, totalfilesize INTEGER, countofsections INTEGER, number INTEGER, isfree INTEGER, PRIMARY KEY (url))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public List<DownloadInfo> queryForAll() {
        List<DownloadInfo> list = new ArrayList<>();
        Cursor c = getReadableDatabase().query("download", null, null, null, null, null, null);
        while (c.moveToNext()) {
            DownloadInfo info = new DownloadInfo();
            info.url = c.getString(c.getColumnIndex("url"));
            info.targetPath = c.getString(c.getColumnIndex("targetPath"));
            info.fileName = c.getString(c.getColumnIndex("fileName"));
            info.state = c.getInt(c.getColumnIndex("state"));
            info.totalLength = c.getLong(c.getColumnIndex("totalLength"));
            info.downloadLength = c.getLong(c.getColumnIndex("downloadLength"));
            info.sectionId = c.getInt(c.getColumnIndex("sectionId"));
            info.bookId = c.getInt(c.getColumnIndex("bookId"));
            info.bookCover = c.getString(c.getColumnIndex("bookCover"));
            info.bookTitle = c.getString(c.getColumnIndex("bookTitle"));
            info.sectionTitle = c.getString(c.getColumnIndex("sectionTitle"));
            info.username = c.getString(c.getColumnIndex("username"));
            info.totalfilesize = c.getLong(c.getColumnIndex("totalfilesize"));
            info.countofsections = c.getInt(c.getColumnIndex("countofsections"));
            info.number = c.getInt(c.getColumnIndex("number"));
            info.isfree = c.getInt(c.getColumnIndex("isfree")) != 0;
            info.progress = info.totalLength == 0 ? 0 : (float) info.downloadLength / info.totalLength;
            list.add(info);
        }
        c.close();
        return list;
    }

    public void update(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("url", info.url);
        values.put("targetPath", info.targetPath);
        values.put("fileName", info.fileName);
        values.put("state", info.state);
        values.put("totalLength", info.totalLength);
        values.put("downloadLength", info.downloadLength);
        values.put("sectionId", info.sectionId);
        values.put("bookId", info.bookId);
        values.put("bookCover", info.bookCover);
        values.put("bookTitle", info.bookTitle);
        values.put("sectionTitle", info.sectionTitle);
        values.put("username", info.username);
        values.put("totalfilesize", info.totalfilesize);
        values.put("countofsections", info.countofsections);
        values.put("number", info.number);
        values.put("isfree", info.isfree);
        getWritableDatabase().replace("download", null, values);
    }

    public void delete(String url) {
        getWritableDatabase().delete("download", "url = ?", new String[]{url});
    }

    public void deleteAll() {
        getWritableDatabase().delete("download", null, null);
    }
}
