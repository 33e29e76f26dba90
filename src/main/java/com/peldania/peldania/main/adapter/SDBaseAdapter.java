/*
 * List adapter base that holds a list and an inflater taken from the activity. It forwards each
 * getView to the subclass's getItemView with the item at that position.
 */
package com.peldania.peldania.main.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：子类实现 getItemView
 */
public abstract class SDBaseAdapter<T> extends BaseAdapter {
    protected List<T> mListModel = new ArrayList<T>();
    protected LayoutInflater mInflater;

    public SDBaseAdapter(List<T> listModel, Activity activity) {
        this.mInflater = activity.getLayoutInflater();
        setData(listModel);
    }

    /** 设置数据（不刷新） */
    public void setData(List<T> listModel) {
        // Null becomes an empty list, so getCount and getItem never see null. The given list is
        // kept, not copied.
        this.mListModel = listModel == null ? new ArrayList<T>() : listModel;
    }

    /** 设置数据并刷新列表 */
    public void updateListViewData(List<T> listModel) {
        setData(listModel);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mListModel.size();
    }

    @Override
    public T getItem(int position) {
        return mListModel.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // getItem runs before the subclass is called, so position must be within the list.
        return getItemView(position, convertView, parent, getItem(position));
    }

    public abstract View getItemView(int position, View convertView, ViewGroup parent, T model);
}
