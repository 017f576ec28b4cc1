/*
 * Turns message codes from the web bridge and the version fetch into calls on MainActivity, on the
 * looper of the thread that builds it, which is the main thread when MainActivity.onCreate creates
 * it. Each case casts msg.obj to the type its target method takes, so senders must attach a
 * Version, String, Integer or Map to match the code. Codes without a case are ignored.
 */
package com.cyrera.moonlight;

import android.os.Looper;
import android.os.Message;

import com.cyrera.moonlight.Handler.MyHandler;

import java.util.Map;

public class MainHandler extends MyHandler {

    /**
     * Target of every dispatched call; when it is null, messages are dropped.
     */
    public MainActivity activity;

    public MainHandler(MainActivity activity) {
        // Binds to the current thread's looper, so it must be constructed on a thread that has
        // one.
        super( Looper.myLooper() );
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg ) {
        if( this.activity == null ){
            return;
        }
        switch( msg.what ){
            case NET_MSG_ON_VERSION_OVER:
                Version version = (Version)msg.obj;
                this.activity.onRequestVersion( version );
                break;
            case JSB_MSG_ON_INIT_APP: // 初始化应用
                this.activity.onInitApp( );
                break;
            case JSB_MSG_ON_OUT_APP: // 退出应用
                this.activity.outApp( );
                break;
            case JSB_MSG_ON_CLEAN_CACHE:
                this.activity.onCleanCache( );
                break;
            case JSB_MSG_ON_GET_CONTACT: // 获取通讯录
                this.activity.getContact( );
                break;
            case NET_GETTUI_NOTICE_CLICK:
                this.activity.setQueryString((String)msg.obj);
                break;
            case NET_MSG_USER_LOGIN: // 记住id登陆成功
                this.activity.setLoginStatus( (String)msg.obj );
                break;
            case JSB_MSG_ON_FILE_CHOOSER: // 选择图片
                // Request code 4 sends the picked image back to the page as base64 rather than to
                // a web view upload callback.
                this.activity.openFileChooserImpl( 4 );
                break;
            case JSB_MSG_ON_BACK_STATUS:// 设置使能返回键
                // obj must be a non-null Integer, since it is unboxed here; only 1 enables
                // page-driven back handling.
                this.activity.setGoBackStatus( (Integer) msg.obj );
                break;
            case WEBVIEW_HIDE_LOADING: // 隐藏加载界面
                this.activity.onHideLoading( );
                break;
            case JSB_MSG_ON_CLEAR_HISTORY:
                this.activity.clearHistory( );
                break;
            case X5_INIT_MSG: // 版本重新请求
                this.activity.doRequestVersion( );
                break;
            // 支付模块
            case JSB_MSG_ON_ALIPAY_OVER: // 支付
                this.activity.onJSBAlipayOver( (Map<String, String>) msg.obj );
                break;
            case JSB_MSG_ON_ALIPAY_AUTH_OVER:
                this.activity.onJSBAlipayAuthOver( (Map<String, String>) msg.obj );
                break;
            case JSB_MSG_ON_LOAD_OVER: // 页面加载完成
                this.activity.onJSBLoadOver();
                break;
            case WEBVIEW_HIDE_GET_PERMISSIONS:
                this.activity.setImgUrl((String)msg.obj);
                break;

        }
    }
}
