package com.obbevel.mygold;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.common.base.Strings;
import com.obbevel.duoduo.R;

/**
 * Shows the user or privacy policy page from the "url" extra. It is opened from the consent
 * dialog before anything is initialised, so it uses nothing but a plain WebView.
 */
public class PrivacyWebActivity extends AppCompatActivity {
    public WebView webView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.s_activity_web);
        TextView title = findViewById(R.id.title);
        title.setText(Strings.nullToEmpty(getIntent().getStringExtra("title")));
        ProgressBar progress = findViewById(R.id.progress);
        findViewById(R.id.img_close).setVisibility(View.GONE);
        findViewById(R.id.back_btn).setOnClickListener(v -> onBackPressed());

        webView = new WebView(this);
        ((android.view.ViewGroup) findViewById(R.id.web_container)).addView(webView);
        webView.setWebViewClient(new WebViewClient());
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String t) {
                if (!Strings.isNullOrEmpty(t)) {
                    title.setText(t);
                }
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progress.setProgress(newProgress);
                progress.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
            }
        });
        webView.loadUrl(Strings.nullToEmpty(getIntent().getStringExtra("url")));
    }

    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDestroy() {
        if (webView != null) {
            webView.destroy();
        }
        super.onDestroy();
    }
}
