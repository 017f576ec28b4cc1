package com.cyrera.moonlight;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;

import pub.devrel.easypermissions.EasyPermissions;
import yd.util.net.http.HttpProxy;

/**
 * 应用自动更新：检查服务器版本，下载APK并启动安装
 */
public class UpdateManager {

    private static final String TAG = "UpdateManager";

    private final MainActivity activity;
    private final JHApplication application;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private String apkUrl;

    public UpdateManager(MainActivity activity, JHApplication application) {
        this.activity = activity;
        this.application = application;
    }

    /**
     * 请求服务器最新版本，比本地新时弹出更新提示
     */
    public void postSeverVersion() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = new HttpProxy().requestString(JHApplication.server() + "/app/data/update.json");
                    JSONObject json = new JSONObject(result);
                    int versionCode = application.getPackageManager().getPackageInfo(application.getPackageName(), 0).versionCode;
                    if (json.getInt("code") > versionCode) {
                        apkUrl = json.getString("url");
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showNoticeDialog();
                            }
                        });
                    }
                } catch (Exception e) {
                    Log.i(TAG, "postSeverVersion(..):" + e);
                }
            }
        }.start();
    }

    private void showNoticeDialog() {
        new AlertDialog.Builder(activity)
                .setTitle("版本更新")
                .setMessage("发现新版本，是否立即更新？")
                .setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        checkPermissions();
                    }
                })
                .setNegativeButton("以后再说", null)
                .show();
    }

    private void checkPermissions() {
        if (!EasyPermissions.hasPermissions(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
            EasyPermissions.requestPermissions(activity, "需要获取存储权限下载新版本", 1000, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !activity.getPackageManager().canRequestPackageInstalls()) {
            Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, 1200);
        } else {
            hasPermissions();
        }
    }

    /**
     * 已有权限：下载APK后启动安装
     */
    public void hasPermissions() {
        final File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        new Thread() {
            @Override
            public void run() {
                try (InputStream in = new URL(apkUrl).openStream();
                        FileOutputStream out = new FileOutputStream(apk)) {
                    out.write(HttpProxy.readBytes(in));
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            install(apk);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(activity, "下载新版本失败", Toast.LENGTH_SHORT).show();
                        }
                    });
                }
            }
        }.start();
    }

    private void install(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(FileProvider.getUriForFile(activity, "com.cyrera.moonlight.fileprovider", apk),
                "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(intent);
    }
}
