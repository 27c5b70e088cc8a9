package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;

/**
 * Shows a tip's article, the web page named by the "url" argument.
 */
@SuppressLint("InflateParams")
public class TipsWebPage extends BasePage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_tips_web, null);
		WebView webView = (WebView) view.findViewById(R.id.webView);
		// Links of the article open in the page itself rather than in a browser.
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(getArguments().getString(TipsPage.URL));
		return view;
	}
}
