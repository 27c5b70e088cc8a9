/*
 * Key-value store backed by a HashMap, with typed getters that parse the string form of a value.
 * Each getter returns a fixed fallback when the key is missing or parsing throws, and prints the
 * stack trace instead of passing the exception on.
 */
package com.bellazo.common.interfaces;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseKV implements IKeyValue {
	protected Map<Object, Object> mapParams = new HashMap<Object, Object>();

	@Override
	public Object get(final Object paramKey) {
		return mapParams.get(paramKey);
	}

	@Override
	public void put(final Object paramKey, Object value) {
		mapParams.put(paramKey, value);
	}

	/**
	 * A present key mapped to null yields the string "null", while an absent key yields null.
	 */
	public String getString(final Object paramKey) {
		String res = null;
		try {
			if (mapParams.containsKey(paramKey)) {
				res = String.valueOf(mapParams.get(paramKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public boolean getBoolean(final Object paramKey) {
		boolean res = false;
		try {
			if (mapParams.containsKey(paramKey)) {
				// Boolean.valueOf gives true only for "true" in any letter case; every other
				// string gives false.
				res = Boolean.valueOf(getString(paramKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public int getInt(final Object paramKey) {
		// Integer.MIN_VALUE marks a missing or unparseable value, for example "12.5".
		int res = Integer.MIN_VALUE;
		try {
			if (mapParams.containsKey(paramKey)) {
				res = Integer.valueOf(getString(paramKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public float getFloat(final Object paramKey) {
		// Float.MIN_VALUE is the smallest positive float, not a negative one, so test for it
		// exactly.
		float res = Float.MIN_VALUE;
		try {
			if (mapParams.containsKey(paramKey)) {
				res = Float.valueOf(getString(paramKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}

	public double getDouble(final Object paramKey) {
		double res = Double.MIN_VALUE;
		try {
			if (mapParams.containsKey(paramKey)) {
				res = Double.valueOf(getString(paramKey));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return res;
	}
}
