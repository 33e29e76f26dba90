/*
 * Places an internal ListView inside PullToRefreshBase and forwards the adapter, item click and
 * empty view calls to it, so callers can use the pull view much like a plain ListView.
 */
package com.peldania.peldania.widget.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.peldania.peldania.widget.library.internal.EmptyViewMethodAccessor;

/**
 * 能下拉刷新、上拉加载的 ListView。
 */
public class PullToRefreshListView extends PullToRefreshBase<ListView> {

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context) {
        // This runs during the base constructor; the inner class already holds its outer reference
        // at that point.
        return new InternalListView(context);
    }

    public void setAdapter(ListAdapter adapter) {
        refreshableView.setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        refreshableView.setOnItemClickListener(listener);
    }

    /** 列表为空时显示 emptyView（它须已在界面里） */
    public void setEmptyView(View emptyView) {
        ((EmptyViewMethodAccessor) refreshableView).setEmptyViewInternal(emptyView);
    }

    /**
     * Both empty-view routes end in ListView.setEmptyView: a call on the inner list goes to the
     * outer method, which casts back and calls setEmptyViewInternal, and that method's super call
     * ends the loop.
     */
    private class InternalListView extends ListView implements EmptyViewMethodAccessor {

        InternalListView(Context context) {
            super(context);
        }

        @Override
        public void setEmptyView(View emptyView) {
            PullToRefreshListView.this.setEmptyView(emptyView);
        }

        @Override
        public void setEmptyViewInternal(View emptyView) {
            super.setEmptyView(emptyView);
        }
    }
}
