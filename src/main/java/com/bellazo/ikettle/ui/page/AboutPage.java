/*
 * About screen that shows the app version and four clickable lines. A click opens the site in a
 * browser, opens the dialer with the service number, posts the in-app terms page, or starts
 * HelpActivity. The Russian edition hides the service and terms lines.
 */
package com.bellazo.ikettle.ui.page;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellazo.common.OemSetting;
import com.bellazo.common.api.PackageApi;
import com.bellazo.common.ui.UIManager;
import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;
import com.bellazo.ikettle.ui.PageKey;
import com.bellazo.ikettle.ui.activity.HelpActivity;
import com.bellazo.ikettle.ui.widget.TextLine;

public class AboutPage extends BasePage implements TextLine.OnClickCallback {

	TextLine tlHelp;
	TextLine tlService;
	TextLine tlSite;
	TextLine tlTerm;

	String tel400;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.frame_about, null);
		tlHelp = (TextLine) view.findViewById(R.id.tlHelp);
		tlService = (TextLine) view.findViewById(R.id.tlService);
		tlSite = (TextLine) view.findViewById(R.id.tlSite);
		tlTerm = (TextLine) view.findViewById(R.id.tlTerm);
		
		TextView txtVer = (TextView) view.findViewById(R.id.txtVer);
		// The version name is read from the package and shown as "version <name>".
		txtVer.setText(String.format("version %s", PackageApi.getVersionName(cx)));

		// The service number is taken once, from the text the service line shows when the view is
		// created, and is used later for dialing.
		tel400 = tlService.getText();

		tlHelp.setOnClickCallback(this);
		tlService.setOnClickCallback(this);
		tlSite.setOnClickCallback(this);
		tlTerm.setOnClickCallback(this);
		
		if (OemSetting.getVer() == OemSetting.Russian) {
			tlService.setVisibility(View.GONE);
			tlTerm.setVisibility(View.GONE);
		}

		return view;
	}

	@Override
	public void onClick(View view, String value) {
		switch (view.getId()) {
		case R.id.tlSite:
			
			Uri uri = Uri.parse(String.format("http://%s/", tlSite.getText()));
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
			
			break;

		case R.id.tlService:
			
			uri = Uri.parse(String.format("tel:%s", tel400));
			// ACTION_DIAL only opens the dialer with the number filled in, so no call-phone
			// permission is needed.
			it = new Intent(Intent.ACTION_DIAL, uri);
			startActivity(it);
			
			break;
			
		case R.id.tlTerm:
			
			// The terms open as an in-app page posted by its key, not as a new activity.
			UIManager.getInstance().postPage(PageKey.Terms.toString());
			
			break;
			
		case R.id.tlHelp:
			
			Intent intent = new Intent(cx, HelpActivity.class);
			startActivity(intent);
			
			break;
		}
	}
}
