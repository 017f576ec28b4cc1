/*
 * Lets page script trigger native Android work through @JavascriptInterface methods. Each method
 * does one of three things: it acts at once (toasts, permission checks, downloads, dialer,
 * clipboard), it posts a Message carrying a MyHandler what code to the shared handler, or it packs
 * its string arguments as Intent extras for an entry activity. The three fields are set once in
 * the constructor and read by every method. Wherever a permission request, the status bar height
 * or an Alipay task needs an Activity, context is cast to one. The two Alipay calls report back
 * only through the handler, never as return values.
 */
package com.cyrera.moonlight;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Instrumentation;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.alipay.sdk.app.AuthTask;
import com.alipay.sdk.app.PayTask;
import com.cyrera.moonlight.Handler.MyHandler;
import com.cyrera.moonlight.douyinapi.DouYinEntryActivity;
import com.cyrera.moonlight.newpage.NewPageToolbarActivity;
import com.cyrera.moonlight.util.DownImageUtil;
import com.cyrera.moonlight.util.DownVideoUtil;
import com.cyrera.moonlight.util.Util;
import com.cyrera.moonlight.wxapi.WXEntryActivity;
import com.tencent.smtt.sdk.WebView;

import java.util.Arrays;
import java.util.Map;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * js和Android原生交互
 */
public class JsBridge {
    /**
     * Used for system services, intents and permission checks. Several methods cast it to
     * Activity, so those methods work only when an Activity was passed in.
     */
    private final Context context;
    /**
     * Receives every Message this bridge posts and is also handed to the download helpers; what
     * each what code triggers is decided on the receiving side.
     */
    private final Handler handler;
    /**
     * Kept only to pass on to the image and video download helpers.
     */
    private final WebView webView;

    /**
     * Stores the three collaborators without null checks, so a null argument fails only when a
     * method first uses it.
     */
    public JsBridge(Context context, Handler handler, WebView webView) {
        this.handler = handler;
        this.context = context;
        this.webView = webView;
    }

