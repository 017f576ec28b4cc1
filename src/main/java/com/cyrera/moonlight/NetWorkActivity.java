package com.cyrera.moonlight;

import android.app.Activity;
import android.os.Bundle;

/**
 * 网络不可用提示页，网络恢复后由MainActivity关闭
 */
public class NetWorkActivity extends Activity {

    public static NetWorkActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.network);
        instance = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }
}
