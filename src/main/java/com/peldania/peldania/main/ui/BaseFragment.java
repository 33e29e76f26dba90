/*
 * root is set before the hooks run, so each hook can look up views in it. Views are found before
 * listeners are set and before data is loaded.
 */
package com.peldania.peldania.main.ui;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：加载布局后依次调用 initViews、initEvents、initData
 */
public abstract class BaseFragment extends Fragment {
    protected View root;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without attaching; the returned root is added to the container by
        // the framework.
        root = inflater.inflate(getLayout(), container, false);
        initViews();
        initEvents();
        initData();
        return root;
    }

    /** 布局id */
    public abstract int getLayout();

    /** 查找控件 */
    public abstract void initViews();

    /** 设置监听 */
    public abstract void initEvents();

    /** 加载数据 */
    public abstract void initData();
}
