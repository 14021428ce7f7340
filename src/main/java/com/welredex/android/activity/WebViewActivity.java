/*
 * Loads one URL into a WebView and titles the screen from the extras. When INTENT_WEBVIEW_DEFAULT
 * is absent or false, a chrome client replaces the title with each page title the WebView reports,
 * including pages reached by links.
 */
package com.welredex.android.activity;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welredex.android.R;

/**
 * Shows the page at INTENT_WEBVIEW_URL with INTENT_WEBVIEW_TITLE in the action bar. The app's
 * own pages (INTENT_WEBVIEW_DEFAULT) keep that title; any other page's title replaces it once
 * loaded.
 */
public class WebViewActivity extends ActionBarActivity {

	public static final String INTENT_WEBVIEW_URL = "INTENT_WEBVIEW_URL";
	public static final String INTENT_WEBVIEW_TITLE = "INTENT_WEBVIEW_TITLE";
	public static final String INTENT_WEBVIEW_DEFAULT = "INTENT_WEBVIEW_DEFAULT";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		String title = getIntent().getStringExtra(INTENT_WEBVIEW_TITLE);
		// Without a title extra, the activity keeps its own label.
		if (title != null) {
			setTitle(title);
		}

		WebView webView = (WebView) findViewById(R.id.activity_webview_web);
		// A plain WebViewClient keeps followed links in this WebView instead of handing them to a
		// browser.
		webView.setWebViewClient(new WebViewClient());
		if (!getIntent().getBooleanExtra(INTENT_WEBVIEW_DEFAULT, false)) {
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onReceivedTitle(WebView view, String pageTitle) {
					setTitle(pageTitle);
				}
			});
		}
		webView.loadUrl(getIntent().getStringExtra(INTENT_WEBVIEW_URL));
	}
}
