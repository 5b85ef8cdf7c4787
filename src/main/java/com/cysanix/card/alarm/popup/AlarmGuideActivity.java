/*
 * Shows a usage guide web page for this app in a WebView. onCreate picks the language in initData,
 * falling back to "KO". initView then builds the page address from the package name and the
 * upper-cased language and loads it. CustomWebViewClient keeps every link inside the view and
 * remembers the first page that finished loading. The back key uses that page to choose between
 * stepping back in web history and closing the activity.
 */
package com.cysanix.card.alarm.popup;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.cysanix.card.alarm.R;
import com.cysanix.card.alarm.app.util.AppUtils;

/**
 * 알람 가이드
 */
public class AlarmGuideActivity extends Activity {

	private WebView mWviewItem;
	private WebSettings mWebSettings;

	/**
	 * The first %s is filled with the package name and the second with the upper-cased language
	 * code.
	 */
	private final String SERVER_URL_FORMAT = "https://ifapi.example/SKPLServer/usage/%s/%s";

	/**
	 * Used whenever AppUtils returns no valid language string.
	 */
	private String mLanguage = "KO";

	/**
	 * Set once, by the first onPageFinished. Until then back presses fall through to the web
	 * history check.
	 */
	private String mFirstUrl = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cv10_card_alarm_guide);

		AppUtils.setStatusBarColor(this, getResources().getColor(R.color.primary));

		initData();

		initView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mWviewItem != null) {
				String currentUrl = mWviewItem.getUrl();
				// Closes when the current URL is a prefix of the first loaded URL. For example,
				// pressing back on the first page ends the activity even if the history holds
				// earlier entries.
				if (mFirstUrl != null && currentUrl != null && mFirstUrl.startsWith(currentUrl)) {
					finish();
				} else if (mWviewItem.canGoBack()) {
					mWviewItem.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}

			// Every back press is consumed here. Other keys return false and are left to the
			// framework.
			result = true;
		}

		return result;
	}

	private void initData() {
		String tmpLanguage = AppUtils.getLanguage(this);

		if (AppUtils.isValidString(tmpLanguage)) {
			mLanguage = tmpLanguage;
		}
	}

	private void initView() {

		ImageView iviewBack = (ImageView) this.findViewById(R.id.iviewBack);

		iviewBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		mWviewItem = (WebView) this.findViewById(R.id.wviewItem);

		mWebSettings = mWviewItem.getSettings();

		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setPluginState(WebSettings.PluginState.ON_DEMAND);
		mWebSettings.setSupportMultipleWindows(true);
		mWebSettings.setLoadsImagesAutomatically(true);
		mWebSettings.setLoadWithOverviewMode(false);
		mWebSettings.setBlockNetworkImage(false);
		mWebSettings.setBlockNetworkLoads(false);
		mWebSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

		mWviewItem.setWebViewClient(new CustomWebViewClient());
		mWviewItem.loadUrl(String.format(SERVER_URL_FORMAT, getPackageName(), mLanguage.toUpperCase()));
	}

	private class CustomWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loads each clicked link in this same view. Returning true tells the WebView that the
			// link has been handled, so the system does not open it elsewhere.
			view.loadUrl(url);

			return true;
		}


		/*
		* 처음 로딩이 끝난 URL을 저장한다.
		* */
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);

			// Only the first finished page is kept; later loads leave mFirstUrl unchanged.
			if (!AppUtils.isValidString(mFirstUrl)) {
				mFirstUrl = url;
			}
		}
	}
}
