/*
 * Hosts the app's single web view and connects page script to native features. onCreate sets up an
 * edge-to-edge window, the web view and its JsBridge, then fetches a version file on a background
 * thread. The reply reaches onRequestVersion through MainHandler, which may clear the cache and
 * then loads the debug or release URL. Page requests also arrive as handler messages and land in
 * the public methods here, which answer by running script through the application object. Values
 * that arrive before the page reports it has loaded, such as the client id and launch query, wait
 * in fields until onJSBLoadOver pushes them.
 */
package com.cyrera.moonlight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.core.graphics.Insets;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.cyrera.moonlight.Handler.MyHandler;
import com.cyrera.moonlight.util.ContactUtils;
import com.cyrera.moonlight.util.DownImageUtil;
import com.cyrera.moonlight.util.DownVideoUtil;
import com.cyrera.moonlight.util.ImageUtil;
import com.cyrera.moonlight.util.NetUtil;
import com.cyrera.moonlight.util.ScreenUtils;
import com.cyrera.moonlight.util.Util;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebView;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

import yd.util.net.http.HttpProxy;
import yd.util.net.json.JsonException;
import yd.util.net.json.JsonParser;

public class MainActivity extends AppCompatActivity implements EasyPermissions.PermissionCallbacks {

	protected final String TAG = getClass().getName();

	private WebView xwalkview;
	private Handler handler;
	/**
	 * Set only in onJSBLoadOver; until then setClientId buffers the id and onNetChange may
	 * re-request the version instead of closing the offline screen.
	 */
	private boolean isLoadOver = false;
	private RelativeLayout maskview;
	/**
	 * When false, the back key is swallowed without telling the page; set through setGoBackStatus,
	 * where only 1 means true.
	 */
	private boolean isGoBack = true;

	private UpdateManager mUpdateManager;
	/**
	 * Client id held back until the page has loaded, then pushed once in onJSBLoadOver.
	 */
	private String clientId = null;

	private boolean isForeground = false;
	/**
	 * Set when the offline screen is opened, so a reconnect before page load runs doRequestVersion
	 * once and clears it again.
	 */
	private boolean isShowNetWork = false;

	private PostClientId postClientId;
	private HttpProxy proxy;

	/**
	 * Pending upload callback from the web view; answered and cleared in onActivityResult for
	 * request code 1.
	 */
	public ValueCallback<Uri> mUploadMessage;

	/**
	 * URL of the image or video to save, set by the page before a download permission request and
	 * read by doDown on a worker thread.
	 */
	private String DownUrl;

	private static final int REQUEST_PERMISSION = 0;
	/**
	 * All of these must be granted before openFileChooserImpl builds the camera and gallery
	 * chooser.
	 */
	private String[] permissions = { Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE,
			Manifest.permission.READ_EXTERNAL_STORAGE };
	/**
	 * mCameraPhotoPath2 holds the file the camera app is told to write to; it is passed to
	 * Util.onActivityResult together with the returned intent.
	 */
	private String mCameraPhotoPath, mCameraPhotoPath2;

	/**
	 * Time of the last back press that showed the exit toast.
	 */
	private long lastBackTime = 0;

	/**
	 * Query from the launch URI or a notification click, forwarded to the page by opJSBPage.
	 */
	public String queryString = null;
	/**
	 * Task id of this activity, used by actApp to bring the existing task forward.
	 */
	public int taskId = -1;
	private JHApplication application;

