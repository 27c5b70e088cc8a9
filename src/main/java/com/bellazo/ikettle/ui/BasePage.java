/*
 * Page base that sets its view's background to the main background color each time it resumes.
 */
package com.bellazo.ikettle.ui;

import com.bellazo.common.ui.abs.AbsPage;
import com.bellazo.ikettle.R;

public class BasePage extends AbsPage {


    @Override
    public void onResume() {
        super.onResume();
        getView().setBackgroundResource(R.color.main_background);
    }
}
