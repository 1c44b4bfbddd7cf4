package com.evtetec.callasure;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

/**
 * Shows the asset page named by the extra "requested_page_key" (help.html or about.html).
 */
public class HelpActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		WebView helpWV = (WebView) findViewById(R.id.helpWV);
		helpWV.loadUrl("file:///android_asset/" + getIntent().getStringExtra("requested_page_key"));
	}
}
