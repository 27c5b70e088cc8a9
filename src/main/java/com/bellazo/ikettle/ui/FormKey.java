/*
 * String constants naming the app's top-level forms; each value is spelled the same as its field
 * name.
 */
package com.bellazo.ikettle.ui;

public class FormKey {
    public static final String WizardForm = "WizardForm";
    public static final String UserForm = "UserForm";
    public static final String UserFillForm = "UserFillForm";
    public static final String MainForm = "MainForm";
    public static final String WelcomeForm = "WelcomeForm";
    public static final String HelpForm = "HelpForm";

}
