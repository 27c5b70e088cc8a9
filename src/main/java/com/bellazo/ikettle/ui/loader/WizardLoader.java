/*
 * Loads pages into a plain frame with no side menu, using a title and a back button taken from the
 * activity's own layout.
 */
package com.bellazo.ikettle.ui.loader;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.bellazo.common.ui.UIManager;
import com.bellazo.common.ui.abs.AbsLoader;
import com.bellazo.common.ui.abs.IPage;
import com.bellazo.ikettle.R;

public class WizardLoader extends AbsLoader {
	
	private TextView txtTitle;
	private View pnlLeft;
	
	@Override
	public void layout(FragmentActivity main) {
		super.layout(main);
		// The views are found in the activity layout, so that layout must contain txtTitle and
		// pnLeft. This method must run before onPageActivated.
		txtTitle = (TextView) main.findViewById(R.id.txtTitle);
		pnlLeft = main.findViewById(R.id.pnLeft);
		pnlLeft.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				UIManager.getInstance().popBack();
			}
		});
	}
	
	@Override
	public boolean toggleMenu() {
		// There is no menu, so this always reports it as closed.
		return false;
	}
	
	@Override
	public IPage switchContent(String pageKey, Bundle args) {
		return addFragment(R.id.frame_main, pageKey, args);
	}

	@Override
	public void onPageActivated(String pageKey) {
		IPage page = UIManager.getInstance().getPage(pageKey);
		txtTitle.setText(page.getPageTitle());
		int count = fm.getBackStackEntryCount();
		// The back button shows only when the back stack holds more than one entry. For example, a
		// count of 1 hides it and a count of 2 shows it.
		pnlLeft.setVisibility(count > 1 ? View.VISIBLE : View.GONE);
	}

}
