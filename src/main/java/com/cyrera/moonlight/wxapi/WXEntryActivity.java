/*
 * Bridges a web app's JavaScript layer to the WeChat OpenSDK. Each launch Intent names an action
 * in KEY_TYPE (web page, mini program, image or music share, payment, or login), and onCreate
 * builds and sends the matching SDK request. Inputs arrive only as string extras. Image downloads
 * and screenshots run on worker threads, which either hand back to mHandler on the main thread or
 * send the request themselves. The SDK re-enters through handleIntent in onCreate or onNewIntent,
 * calling onResp or onReq, which report outcomes by running ZJJH JavaScript callbacks through the
 * application. The share destination is kept in application.lastShareTarget from sending until
 * onResp reads and clears it.
 */
package com.cyrera.moonlight.wxapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.cyrera.moonlight.JHApplication;
import com.cyrera.moonlight.R;
import com.cyrera.moonlight.util.Util;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import yd.util.db.KeyGen;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI wxapi;
	/**
	 * Static and reassigned on every onCreate, so it holds the latest instance; worker threads use
	 * it for their toasts.
	 */
	private static Context context;
	private static final int THUMB_SIZE = 150;
	/**
	 * Public and static: a launch carrying KEY_WX_APP_ID overwrites it, so later launches without
	 * that extra, and payRmb's appId, reuse the last id given.
	 */
	public static String WX_APP_ID = "YOUR_WX_APP_ID";
	/**
	 * Written by getBmp's worker and read when mHandler sends; static, so a newer getBmp download
	 * replaces it for any pending send.
	 */
	private static Bitmap send_bmp;
	/**
	 * Values of Message.what that getBmp posts to mHandler, one per share kind needing a
	 * downloaded thumbnail.
	 */
	private static final int send_web_page_bmp = 1;
	private static final int send_mini_program_bmp = 2;

	/**
	 * Recognised values are "web_page", "pay_rmb", "image", "sendAuth", "mini_program" and
	 * "music"; with any other value onCreate sends nothing and does not finish the activity.
	 */
	public static final String KEY_TYPE = "key_type";
	public static final String KEY_WX_APP_ID = "key_wx_app_id";

	
	public static final String KEY_WEBPAGE_URL = "key_webpage_url";
	public static final String KEY_WEBPAGE_DESC = "key_webpage_desc";
	public static final String KEY_WEBPAGE_TITLE = "key_webpage_title";
	public static final String KEY_WEBPAGE_MODE = "key_webpage_mode";
	public static final String KEY_WEBPAGE_TARGET = "key_webpage_target";
	/**
	 * The mini program branch also checks this key to decide whether to download a cover image.
	 */
	public static final String KEY_WEBPAGE_IMGEURL = "key_webpage_imageurl";
	public static final String KEY_MINIPROGRAM_URL = "key_miniprogram_url";
	public static final String KEY_MINIPROGRAM_TYPE = "key_miniprogram_type";
	public static final String KEY_MINIPROGRAM_NAME = "key_miniprogram_name";
	public static final String KEY_MINIPROGRAM_PATH = "key_miniprogram_path";
	public static final String KEY_MINIPROGRAM_TITLE = "key_miniprogram_title";
	public static final String KEY_MINIPROGRAM_DESC = "key_miniprogram_desc";

	public static final String KEY_MUSIC_URL = "key_music_url";
	public static final String KEY_MUSIC_DESC = "key_music_desc";
	public static final String KEY_MUSIC_TITLE = "key_music_title";
	public static final String KEY_MUSIC_THUMB = "key_music_thumb";
	public static final String KEY_MUSIC_EXT = "key_music_ext";
	public static final String KEY_MUSIC_IMGEURL = "key_music_image";
	public static final String KEY_MUSIC_ID = "key_music_id";
	public static final String KEY_MUSIC_TARGET = "key_music_target";
	public static final String KEY_MUSIC_SINGER_NAME = "key_music_singer_name";
	public static final String KEY_MUSIC_ALBUM_NAME = "key_music_album_name";
	public static final String KEY_MUSIC_ISSUE_DATE = "key_music_issue_date";
	public static final String KEY_MUSIC_DURATION = "key_music_duration";
	public static final String KEY_MUSIC_GENRE = "key_music_genre";
	public static final String KEY_MUSIC_WEB_URL = "key_music_web_url";

	public static final String KEY_PAYRMB_PARTNERID = "key_payrmb_partnerid";
	public static final String KEY_PAYRMB_NONCESTR = "key_payrmb_noncestr";
	public static final String KEY_PAYRMB_PACKAGEVALUE = "key_payrmb_packagevalue";
	public static final String KEY_PAYRMB_PREPAYID = "key_payrmb_prepayid";
	public static final String KEY_PAYRMB_TIMESTAMP = "key_payrmb_timestamp";
	public static final String KEY_PAYRMB_SIGN = "key_payrmb_sign";

	public static final String KEY_IMAGE_URL = "key_image_url";
	public static final String KEY_IMAGE_TARGET = "key_image_target";
	public static final String KEY_IMAGE_TYPE = "key_image_type";

	private JHApplication application;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		application = (JHApplication) getApplication();
		String key = getIntent().getStringExtra(KEY_WX_APP_ID);
		// Without the extra, the current static id is used, which may be one an earlier launch
		// set.
		if(key == null) {
			wxapi = WXAPIFactory.createWXAPI(this, WX_APP_ID, false);
			wxapi.registerApp(WX_APP_ID);
		} else {
			WX_APP_ID = key;
			wxapi = WXAPIFactory.createWXAPI(this, key, false);
			wxapi.registerApp(key);
		}

		// Set before handleIntent, because onResp and onReq, which may run inside that call, show
		// toasts with it.
		context = this;
		// When the SDK itself launched the activity with a result, this dispatches to onResp or
		// onReq before any KEY_TYPE handling below.
		wxapi.handleIntent(getIntent(), this);

		if (!wxapi.isWXAppInstalled()) {
            Toast.makeText(context, "您还未安装微信客户端！",Toast.LENGTH_SHORT).show();
            application.runJavascript("ZJJH.hideLoading()");
            finish();
            return;
        }

		String type = getIntent().getStringExtra(KEY_TYPE);
		if ("web_page".equals(type)) {
			// With no image URL the bundled app_logo is the thumbnail and the share goes out at
			// once; otherwise getBmp downloads the image and mHandler sends later.
			if(getIntent().getStringExtra(KEY_WEBPAGE_IMGEURL) == null) {
				sendWebPage(getIntent().getStringExtra(KEY_WEBPAGE_TITLE),
						getIntent().getStringExtra(KEY_WEBPAGE_DESC),
						getIntent().getStringExtra(KEY_WEBPAGE_URL),
						getIntent().getStringExtra(KEY_WEBPAGE_MODE),
						getIntent().getStringExtra(KEY_WEBPAGE_TARGET),
						true);
			} else {
				getBmp();
			}
		}
		else if ("pay_rmb".equals(type)) {
			payRmb(getIntent().getStringExtra(KEY_PAYRMB_PARTNERID),getIntent().getStringExtra(KEY_PAYRMB_PREPAYID),
					getIntent().getStringExtra(KEY_PAYRMB_PACKAGEVALUE),getIntent().getStringExtra(KEY_PAYRMB_NONCESTR),
					getIntent().getStringExtra(KEY_PAYRMB_TIMESTAMP),getIntent().getStringExtra(KEY_PAYRMB_SIGN));
		} else if("image".equals(type)) {
			// Recorded before the worker starts, so onResp has a target even if the result arrives
			// before sendImage sets it again.
			application.lastShareTarget = getIntent().getStringExtra(KEY_IMAGE_TARGET);
			String image_type = getIntent().getStringExtra(KEY_IMAGE_TYPE);
			// The worker outlives the finish call below and keeps using this instance's intent and
			// wxapi.
			new Thread(networkTask).start();
			if(image_type.equals("cutImage"))
				sendImageBackspace();
			finish();
		} else if("sendAuth".equals(type)) {
			sendAuth();
		} else if ("mini_program".equals(type)) {
			if(getIntent().getStringExtra(KEY_WEBPAGE_IMGEURL) == null) {
				String title = getIntent().getStringExtra(KEY_MINIPROGRAM_TITLE);
				String desc = getIntent().getStringExtra(KEY_MINIPROGRAM_DESC);
				sendMiniProgram(getIntent().getStringExtra(KEY_MINIPROGRAM_URL),
						getIntent().getStringExtra(KEY_MINIPROGRAM_TYPE),
						getIntent().getStringExtra(KEY_MINIPROGRAM_NAME),
						getIntent().getStringExtra(KEY_MINIPROGRAM_PATH),
						title,
						desc,
						true);
				
			} else {
			    getBmp();
			}
		} else if ("music".equals(type)) {
			// The thumbnail and the album image are downloaded off the main thread.
			new Thread(new Runnable() {
				@Override
				public void run() {
					// The delayed quitLooper ends Looper.loop after 5 s, so the thread can exit
					// once its toasts have shown.
					Looper.prepare();
					sendMusic();
					new Handler().postDelayed(quitLooper, 5000);
					Looper.loop();
				}
			}).start();
		}
	}


	/**
	 * Runs sendImage on a worker thread started by the "image" branch of onCreate.
	 */
	Runnable networkTask = new Runnable() {

		@Override
		public void run() {
			// 后台线程需要 Looper 才能弹出 Toast
			Looper.prepare();
			sendImage();
			new Handler().postDelayed(quitLooper, 5000);
			Looper.loop();
		}
	};

	/** Ends a worker thread's looper once the toasts it showed have had their time on screen. */
	private final Runnable quitLooper = new Runnable() {

		@Override
		public void run() {
			// quitSafely still delivers messages that were due before the quit, then stops the
			// loop.
			Looper.myLooper().quitSafely();
		}
	};

	/**
	 * Gets the bitmap from a web view screenshot for "cutImage", otherwise from Util.getBitmap on
	 * KEY_IMAGE_URL, and sends it with a 150x150 thumbnail. A null bitmap toasts and hides the
	 * page's loader, and any thrown exception also hides the loader.
	 */
	public void sendImage() {
		try {
			String target = getIntent().getStringExtra(KEY_IMAGE_TARGET);
			String path = getIntent().getStringExtra(KEY_IMAGE_URL);
			Bitmap bmp = null;
			String image_type = getIntent().getStringExtra(KEY_IMAGE_TYPE);
			if (image_type.equals("cutImage")) {
				// The web view is drawn on the UI thread; this worker waits for the bitmap.
				FutureTask<Bitmap> screenShot = new FutureTask<Bitmap>(new Callable<Bitmap>() {

					@Override
					public Bitmap call() {
						return takeScreenShot();
					}
				});
				// get blocks this worker until the UI thread has run takeScreenShot; an exception
				// there is rethrown as ExecutionException and caught by the outer handler.
				runOnUiThread(screenShot);
				bmp = screenShot.get();
			} else {
				bmp = Util.getBitmap(path);
			}
			if (bmp != null) {
				WXImageObject imgObj = new WXImageObject(bmp);

				WXMediaMessage msg = new WXMediaMessage();
				msg.mediaObject = imgObj;

				imgObj.imageData.toString();
				Bitmap thumbBmp;
				try {
					// Scaled to exactly 150x150 whatever the aspect ratio, and made before the
					// source bitmap is recycled.
					thumbBmp = Bitmap.createScaledBitmap(bmp, THUMB_SIZE,
							THUMB_SIZE, true);
					bmp.recycle();
					msg.thumbData = Util.bmpToByteArray(thumbBmp);
				} catch (Exception e) {
					Toast.makeText(this, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}

				SendMessageToWX.Req req = new SendMessageToWX.Req();
				req.transaction = KeyGen.genUUID32();
				req.message = msg;

				// A target other than "session" or "timeline" leaves scene at the request's
				// default value.
				if ("session".equals(target)) {
					req.scene = SendMessageToWX.Req.WXSceneSession;
				} else if ("timeline".equals(target)) {
					req.scene = SendMessageToWX.Req.WXSceneTimeline;
				}

				wxapi.sendReq(req);

				Toast.makeText(context, "进入微信...", Toast.LENGTH_SHORT).show();
				application.lastShareTarget = target;
			} else {
				Toast.makeText(context, "分享类容错误...", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.hideLoading()");
			}

		} catch (Exception e) {
			e.printStackTrace();
			application.runJavascript("ZJJH.hideLoading()");
		}
	}

	/**
	 * Called on the main thread from onCreate; after 2.5 s the application sends the web page back
	 * in history, even though the activity has finished by then.
	 */
	public void sendImageBackspace() {
		try {

			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					application.runJavascript("window.history.back()");

				}
			}, 2500);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Always shares to WXSceneSession. The type string maps "0" to release, "1" to test and
	 * anything else to preview, so "2" or "7" both give preview. With isDefaultThumb false the
	 * cover is send_bmp from getBmp.
	 */
	public void sendMiniProgram(String webpageUrl, String miniprogram_type, String username, String path,
			String title, String desc, Boolean isDefaultThumb) {
		//初始化小程序对象
	    WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
	    miniProgramObj.webpageUrl = webpageUrl;
	    miniProgramObj.miniprogramType = miniprogram_type.equals("0") ? WXMiniProgramObject.MINIPTOGRAM_TYPE_RELEASE : 
		miniprogram_type.equals("1") ? WXMiniProgramObject.MINIPROGRAM_TYPE_TEST : WXMiniProgramObject.MINIPROGRAM_TYPE_PREVIEW;// 正式版:0，测试版:1，体验版:2
	    miniProgramObj.userName = username;     // 小程序原始id
	    miniProgramObj.path = path;            //小程序页面路径
	    
	    WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
	    msg.title = title;                    // 小程序消息title
	    msg.description = desc;               // 小程序消息desc
	    Bitmap bmp = isDefaultThumb ? BitmapFactory.decodeResource(getResources(), R.drawable.app_logo)
	    		: send_bmp;
	    msg.setThumbImage(bmp);                 //小程序消息封面图片
		bmp.recycle();
	    
	    SendMessageToWX.Req req = new SendMessageToWX.Req();
	    req.transaction = KeyGen.genUUID32();
	    req.message = msg;
	    req.scene = SendMessageToWX.Req.WXSceneSession;
	    wxapi.sendReq(req);
		// onResp maps this marker to scene 2 when it reports the result to the page.
		application.lastShareTarget = "mini_program";
		finish();
	}

	/**
	 * Shares a link card whose thumbnail is the bundled logo or, when isDefaultThumb is false,
	 * send_bmp; the result comes back later through onResp.
	 */
	public void sendWebPage(String title, String desc, String webpageurl,
			String modeString, String shareTarget, Boolean isDefaultThumb) {

		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = webpageurl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = title;
		msg.description = desc;
		Bitmap bmp = isDefaultThumb ? BitmapFactory.decodeResource(getResources(), R.drawable.app_logo)
				: send_bmp;
		msg.setThumbImage(bmp);
		bmp.recycle();

		SendMessageToWX.Req req = new SendMessageToWX.Req();
		req.transaction = KeyGen.genUUID32();
		req.message = msg;
		if ("session".equals(shareTarget)) {
			req.scene = SendMessageToWX.Req.WXSceneSession;
		} else if ("timeline".equals(shareTarget)) {
			req.scene = SendMessageToWX.Req.WXSceneTimeline;
		}
		wxapi.sendReq(req);

		Toast.makeText(context, "进入微信分享...", Toast.LENGTH_SHORT).show();
		application.lastShareTarget = shareTarget;
		finish();
	}

	/**
	 * Runs on the music worker thread. Issue date and duration must be numeric strings: a missing
	 * or non-numeric value makes parsing throw, which hides the page's loader instead of sending.
	 * The activity finishes either way.
	 */
	public void sendMusic() {
		try {
			Intent intent = getIntent();
			WXMusicVideoObject musicVideo = new WXMusicVideoObject();
			musicVideo.musicUrl = intent.getStringExtra(KEY_MUSIC_WEB_URL);
			musicVideo.musicDataUrl = intent.getStringExtra(KEY_MUSIC_URL);
			musicVideo.singerName = intent.getStringExtra(KEY_MUSIC_SINGER_NAME);
			musicVideo.albumName = intent.getStringExtra(KEY_MUSIC_ALBUM_NAME);
			musicVideo.musicGenre = intent.getStringExtra(KEY_MUSIC_GENRE);
			musicVideo.issueDate = Long.parseLong(intent.getStringExtra(KEY_MUSIC_ISSUE_DATE));
			musicVideo.identification = intent.getStringExtra(KEY_MUSIC_ID);
			musicVideo.duration = Integer.parseInt(intent.getStringExtra(KEY_MUSIC_DURATION));

			// 专辑大图存到本地，微信和系统版本都支持时以FileProvider的Uri交给微信
			Bitmap album = Util.getImage(intent.getStringExtra(KEY_MUSIC_IMGEURL));
			if (album != null) {
				// Fixed name in the app's external files directory, so each music share overwrites
				// the previous album file.
				File albumFile = new File(getExternalFilesDir(null), "shareData/music_album.jpg");
				albumFile.getParentFile().mkdirs();
				try (FileOutputStream out = new FileOutputStream(albumFile)) {
					album.compress(Bitmap.CompressFormat.JPEG, 100, out);
				}
				// A FileProvider content Uri is used only when both the installed client's API
				// level and the Android version pass their checks; otherwise the raw absolute path
				// is used.
				musicVideo.hdAlbumThumbFilePath = checkVersionValid() && checkAndroidNotBelowN()
						? getFileUri(albumFile) : albumFile.getAbsolutePath();
			}

			WXMediaMessage msg = new WXMediaMessage(musicVideo);
			msg.title = intent.getStringExtra(KEY_MUSIC_TITLE);
			msg.description = intent.getStringExtra(KEY_MUSIC_DESC);
			msg.messageExt = intent.getStringExtra(KEY_MUSIC_EXT);
			Bitmap thumb = Util.getImage(intent.getStringExtra(KEY_MUSIC_THUMB));
			if (thumb == null) {
				thumb = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_app);
			}
			// Like sendImage, the thumbnail is forced to 150x150 before it is turned into bytes.
			msg.thumbData = Util.bmpToByteArray(Bitmap.createScaledBitmap(thumb, THUMB_SIZE, THUMB_SIZE, true));

			String shareTarget = intent.getStringExtra(KEY_MUSIC_TARGET);
			SendMessageToWX.Req req = new SendMessageToWX.Req();
			req.transaction = KeyGen.genUUID32();
			req.message = msg;
			if ("session".equals(shareTarget)) {
				req.scene = SendMessageToWX.Req.WXSceneSession;
			} else if ("timeline".equals(shareTarget)) {
				req.scene = SendMessageToWX.Req.WXSceneTimeline;
			}
			wxapi.sendReq(req);

			Toast.makeText(context, "进入微信分享...", Toast.LENGTH_SHORT).show();
			application.lastShareTarget = shareTarget;
		} catch (Exception e) {
			e.printStackTrace();
			application.runJavascript("ZJJH.hideLoading()");
		}
		finish();
	}

	/**
	 * The appId comes from the static WX_APP_ID, which onCreate may have just replaced with the
	 * launch's KEY_WX_APP_ID.
	 */
	public void payRmb(String partnerId,String prepayId,String packageValue,String nonceStr,String timeStamp,String sign) {
		PayReq req = new PayReq();
        req.appId = WX_APP_ID;
        req.partnerId = partnerId;
        req.prepayId = prepayId;
        req.packageValue = packageValue;
        req.nonceStr = nonceStr;
        req.timeStamp = timeStamp;
        req.sign = sign;
        wxapi.sendReq(req);
		finish();

	}

	/**
	 * Requests login with fixed scope and state strings; the result comes back through onResp as
	 * COMMAND_SENDAUTH.
	 */
	public void sendAuth() {
		final SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wechat_sdk_demo_test";
		wxapi.sendReq(req);
		finish();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed because the send helpers and mHandler read extras through getIntent,
		// which would otherwise still return the first launch Intent.
		setIntent(intent);
		wxapi.handleIntent(intent, this);
	}
	/**
	 * Handles a message opened from the WeChat client that carries messageExt. If the web view or
	 * its URL is not ready yet, the text is kept in application.wxMessageExt for later; otherwise
	 * it goes straight to ZJJH.onMessage.
	 */
	@Override
	public void onReq(BaseReq req) {
		if(req.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
		     if(req instanceof ShowMessageFromWX.Req) {
		         String messageExt = ((ShowMessageFromWX.Req) req).message.messageExt;
		         System.out.println("wx messageExt="+messageExt);
		         if(messageExt != null) {
		        	 if(application.xwalkview == null || application.xwalkview.getUrl() == null) {
		        		 System.out.println("等待打开");
		        		 application.wxMessageExt = messageExt;
		        	 } else {
		        		 System.out.println("打开app内信息");
		        		 // 转义后再拼入 JS 字符串字面量
		        		 String escapedExt = messageExt.replace("\\", "\\\\").replace("'", "\\'")
		        				 .replace("\n", "\\n").replace("\r", "\\r");
		        		 // For example, it's becomes it\'s, so the quote does not close the
		        		 // literal early.
		        		 application.runJavascript("ZJJH.onMessage('" + escapedExt + "',1)");
		        	 }
		         }
		     }
		 }
	}

	/**
	 * Must run on the UI thread, as sendImage arranges through FutureTask; a view with zero width
	 * or height makes createBitmap throw IllegalArgumentException.
	 */
	public Bitmap takeScreenShot() {
		View view = application.xwalkview;
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		view.draw(canvas);
		return bitmap;
	}

	public String getFileUri(File imageFile) {
        // The authority string must match the FileProvider declared for the app, or getUriForFile
        // throws.
        Uri uri = FileProvider.getUriForFile(this, "com.cyrera.moonlight.fileprovider", imageFile);
		// Read access goes to the WeChat package, which opens the album image through this Uri.
		grantUriPermission("com.tencent.mm", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
		return uri.toString();
	}

    public boolean checkVersionValid() {
        // Compares the API level reported by the installed client with a fixed minimum.
        return wxapi.getWXAppSupportAPI() >= 654314752;
    }

    public boolean checkAndroidNotBelowN() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

	/**
	 * Handles share, pay and login results, reporting each to the page through a ZJJH callback,
	 * then finishes for every response type. For shares the scene comes from lastShareTarget; for
	 * example, a cancelled timeline share runs wxOnShareSuccess(WXSceneTimeline,0). The second
	 * argument is 1 only for ERR_OK.
	 */
	@Override
	public void onResp(BaseResp resp) {
		if(resp.getType() == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
			int scene;

			if ("session".equals(application.lastShareTarget)) {
				scene = SendMessageToWX.Req.WXSceneSession;
			} else if ("timeline".equals(application.lastShareTarget)) {
				scene = SendMessageToWX.Req.WXSceneTimeline;
			} else if("mini_program".equals(application.lastShareTarget)) {
			    scene = 2;
			} else {
				// A response with no recorded target (null or unrecognised) reports 0,0 and
				// returns without clearing lastShareTarget.
				Toast.makeText(context, "不存在的分享", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(0,0)");
				finish();
				return;
			}
			
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(context, "分享成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(" + scene + ",1)");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(context, "取消了分享", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(" + scene + ",0)");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(context, "无分享权限", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(" + scene + ",0)");
				break;
			case BaseResp.ErrCode.ERR_SENT_FAILED:
				Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(" + scene + ",0)");
				break;
			default:
				Toast.makeText(context, "分享出错", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnShareSuccess(" + scene + ",0)");
				break;
			}
			// Cleared so the next response cannot reuse a stale target.
			application.lastShareTarget = null;
		} else if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			// The page receives 1 only for ERR_OK; every other code, including unknown ones,
			// reports 0.
			switch (resp.errCode) {
			case BaseResp.ErrCode.ERR_OK:
				Toast.makeText(context, "支付成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess(1)");
				break;
			case BaseResp.ErrCode.ERR_USER_CANCEL:
				Toast.makeText(context, "取消了支付", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
				break;
			case BaseResp.ErrCode.ERR_AUTH_DENIED:
				Toast.makeText(context, "无支付权限", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
				break;
			case BaseResp.ErrCode.ERR_COMM:
				Toast.makeText(context, "支付失败", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
				break;
			default:
				Toast.makeText(context, "支付出错", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.wxOnPayRmbSuccess(0)");
				break;
			}
		} else if(resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
			// A failure calls wxSendAuth with no argument; success passes the login code as a
			// quoted string.
			if (resp.errCode != BaseResp.ErrCode.ERR_OK) {
				application.runJavascript("ZJJH.wxSendAuth()");
				Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
			} else {
				application.runJavascript("ZJJH.wxSendAuth('" + ((SendAuth.Resp) resp).code + "')");
			}
		}
		finish();
	}

	/**
	 * Downloads the KEY_WEBPAGE_IMGEURL image into send_bmp on a worker thread. If the download
	 * gives null, throws, or Util.getBitmapsize exceeds the limit, the bundled share_icon_app is
	 * used instead. It then posts to mHandler by KEY_TYPE.
	 */
	public void getBmp(){
		new Thread(new Runnable()
		{
		    public void run()
		    {
				try {
					String weburl = getIntent().getStringExtra(KEY_WEBPAGE_IMGEURL);
					send_bmp = Util.getImage(weburl);
				} catch (Exception e) {
					e.printStackTrace();
				}

				if(send_bmp == null || Util.getBitmapsize(send_bmp) > 1014000L) //为空或过大时改用默认图标
				{
					send_bmp = BitmapFactory.decodeResource(getResources(), R.drawable.share_icon_app);
				}
				String type = getIntent().getStringExtra(KEY_TYPE);
				// Only the web_page and mini_program branches call getBmp, so these two checks
				// cover every caller.
				if(type.equals("web_page"))
					mHandler.sendEmptyMessage(send_web_page_bmp);
				else if(type.equals("mini_program"))
					mHandler.sendEmptyMessage(send_mini_program_bmp);
		    }
		}).start();
	}

	/**
	 * Created while the activity is being built on the main thread, so sendWebPage and
	 * sendMiniProgram run there. Both are called with false, so they use the send_bmp that getBmp
	 * stored just before posting.
	 */
	private Handler mHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case send_web_page_bmp:
				String title = getIntent().getStringExtra(KEY_WEBPAGE_TITLE);
				String desc = getIntent().getStringExtra(KEY_WEBPAGE_DESC);
				String webpageurl = getIntent().getStringExtra(KEY_WEBPAGE_URL);
				String modeString = getIntent().getStringExtra(KEY_WEBPAGE_MODE);
				String shareTarget = getIntent().getStringExtra(KEY_WEBPAGE_TARGET);
				sendWebPage(title,desc,webpageurl,modeString,shareTarget,false);
				break;
			case send_mini_program_bmp:
				String title2 = getIntent().getStringExtra(KEY_MINIPROGRAM_TITLE);
				String desc2 = getIntent().getStringExtra(KEY_MINIPROGRAM_DESC);
				String url = getIntent().getStringExtra(KEY_MINIPROGRAM_URL);
				String type = getIntent().getStringExtra(KEY_MINIPROGRAM_TYPE);
				String name = getIntent().getStringExtra(KEY_MINIPROGRAM_NAME);
				String path = getIntent().getStringExtra(KEY_MINIPROGRAM_PATH);
				sendMiniProgram(url, type, name, path, title2, desc2, false);
				break;
			default:
				break;
			}
		}
	};

}
