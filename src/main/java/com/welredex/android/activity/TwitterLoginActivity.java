package com.welredex.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welredex.android.R;

/**
 * Shows Twitter's sign-in page at INTENT_WEBVIEW_URL. When the page goes to the app's oauth://
 * callback, that URL is returned as RESULT_DATA_CALLBACK_URL with RESULT_OK.
 */
public class TwitterLoginActivity extends ActionBarActivity {

	public static final String INTENT_WEBVIEW_URL = "INTENT_WEBVIEW_URL";
	public static final String RESULT_DATA_CALLBACK_URL = "RESULT_DATA_CALLBACK_URL";

	private static final String CALLBACK_PREFIX = "oauth://";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		setTitle(R.string.twitter_login_title);

		WebView webView = (WebView) findViewById(R.id.activity_webview_web);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url.startsWith(CALLBACK_PREFIX)) {
					Intent data = new Intent();
					data.putExtra(RESULT_DATA_CALLBACK_URL, url);
					setResult(RESULT_OK, data);
					finish();
					// Returning true keeps the WebView from trying to load the callback scheme
					// itself; returning false for other URLs lets it load them in place.
					return true;
				}
				return false;
			}
		});
		webView.loadUrl(getIntent().getStringExtra(INTENT_WEBVIEW_URL));
	}
}
