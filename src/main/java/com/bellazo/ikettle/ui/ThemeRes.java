/*
 * Wraps the app's two theme styles in an enum, so code passes a ThemeRes and reads the style id
 * with getTheme.
 */
package com.bellazo.ikettle.ui;

import com.bellazo.ikettle.R;

/**
 * 用完整名枚举各种主题
 */
public enum ThemeRes {
    Theme_Activity_Fullscreen(R.style.Theme_Activity_Fullscreen),
    Theme_Activity(R.style.Theme_Activity);
    /**
     * Style resource id taken from R.style.
     */
    private int themeID;

    private ThemeRes(int theme) {
        this.themeID = theme;
    }

    public int getTheme() {
        return themeID;
    }
}
