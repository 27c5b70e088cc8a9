/*
 * Page contract: a key and title with setters, plus activation and deactivation callbacks.
 */
package com.bellazo.common.ui.abs;

public interface IPage
{
    String getPageKey();
    void setPageKey(String pageKey);

    String getPageTitle();
    void setPageTitle(String pageTitle);

    void onPageActivated();
    void onPageInActivated();
}
