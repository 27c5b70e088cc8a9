/*
 * Minimal get and put contract, which BaseKV implements over a HashMap.
 */
package com.bellazo.common.interfaces;

public interface IKeyValue {

	Object get(final Object paramKey);

	void put(final Object paramKey, Object value);
}
