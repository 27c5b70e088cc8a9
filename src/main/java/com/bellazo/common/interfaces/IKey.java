/*
 * Contract for objects that expose an identifying key of any type.
 */
package com.bellazo.common.interfaces;

public interface IKey {

	Object getKey();

}
