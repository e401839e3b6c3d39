/*
 * Shows one web page from the "url" extra in a WebView, with the "title" extra as the toolbar text
 * and an up button in the action bar. JavaScript is turned on, and any link the page tries to
 * follow reloads the original url instead of opening the target.
 */
package com.velrilin.docvilla.doctor.login;

import android.os.Bundle;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.widget.Toolbar;

import com.velrilin.docvilla.common.base.BaseActivity;
import com.velrilin.docvilla.doctor.R;
import com.velrilin.docvilla.doctor.app.ApiClient;
import com.velrilin.docvilla.doctor.app.DoctorSession;

public class WebActivity extends BaseActivity {
    private String url = "";

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web);
        config = DoctorSession.getInstance();
        repository = ApiClient.getInstance();
        Toolbar toolbar = findViewById(R.id.toolbar);
        // The title view lives inside the toolbar, so it is looked up there and kept in the base
        // class's statusView field.
        statusView = toolbar.findViewById(R.id.toolbar_title);

        WebView webView = findViewById(R.id.webView);

        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        // Without a "url" extra the WebView stays empty and the title is not set.
        if (getIntent().hasExtra("url")) {
            url = getIntent().getStringExtra("url");
            String title = getIntent().getStringExtra("title");
            // A missing or invalid title shows as empty text.
            statusView.setText(isValidInput(title) ? title : "");

            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    // Each navigation request reloads the starting url, and returning true stops
                    // the WebView from loading the requested target.
                    view.loadUrl(url);
                    return true;
                }
            });
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onSupportNavigateUp() {
        return super.onSupportNavigateUp();
    }
}
