/*
 * Checks that a registration token from GCMRegisterService reaches both the engine and Helpshift.
 * An empty token sent on the local REGISTRATION_COMPLETE broadcast must reach neither.
 * Core.deviceToken is static, so it is cleared before each test to keep one test's token from
 * leaking into the next.
 */
package com.ralvanex.framework.gcm;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.helpshift.Core;
import com.ralvanex.pokerjet.GameHost;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class GCMRegisterServiceTest extends GameHost {
    @Before
    public void forgetToken() {
        Core.deviceToken = null;
    }

    @Test
    public void tokenReachesEngineAndHelpshift() throws Exception {
        startGame();
        Intent started;
        // startGame may start other services first, so those are skipped until the registration
        // service's intent turns up. If it never does, the null returned at the end makes the loop
        // throw.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(GCMRegisterService.class.getName()));
        Robolectric.buildService(GCMRegisterService.class, started).create().startCommand(0, 1);
        idleUntil(() -> Core.deviceToken != null);
        assertFalse(Core.deviceToken.isEmpty());
        // The engine must get the same token Helpshift got.
        awaitEngine("SQActivity.nativeSendMobileRegid(\"" + Core.deviceToken + "\")");
    }

    @Test
    public void emptyTokenNeverReachesTheEngine() throws Exception {
        startGame();
        LocalBroadcastManager.getInstance(app()).sendBroadcast(
                new Intent("com.ralvanex.framework.gcm.REGISTRATION_COMPLETE").putExtra("token", ""));
        idle();
        assertFalse(engineGot("SQActivity.nativeSendMobileRegid("));
        // Helpshift's token stays unset as well.
        assertNull(Core.deviceToken);
    }
}
