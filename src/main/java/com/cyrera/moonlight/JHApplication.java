package com.cyrera.moonlight;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.cyrera.moonlight.Handler.MyHandler;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebView;

import yd.util.net.json.JsonException;
import yd.util.net.json.JsonParser;

public class JHApplication extends Application {

    private static final String TAG = "JHApplication";

    public static MainActivity mainActivity;

    public WebView xwalkview;
    public String wxMessageExt;
    public String lastShareTarget;

    /**
     * 服务器地址，可用系统属性 moonlight.server 指向其他服务器
     */
    public static String server() {
        return System.getProperty("moonlight.server", "https://api.example");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 网络变化时通知主页面
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (mainActivity != null) {
                    mainActivity.onNetChange();
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * 在主线程中执行页面js，可在任意线程调用
     */
    public void runJavascript(final String js) {
        Log.i(TAG, "runJavascript: " + js);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (xwalkview != null) {
                    xwalkview.evaluateJavascript(js, null);
                }
            }
        });
    }

    public Version loadVersion() {
        String json = getSharedPreferences("version", MODE_PRIVATE).getString("version", null);
        if (json == null) {
            return null;
        }
        try {
            return JsonParser.jsonToPojo(json, Version.class);
        } catch (JsonException e) {
            e.printStackTrace();
            return null;
        }
    }

    public void saveVersion(Version version) {
        try {
            SharedPreferences.Editor editor = getSharedPreferences("version", MODE_PRIVATE).edit();
            editor.putString("version", JsonParser.objToJson(version)).apply();
        } catch (JsonException e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化X5内核，完成后重新请求版本（在主线程调用）
     */
    public void init() {
        final Handler handler = new MainHandler(mainActivity);
        QbSdk.initX5Environment(this, new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean isX5) {
                Log.i(TAG, "onViewInitFinished: " + isX5);
                handler.sendEmptyMessage(MyHandler.X5_INIT_MSG);
            }
        });
    }
}
