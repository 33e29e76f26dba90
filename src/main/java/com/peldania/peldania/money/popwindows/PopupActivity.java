/*
 * Sets no layout of its own; the only thing on screen is the ErWeiMaPopWindow it creates, to which
 * it passes itself in the constructor. Showing is deferred with decorView.post, and dismissal
 * finishes the activity, so the page closes together with the popup. onClick handles two ids: copy
 * puts a fixed string resource on the clipboard, and save decodes a bundled image, encodes it as
 * PNG and writes it through FileUtil.
 */
package com.peldania.peldania.money.popwindows;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.FileUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * 描述：二维码页面，弹出 ErWeiMaPopWindow；复制二维码文字、保存二维码图片，弹出框关闭时页面也关闭
 **/
public class PopupActivity extends BaseStatisticActivity implements View.OnClickListener {
    private ErWeiMaPopWindow erWeiMaPopWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        erWeiMaPopWindow = new ErWeiMaPopWindow(this, this);
        erWeiMaPopWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        //窗口有了之后才能弹出
        final View decorView = getWindow().getDecorView();
        decorView.post(new Runnable() {
            @Override
            public void run() {
                erWeiMaPopWindow.showAtLocation(decorView, Gravity.CENTER, 0, 0);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.copyerweima_tv: //复制二维码文字
                ClipboardManager clipboard = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // "erweima" is only the clip's label; the copied text is the erweima_text string.
                clipboard.setPrimaryClip(ClipData.newPlainText("erweima", getString(R.string.erweima_text)));
                Toast.makeText(this, "已复制", Toast.LENGTH_SHORT).show();
                break;
            case R.id.savePic_tv: //保存二维码图片
                Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_erweima_code);
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                try {
                    // The file goes to the app's internal files directory under a fixed name, so
                    // each save replaces the last one.
                    File file = FileUtil.saveImageToDisk(out.toByteArray(), "erweima.png");
                    Toast.makeText(this, "已保存到" + file.getAbsolutePath(), Toast.LENGTH_SHORT).show();
                } catch (IOException e) {
                    // Only write failures reach this catch; the user sees a failure toast.
                    Toast.makeText(this, "保存失败", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
