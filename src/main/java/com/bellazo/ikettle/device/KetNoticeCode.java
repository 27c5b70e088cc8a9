/*
 * Notice codes for work-mode events, numbered 10 to 13: completed, stopped, switched and started.
 */
package com.bellazo.ikettle.device;

public class KetNoticeCode {
    public static final int NoticeCode_ModeCompleted = 10;
    public static final int NoticeCode_ModeStopped = 11;
    public static final int NoticeCode_ModeSwitched = 12;
    public static final int NoticeCode_ModeStarted = 13;
}
