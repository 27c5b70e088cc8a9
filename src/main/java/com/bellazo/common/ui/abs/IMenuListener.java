/*
 * Callback given a context and the key of a clicked menu item.
 */
package com.bellazo.common.ui.abs;

import android.content.Context;

public interface IMenuListener
{
    void onMenuClick(Context context, String menuKey);
}
