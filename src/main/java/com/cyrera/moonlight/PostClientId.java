package com.cyrera.moonlight;

import android.util.Log;

import java.net.URLEncoder;

import yd.util.net.http.HttpProxy;

/**
 * 登录用户与推送clientId都已知时，把二者提交给服务器
 */
public class PostClientId {

    private boolean isLogin = false;
    private String userId;
    private String clientId;

    public PostClientId(MainActivity activity) {
    }

    public void setLoginStatus(boolean isLogin, String userId) {
        this.isLogin = isLogin;
        this.userId = userId;
        post();
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
        post();
    }

    private void post() {
        if (!isLogin || userId == null || clientId == null) {
            return;
        }
        final String url = JHApplication.server() + "/app/user/clientId";
        final String data = "userId=" + URLEncoder.encode(userId) + "&clientId=" + URLEncoder.encode(clientId);
        new Thread() {
            @Override
            public void run() {
                try {
                    String result = new HttpProxy().requestString(url, data);
                    Log.i("PostClientId", "post(..):return->" + result);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
