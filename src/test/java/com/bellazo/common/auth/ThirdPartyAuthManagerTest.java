/*
 * Drives the ThirdPartyAuthManager singleton under Robolectric through a fixed sequence of
 * authorize and removeAuth calls. Every callback outcome is recorded in order in one list, and the
 * list is checked at the end. clearAllAuth then clears the grants that the shared instance still
 * holds.
 */
package com.bellazo.common.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Context;

import com.bellazo.common.auth.entity.PlatformUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Platform 3 signs in through AliPlatfom and is kept until removeAuth; QQ (1) and Sina (2) answer "client
 * unavailable" through onError.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ThirdPartyAuthManagerTest {

    /**
     * Collects a user, an error or the string "cancel" in callback order. The asserts read the
     * list right after the calls, so they rely on each callback having run by then.
     */
    final List<Object> results = new ArrayList<Object>();
    final ThirdPartyAuthManager.Auth3rdCallback callback = new ThirdPartyAuthManager.Auth3rdCallback() {
        public void onAuthCompleted(PlatformUser user) {
            results.add(user);
        }

        public void onError(Throwable t) {
            results.add(t);
        }

        public void onCancel() {
            results.add("cancel");
        }
    };

    @Test
    public void dispatchByPlatform() {
        Context cx = RuntimeEnvironment.getApplication();
        ThirdPartyAuthManager m = ThirdPartyAuthManager.getInstance();
        m.init();
        m.authorize(cx, AuthManager.PlatId_Ali, callback);
        m.authorize(cx, AuthManager.PlatId_Ali, callback);
        m.removeAuth(AuthManager.PlatId_Ali);
        m.authorize(cx, AuthManager.PlatId_Ali, callback);
        m.authorize(cx, AuthManager.PlatId_QQ, callback);
        m.authorize(cx, AuthManager.PlatId_Sina, callback);

        // One entry per call is expected; a missing or doubled callback changes the count.
        assertEquals(5, results.size());
        PlatformUser first = (PlatformUser) results.get(0);
        assertEquals("alink-user", first.getUserId());
        assertNotNull(first.getToken());
        // Kept until removed: the second call gets the same grant, the third a new one.
        assertEquals(first, results.get(1));
        // Only the tokens are compared, so the new grant may keep the same user id.
        assertNotEquals(first.getToken(), ((PlatformUser) results.get(2)).getToken());
        // Indices 3 and 4 hold the QQ and Sina results, which must both fail with this message.
        assertEquals("This sign-in client is not available", ((Throwable) results.get(3)).getMessage());
        assertEquals("This sign-in client is not available", ((Throwable) results.get(4)).getMessage());
        // Clears the grants held by the shared singleton, so later tests start without them.
        m.clearAllAuth();
    }
}
