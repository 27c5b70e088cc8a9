/*
 * Inflates the terms layout as the page's whole view, with no other logic.
 */
package com.bellazo.ikettle.ui.page;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellazo.ikettle.R;
import com.bellazo.ikettle.ui.BasePage;

/**
 * Shows the terms of use.
 */
@SuppressLint("InflateParams")
public class TermsPage extends BasePage {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// With no parent, the root element's layout attributes are not applied; the fragment
		// manager attaches the view to the container.
		return inflater.inflate(R.layout.frame_terms, null);
	}
}
