package com.cyrera.moonlight.util;

import android.content.Context;
import android.os.Handler;

import com.tencent.smtt.sdk.WebView;

/**
 * 下载视频保存到相册；没有存储权限时先把地址交给handler（WEBVIEW_HIDE_GET_PERMISSIONS）并申请权限（3000），授权后重新保存
 */
public class DownVideoUtil extends DownImageUtil {

    public DownVideoUtil(Context context, Handler handler, String url) {
        super(context, handler, url, null, true);
    }

    public DownVideoUtil(Context context, Handler handler, String url, String name, WebView webView) {
        super(context, handler, url, name, true);
    }
}
