package com.cysadex.calistoga.frontend.without;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.alrodor.client.R;
import com.cysadex.calistoga.service.NetService;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * An incoming session request over the lock screen: accepting goes through the unlock screen to the
 * session screen and starts the incoming call session; an abort broadcast or 30 s unanswered closes it.
 */
@RunWith(RobolectricTestRunner.class)
public class WithoutLockScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private WithoutLockScreen request() {
        return Robolectric.buildActivity(WithoutLockScreen.class, new Intent(app, WithoutLockScreen.class)
                .putExtra("com.alrodor.remote_number", "+15550005555")).setup().get();
    }

    @Test
    public void acceptGoesThroughTheUnlockScreenToAnIncomingSession() {
        WithoutLockScreen screen = request();
        assertEquals("+15550005555", ((TextView) screen.findViewById(R.id.caller_id)).getText().toString());
        screen.onConfirm();
        assertTrue(screen.isFinishing());

        Intent unlock = shadowOf(app).getNextStartedActivity();
        assertEquals(UnlockHackScreen.class.getName(), unlock.getComponent().getClassName());
        ActivityController<UnlockHackScreen> hack = Robolectric.buildActivity(UnlockHackScreen.class, unlock).setup();
        hack.get().onWindowFocusChanged(true);

        Intent session = shadowOf(app).getNextStartedActivity();
        assertEquals(WithoutActivity.class.getName(), session.getComponent().getClassName());
        Intent command = WithoutActivityTest.nextService(app, "com.alrodor.CALL_STARTED");
        assertEquals(NetService.class.getName(), command.getComponent().getClassName());
        assertEquals("com.alrodor.CALL_STARTED", command.getAction());
        assertTrue(command.getBooleanExtra("com.alrodor.INCOMING", false));
        assertEquals("+15550005555", command.getStringExtra("com.alrodor.remote_number"));
        assertTrue(hack.get().isFinishing());
    }

    @Test
    public void abortOrTimeoutClosesTheRequest() {
        WithoutLockScreen screen = request();
        app.sendBroadcast(new Intent("com.alrodor.BROADCAST_ABORT_WITHOUT_CALL"));
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());

        screen = request();
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        assertTrue(screen.isFinishing());
    }
}