	private JsBridge jsb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );
		setContentView(R.layout.main);

		// Content draws behind the system bars; the insets listener below adds bottom padding only
		// where it is needed.
		WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){//android 9.0
			WindowManager.LayoutParams lp = getWindow().getAttributes();
			// On Android 9 and later, content may extend into the short-edge display cutout.
			lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
			getWindow().setAttributes(lp);
		}


		ScreenUtils.transparentNavigationBar(getWindow());


		this.postClientId = new PostClientId(this);
		this.proxy = new HttpProxy();

		this.handler = new MainHandler(this);

		Intent intent = getIntent();
		this.taskId = getTaskId( );

		this.application = (JHApplication)getApplication();

		maskview = findViewById(R.id.maskview);
		xwalkview = findViewById(R.id.xwalkview);

		ViewCompat.setOnApplyWindowInsetsListener(xwalkview, new OnApplyWindowInsetsListener() {
			@NonNull
			@Override
			public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat windowInsets) {
				// Bottom inset of the bars plus cutout; insets of 35 pixels or less are ignored,
				// so an inset of 126 pads the page by 126 while an inset of 20 pads it by 0.
				Insets insets = windowInsets.getInsets(WindowInsetsCompat.Type.systemBars()| WindowInsetsCompat.Type.displayCutout());
				if(insets.bottom>35){
					xwalkview.setPadding(0,0,0,insets.bottom);
				}else{
					xwalkview.setPadding(0,0,0,0);
				}
				return windowInsets;
			}
		});

		// Initialize the colors of the Window.
		WindowInsetsControllerCompat insetsController = WindowCompat.getInsetsController(getWindow(), getWindow().getDecorView());
		insetsController.setAppearanceLightNavigationBars(true);
		
		// The web view and its bridge must exist before the version request, because the reply
		// loads a URL into it.
		initWebview();

		set();


		// The launch query is encoded again with Uri.encode so it can sit inside a double-quoted
		// script string in opJSBPage; for example a=1&b=2 becomes a%3D1%26b%3D2.
		Uri uri = intent.getData();
		if( uri != null ){
			queryString = uri.getEncodedQuery();
			queryString = Uri.encode(queryString);
		}

		// The page URL is loaded only when the reply to this request reaches onRequestVersion.
		doRequestVersion();

		// Below Android 4.4 the user is only warned; loading still goes ahead.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			showNoticeDialog();
		}

	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebview() {

		// Publishes this activity in a static field of the application; the web view is stored on
		// the application further down as well.
		JHApplication.mainActivity = this;

		getWindow().setFormat(PixelFormat.TRANSLUCENT);

		xwalkview.getView().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
		xwalkview.getSettings().setDefaultTextEncodingName("utf-8");
		xwalkview.getSettings().setJavaScriptEnabled(true);
		// Fully transparent background, matching the translucent window format set above.
		xwalkview.setBackgroundColor(Color.argb(0, 0, 0, 0));

		xwalkview.getSettings().setDatabaseEnabled(true);
		xwalkview.getSettings().setLoadWithOverviewMode(true);
		xwalkview.getSettings().setAppCacheEnabled(true);
		xwalkview.getSettings().setDomStorageEnabled(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			xwalkview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
		}

		xwalkview.getSettings().setAllowUniversalAccessFromFileURLs(true);

		// 状态栏透明
		getWindow().addFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Each extension call has its own try, so one that throws does not stop the rest; the
		// plain scroll-bar calls below apply either way.
		try {
			xwalkview.getX5WebViewExtension().setVerticalTrackDrawable(null);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			xwalkview.getX5WebViewExtension().setHorizontalScrollBarEnabled(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		try {
			xwalkview.getX5WebViewExtension().setVerticalScrollBarEnabled(false);
		} catch (Throwable e) {
			e.printStackTrace();
		}

		xwalkview.setVerticalScrollBarEnabled(false);
		xwalkview.setHorizontalScrollBarEnabled(false);

		xwalkview.getSettings().setUseWideViewPort(true);

		xwalkview.getSettings().setLoadsImagesAutomatically(true);
		xwalkview.getSettings().setAllowFileAccess(true);
		xwalkview.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		xwalkview.getSettings().setMediaPlaybackRequiresUserGesture(false);

		xwalkview.setWebChromeClient(new MyWebChromeClient( this ));
		xwalkview.setWebViewClient(new MyWebViewClient( this ));

		// Exposes JsBridge to page script under the name JHJSB and gives it this activity's
		// handler, whose messages MainHandler dispatches back to methods here.
		xwalkview.addJavascriptInterface(new JsBridge(this, this.handler, xwalkview), "JHJSB");

		application.xwalkview = xwalkview;

		mUpdateManager = new UpdateManager(this, application);
		mUpdateManager.postSeverVersion();
	}

	private void set() {
		Util.setDarkStatusIcon(true, this);
	}

	private void requestPermission() {
		ActivityCompat.requestPermissions(this,
				new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE }, REQUEST_PERMISSION);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Code 1 is the web view's own upload: the URI that Util derives from the result and
		// camera path goes to the pending callback, which is cleared so it is answered only once.
		if (requestCode == 1) {
			if (mUploadMessage != null){
				Uri result = Util.onActivityResult(resultCode, data, mCameraPhotoPath2);
				mUploadMessage.onReceiveValue( result );
				mUploadMessage = null;
				return;
			}
		}

		// 重新处理图片
		if(requestCode == 4){
			// Code 4 is the page's image picker: Util returns the image as base64, which reaches
			// the page as a JPEG data URL; a null result sends nothing.
			String imgBase64 = Util.onActivityResult(resultCode, data, mCameraPhotoPath2, this);
			if (imgBase64 != null) {
				application.runJavascript("ZJJH.renderImageSuccess('data:image/jpg;base64,"+imgBase64+"')");
			}
			return;
        } else {
			// Reached for every code except 4, including code 1 when no callback is pending.
			super.onActivityResult(requestCode, resultCode, data);
		}

		// Code 1200 follows a visit to the install-source setting on Android 8 and later: if the
		// permission is still missing, the settings dialog is shown again, otherwise the update
		// resumes.
		if( requestCode == 1200 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ){
			boolean hasInstallPermission = this.getPackageManager().canRequestPackageInstalls();
			if(!hasInstallPermission) {
				// 设置未知应用安装手动授权
				AppSettingsDialog appSettingsDialog = new AppSettingsDialog.Builder(this)
						.setTitle("权限设置")
						.setRationale("请同意未知应用安装权限，否则无法更新")
						.setNegativeButton("取消")
						.setPositiveButton("去设置")
						.build();

				appSettingsDialog.show();
			}
			else {
				mUpdateManager.hasPermissions();
			}
		}
	}

	public void showNoticeDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("您的安卓版本过低会导致APP页面加载不足");
		builder.setTitle("提示");
		builder.setPositiveButton("确认", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// With web history, back is handed to the page's viewBack and the key is consumed so the
		// web view never navigates back on its own; when isGoBack is false, nothing happens at
		// all.
		if (keyCode == KeyEvent.KEYCODE_BACK && xwalkview.canGoBack()) {
			// 锁定返回时不执行操作，由h5元素执行操作
			if(isGoBack){
				application.runJavascript("HHR.rootScope.viewBack()");
			}
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Without history, the first press shows a toast and a second within 2000 ms finishes;
			// presses at 10000 and 11500 ms exit, while presses at 10000 and 12500 ms only show
			// the toast again.
			long currentTime = System.currentTimeMillis();
			if (currentTime - lastBackTime > 2000) {
				lastBackTime = currentTime;
				Toast.makeText( this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	public void onHideLoading(){
		application.runJavascript("ZJJH.hideLoading()");
	}

	public void setImgUrl(String url){
		DownUrl = url;
	}
	
	public void setLoginStatus( String userId ){
		this.postClientId.setLoginStatus(true, userId);
	}

	/**
	 * The id goes to PostClientId at once; the page gets it directly only after load, otherwise it
	 * waits in clientId, and JSONObject.quote turns it into a JS string literal.
	 */
	public void setClientId( String clientId ){
		this.postClientId.setClientId(clientId);
		if( isLoadOver ){
			application.runJavascript("HHR.clientId=" + JSONObject.quote(clientId));
		} else {
			this.clientId = clientId;
		}
	}

	public void outApp(){
		finish();
	}

	public void  clearHistory(){
		xwalkview.clearHistory();
	}

	public void setGoBackStatus(int status){
		isGoBack = status == 1 ?  true : false;
	}

	public void onInitApp(){
		application.init();
	}

	public void onCleanCache(){
		xwalkview.clearCache(true);
	}

	/**
	 * Without contacts permission this asks with request code 2, and onPermissionsGranted calls
	 * back here; with the permission, all contacts go to the page's setContacts as JSON.
	 */
	public void getContact(){
		if(!EasyPermissions.hasPermissions( this, Manifest.permission.READ_CONTACTS )){
			EasyPermissions.requestPermissions( this, "需要获取您的通讯录权限选取信息", 2, Manifest.permission.READ_CONTACTS);
		} else {
			ArrayList list = ContactUtils.getAllContacts( this );
			try {
				application.runJavascript("ZJJH.setContacts("+JsonParser.objToJson(list)+")");
			} catch (JsonException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Request code 1 sends the result to this stored callback rather than to the page's script
	 * handler.
	 */
	public void openFileChooserCallBack(ValueCallback<Uri> uploadMsg, String acceptType) {
		mUploadMessage = uploadMsg;
		openFileChooserImpl(1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// EasyPermissions turns the raw result into onPermissionsGranted or onPermissionsDenied,
		// keeping the same request code.
		EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	public void onPermissionsGranted(int requestCode, @NonNull List<String> list) {
		// Codes are routed by range: 1000 resumes the update, 2000 and above go to doDown, 1 and 4
		// reopen the chooser, and 2 reads contacts again.
		if (requestCode == 1000) {
			mUpdateManager.hasPermissions();
		} else if (requestCode >= 2000) {
			doDown(requestCode,this);
		} else if (requestCode == 1 || requestCode == 4) {
			openFileChooserImpl(requestCode);
		} else if (requestCode == 2) {
			getContact();
		}
	}

	@Override
	public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {
		// A permanent denial can only be undone in system settings, so a dialog leading there is
		// shown; either way the page's loading indicator is hidden.
		if ( EasyPermissions.somePermissionPermanentlyDenied(this, perms)){
			AppSettingsDialog appSettingsDialog = new AppSettingsDialog.Builder( this )
					.setTitle("权限设置")
					.setRationale("请同意相关权限，否则功能无法使用")
					.setNegativeButton("取消")
					.setPositiveButton("去设置")
					.build();

			appSettingsDialog.show();
		}
		onHideLoading();
	}

	/**
	 * num serves as both the activity request code and the permission request code, so a grant
	 * reopens this method with the same code and the result takes the same branch in
	 * onActivityResult.
	 */
	void openFileChooserImpl(int num) {
		if (EasyPermissions.hasPermissions(this, permissions)) {
			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// When the device has a camera, the capture intent is pointed at a new file whose path
			// is kept for the result; if the file cannot be created, the capture option is
			// dropped.
			if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY)) {
				// Create the File where the photo should go...
				File photoFile = ImageUtil.createImageFile( this );
				if (photoFile != null) {
					mCameraPhotoPath2 = photoFile.getAbsolutePath();
					// From Android 7 a file URI cannot be handed to another app, so a FileProvider
					// content URI is used instead.
					if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ){ // 适配安卓7.0文件管理改变
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, "com.cyrera.moonlight.fileprovider", photoFile));

					} else {
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));
					}

				} else {
					takePictureIntent = null;
				}
			}

			Intent contentSelectionIntent = new Intent(Intent.ACTION_GET_CONTENT);
			contentSelectionIntent.addCategory(Intent.CATEGORY_OPENABLE);
			contentSelectionIntent.setType("image/*");

			ArrayList<Intent> intentArray = new ArrayList<Intent>();
			if (takePictureIntent != null) {
				intentArray.add(takePictureIntent);
			}

			// The chooser leads with the gallery picker and offers camera capture as an extra
			// initial option.
			Intent chooserIntent = Intent.createChooser(contentSelectionIntent, "请选择");
			chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray.toArray(new Intent[0]));
			startActivityForResult(chooserIntent, num);
		} else {
			EasyPermissions.requestPermissions(this, "需要获取您的相册、照相使用权限选取图片",
					num, permissions);
		}

	}

	public void setQueryString( String data ){
		queryString = data;
		opJSBPage();
	}

	/**
	 * If a task id was recorded, that task is brought to the front and given the data; otherwise a
	 * new MainActivity starts in a new task without the data.
	 */
	public void actApp( String data ){
		xwalkview.getTitle();

		ActivityManager mAm = (ActivityManager) getSystemService(ACTIVITY_SERVICE);

		if( this.taskId > -1 ) {
			mAm.moveTaskToFront( this.taskId, 0);
			setQueryString( data );
			return;
		}

		Intent intent = new Intent( this, MainActivity.class );
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		Intent[] intents = { intent };
		startActivities(intents);
	}

	/**
	 * The launch or notification query wins; the application's wxMessageExt is sent only when
	 * there is no query, and either one is placed inside a double-quoted script string.
	 */
	public void opJSBPage(){
		try {
			if( queryString != null ){
				application.runJavascript( "ZJJH.onMessage(\""+queryString+"\",1)" );
			} else {
				if( application.wxMessageExt != null ){
					application.runJavascript( "ZJJH.onMessage(\""+application.wxMessageExt+"\",1)" );
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The network read runs off the main thread; on failure version stays null and the message is
	 * still sent, so onRequestVersion shows the network error toast.
	 */
	public void doRequestVersion(){
		Log.i(TAG, "doRequestVersion(...)");
		new Thread(){
			@Override
			public void run() {
				Version version = null;
				try {
					String url = JHApplication.server() + "/app/data/data.json";
					String result = MainActivity.this.proxy.requestString(url);
					Log.i(TAG, "doRequestVersion(..):return->" + result);
					version = JsonParser.jsonToPojo(result, Version.class);
				} catch (Exception e) {
					e.printStackTrace( );
				}
				Message message = new Message();
				message.what = MyHandler.NET_MSG_ON_VERSION_OVER;
				message.obj = version;
				MainActivity.this.handler.sendMessage( message );
			}
		}.start();

	}

	/**
	 * Only request code 2000 with DownUrl set saves an image, and only 3000 saves a video; any
	 * other code does nothing.
	 */
	public void doDown(final int requestCode,final Context context) {
		new Thread() {
			@Override
			public void run() {
				Looper.prepare();
				if ((requestCode == 2000) && (DownUrl != null)) {
					new DownImageUtil(context, handler,
							DownUrl);
				} else if ((requestCode == 3000) && (DownUrl != null)) {
					new DownVideoUtil(context, handler,
							DownUrl);
				}
				// The savers post to the UI handler, so nothing waits on this looper.
				Looper.myLooper().quitSafely();
				Looper.loop();
			}
		}.start();
	}

	/**
	 * With no stored version the cache is cleared and the fetched version saved; otherwise both
	 * happen only when clear is set or the code is higher, so stored 5 and fetched 6 clears, while
	 * fetched 5 with clear false keeps the cache.
	 */
	public void onRequestVersion( Version version ){
		Log.i(TAG, "onRequestVersion(...)");
		if(version != null){
			Version version_local = application.loadVersion();
			if( version_local == null ){
				xwalkview.clearCache( true );
				application.saveVersion( version );
			} else {
				if( version.clear || version_local.code < version.code ){ // 清缓存
					xwalkview.clearCache( true );
					// 保存最新版本信息
					application.saveVersion( version );
				}
			}

			// A URL is loaded in every non-null case; the debug URL also turns on web contents
			// debugging.
			if (version.debug) {
				xwalkview.loadUrl(version.url_debug);
				WebView.setWebContentsDebuggingEnabled(true);
			} else {
				xwalkview.loadUrl(version.url);
			}
		}else{
			// With a null version no page is loaded; only this toast is shown.
			Toast.makeText(this, "版本校验出错，请检查您的网络！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Flushes the pending query and any buffered client id, hides the mask view, and only then
	 * sets isLoadOver, after which setClientId talks to the page directly.
	 */
	public void onJSBLoadOver() {
		opJSBPage();
		if ( clientId != null ) {
			application.runJavascript("HHR.clientId=" + JSONObject.quote(clientId));
		}
		maskview.setVisibility(View.GONE);
		isLoadOver = true;
	}

	/**
	 * Status 9000 reports 1 to the page; any other status reports 0, and 8000 is shown as still
	 * being confirmed; a parse failure only shows a toast.
	 */
	public  void onJSBAlipayOver( Map<String, String> map ){
		if( map == null ){
			Toast.makeText( this, "支付同步响应结果为null", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			PayResult payResult = new PayResult( map );
			String resultStatus = payResult.getResultStatus();
			// 判断resultStatus 为9000则代表支付成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText( this, "支付成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.aliOnPayRmbSuccess(1)");
			} else {
				application.runJavascript("ZJJH.aliOnPayRmbSuccess(0)");
				// "8000"代表支付结果确认中
				if (TextUtils.equals(resultStatus, "8000")) {
					Toast.makeText( this, "支付结果确认中", Toast.LENGTH_SHORT).show();
				} else {
					// 其他值判断为支付失败
					Toast.makeText( this, "支付失败", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText( this, "支付同步响应结果解析异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Success passes 1 and the result string to the page; other statuses pass 0 and pick a toast
	 * by status code.
	 */
	public  void onJSBAlipayAuthOver( Map<String, String> map ){
		if( map == null ){
			Toast.makeText( this, "授权同步响应结果为null", Toast.LENGTH_SHORT).show();
			return;
		}
		try {
			PayResult authResult = new PayResult( map );
			String resultStatus = authResult.getResultStatus();
			// 判断resultStatus 为“9000”则代表授权成功
			if (TextUtils.equals(resultStatus, "9000")) {
				Toast.makeText( this, "登录成功", Toast.LENGTH_SHORT).show();
				application.runJavascript("ZJJH.aliOnPayAuthSuccess(1,'"+ authResult.getResult()+"')");
			} else {
				application.runJavascript("ZJJH.aliOnPayAuthSuccess(0)");
				// 其他状态值则为授权失败
				if (TextUtils.equals(resultStatus, "4000")) {
					Toast.makeText( this, "系统异常", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6001")) {
					Toast.makeText( this, "授权失败", Toast.LENGTH_SHORT).show();
				} else if (TextUtils.equals(resultStatus, "6002")) {
					Toast.makeText( this, "网络连接出错", Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText( this, "授权失败", Toast.LENGTH_SHORT).show();
				}
			}
		} catch (Exception e) {
			Toast.makeText( this, "支付同步响应结果解析异常", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Checks 2000 ms after a change: with no network it opens NetWorkActivity unless it is already
	 * in front; once back online, a page that never loaded after the offline screen re-runs
	 * doRequestVersion, otherwise an open NetWorkActivity is closed.
	 */
	public void onNetChange(){
		new Handler().postDelayed(new Runnable() {
			public void run() {
				int netState = NetUtil.getNetworkState(MainActivity.this);
				if (netState == NetUtil.NETWORK_NONE) {
					isShowNetWork = true;
					if(Util.isForeground(MainActivity.this, "NetWorkActivity") == false){
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						intent.setClass(MainActivity.this, NetWorkActivity.class);
						startActivity(intent);
					}
				}else{
					if(isLoadOver == false && isShowNetWork){
						isShowNetWork = false;
						doRequestVersion();
					}else{
						if(Util.isForeground(MainActivity.this, "NetWorkActivity")){
							NetWorkActivity.instance.finish();
						}
					}
				}
			}
		}, 2000);
	}

	private void getPermission(){

	}
}
