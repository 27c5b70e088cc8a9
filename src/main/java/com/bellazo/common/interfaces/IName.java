/*
 * Contract for objects that expose a name as a string.
 */
package com.bellazo.common.interfaces;

public interface IName {

	String getName();
}
