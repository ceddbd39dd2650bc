/*
 * Shows a full-screen dialog that hosts a WebView over the activity returned by
 * SQActivity.getInstance(). The constructor inflates the layout, wires the close button to
 * cancel(), and turns on JavaScript, no caching and zoom controls. After construction, callers
 * hand a URL to load(). Link taps stay in the same view because the inner client reloads them
 * there, and each finished page writes its title into the header text view.
 */
package com.ralvanex.framework.utils;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.ralvanex.framework.R;
import com.ralvanex.framework.SQActivity;

public class WebViewDialog extends Dialog {

    private WebView m_webview;
    private TextView m_title;

    @SuppressLint("SetJavaScriptEnabled")
    public WebViewDialog() {
        super(SQActivity.getInstance(), android.R.style.Theme_Black_NoTitleBar);
        setContentView(R.layout.web_dialog_layout);
        ((Button) findViewById(R.id.web_dialog_close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        m_title = (TextView) findViewById(R.id.web_dialog_title);
        m_webview = (WebView) findViewById(R.id.web_dialog_webview);
        WebSettings settings = m_webview.getSettings();
        settings.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes every page load come from the network, so reopening the dialog shows
        // current content.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setBuiltInZoomControls(true);
        m_webview.setVerticalScrollBarEnabled(false);
        m_webview.setWebViewClient(new WebViewDialogClient());
        m_webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onCloseWindow(WebView window) {
                // A page that closes its own window through script dismisses the whole dialog.
                dismiss();
            }
        });
    }

    public void load(String url) {
        m_webview.loadUrl(url);
    }

    class WebViewDialogClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Loading the URL here and returning true keeps navigation inside this dialog instead
            // of handing it to another app.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Runs once per finished page, so the header follows in-dialog navigation.
            m_title.setText(view.getTitle());
        }
    }

}
