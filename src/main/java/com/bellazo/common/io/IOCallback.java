/*
 * Reports the outcome of an I/O step: success, or failure with its exception.
 */
package com.bellazo.common.io;

public interface IOCallback {
    void onSuccess();

    void onFailure(Exception e);
}
