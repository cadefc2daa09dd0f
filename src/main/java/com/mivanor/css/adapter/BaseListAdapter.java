/*
 * Holds a context, a list and an inflater for subclasses, and sends getView straight to their
 * getItemView. Counts treat a null list as empty, and each row id is simply the row's position.
 */
package com.mivanor.css.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * List adapter over a List<T>; subclasses build each row in getItemView.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> list;
    protected LayoutInflater inflater;

    public BaseListAdapter(Context context, List<T> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        // Not guarded against a null list; it relies on the list view asking only for positions
        // below getCount.
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return getItemView(position, convertView, parent);
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent);
}
