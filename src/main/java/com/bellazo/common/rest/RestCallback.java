/*
 * REST result callback: status code and headers, plus either the typed response or the error.
 */
package com.bellazo.common.rest;

import org.apache.http.Header;

public interface RestCallback<T> {

	void onSuccess(int statusCode, Header[] headers, T response);

	void onFailure(int statusCode, Header[] headers, Throwable e);
}
