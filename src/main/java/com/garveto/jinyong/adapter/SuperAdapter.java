/*
 * Base for list adapters that answer count, item and id from a List of T, leaving only getView to
 * subclasses. The list belongs to the caller and is replaced through setDatas.
 */
package com.garveto.jinyong.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * A list adapter over the caller's own list.
 */
public abstract class SuperAdapter<T> extends BaseAdapter {

    protected Context context;
    /**
     * May be null until setDatas is called; getCount treats null as empty.
     */
    protected List<T> datas;

    public SuperAdapter(Context context) {
        this.context = context;
    }

    public SuperAdapter(Context context, List<T> datas) {
        this.context = context;
        this.datas = datas;
    }

    public void setDatas(List<T> datas) {
        this.datas = datas;
        // Makes the list re-read its count and rebind its rows.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public T getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so the same id can name a different item after setDatas.
        return position;
    }
}
