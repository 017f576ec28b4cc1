package com.cyrera.moonlight;

import android.os.Looper;
import android.os.Message;

import com.cyrera.moonlight.Handler.MyHandler;

import java.util.Map;

public class MainHandler extends MyHandler {

    public MainActivity activity;

    public MainHandler(MainActivity activity) {
        super( Looper.myLooper() );
        this.activity = activity;
    }

    @Override
    public void handleMessage( Message msg ) {
        if( this.activity == null ){
            return;
        }
        switch( msg.what ){
            case 1:
                Version version = (Version)msg.obj;
                this.activity.onRequestVersion( version );
                break;
            case 5: // 初始化应用
                this.activity.onInitApp( );
                break;
            case 20001: // 退出应用
                this.activity.outApp( );
                break;
            case 50001:
                this.activity.onCleanCache( );
                break;
            case 60001: // 获取通讯录
                this.activity.getContact( );
                break;
            case 2:
                this.activity.setQueryString((String)msg.obj);
                break;
            case 3: // 记住id登陆成功
                this.activity.setLoginStatus( (String)msg.obj );
                break;
            case 4: // 选择图片
                this.activity.openFileChooserImpl( 4 );
                break;
            case 40001:// 设置使能返回键
                this.activity.setGoBackStatus( (Integer) msg.obj );
                break;
            case 70001: // 隐藏加载界面
                this.activity.onHideLoading( );
                break;
            case 30001:
                this.activity.clearHistory( );
                break;
            case 7: // 版本重新请求
                this.activity.doRequestVersion( );
                break;
            // 支付模块
            case 10001: // 支付
                this.activity.onJSBAlipayOver( (Map<String, String>) msg.obj );
                break;
            case 10002:
                this.activity.onJSBAlipayAuthOver( (Map<String, String>) msg.obj );
                break;
            case 1001: // 页面加载完成
                this.activity.onJSBLoadOver();
                break;
            case 70002:
                this.activity.setImgUrl((String)msg.obj);
                break;

        }
    }
}
