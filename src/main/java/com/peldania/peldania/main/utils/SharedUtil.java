/*
 * Wraps two jobs: keeping values in the private preferences file JXY, and sharing content through
 * ShareSDK platforms, a share menu dialog or the SMS composer. Every preference method opens the
 * same file and saves with a blocking commit. The string-based shareContent splits a delimited
 * string into parts and passes them to the full shareContent, which builds the ShareParams and
 * starts the share.
 */
package com.peldania.peldania.main.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.ShareMenuDialog;

import java.io.File;

/**
 * 
 *         存放保存的数据在此类
 */
public class SharedUtil {
	private static final String TAG="ShareUtil";

	/**
	 * store string
	 * 
	 * @param context
	 * @param key
	 * @param value
	 */
	public static void putString(Context context, String key, String value) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		sp.edit().putString(key, value).commit();
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		sp.edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		// Returns 0 both for a stored zero and for a missing key.
		return sp.getInt(key, 0);
	}

	/**
	 * 清除key数据
	 * 
	 * @param context
	 * @param key
	 */

	public static void clearData(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		// Removes only this key, while the overload below wipes the whole JXY file.
		sp.edit().remove(key).commit();

	}

	/**
	 * 清除所有数据
	 * 
	 * @param context
	 */

	public static void clearData(Context context) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		sp.edit().clear().commit();

	}

	public static void shareApp(Context context,
							   PlatformActionListener listener) {


	}

	/**
	 * 分享网页和文字显示菜单
	 * @param content
	 * @param defaultLogo
	 * @param logoUrl
	 * @param imageUrl
	 * @param shareUrl
	 * @param listener
	 */
	public static void showSharedDialog(Context context,String dialogContent
			  ,String content,String defaultLogo,Bitmap bitmap,String logoUrl,String imageUrl
			  ,String shareUrl, PlatformActionListener listener){
		ShareMenuDialog shareMenuDialog = new ShareMenuDialog(context, dialogContent, content, defaultLogo, bitmap, logoUrl, imageUrl, shareUrl,listener);
		shareMenuDialog.show();
	}

	/**
	 * 分享活动显示菜单
	 * @param content
	 * @param defaultLogo
	 * @param logoUrl
	 * @param imageUrl
	 * @param shareUrl
	 * @param listener
	 * @param isTakeId
	 */
	public static void showSharedDialog(Context context,String dialogContent
			  ,String content,String defaultLogo,Bitmap bitmap,String logoUrl,String imageUrl
			  ,String shareUrl, PlatformActionListener listener, boolean isTakeId){
		ShareMenuDialog shareMenuDialog = new ShareMenuDialog(context, dialogContent, content, defaultLogo, bitmap, logoUrl, imageUrl, shareUrl,listener,isTakeId);
		shareMenuDialog.show();
	}

	/** 读取string */
	public static String getString(Context context, String key) {
		SharedPreferences sp = context.getSharedPreferences("JXY", Context.MODE_PRIVATE);
		// A missing key reads as the empty string, so an unset value and a stored empty string
		// look the same.
		return sp.getString(key, "");
	}

	public static void shareApp(Context context,String shareName,
								PlatformActionListener listener) {


	}

	/**
	 * 按 "标题&&&图片地址&&&内容[&&&链接]" 的格式解析后分享
	 */
	public static void shareContent(Context context,String shareName,String content, PlatformActionListener listener){
		if(TextUtils.isEmpty(content)){
			LogUtil.d(TAG, "params is empty");
			return;
		}

		// E.g. "T&&&img&&&Hi&&&link" gives title T, image img, text Hi and the link. With three
		// parts the link stays empty. Any other count shares the whole content as text with an
		// empty title.
		String params[] = content.split("&&&");
		String title = "";
		String imageUrl = "";
		String url = "";
		String text;
		if(params.length == 4){
			title = params[0];
			imageUrl = params[1];
			text = params[2];
			url = params[3];
		}else if(params.length == 3){
			title = params[0];
			imageUrl = params[1];
			text = params[2];
		}else{
			text = content;
		}
		// The image address fills both defaultLogo and logoUrl, so it works as a local file path
		// or as an image URL; the title link is left empty.
		SharedUtil.shareContent(context,shareName,title,text,imageUrl,null,imageUrl,"",url,listener);
	}

	/**
	 * 分享网页和文字
	 * @param shareName
	 * @param content
	 * @param defaultLogo
	 * @param logoUrl
	 * @param imageUrl
	 * @param shareUrl
	 * @param listener
	 */
	public static void shareContent(Context context,String shareName,String dialogContent
			  ,String content,String defaultLogo,Bitmap bitmap,String logoUrl,String imageUrl
			  ,String shareUrl, PlatformActionListener listener){
		boolean logo = false;
		Platform.ShareParams sp = new Platform.ShareParams();
		// Moments shares get the text appended to the title after a newline and indent, so title A
		// and content B become "A\n    B"; other platforms use the title alone.
		if(shareName.equals(WechatMoments.NAME)){
			sp.setTitle(dialogContent +"\n    "+ content);
		}else{
			sp.setTitle(dialogContent);
		}
		sp.setText(content);
		// Image sources are applied in the order file path, bitmap, URL, and logo records whether
		// any of them was set.
		if (!TextUtils.isEmpty(defaultLogo)) {
			File defaultLogoFile = new File(defaultLogo);
			if (defaultLogoFile.isFile()) {
				sp.setImagePath(defaultLogo);
				logo = true;
			}
		}
		if(bitmap!=null){
			sp.setImageData(bitmap);
			logo = true;
		}
		if (!TextUtils.isEmpty(logoUrl)) {
			sp.setImageUrl(logoUrl);
			logo = true;
		}
		// With no image source, the bundled app icon is decoded and shared instead.
		if(!logo){
			sp.setImageData(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ioc_logo_2x));
		}
		// 网页分享类型
		sp.setShareType(4);
		// imageUrl becomes the title link here, not an image.
		if (!TextUtils.isEmpty(imageUrl)) {
			sp.setTitleUrl(imageUrl);
		}
		sp.setUrl(shareUrl);
		// The listener is attached before share is called, so it receives this share's result.
		Platform platform = ShareSDK.getPlatform(context, shareName);
		platform.setPlatformActionListener(listener);
		platform.share(sp);

	}

	/**
	 * 分享信息
	 * @param context
	 * @param content
	 * @param listener
     */
	public static void shareMessage1(Context context,String content, PlatformActionListener listener){
		// Empty content is reported through listener.onError with a null platform and code 0, and
		// no SMS screen is opened.
		if(TextUtils.isEmpty(content)){
			listener.onError(null, 0, new Throwable("type is empty"));
			return;
		}
		String params[] = content.split("&&&");
		// Expects "address&&&body". With only one part nothing happens, and parts after the second
		// are ignored.
		if(params.length != 1){
			String address = params[0];
			String shareBody = params[1];
			SharedUtil.sendSmsWithBody(context, address, shareBody);
		}

	}

	/**
	 * 打开短信界面并预填内容
	 * @param context
	 * @param address
	 * @param shareBody
     */
	private static void sendSmsWithBody(Context context,String address,String shareBody){
		// The smsto: URI fills in the recipient and sms_body fills in the text; the user still
		// sends the message from the messaging app.
		Uri smsToUri = Uri.parse("smsto:" + address);
		Intent intent =new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
		intent.putExtra("sms_body", shareBody);
		context.startActivity(intent);
	}


}
