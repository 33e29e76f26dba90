/*
 * Pager adapter over a fixed list of ImageViews. Each page adds its stored view to the pager and
 * uses the view itself as the page key, which isViewFromObject checks by identity.
 */
package com.peldania.peldania.main.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 引导页适配器，每页一张图
 */
public class GuidePagerAdapter extends PagerAdapter {
    private List<ImageView> imageViews;

    public GuidePagerAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = imageViews.get(position);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the view lets the same ImageView be added again when its page returns.
        container.removeView((View) object);
    }
}
