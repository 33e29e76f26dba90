/*
 * Bottom-aligned dialog that offers five share targets and a cancel row. The long constructors
 * store the share payload and listener in fields. onCreate inflates the layout, stretches the
 * window to the screen width at the bottom and sends every row to onClick. A platform click can
 * tag url and titleUrl with a per-platform channelId query, then hands the payload and the
 * platform name to SharedUtil.shareContent and closes the dialog.
 */
package com.peldania.peldania.main.ui.widget.model;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.peldania.peldania.R;
import com.peldania.peldania.main.utils.SharedUtil;

/**
 * 分享菜单对话框
 */
public class ShareMenuDialog extends Dialog implements android.view.View.OnClickListener {
    /**
     * Held apart from getContext() and passed to SharedUtil; only the payload constructors set it.
     */
    private Context context;
    /**
     * Receives the share result; it is passed through to SharedUtil as given.
     */
    private PlatformActionListener listener;

    private String title, content, imagePath, imageUrl, titleUrl, url;
    private Bitmap bitmap;
    /**
     * When true, each platform click appends its own channelId suffix to url and titleUrl before
     * sharing.
     */
    private boolean isTakeType;

    public ShareMenuDialog(Context context, String title, String content, String imagePath, Bitmap bitmap, String imageUrl, String titleUrl, String url,
                           PlatformActionListener listener, boolean isTakeType) {
        // Chains to the theme constructor with dialog_style, so every payload dialog gets that
        // style.
        this(context, R.style.dialog_style);
        this.context = context;
        this.title = title;
        this.content = content;
        this.imagePath = imagePath;
        this.bitmap = bitmap;
        this.imageUrl = imageUrl;
        this.titleUrl = titleUrl;
        this.url = url;
        this.listener = listener;
        this.isTakeType = isTakeType;
    }

    public ShareMenuDialog(Context context, String title, String content, String imagePath, Bitmap bitmap, String imageUrl, String titleUrl, String url,
                           PlatformActionListener listener) {
        // Defaults isTakeType to false, so links are shared as given.
        this(context, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener, false);
    }

    public ShareMenuDialog(Context context, int theme) {
        // Leaves every payload field null and applies only the theme.
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(getContext()).inflate(R.layout.layout_shared, null);
        setContentView(view);

        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.BOTTOM);
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        // Width becomes the full screen width in pixels; the height keeps whatever the layout
        // params already held.
        lp.width = d.widthPixels; // 宽度为屏幕宽度
        dialogWindow.setAttributes(lp);
        // Listeners are attached after setContentView because findViewById needs the inflated
        // layout.
        setListener();

    }

    private void setListener() {
        findViewById(R.id.layout_share_menu_dialog_qq_ll).setOnClickListener(this);
        findViewById(R.id.layout_share_menu_dialog_qzone_ll).setOnClickListener(this);
        findViewById(R.id.layout_share_menu_dialog_wechat_ll).setOnClickListener(this);
        findViewById(R.id.layout_share_menu_dialog_wechat_monents_ll).setOnClickListener(this);
        findViewById(R.id.layout_share_menu_dialog_sine_ll).setOnClickListener(this);
        findViewById(R.id.tv_layout_shared_cancel).setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
        // The animation starts on every show, after the window is up.
        doPointViewAnimation();
    }

    private void doPointViewAnimation() {
        // ObjectAnimator calls a setter named after "pointRadius" on this dialog, stepping through
        // 0, 300 and then 100 over 2000 ms.
        ObjectAnimator animator = ObjectAnimator.ofInt(this, "pointRadius", 0, 300, 100);
        animator.setDuration(2000);
        animator.start();

    }

    @Override
    public void onClick(View v) {
        //说明类型和选择平台
        switch (v.getId()) {
            case R.id.layout_share_menu_dialog_qq_ll:
                if (isTakeType) {
                    // The suffix is appended to the current field values; each platform row
                    // follows the same pattern with its own code.
                    url = url + "?&channelId=40004";
                    titleUrl = titleUrl + "?&channelId=40004";
                }
                // Passes the ShareSDK platform name constant with the payload; SharedUtil does the
                // actual sharing.
                SharedUtil.shareContent(context, QQ.NAME, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener);
                break;
            case R.id.layout_share_menu_dialog_qzone_ll:
                if (isTakeType) {
                    url = url + "?&channelId=40005";
                    titleUrl = titleUrl + "?&channelId=40005";
                }
                SharedUtil.shareContent(context, QZone.NAME, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener);
                break;
            case R.id.layout_share_menu_dialog_wechat_ll:
                if (isTakeType) {
                    url = url + "?&channelId=40001";
                    titleUrl = titleUrl + "?&channelId=40001";
                }
                SharedUtil.shareContent(context, Wechat.NAME, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener);
                break;
            case R.id.layout_share_menu_dialog_wechat_monents_ll:
                if (isTakeType) {
                    url = url + "?&channelId=40002";
                    titleUrl = titleUrl + "?&channelId=40002";
                }
                SharedUtil.shareContent(context, WechatMoments.NAME, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener);
                break;
            case R.id.layout_share_menu_dialog_sine_ll:
                if (isTakeType) {
                    url = url + "?&channelId=40003";
                    titleUrl = titleUrl + "?&channelId=40003";
                }
                SharedUtil.shareContent(context, SinaWeibo.NAME, title, content, imagePath, bitmap, imageUrl, titleUrl, url, listener);
                break;
            case R.id.tv_layout_shared_cancel:
                dismiss();
                break;
        }
        // Runs after every case, so a tap on any row, platform or cancel, closes the dialog.
        dismiss();
    }
}
