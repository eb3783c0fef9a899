package com.cysadex.calistoga.frontend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.alrodor.client.R;
import com.cysadex.calistoga.StartedServices;
import com.cysadex.calistoga.service.NetService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The developer's fake call and the terms viewer.
 */
@RunWith(RobolectricTestRunner.class)
public class FakeCallTest {

    @Test
    public void aFakeCallStartsTheCallSessionUntilStopped() {
        FakeCall activity = Robolectric.buildActivity(FakeCall.class).setup().get();
        assertFalse(activity.findViewById(R.id.fake_call_in).isEnabled());
        ((EditText) activity.findViewById(R.id.other_number)).setText("+15550002222");
        assertTrue(activity.findViewById(R.id.fake_call_in).isEnabled());

        activity.findViewById(R.id.fake_call_in).performClick();
        Intent call = StartedServices.next("com.alrodor.CALL_STARTED");
        assertEquals(NetService.class.getName(), call.getComponent().getClassName());
        assertTrue(call.getBooleanExtra("com.alrodor.INCOMING", false));
        assertEquals("+15550002222", call.getStringExtra("com.alrodor.remote_number"));
        assertEquals(FakeCall.class.getName(), call.getStringExtra("com.alrodor.COVERED_TASK"));
        Intent popup = call.getParcelableExtra("com.alrodor.CONN_CHANGE_ACTIVITY");
        assertEquals(PopupService.class.getName(), popup.getComponent().getClassName());
        assertEquals(View.GONE, activity.findViewById(R.id.other_number).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.stopservice_btn_container).getVisibility());

        activity.onStopService(null);
        assertEquals(NetService.class.getName(), shadowOf(activity).getNextStoppedService().getComponent().getClassName());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.other_number).getVisibility());
    }

    @Test
    public void theTermsViewerShowsTheTermsAsset() {
        EulaViewer viewer = Robolectric.buildActivity(EulaViewer.class).setup().get();
        WebView webView = (WebView) viewer.findViewById(R.id.webview);
        assertEquals("file:///android_asset/terms.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(viewer.getString(R.string.eula_title), viewer.getTitle().toString());
    }
}
