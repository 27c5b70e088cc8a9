/*
 * Single-method contract for releasing what an object holds.
 */
package com.bellazo.common.interfaces;

public interface IDispose {

	void dispose();

}
