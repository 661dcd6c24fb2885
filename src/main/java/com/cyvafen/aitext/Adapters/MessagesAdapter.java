/*
 * Keeps already built chat views in insertion order and hands each one back unchanged to the
 * ListView, so views are never recycled and the list refreshes only when notifyDataSetChanged
 * runs.
 */
package com.cyvafen.aitext.Adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * Shows the views of the added blocks in the order they were added.
 */
public class MessagesAdapter extends BaseAdapter {

    private ArrayList<View> items = new ArrayList<View>();

    public void addItem(View view) {
        // Does not notify the list; a new view appears only after a later notifyDataSetChanged,
        // which clear calls but addItem leaves to its caller.
        items.add(view);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids stay stable only while nothing but clear removes
        // items.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Each block keeps its own view, so convertView is not reused.
        return items.get(position);
    }
}
