/*
 * Distinct integer ids from 1 to 5 for page menu actions, such as deleting devices or retrieving a
 * password.
 */
package com.bellazo.ikettle.ui;

public class PageMenuKey {
    public final static int Device_Del = 1;
    public final static int Device_DelAll = 2;
    public final static int SubMode_Del = 3;
    public final static int RetrievePwd_Email = 4;
    public final static int RetrievePwd_Phone = 5;

}
