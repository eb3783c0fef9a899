package com.cysadex.calistoga.service.counterpath;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.NetService;
import com.cysadex.calistoga.service.registration.NumberType;
import com.cysadex.calistoga.service.registration.RegistrationStore;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CounterPathReceiverTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private void receive(String action) {
        new CounterPathReceiver().onReceive(app, new Intent(action)
                .putExtra("CLID", "<sip:+15557654321@voip.example>").putExtra("DIRECTION", 1));
    }

    /** VoIP calls on, storage mounted and the dialer's in-call screen on top. */
    private void voipCallsOn() {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("voipcalls", true).commit();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.example.dialer", "com.example.dialer.InCall");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(Collections.singletonList(task));
    }

    @Test
    public void voipCallStartsSessionWithVoipNumberAndEndStopsIt() {
        voipCallsOn();
        RegistrationStore store = new RegistrationStore(app);
        store.storePhoneNumber("+15551230001", NumberType.CELLULAR);
        store.setSecretId("cell-secret", NumberType.CELLULAR);

        receive("cp.voip.callstatus.intent.action.CALL_START");
        Intent started = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals(NetService.class.getName(), started.getComponent().getClassName());
        // Without a secrets file the cellular registration is used for VoIP.
        assertEquals("+15551230001", started.getStringExtra("com.alrodor.local_number"));
        assertEquals("cell-secret", store.getSecretId(NumberType.VOIP));
        assertTrue(started.getStringExtra("com.alrodor.remote_number").endsWith("5557654321"));
        assertTrue(started.getBooleanExtra("com.alrodor.INCOMING", false));
        assertEquals("com.example.dialer.InCall", started.getStringExtra("com.alrodor.COVERED_TASK"));
        assertTrue(CounterPathReceiver.isInVoipCall(app));

        receive("cp.voip.callstatus.intent.action.CALL_END");
        assertFalse(CounterPathReceiver.isInVoipCall(app));
        assertEquals(NetService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
    }

    @Test
    public void anEmptySecretsFileStillStartsTheSession() throws Exception {
        voipCallsOn();
        new File(Environment.getExternalStorageDirectory(), "alrodor.secret").createNewFile();
        receive("cp.voip.callstatus.intent.action.CALL_START");
        assertNotNull(StartedServices.next("com.alrodor.CALL_STARTED"));
    }

    @Test
    public void voipCallsOffDoesNothing() {
        receive("cp.voip.callstatus.intent.action.CALL_START");
        assertNull(StartedServices.next("com.alrodor.CALL_STARTED"));
        assertFalse(CounterPathReceiver.isInVoipCall(app));
    }
}
