package com.cyrera.moonlight.newpage;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.cyrera.moonlight.Loading.PageLoading;
import com.cyrera.moonlight.R;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

/**
 * 带顶部栏的新页面：URL 页面地址，BG_COLOR 栏背景色，TITLE_COLOR 0为深色标题、其他为白色，
 * RIGHT_ITEM 0无右侧按钮、其他为关闭按钮，IS_NAV 0隐藏顶部栏
 */
public class NewPageToolbarActivity extends AppCompatActivity {

    private WebView webView;
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_page);

        final Toolbar toolbar = findViewById(R.id.toolbar);
        TextView close = findViewById(R.id.close);
        webView = findViewById(R.id.webview);

        int titleColor = getIntent().getIntExtra("TITLE_COLOR", 0) == 0 ? Color.parseColor("#333333") : Color.WHITE;
        toolbar.setBackgroundColor(Color.parseColor(getIntent().getStringExtra("BG_COLOR")));
        toolbar.setTitleTextColor(titleColor);
        Drawable back = ContextCompat.getDrawable(this, R.drawable.abc_ic_ab_back_material).mutate();
        back.setColorFilter(titleColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        if (getIntent().getIntExtra("IS_NAV", 1) == 0) {
            toolbar.setVisibility(View.GONE);
        }
        if (getIntent().getIntExtra("RIGHT_ITEM", 0) != 0) {
            close.setTextColor(titleColor);
            close.setVisibility(View.VISIBLE);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }

        loadingDialog = PageLoading.createLoadingDialog(this, "加载中...");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
                loadingDialog.show();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                loadingDialog.dismiss();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                toolbar.setTitle(title);
            }
        });
        webView.loadUrl(getIntent().getStringExtra("URL"));
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        loadingDialog.dismiss();
        super.onDestroy();
    }
}