    /**
     * 打开应用的权限设置页面
     */
    @JavascriptInterface
    public void goAppSet() {
        // FLAG_ACTIVITY_NEW_TASK lets startActivity succeed even when context is not an Activity.
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The two SDK conditions are complementary, so exactly one branch fills the intent: an
        // action plus a package URI on GINGERBREAD and later, an explicit settings class on FROYO
        // and earlier.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            // Uri.fromParts builds a package: URI from this app's own package name, which selects
            // this app's details page.
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            intent.setAction(Intent.ACTION_VIEW);
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        }
        context.startActivity(intent);
    }

    /**
     * 通知页面加载完成
     */
    @JavascriptInterface
    public void onLoadOver() {
        // Like initApp, clearHistory, outApp, getContacts, openFileChooserImpl and onCleanCache,
        // this posts only a bare what code; the real work runs wherever the handler processes it,
        // not on the calling thread.
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_LOAD_OVER;
        handler.sendMessage(message);
    }

    /**
     * 获取状态栏高度
     */
    @JavascriptInterface
    public String systemInfo() {
        // Util.getStatusBarHeight gives an int array and Arrays.toString turns it into text the
        // page can parse, e.g. {63} becomes "[63]".
        int[] sbh = Util.getStatusBarHeight((Activity) context);
        return Arrays.toString(sbh);
    }

    /**
     * 初始化
     */
    @JavascriptInterface
    public void initApp() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_INIT_APP;
        handler.sendMessage(message);
    }

    /**
     * 弹出Toast
     */
    @JavascriptInterface
    public void toast(String msg) {
        // Shown with the stored context for the short duration; msg is displayed as given.
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 获取麦克风权限
     */
    @JavascriptInterface
    public boolean getAudioPermission() {
        // Returns true only when RECORD_AUDIO is already granted; otherwise it starts an
        // asynchronous request and returns false at once, so the page must call again after the
        // user answers.
        if (EasyPermissions.hasPermissions(context, "android.permission.RECORD_AUDIO")) {
            return true;
        } else {
            // Request code 3 is also used by the camera/storage and file-saving requests, so the
            // permission result alone cannot tell which call asked.
            EasyPermissions.requestPermissions((Activity) context, "需要获取您的麦克风使用权限", 3, "android.permission.RECORD_AUDIO");
            return false;
        }
    }

    /**
     * 二维码功能
     */
    @JavascriptInterface
    public void QrCode() {
        // All three permissions must be held together; if any one is missing, the whole set is
        // requested and the scanner is not opened.
        String[] perms = {"android.permission.CAMERA", "android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE"};
        if (EasyPermissions.hasPermissions(context, perms)) {
            Intent intent = new Intent();
            // FLAG_ACTIVITY_CLEAR_TOP finishes activities above an existing MipcaActivityCapture
            // in the task instead of stacking another one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.setClass(context, MipcaActivityCapture.class);
            // A failed start is only printed, so the page receives no signal.
            try {
                context.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            EasyPermissions.requestPermissions((Activity) context, "需要获取您的相册、照相使用权限识别二维码", 3, perms);
        }
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(String urlPath) {
        // The helper's constructor does all the work; the created object is not kept.
        new DownImageUtil(context, handler, urlPath);
    }

    /**
     * 保存图片
     */
    @JavascriptInterface
    public void saveImage(String urlPath, String artistName) {
        // Unlike the one-argument form, this overload also hands the helper artistName and
        // webView.
        new DownImageUtil(context, handler, urlPath, artistName, webView);
    }

    /**
     * 保存视频
     */
    @JavascriptInterface
    public void saveVideo(String urlPath, String artistName) {
        new DownVideoUtil(context, handler, urlPath, artistName, webView);
    }

    /**
     * 保存文件
     */
    @JavascriptInterface
    public void saveFile(String url, String description) {
        // An empty url does nothing. With write permission the file goes to the public Downloads
        // directory, named after the URL's last path segment, e.g. .../files/a.pdf?x=1 saves as
        // a.pdf. Without the permission, a request is started and the download is not retried.
        if (!url.equals("")) {
            if (EasyPermissions.hasPermissions(context, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, Uri.parse(url).getLastPathSegment());
                // Lets the media scanner index the finished file.
                request.allowScanningByMediaScanner();
                request.setDescription("正在下载");
                request.setTitle(description);
                // The notification stays visible while downloading and after completion.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(request);
                // enqueue only queues the download, so this toast says nothing about success.
                Toast.makeText(context, "下载中，请到系统下载管理器中查看", Toast.LENGTH_SHORT).show();
            } else {
                EasyPermissions.requestPermissions((Activity) context, "需要获取存储权限保存文件", 3, "android.permission.WRITE_EXTERNAL_STORAGE");
            }
        }
    }

    /**
     * 呼叫电话
     */
    @JavascriptInterface
    public void callPhone(String phoneName) {
        // ACTION_DIAL only opens the dialer prefilled, needing no call permission. Uri.encode
        // escapes characters such as # or spaces so the whole number survives in the tel: URI.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + Uri.encode(phoneName)));
        context.startActivity(intent);
    }

    /**
     * 清空历史记录
     */
    @JavascriptInterface
    public void clearHistory() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_CLEAR_HISTORY;
        handler.sendMessage(message);
    }

    /**
     * 登录信息回传
     */
    @JavascriptInterface
    public void onLogin(String data) {
        // The raw login string travels in obj for the handler to interpret.
        Message message = new Message();
        message.what = MyHandler.NET_MSG_USER_LOGIN;
        message.obj = data;
        handler.sendMessage(message);
    }

    /**
     * 设置返回键状态
     */
    @JavascriptInterface
    public void setGoBackStatus(int status) {
        // status is boxed to an Integer in obj.
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_BACK_STATUS;
        message.obj = status;
        handler.sendMessage(message);
    }

    /**
     * 退出应用
     */
    @JavascriptInterface
    public void outApp() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_OUT_APP;
        handler.sendMessage(message);
    }

    /**
     * 新页面
     *
     * @param url        页面链接地址
     * @param bgColor    背景颜色
     * @param titleColor 标题文字类型
     * @param rightItem  右侧按钮类型
     * @param isNav      顶部栏状态
     */
    @JavascriptInterface
    public void onNewPage(String url, String bgColor, int titleColor, int rightItem, int isNav) {
        // The receiver must read URL and BG_COLOR as strings and the other three keys as ints. No
        // FLAG_ACTIVITY_NEW_TASK is set, so this start relies on context being an Activity.
        Intent intent = new Intent();
        intent.putExtra("URL", url);
        intent.putExtra("BG_COLOR", bgColor);
        intent.putExtra("TITLE_COLOR", titleColor);
        intent.putExtra("RIGHT_ITEM", rightItem);
        intent.putExtra("IS_NAV", isNav);
        intent.setClass(context, NewPageToolbarActivity.class);
        context.startActivity(intent);
    }

    /**
     * 关闭页面（模拟返回键）
     */
    @JavascriptInterface
    public void onClosePage() {
        // Instrumentation.sendKeyDownUpSync blocks and may not be called on the main thread, so it
        // runs on a new thread. It injects a Back press so the normal back handling closes the
        // page; any failure is only logged.
        new Thread() {
            public void run() {
                try {
                    Instrumentation inst = new Instrumentation();
                    inst.sendKeyDownUpSync(KeyEvent.KEYCODE_BACK);
                } catch (Exception e) {
                    Log.e("Exception when onBack", e.toString());
                }
            }
        }.start();
    }

    /**
     * 通讯录授权获取
     */
    @JavascriptInterface
    public void getContacts() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_GET_CONTACT;
        handler.sendMessage(message);
    }

    /**
     * 打开文件选择
     */
    @JavascriptInterface
    public void openFileChooserImpl() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_FILE_CHOOSER;
        handler.sendMessage(message);
    }

    /**
     * 获取版本号
     */
    @JavascriptInterface
    public String verification() {
        try {
            // On any failure the fixed "1.0.0" is returned instead of an exception reaching the
            // page.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
            return "1.0.0";
        }
    }

    /**
     * 抖音分享：图片
     *
     * @param imageUrl 网络图片地址
     */
    @JavascriptInterface
    public void douyinShareImageMesage(String imageUrl) {
        // DouYinEntryActivity chooses its action from key_type; "image" carries only the image
        // URL.
        Intent intent = new Intent();
        intent.putExtra("key_type", "image");
        intent.putExtra("key_image_url",imageUrl);
        intent.setClass(context, DouYinEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 抖音分享：网页
     *
     * @param title    分享标题
     * @param desc     分享内容
     * @param webUrl   web页面url
     * @param imageUrl 图片地址
     */
    @JavascriptInterface
    public void douyinShareWebMesage(String title, String desc, String webUrl, String imageUrl) {
        // "web_page" carries title, description, link and image under the key_webpage_ keys.
        Intent intent = new Intent();
        intent.putExtra("key_type", "web_page");
        intent.putExtra("key_webpage_title",title);
        intent.putExtra("key_webpage_desc",desc);
        intent.putExtra("key_webpage_url",webUrl);
        intent.putExtra("key_webpage_imageurl",imageUrl);
        intent.setClass(context, DouYinEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 抖音分享：视频、图集
     */
    @JavascriptInterface
    public void douyinShareMessage(String title, String filePath, String clientKey,
                                   String mediaType, String hashTags) {
        // clientKey is stored under key_share_file_name, so the receiver must read it by that key.
        Intent intent = new Intent();
        intent.putExtra("key_type", "share");
        intent.putExtra("key_share_file_url",filePath);
        intent.putExtra("key_share_title",title);
        intent.putExtra("key_share_file_name",clientKey);
        intent.putExtra("key_share_file_type",mediaType);
        intent.putExtra("key_share_tag",hashTags);
        intent.setClass(context, DouYinEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 微信分享图片
     */
    @JavascriptInterface
    public void wxShareImageMessage(String imageUrl, String scene, String type, String appId) {
        // Like every WeChat call here, this sets key_type for WXEntryActivity to branch on and
        // passes the page-supplied app id under key_wx_app_id.
        Intent intent = new Intent();
        intent.putExtra("key_type", "image");
        intent.putExtra("key_image_target",scene);
        intent.putExtra("key_image_url",imageUrl);
        intent.putExtra("key_image_type",type);
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 微信音乐分享
     *
     * @param appId      微信appID
     * @param webUrl     音乐web页面链接
     * @param musicUrl   音乐播放url
     * @param title      分享标题
     * @param desc       分享文案
     * @param imgUrl     封面图地址
     * @param thumb      缩略图地址
     * @param singerName 乐人姓名
     * @param duration   音乐时长
     * @param issueDate  发行日期
     * @param id         乐库id
     * @param albumName  专辑名称
     * @param genre      风格
     * @param scene      分享场景
     */
    @JavascriptInterface
    public void wxMusicShareMessage(String appId, String webUrl, String musicUrl, String title,
                                    String desc, String imgUrl, String thumb, String singerName,
                                    String duration, String issueDate, String id, String albumName,
                                    String genre, String scene) {
        // All values stay strings, duration included; thumb fills both key_music_thumb and
        // key_music_ext.
        Intent intent = new Intent();
        intent.putExtra("key_type", "music");
        intent.putExtra("key_music_target", scene);
        intent.putExtra("key_music_web_url", webUrl);
        intent.putExtra("key_music_url", musicUrl);
        intent.putExtra("key_music_thumb", thumb);
        intent.putExtra("key_music_singer_name", singerName);
        intent.putExtra("key_music_album_name", albumName);
        intent.putExtra("key_music_genre", genre);
        intent.putExtra("key_music_issue_date", issueDate);
        intent.putExtra("key_music_id", id);
        intent.putExtra("key_music_duration", duration);
        intent.putExtra("key_music_title", title);
        intent.putExtra("key_music_desc", desc);
        intent.putExtra("key_music_ext", thumb);
        intent.putExtra("key_music_image",imgUrl);
        intent.putExtra("key_wx_app_id", appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 分享到微信
     *
     * @param title    标题
     * @param desc     描述
     * @param webUrl   分享的web页面链接
     * @param type     图片类型
     * @param scene    , WXSceneSession/WXSceneTimeline
     * @param imageUrl 分享显示的图片
     * @param appId    微信appID
     */
    @JavascriptInterface
    public void wxShareMessage(String title, String desc, String webUrl, String type, String scene, String imageUrl, String appId) {
        // type goes under key_webpage_mode and scene under key_webpage_target.
        Intent intent = new Intent();
        intent.putExtra("key_type","web_page");
        intent.putExtra("key_webpage_title",title);
        intent.putExtra("key_webpage_desc",desc);
        intent.putExtra("key_webpage_url",webUrl);
        intent.putExtra("key_webpage_mode",type);
        intent.putExtra("key_webpage_target",scene);
        intent.putExtra("key_webpage_imageurl",imageUrl);
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 分享微信小程序
     *
     * @param title    标题
     * @param desc     描述
     * @param url      兼容低版本的网页链接
     * @param type     小程序类型
     * @param name     小程序名称
     * @param path     小程序页面路径
     * @param imageUrl 分享显示的图片
     * @param appId    微信appID
     */
    @JavascriptInterface
    public void wxShareMiniProgram(String title, String desc, String url, String type,
                                   String name, String path, String imageUrl, String appId) {
        // This overload adds the cover image under key_webpage_imageurl, the same key the web page
        // share uses.
        Intent intent = new Intent();
        intent.putExtra("key_type","mini_program");
        intent.putExtra("key_miniprogram_title",title);
        intent.putExtra("key_miniprogram_desc",desc);
        intent.putExtra("key_miniprogram_url",url);
        intent.putExtra("key_miniprogram_type",type);
        intent.putExtra("key_miniprogram_name",name);
        intent.putExtra("key_miniprogram_path",path);
        intent.putExtra("key_webpage_imageurl",imageUrl);
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }
    /**
     * 分享微信小程序
     * @param title    标题
     * @param desc     描述
     * @param url      兼容低版本的网页链接
     * @param type     小程序类型
     * @param name     小程序名称
     * @param path     小程序页面路径
     * @param appId    微信appID
     */
    @JavascriptInterface
    public void wxShareMiniProgram(String title, String desc, String url, String type,
                                   String name, String path, String appId) {
        // Identical to the overload above except that no image extra is put.
        Intent intent = new Intent();
        intent.putExtra("key_type","mini_program");
        intent.putExtra("key_miniprogram_title",title);
        intent.putExtra("key_miniprogram_desc",desc);
        intent.putExtra("key_miniprogram_url",url);
        intent.putExtra("key_miniprogram_type",type);
        intent.putExtra("key_miniprogram_name",name);
        intent.putExtra("key_miniprogram_path",path);
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }
    /**
     * 微信支付
     *
     * @param partnerId    商户号
     * @param prepayId     预支付交易会话ID
     * @param packageValue 扩展字段
     * @param nonceStr     随机字符串
     * @param timeStamp    时间戳
     * @param sign         签名
     * @param appId        appid
     */
    @JavascriptInterface
    public void wxPayRmb(String partnerId, String prepayId, String packageValue, String nonceStr,
                         String timeStamp, String sign, String appId) {
        // The payment fields are forwarded exactly as given; nothing here builds, signs or checks
        // them.
        Intent intent = new Intent();
        intent.putExtra("key_type","pay_rmb");
        intent.putExtra("key_payrmb_partnerid",partnerId);
        intent.putExtra("key_payrmb_prepayid",prepayId);
        intent.putExtra("key_payrmb_packagevalue",packageValue);
        intent.putExtra("key_payrmb_noncestr",nonceStr);
        intent.putExtra("key_payrmb_timestamp",timeStamp);
        intent.putExtra("key_payrmb_sign",sign);
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 微信授权登录
     */
    @JavascriptInterface
    public void wxSendAuth(String appId) {
        // Only the type and app id are passed.
        Intent intent = new Intent();
        intent.putExtra("key_type","sendAuth");
        intent.putExtra("key_wx_app_id",appId);
        intent.setClass(context, WXEntryActivity.class);
        context.startActivity(intent);
    }

    /**
     * 支付宝支付
     */
    @JavascriptInterface
    public void alipayPay(String orderInfo) {
        // payV2 returns only when the payment flow ends, so it runs off the calling thread. Its
        // result map reaches the page only via the handler, as obj of a JSB_MSG_ON_ALIPAY_OVER
        // message.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask((Activity) context);
                // The true argument asks the SDK to show its loading indicator.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Message msg = new Message();
                msg.what = MyHandler.JSB_MSG_ON_ALIPAY_OVER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        // 必须异步调用
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 支付宝授权
     */
    @JavascriptInterface
    public void alipayAuth(String authInfo) {
        final Runnable authRunnable = new Runnable() {
            @Override
            public void run() {
                // Same pattern as alipayPay: authV2 runs on its own thread and its result map is
                // posted under JSB_MSG_ON_ALIPAY_AUTH_OVER.
                AuthTask alipay = new AuthTask((Activity) context);
                Map<String, String> result = alipay.authV2(authInfo, true);
                Message msg = new Message();
                msg.what = MyHandler.JSB_MSG_ON_ALIPAY_AUTH_OVER;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };

        // 必须异步调用
        Thread authThread = new Thread(authRunnable);
        authThread.start();
    }

    /**
     * 检查网络状态（仅WiFi可用时返回true）
     */
    @JavascriptInterface
    public boolean checkNetwork() {
        // Returns true only for an active Wi-Fi network that is also available. No active network
        // (null info), mobile data or an unavailable Wi-Fi all give false.
        ConnectivityManager mgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mgr.getActiveNetworkInfo();
        if (info == null || info.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        }
        return info.isAvailable();
    }

    /**
     * 清理缓存
     */
    @JavascriptInterface
    public void onCleanCache() {
        Message message = new Message();
        message.what = MyHandler.JSB_MSG_ON_CLEAN_CACHE;
        handler.sendMessage(message);
    }

    /**
     * 复制文本到剪贴板
     * str[0]为主条目，为空时不替换
     * str[1,2,3...] 追加为附加条目
     */
    @JavascriptInterface
    public void copyText(String[] str) {
        // A null array is ignored entirely.
        if (str != null) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            try {
                // Seeds an empty plain-text clip when none exists, so getPrimaryClip below has a
                // clip to extend. Any exception here is swallowed.
                if (!clipboard.hasPrimaryClip()) {
                    ClipData cd = ClipData.newPlainText(null, null);
                    clipboard.setPrimaryClip(cd);
                }
            } catch (Exception e) {
            }
            // A null or empty first element keeps the current primary clip; otherwise the clip is
            // replaced by one labelled "Label" holding str[0].
            if (str[0] != null && !str[0].equals("")) {
                ClipData clipData = ClipData.newPlainText("Label", str[0]);
                clipboard.setPrimaryClip(clipData);
            }
            // Example: {"a","b","c"} sets clip "a", then adds "b" and "c", giving one clip of
            // three items; {"", "b"} appends "b" to whatever was already copied.
            ClipData clip = clipboard.getPrimaryClip();
            for (int i = 1; i < str.length; i++) {
                clip.addItem(new ClipData.Item(str[i]));
            }
            // addItem changes only this local ClipData; setting it again publishes the added
            // items.
            clipboard.setPrimaryClip(clip);
        }
    }

}
