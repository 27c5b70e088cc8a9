/*
 * Stand-in for the interface of the same name in the Alibaba Alink sign-in SDK, which is not served here.
 * Only the members the app calls.
 */
package com.alibaba.alink.sdk;

import java.util.Map;

/** Result of an AlinkAccess request: the keys of the map are the SDK's ("account", "token"; "code", "msg"). */
public interface ICallback {

    void success(Map map);

    void fail(Map map);
}
