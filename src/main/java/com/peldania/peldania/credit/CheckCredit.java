/*
 * Shows the stored user's verification details: a POST request returns JSON whose nested sections
 * fill the identity, school, contact and bank-card views, and three photo URLs are handed to
 * ImageLoader. The same response gives a video URL, and a worker thread downloads that file into
 * the app cache. Back on the UI thread it sets a thumbnail and loads the file into a MediaPlayer.
 * The player exists only while the SurfaceView's surface does, and the downloaded and prepared
 * flags make either order of download completion and surface creation end in a ready player.
 */
package com.peldania.peldania.credit;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.peldania.peldania.R;
import com.peldania.peldania.main.ui.widget.model.BaseStatisticActivity;
import com.peldania.peldania.main.utils.Params;
import com.peldania.peldania.my.HttpUrl;
import com.peldania.peldania.my.utils.ReplacedUserId;
import com.peldania.peldania.main.utils.SharedUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

/**
 * 查看认证信息
 *
 */
public class CheckCredit extends BaseStatisticActivity implements View.OnClickListener,SurfaceHolder.Callback,MediaPlayer.OnCompletionListener,MediaRecorder.OnErrorListener {
	private ImageView checkcredit_back;
	private Context mContext;
	private TextView realname, idcard, qq;
	private ImageView img1, img2;
	private TextView chsiAccount, chsiPwd, shcoolName, enterDate,dormAddress,floot;
	private TextView parentName, parentMobile, roommateName, roommateMobile, emergencyName, emergencyMobile;
	private TextView cardNo, bank;
	private ImageView yinhangka_takephoto_img;
	private SurfaceView videoUrl;
	private SurfaceHolder surfaceHolder;
	private MediaPlayer player;
	private ImageView iv_bg,iv_play;
	/**
	 * Stays null until a successful response is parsed; the play handler treats null or empty as
	 * "no video".
	 */
	private String video;
	/**
	 * Written on the download thread; surfaceCreated reads it only after the UI thread has set
	 * downloaded, so it is assigned by then.
	 */
	File videoFile = null;
	private String fileName;
	private File outFile;
	// 视频是否已下载完；当前播放器是否已载入视频
	private boolean downloaded, prepared;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_checkcredit);
		// initView must run before initEvent, because initEvent attaches listeners to the views it
		// finds and may start the request whose callback writes into them.
		initView();
		initEvent();
		initData();
	}

	private void initView() {

		checkcredit_back = (ImageView) findViewById(R.id.checkcredit_back);

		realname = (TextView) findViewById(R.id.realname);
		idcard = (TextView) findViewById(R.id.idcard);
		qq = (TextView) findViewById(R.id.qq);
		img1 = (ImageView) findViewById(R.id.img1);
		img2 = (ImageView) findViewById(R.id.img2);

		chsiAccount = (TextView) findViewById(R.id.chsiAccount);
		chsiPwd = (TextView) findViewById(R.id.chsiPwd);
		shcoolName = (TextView) findViewById(R.id.shcoolName);
		enterDate = (TextView) findViewById(R.id.enterDate);
		dormAddress = (TextView) findViewById(R.id.dormAddress);
		floot=(TextView) findViewById(R.id.floot);
		parentName = (TextView) findViewById(R.id.parentName);
		parentMobile = (TextView) findViewById(R.id.parentMobile);
		roommateName = (TextView) findViewById(R.id.roommateName);
		roommateMobile = (TextView) findViewById(R.id.roommateMobile);
		emergencyName = (TextView) findViewById(R.id.emergencyName);
		emergencyMobile = (TextView) findViewById(R.id.emergencyMobile);
		cardNo = (TextView) findViewById(R.id.cardNo);
		bank = (TextView) findViewById(R.id.bank);
		yinhangka_takephoto_img=(ImageView) findViewById(R.id.yinhangka_takephoto_img);

		videoUrl=(SurfaceView) findViewById(R.id.videoUrl);
		surfaceHolder=videoUrl.getHolder();
		// With this registration, the surface's lifecycle creates and releases the player through
		// surfaceCreated and surfaceDestroyed.
		surfaceHolder.addCallback(this);
		iv_bg=(ImageView) findViewById(R.id.iv_bg);
		iv_play=(ImageView)findViewById(R.id.iv_play);
		iv_play.setOnClickListener(this);
	}

	private void initEvent() {
		checkcredit_back.setOnClickListener(this);
		img1.setOnClickListener(this);
		img2.setOnClickListener(this);
		yinhangka_takephoto_img.setOnClickListener(this);
		// The request is sent only when the stored value is exactly "true"; otherwise the views
		// keep their layout defaults and video stays null.
		String success = SharedUtil.getString(mContext, "success");
		if ("true".equals(success)) {
			getCreditDetail();
		}

	}

	private void initData() {

	}

	/**
	 * 请求并显示用户的认证详情
	 */
	private void getCreditDetail() {
		String userId = SharedUtil.getString(mContext, "userId");
		String token = SharedUtil.getString(mContext, "token");
		// The endpoint path comes from passing HttpUrl.authdetail and the userId through
		// ReplacedUserId, and it is appended to HttpUrl.HTTPService_outPort.
		String str = ReplacedUserId.Replaced(HttpUrl.authdetail, userId);

		RequestParams params = new RequestParams(HttpUrl.HTTPService_outPort + str);
		Map<String, String> bMap = new HashMap<String, String>();
		bMap.put("userId", userId);
		bMap.put("token", token);
		try {
			// Params.getParams runs on the map before its entries are copied into the request; an
			// encoding exception is only printed, so the request is still sent.
			Params.getParams(bMap);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		for (String key : bMap.keySet()) {
			params.addBodyParameter(key, bMap.get(key));
		}
		Log.e("tag", "查看用户授信的params=" + params.getUri());
		x.http().post(params, new Callback.ProgressCallback<String>() {

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {

			}

			@Override
			public void onSuccess(String result) {
				JSONObject json = null;
				JSONObject data = null;
				// The error and cancel callbacks are empty, so a failed request, like a null
				// result, leaves the screen unfilled and shows no message.
				if (result != null) {
					try {
						json = new JSONObject(result);
						String success = json.getString("success");
						String dataStr = json.getString("data");
						data = new JSONObject(dataStr);
						// getString throws if "success" or "data" is missing, and that lands in
						// the JSONException catch before this check, so no field is filled.
						if ("true".equals(success)) {
							//身份证信息
							String cardmsg = data.getString("idcard");
							// Each section arrives as its own JSON string and is parsed again. A
							// missing key throws and skips everything after it: with no "bankcard"
							// key, the identity, school and contact views are filled, the bank
							// views stay empty and no download starts.
							JSONObject jsondata = new JSONObject(cardmsg);
							realname.setText(jsondata.getString("realname"));
							idcard.setText(jsondata.getString("idcard"));
							qq.setText(jsondata.getString("qq"));
							String img1pto = jsondata.getString("img1");
							String img2pto = jsondata.getString("img2");
							//学校信息
							String study = data.getString("study");
							JSONObject studyJson = new JSONObject(study);
							chsiAccount.setText(studyJson.getString("chsiAccount"));
							chsiPwd.setText(studyJson.getString("chsiPwd"));
							shcoolName.setText(studyJson.getString("shcoolName"));
							enterDate.setText(studyJson.getString("enterDate"));
							String school_dormAddress = studyJson.getString("dormAddress");
							// The dorm address is expected as two parts joined by "-"; the first
							// part fills the address and the second the floor (empty when there is no "-").
							String[] strs=school_dormAddress.split("[-]");
							dormAddress.setText(strs[0]);
							//全部联系人
							String contact = data.getString("contact");
							JSONObject contactJson = new JSONObject(contact);
							parentName.setText(contactJson.getString("parentName"));
							parentMobile.setText(contactJson.getString("parentMobile"));
							roommateName.setText(contactJson.getString("roommateName"));
							roommateMobile.setText(contactJson.getString("roommateMobile"));
							emergencyName.setText(contactJson.getString("emergencyName"));
							emergencyMobile.setText(contactJson.getString("emergencyMobile"));
							//银行卡信息
							String bankcard = data.getString("bankcard");
							JSONObject bankcardJson = new JSONObject(bankcard);
							cardNo.setText(bankcardJson.getString("cardNo"));
							bank.setText(bankcardJson.getString("bank"));
							String cardImageurl = bankcardJson.getString("cardImg");

							Log.e("tag", "img1=" + img1pto);
							Log.e("tag", "img2=" + img2pto);

							// An empty URL skips loading and leaves that ImageView's layout image.
							if (!TextUtils.isEmpty(img1pto)) {
								ImageLoader.getInstance().displayImage(img1pto, img1);
							}
							if (!TextUtils.isEmpty(img2pto)) {
								ImageLoader.getInstance().displayImage(img2pto, img2);
							}
							if (!TextUtils.isEmpty(cardImageurl)) {
								ImageLoader.getInstance().displayImage(cardImageurl, yinhangka_takephoto_img);
							}
							//拿到视频路径
							String videoStr= data.getString("video");
							JSONObject videoJson=new JSONObject(videoStr);
							video=videoJson.getString("videoUrl");

							//耗时操作，开线程下载视频
							new Thread(new Runnable() {
								@Override
								public void run() {
									download();
								}
							}).start();
							// The length check covers addresses without a second part, such as
							// "Building 3", which would otherwise index past the array.
							floot.setText(strs.length > 1 ? strs[1] : "");
							Log.e("tag", "video=" + video);

						}
					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(mContext, "获取认证信息失败", Toast.LENGTH_SHORT).show();
					}
				}
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {

			}

			@Override
			public void onCancelled(CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}

		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.checkcredit_back:
				this.finish();
				break;
			case R.id.iv_play:
				// A tap takes one of three states: no URL, not prepared (download unfinished, load
				// failed, or no surface), or ready.
				if (TextUtils.isEmpty(video)) {
					Toast.makeText(CheckCredit.this, "当前视频不存在", Toast.LENGTH_LONG).show();
				} else if (!prepared) {
					// 视频未下载完，或 surface 不在（没有播放器）
					Toast.makeText(CheckCredit.this, "视频还未加载完成", Toast.LENGTH_SHORT).show();
				} else {
					// The cover image and play icon stay hidden while paused; onCompletion brings
					// back only the play icon.
					iv_play.setVisibility(View.GONE);
					iv_bg.setVisibility(View.GONE);
					if(player.isPlaying()) {
						player.pause();
					}else {
						player.start();
					}
				}

				break;
			default:
				break;
		}
	}

	private void popwindow() {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		// A fresh player is made each time the surface appears, because surfaceDestroyed releases
		// the previous one.
		player = new MediaPlayer();
		player.reset();
		player.setAudioStreamType(AudioManager.STREAM_MUSIC);
		player.setDisplay(surfaceHolder);
		player.setOnCompletionListener(this);
		// 视频已下载完时，新建的播放器重新载入它
		if (downloaded) {
			try {
				player.setDataSource(videoFile.getAbsolutePath());
				// Prepare runs synchronously on the UI thread. If it throws, prepared stays false
				// and play taps keep showing the not-loaded toast.
				player.prepare();
				prepared = true;
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		if(player !=null) {
			// Nulling the player makes the download callback skip loading and makes onClick refuse
			// playback until a new surface arrives.
			player.release();
			player =null;
			prepared = false;
		}
	}

	private Bitmap getVideoThumbnail(String videoPath, int width, int height,
									 int kind) {

		// createVideoThumbnail returns null for a file it cannot decode; then there is no thumbnail.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		if (bitmap == null) {
			return null;
		}
		System.out.println("w" + bitmap.getWidth());
		System.out.println("h" + bitmap.getHeight());
		// The frame is scaled and cropped to width by height, here 300 by 900, and
		// OPTIONS_RECYCLE_INPUT recycles the full-size source bitmap.
		bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
				ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
		return bitmap;
	}

	public static int dip2px(Context context, float dipValue)
	{
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to the nearest pixel: 7dp at
		// density 1.5 gives 10.5 + 0.5 = 11 rather than 10.
		return (int)(dipValue * scale + 0.5F);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		// No recorder is registered in this activity, so the empty MediaRecorder error callback
		// below has no effect here.
		iv_play.setVisibility(View.VISIBLE);
	}

	@Override
	public void onError(MediaRecorder mr, int what, int extra) {

	}
	private void download() {
		try {
			// This runs on a worker thread. Any exception is only printed, so downloaded stays
			// false and playback stays unavailable.
			URL url = new URL(video);
			URLConnection conn = url.openConnection();
			//读取网络流
			InputStream is = conn.getInputStream();
			// The length is only logged and can be -1 when the server does not send it.
			int contentLength = conn.getContentLength();
			Log.e("tag", "contentLength = " + contentLength);
			String dirName = getCacheDir().getAbsolutePath() + "/DownLoad/";
			File file = new File(dirName);
			//文件夹不存在，建一个。
			if (!file.exists()) {
				// mkdir creates only the last level, which works because the cache directory
				// itself already exists.
				file.mkdir();
			}
			//真正的文件
			fileName = dirName + "shipin.mp4";
			videoFile = new File(fileName);
			if(!videoFile.exists()){
				videoFile.createNewFile();
			}
			//定义每次读取1k
			byte[] bs = new byte[1024];
			//读取到的数据长度
			int len;
			//输出的文件流
			OutputStream os = new FileOutputStream(fileName);
			try {
				//开始读取
				while ((len = is.read(bs)) != -1) {
					os.write(bs, 0, len);
				}
				Log.e("tag", "download-finish");
			} finally {
				//完毕，关闭所有链接
				os.close();
				is.close();
			}
			// Views and the player are touched only on the UI thread, so this block is posted
			// there with runOnUiThread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						// This runs on the UI thread only after the whole file has been written.
						// player exists only between surfaceCreated and surfaceDestroyed; without
						// it, surfaceCreated loads the file when the surface comes back.
						iv_bg.setImageBitmap(getVideoThumbnail(videoFile.getAbsolutePath(), 300, 900, MediaStore.Images.Thumbnails.MICRO_KIND));
						// downloaded is set before the player check so that a surface created
						// later still loads the file.
						downloaded = true;
						if (player != null) {
							player.setDataSource(videoFile.getAbsolutePath());
							player.prepare();
							prepared = true;
						}
					} catch (IOException e) {
						e.printStackTrace();
					}

				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
