/*
 * Combines IKey and IName into one type that declares no extra methods.
 */
package com.bellazo.common.interfaces;

public interface IUniqueEntity extends IKey, IName {

}
