/*
 * Identifies each page with an enum constant, so callers compare pages by identity; reordering the
 * constants changes their ordinals.
 */
package com.bellazo.ikettle.ui;

/**
 * 应用全部界面Key
 */
public enum PageKey {
    MyDevices, ModeSetting,
    SubModeSetting, Upgrade, Share, Feedback, About, Home,
    Subscribe, History,
    SelectTopMode, SelectSubMode, SelectCustomMode, Wizard,
    WizardPageNew_SetWifi, WizardPageNew_AP_Start, WizardPageNew_AP,
    WizardPage_Complete,
    DeviceSetting, DeviceModifyPwd, ModeEdit, Tips,
    TipsWeb, ExpandMode, Terms, InnerSet,
    UserRegist,
    UserLogin, UserConfig, UserFill, UserModifyPwd,
    UserRetrieve,// 忘记密码
    UserVerifyEmail,// 发送邮件
    UserVerifyPhone,// 发送短信
    UserResetPwd,// 重置密码
    UserBindPhone
}
