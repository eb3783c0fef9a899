package com.cysadex.calistoga.service.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.cysadex.calistoga.frontend.dialog.UpgradeDialog;
import com.cysadex.calistoga.service.registration.RegistrationContext;

import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CalistogaResponseHandlerTest {
    @Test
    public void upgradeRequiredAsksTheUserToDownloadTheNewVersion() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        CalistogaResponseHandler handler = new CalistogaResponseHandler(new RegistrationContext(app)) {
            @Override
            protected Object parseResponse(HttpResponse response) {
                return null;
            }
        };
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 499, "Upgrade");
        response.setEntity(new StringEntity("{\"url\":\"http://example.test/app.apk\",\"force\":false}"));
        try {
            handler.handleResponse(response);
        } catch (UpgradeRequiredException expected) {
            Intent shown = shadowOf(app).getNextStartedActivity();
            assertEquals(UpgradeDialog.class.getName(), shown.getComponent().getClassName());
            assertEquals("http://example.test/app.apk", shown.getStringExtra("url"));
            assertFalse(shown.getBooleanExtra("force", true));
            return;
        }
        throw new AssertionError("no UpgradeRequiredException");
    }
}
