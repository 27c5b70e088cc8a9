/*
 * Base for I/O components: init keeps its arguments in params for subclasses, dispose does
 * nothing, and the two helpers call a callback only when it is not null.
 */
package com.bellazo.common.io;

public abstract class AbsComponent implements IOComponent {
    protected Object[] params;

    @Override
    public void init(Object... params) {
        this.params = params;
    }

    @Override
    public void dispose() {
    }

    protected void onSuccess(IOCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    protected void onFailure(IOCallback callback, Exception e) {
        if (callback != null) {
            callback.onFailure(e);
        }
    }
}
