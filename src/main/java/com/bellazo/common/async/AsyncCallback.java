/*
 * Pair of callbacks receiving either a result or an Exception.
 */
package com.bellazo.common.async;

/**
 * 文件描述：异步回调
 */
public interface AsyncCallback<Result>
{

    void onSuccess(Result result);

    void onFailure(Exception e);

}
