/*
 * Builds a popup from the activity_popwindows_erweima layout with a copy text, a save text and a
 * close image. The close image dismisses the popup itself. Both the copy and save texts go to the
 * one listener the caller passes in, which has to tell them apart by view id (copyerweima_tv or
 * savePic_tv) and decide for itself whether to dismiss.
 */
package com.peldania.peldania.money.popwindows;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.peldania.peldania.R;

/**
 * 描述：二维码弹出框
 **/
public class ErWeiMaPopWindow extends PopupWindow {
    private View mMenuView;  //弹出框布局
    private TextView copy_tv; //复制二维码文字
    private TextView save_tv; //保存二维码图片
    private ImageView cancel_im; //取消弹出框
     public ErWeiMaPopWindow(Activity context, View.OnClickListener itemOnclick) {

        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the root's layout parameters are not applied; the popup's
        // size comes from the wrap-content width and height set below.
        mMenuView = inflater.inflate(R.layout.activity_popwindows_erweima, null);
        copy_tv = (TextView) mMenuView.findViewById(R.id.copyerweima_tv);
        save_tv = (TextView) mMenuView.findViewById(R.id.savePic_tv);
        cancel_im=(ImageView) mMenuView.findViewById(R.id.cancel_erweima);
        cancel_im.setOnClickListener(new View.OnClickListener() {
            //取消弹出框
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        //----------监听复制和保存图片的点击事件----------
        copy_tv.setOnClickListener(itemOnclick); //复制二维码文字
        save_tv.setOnClickListener(itemOnclick); //保存二维码图片
        //----------设置ErWeiMaPopWindow ----------------
        this.setContentView(mMenuView);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT); //设置PopupWindow的View 宽度
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT); //设置PopupWindow的View 高度
        // Being focusable lets the popup take key events such as back, and with outside touch
        // enabled it closes when the user taps beyond it.
        this.setFocusable(true); //设置PopupWindow可获得焦点
        this.setAnimationStyle(R.style.MyPopupWindownStyle);//设置弹出窗体动画效果
        ColorDrawable dw = new ColorDrawable(0x333333); //颜色数值
        this.setBackgroundDrawable(dw);  //设置弹出窗体的背景
        this.setOutsideTouchable(true); //点击弹出框外部可关闭
    }

}
