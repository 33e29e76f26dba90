/*
 * Builds its children in code: an icon and a spinner, each 24 dp square, then a column holding the
 * main label and a smaller, hidden last-updated label. The header flag only picks the pull text;
 * the release and refreshing texts are shared by header and footer. The four state methods change
 * the main label, and refreshing and reset also swap the icon and spinner; the setters store texts
 * or a drawable for later state changes.
 */
package com.peldania.peldania.widget.library.internal;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.peldania.peldania.R;
import com.peldania.peldania.widget.library.ILoadingLayout;

/**
 * 下拉刷新的头部（或上拉加载的尾部）：图标、转圈、状态文字和上次更新时间。
 * 状态由外面调 pullToRefresh / releaseToRefresh / refreshing / reset 切换。
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {
    private final ImageView image;
    private final ProgressBar progress;
    private final TextView label;
    private final TextView subLabel;
    private CharSequence pullLabel, releaseLabel, refreshingLabel;

    public LoadingLayout(Context context, boolean header) {
        super(context);
        setGravity(Gravity.CENTER);
        // 24 dp in pixels, so 48 px at density 2; the text column is inset by half of that.
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        image = new ImageView(context);
        image.setVisibility(GONE);
        addView(image, new LayoutParams(size, size));
        progress = new ProgressBar(context);
        progress.setIndeterminate(true);
        progress.setVisibility(GONE);
        addView(progress, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        texts.setPadding(size / 2, 0, 0, 0);
        label = new TextView(context);
        label.setTextColor(0xFF666666);
        texts.addView(label);
        subLabel = new TextView(context);
        subLabel.setTextColor(0xFF999999);
        subLabel.setTextSize(12);
        subLabel.setVisibility(GONE);
        texts.addView(subLabel);
        addView(texts);
        pullLabel = context.getString(header ? R.string.ptr_pull_label : R.string.ptr_pull_up_label);
        releaseLabel = context.getString(R.string.ptr_release_label);
        refreshingLabel = context.getString(R.string.ptr_refreshing_label);
        // Sets the pull label and hides the spinner before the view is first shown.
        reset();
    }

    /** 还没拉到位 */
    public void pullToRefresh() {
        label.setText(pullLabel);
    }

    /** 拉到位了，松手就刷新 */
    public void releaseToRefresh() {
        // Only the text changes; the icon and spinner stay as they were.
        label.setText(releaseLabel);
    }

    /** 正在刷新 */
    public void refreshing() {
        label.setText(refreshingLabel);
        image.setVisibility(GONE);
        progress.setVisibility(VISIBLE);
    }

    /** 回到初始样子 */
    public void reset() {
        label.setText(pullLabel);
        progress.setVisibility(GONE);
        // The icon reappears only if a drawable was set through setLoadingDrawable.
        image.setVisibility(image.getDrawable() == null ? GONE : VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // The label setters only store the text; the visible label changes at the next state call
        // that uses it, such as reset for the pull text.
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    @Override
    public void setLoadingDrawable(Drawable imageDrawable) {
        image.setImageDrawable(imageDrawable);
        // The icon stays hidden while the spinner shows, so a drawable set during a refresh
        // appears at the next reset.
        image.setVisibility(imageDrawable == null || progress.getVisibility() == VISIBLE ? GONE : VISIBLE);
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        subLabel.setText(label);
        // Empty or null text hides the line so that it takes no space.
        subLabel.setVisibility(TextUtils.isEmpty(label) ? GONE : VISIBLE);
    }

    @Override
    public void setTextTypeface(Typeface tf) {
        label.setTypeface(tf);
        subLabel.setTypeface(tf);
    }
}
