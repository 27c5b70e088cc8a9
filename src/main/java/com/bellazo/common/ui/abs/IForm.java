/*
 * Gives the key that identifies a form, as UIManager looks forms up.
 */
package com.bellazo.common.ui.abs;

public interface IForm
{
    String getFormKey();
}
