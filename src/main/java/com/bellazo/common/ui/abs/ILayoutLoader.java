/*
 * Lays out an activity, switches the shown page by key with arguments, reports page activation
 * changes and toggles a menu.
 */
package com.bellazo.common.ui.abs;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

public interface ILayoutLoader
{

    void layout(FragmentActivity activity);

    void onPageActivated(String pageKey);

    void onPageInActivated(String pageKey);

    IPage switchContent(String pageKey, Bundle agrs);

    boolean toggleMenu();
}
