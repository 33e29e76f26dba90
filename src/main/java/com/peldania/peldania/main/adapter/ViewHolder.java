/*
 * Caches child views per row in a SparseArray kept as the row's tag, so findViewById runs once per
 * id and row.
 */
package com.peldania.peldania.main.adapter;

import android.util.SparseArray;
import android.view.View;

/**
 * 行内控件缓存在 convertView 的 tag 中
 */
public class ViewHolder {
    @SuppressWarnings("unchecked")
    public static <T extends View> T get(View convertView, int id) {
        // The row's tag must be unset or already this SparseArray; any other tag fails the cast.
        SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
        if (viewHolder == null) {
            viewHolder = new SparseArray<View>();
            convertView.setTag(viewHolder);
        }
        View childView = viewHolder.get(id);
        if (childView == null) {
            childView = convertView.findViewById(id);
            viewHolder.put(id, childView);
        }
        return (T) childView;
    }
}
