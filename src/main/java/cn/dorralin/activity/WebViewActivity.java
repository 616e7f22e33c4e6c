/*
 * Shows a web page whose address comes from the url extra, with the title extra as the heading,
 * and closes with a slide animation when back is tapped.
 */
package cn.dorralin.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import cn.dorralin.R;

/**
 * 网页
 *
 */
public class WebViewActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);

		// title is optional: notices and knowledge pages pass only url.
		TextView tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));

		WebView webView = (WebView) findViewById(R.id.webview);
		// Links and redirects stay in this WebView.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getIntent().getStringExtra("url"));

		// This button always closes the screen; it does not step back through pages visited in the
		// WebView.
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
				overridePendingTransition(R.anim.anim_push_right,
						R.anim.anim_push_left);
			}
		});
	}
}
