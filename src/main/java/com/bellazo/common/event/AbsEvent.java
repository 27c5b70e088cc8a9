/*
 * Common empty base type for application events; it holds no state.
 */
package com.bellazo.common.event;

public abstract class AbsEvent {

	public AbsEvent() {

	}
}
