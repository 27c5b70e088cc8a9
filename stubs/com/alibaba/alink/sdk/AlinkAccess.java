/*
 * Stand-in for the Alibaba Alink sign-in SDK's AlinkAccess, which is not served here: a sign-in service is not
 * rebuilt. It signs in one local account (system property "alink.account", default "alink-user") and hands back
 * that account with a fresh token, so the app's code behind it runs.
 */
package com.alibaba.alink.sdk;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class AlinkAccess {

    private static final AlinkAccess instance = new AlinkAccess();

    public static AlinkAccess getInstance() {
        return instance;
    }

    private AlinkAccess() {
    }

    /** Answers on the calling thread: success with "account" and "token", or fail with "code" 5002 and "msg". */
    public void getAccessToken(Context cx, ICallback callback, String appKey, String appSecret) {
        Map<String, Object> map = new HashMap<String, Object>();
        if (cx == null || appKey == null || appKey.isEmpty() || appSecret == null || appSecret.isEmpty()) {
            map.put("code", 5002);
            map.put("msg", "empty parameter");
            callback.fail(map);
        } else {
            map.put("account", System.getProperty("alink.account", "alink-user"));
            map.put("token", UUID.randomUUID().toString().replace("-", ""));
            callback.success(map);
        }
    }
}
