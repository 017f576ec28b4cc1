package com.cyrera.moonlight.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Base64;

import androidx.core.view.WindowCompat;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

public class Util {

    /**
     * 设置状态栏图标为深色（true）或浅色（false）
     */
    public static void setDarkStatusIcon(boolean dark, Activity activity) {
        WindowCompat.getInsetsController(activity.getWindow(), activity.getWindow().getDecorView())
                .setAppearanceLightStatusBars(dark);
    }

    /**
     * 选图或拍照的结果：选中的图片Uri，拍照时为照片文件的Uri，取消时为null
     */
    public static Uri onActivityResult(int resultCode, Intent data, String photoPath) {
        if (resultCode != Activity.RESULT_OK) {
            return null;
        }
        if (data != null && data.getData() != null) {
            return data.getData();
        }
        if (photoPath != null && new File(photoPath).length() > 0) {
            return Uri.fromFile(new File(photoPath));
        }
        return null;
    }

    /**
     * 选图或拍照的结果转为JPEG的base64，取消时为null
     */
    public static String onActivityResult(int resultCode, Intent data, String photoPath, Activity activity) {
        Uri uri = onActivityResult(resultCode, data, photoPath);
        if (uri == null) {
            return null;
        }
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            Bitmap bitmap = BitmapFactory.decodeStream(in);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 最上层的Activity类名是否为name
     */
    public static boolean isForeground(Context context, String name) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        if (tasks == null || tasks.isEmpty() || tasks.get(0).topActivity == null) {
            return false;
        }
        String className = tasks.get(0).topActivity.getClassName();
        return className.substring(className.lastIndexOf('.') + 1).equals(name);
    }

    /**
     * 状态栏高度：[px, dp]
     */
    public static int[] getStatusBarHeight(Activity activity) {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        int px = id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
        int dp = Math.round(px / activity.getResources().getDisplayMetrics().density);
        return new int[]{px, dp};
    }

    /**
     * 网络图片或本地文件路径转Bitmap，失败时为null
     */
    public static Bitmap getBitmap(String path) {
        if (path.startsWith("http:") || path.startsWith("https:")) {
            return getImage(path);
        }
        return BitmapFactory.decodeFile(path);
    }

    /**
     * 下载网络图片，失败时为null
     */
    public static Bitmap getImage(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            try (InputStream in = con.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Bitmap占用的字节数
     */
    public static long getBitmapsize(Bitmap bitmap) {
        return bitmap.getByteCount();
    }
}
