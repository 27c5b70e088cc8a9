/*
 * Contract for initialization that takes any number of arguments of any type.
 */
package com.bellazo.common.interfaces;

public interface IInitialize {

  void init(final Object... data);
}
