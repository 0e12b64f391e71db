/*
 * Activity that loads the address passed in the url extra with JavaScript enabled, or opens the
 * no-internet screen when no network is available.
 */
package com.torvotro.glodeveloper.transportincharge;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class webview extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        util.println(null,"Displaying  webview..");
        WebView webView=findViewById(R.id.webview);
        String url=getIntent().getExtras().getString("url");
        util.println("DEBUG","url for webview "+url);
        if (util.isNetworkAvailable(webview.this)){
            // A plain WebViewClient keeps link navigation inside this view instead of handing it
            // to an external browser.
            webView.setWebViewClient(new WebViewClient());
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient((new WebChromeClient()));
            webView.loadUrl(url);
        }else
            startActivity(new Intent(webview.this,nointernet.class));


    }
}
