package com.cyrera.moonlight.util;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.widget.Toast;

import com.cyrera.moonlight.Handler.MyHandler;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

import pub.devrel.easypermissions.EasyPermissions;
import yd.util.net.http.HttpProxy;

/**
 * 下载图片保存到相册；没有存储权限时先把地址交给handler（WEBVIEW_HIDE_GET_PERMISSIONS）并申请权限（2000），授权后重新保存
 */
public class DownImageUtil {

    private final Context context;
    private final Handler handler;
    private final String url;
    private final String name;
    private final boolean video;

    public DownImageUtil(Context context, Handler handler, String url) {
        this(context, handler, url, null, false);
    }

    public DownImageUtil(Context context, Handler handler, String url, String name, WebView webView) {
        this(context, handler, url, name, false);
    }

    DownImageUtil(Context context, Handler handler, String url, String name, boolean video) {
        this.context = context;
        this.handler = handler;
        this.url = url;
        this.name = name;
        this.video = video;
        if (EasyPermissions.hasPermissions(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            new Thread() {
                @Override
                public void run() {
                    save();
                }
            }.start();
        } else {
            handler.sendMessage(handler.obtainMessage(MyHandler.WEBVIEW_HIDE_GET_PERMISSIONS, url));
            handler.post(new Runnable() {
                @Override
                public void run() {
                    EasyPermissions.requestPermissions((Activity) DownImageUtil.this.context, "需要获取存储权限保存到相册",
                            DownImageUtil.this.video ? 3000 : 2000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
            });
        }
    }

    private void save() {
        boolean saved = false;
        try (InputStream in = new URL(url).openStream()) {
            byte[] data = HttpProxy.readBytes(in);
            String fileName = name != null && !"".equals(name) ? name : Uri.parse(url).getLastPathSegment();
            String dir = video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES;
            Uri collection = video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
            ContentResolver resolver = context.getContentResolver();
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName);
            values.put(MediaStore.MediaColumns.MIME_TYPE, video ? "video/mp4" : "image/jpeg");
            OutputStream out;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.MediaColumns.RELATIVE_PATH, dir);
                out = resolver.openOutputStream(resolver.insert(collection, values));
            } else {
                File file = new File(Environment.getExternalStoragePublicDirectory(dir), fileName);
                file.getParentFile().mkdirs();
                values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
                out = new FileOutputStream(file);
                resolver.insert(collection, values);
            }
            try (out) {
                out.write(data);
            }
            saved = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String msg = saved ? (video ? "视频已保存到相册" : "图片已保存到相册") : "保存失败";
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        handler.sendEmptyMessage(MyHandler.WEBVIEW_HIDE_LOADING);
    }
}
