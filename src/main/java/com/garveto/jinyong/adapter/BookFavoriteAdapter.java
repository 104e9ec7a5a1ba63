/*
 * Reuses EventFavoriteAdapter unchanged for favourite books; the constructor only passes the
 * context and the favourites list straight to it.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;

import com.garveto.jinyong.dao.Favorite;

import java.util.ArrayList;

/**
 * The favourite books, in the rows of the favourite events: cover, title, recorder and
 * description.
 */
public class BookFavoriteAdapter extends EventFavoriteAdapter {

    public BookFavoriteAdapter(Context context, ArrayList<Favorite> datas) {
        super(context, datas);
    }
}
