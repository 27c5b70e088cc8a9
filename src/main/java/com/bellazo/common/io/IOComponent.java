/*
 * Joins the init and dispose contracts, which both buses and channels extend.
 */
package com.bellazo.common.io;

import com.bellazo.common.interfaces.IDispose;
import com.bellazo.common.interfaces.IInitialize;

public interface IOComponent extends IInitialize, IDispose {
}
