/*
 * Shows a centered advert image and opens a web page in AdvertWebViewActivity when the image is
 * tapped. Callers set the image URL, the click URL and an optional title through the chained
 * setters before showing the dialog. onCreate reads imgUrl when it first builds the view, and
 * onClick reads url and title.
 */
package com.peldania.peldania.my;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.AdvertWebViewActivity;

import org.xutils.x;

/**
 * 描述：广告弹窗
 **/
public class AdvertDialog extends Dialog implements View.OnClickListener {
    ImageView imageView;

    String imgUrl;
    String url;
    String title;
    public AdvertDialog(Context context) {
        this(context, 0);
    }
    /**
     * Whatever themeResId is given, R.style.dialog_style is the theme applied, so the one- and
     * two-argument constructors both use it, while the three-argument one keeps the platform
     * default theme.
     */
    public AdvertDialog(Context context, int themeResId) {
        super(context, R.style.dialog_style);
    }
    public AdvertDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_advert);
        imageView = (ImageView) findViewById(R.id.dialog_advert_iv);
        // xUtils loads imgUrl into the image view here, when the dialog's view is built, so a URL
        // set after the dialog's first show is not displayed.
        x.image().bind(imageView,imgUrl);
        imageView.setOnClickListener(this);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = getContext().getResources().getDisplayMetrics(); // 获取屏幕尺寸
        lp.gravity = Gravity.CENTER;
        dialogWindow.setAttributes(lp);
    }
    public AdvertDialog setImage(String imgUrl){
        this.imgUrl = imgUrl;
        return this;
    }
    public AdvertDialog setClickUrl(String url){
        this.url = url;
        return this;
    }
    public AdvertDialog setTitle(String title){
        this.title = title;
        return this;
    }
    @Override
    public void onClick(View v) {
        // The dialog closes before the web page starts, so returning from the page does not bring
        // the advert back.
        dismiss();
        Intent intent = new Intent();
        intent.setClass(getContext(), AdvertWebViewActivity.class);
        intent.putExtra("url", url);
        // The web page title is the one given to setTitle, else the "title" query parameter of
        // the click URL. With neither the extra is null.
        String title = this.title != null ? this.title : Uri.parse(url).getQueryParameter("title");
        intent.putExtra("title",title);
        getContext().startActivity(intent);
    }
}
