/*
 * A Handler bound to whatever Looper the caller passes, carrying integer codes for message types
 * such as app init, file chooser, payment results and WebView loading. The code values are all
 * distinct, so any one of them can serve as a message's what field.
 */
package com.cyrera.moonlight.Handler;

import android.os.Handler;
import android.os.Looper;

public class MyHandler extends Handler {

    public static final int NET_MSG_ON_VERSION_OVER=0x0001;//版本号更新
    public static final int NET_GETTUI_NOTICE_CLICK=0x0002;//个推通知点击
    public static final int NET_MSG_USER_LOGIN=0x0003;//用户登录
    public static final int JSB_MSG_ON_FILE_CHOOSER=0x4;//打开文件管理器
    public static final int JSB_MSG_ON_INIT_APP=0x5;//初始化APP
    public static final int X5_INIT_MSG=0x7;//X5初始化加载成功

    public static final int JSB_MSG_ON_ALIPAY_OVER=0x2711; //支付宝支支付回调。
    public static final int JSB_MSG_ON_ALIPAY_AUTH_OVER=0x2712; //支付宝认证回调。
    public static final int JSB_MSG_ON_LOAD_OVER=0x3E9;//页面加载完毕

    public static final int JSB_MSG_ON_BACK_STATUS=0x9C41;//后退与关闭切换
    public static final int JSB_MSG_ON_CLEAR_HISTORY=0x7531;//关闭计数恢复
    public static final int JSB_MSG_ON_OUT_APP=0x4e21;//退出APP

    public static final int JSB_MSG_ON_CLEAN_CACHE=0xc351;//删除缓存

    public static final int JSB_MSG_ON_GET_CONTACT=0xea61;//获取联系人
    public static final int WEBVIEW_HIDE_LOADING=0x11171;
    public static final int WEBVIEW_HIDE_GET_PERMISSIONS=0x11172;//测试获取权限

    /**
     * Messages sent here run on the given looper's thread; this class adds no handleMessage of its
     * own.
     */
    public MyHandler(Looper looper) {
        super(looper);
    }
}
