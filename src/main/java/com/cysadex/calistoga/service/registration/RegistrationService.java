/*
 * Runs registration commands one at a time on the IntentService worker thread. onCreate builds a
 * RegistrationContext and starts an analytics session. onHandleIntent dispatches by action to the
 * context's RegistrationManager. onDestroy releases the context's lifecycle resources and stops
 * analytics before the base teardown. Actions it does not recognise are ignored.
 */
package com.cysadex.calistoga.service.registration;

import android.app.IntentService;
import android.content.Intent;

import com.cysadex.calistoga.analytics.AnalyticsSession;
import com.cysadex.calistoga.util.CrashLogger;
import com.cysadex.calistoga.util.Logger;

/**
 * A service for performing registration
 */
public class RegistrationService extends IntentService {
    private RegistrationTracker tracker;
    private RegistrationContext registrationContext;
    private AnalyticsSession analytics;

    /**
     * Constructor
     */
    public RegistrationService() {
        super("RegistrationService");
        tracker = new RegistrationTracker();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This enter is paired with the exit in onDestroy.
        CrashLogger.getInstance(this).enter();

        registrationContext = new RegistrationContext(this);

        // The analytics session is created from the registration context, so that context must
        // exist first.
        analytics = new AnalyticsSession(registrationContext);
        analytics.start();
    }

    @Override
    public void onDestroy() {
        registrationContext.getLifecycleResources().release();
        analytics.stop();
        CrashLogger.getInstance(this).exit();
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(final Intent intent) {
        Logger.verbose("RegistrationService", "Received " + intent);
        String action = intent.getAction();

        RegistrationManager registrationManager = registrationContext.getManager();

        if ("com.alrodor.START_REG".equals(action)) {
            String givenNumber =
                    intent.getStringExtra("com.alrodor.LOCAL_NUMBER");
            registrationManager.startRegistration(givenNumber);
        } else if ("com.alrodor.REG_RSP".equals(action)) {
            registrationManager.handleResponse(intent.getExtras());
        } else if ("com.alrodor.REG_TIMEOUT".equals(action)) {
            String clientNonce =
                    intent.getStringExtra("com.alrodor.CLIENT_NONCE");
            registrationManager.handleTimeout(clientNonce);
        } else if ("com.alrodor.SMS_SENT".equals(action)) {
            // A missing result extra gives -1, which equals Activity.RESULT_OK, so handleSmsResult
            // treats it as a successful send.
            int result = intent.getIntExtra("result", -1);
            registrationManager.handleSmsResult(result);
        }
    }

}
