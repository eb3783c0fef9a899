package com.alrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
public class AlrodorSdkTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowPackageManager pm = shadowOf(context.getPackageManager());

    private void addActivity(String action) {
        ComponentName cn = new ComponentName("com.example.peer", "com.example.peer.Handler");
        IntentFilter filter = new IntentFilter(action);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        pm.addActivityIfNotPresent(cn);
        pm.addIntentFilterForActivity(cn, filter);
    }

    @Test
    public void installCheckForwardsToButtonManageWhenTheServiceIsThere() throws Exception {
        ComponentName service = new ComponentName("com.example.peer", "com.example.peer.MsgService");
        pm.addServiceIfNotPresent(service);
        pm.addIntentFilterForService(service, new IntentFilter("com.alrodor.SEND_MSG"));
        addActivity("com.alrodor.BUTTON_MANAGE");

        Activity check = Robolectric.buildActivity(AlrodorInstallCheckActivity.class).setup().get();

        Intent manage = shadowOf(check).getNextStartedActivity();
        assertEquals("com.alrodor.BUTTON_MANAGE", manage.getAction());
        assertTrue((manage.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(check.isFinishing());
    }

    @Test
    public void installCheckOffersTheMarketWhenTheServiceIsMissing() {
        pm.removeService(new ComponentName(context, "com.cysadex.calistoga.service.NetService"));
        Activity check = Robolectric.buildActivity(AlrodorInstallCheckActivity.class).setup().get();
        Button action = (Button) check.findViewById(WidgetIds.actionButton);
        assertEquals(check.getString(ViewIds.marketButtonLabel), action.getText().toString());
        action.performClick();
        assertEquals("market://details?id=com.alrodor.client", shadowOf(check).getNextStartedActivity().getDataString());
    }

    @Test
    public void textButtonShowsOnlyWithATextSender() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertEquals(View.GONE, new AlrodorTextButton(host).getVisibility());

        addActivity("com.alrodor.SHOW_TEXT_SENDER");
        AlrodorTextButton button = new AlrodorTextButton(host);
        assertEquals(View.VISIBLE, button.getVisibility());
        button.findViewById(WidgetIds.textButton).performClick();
        assertEquals("com.alrodor.SHOW_TEXT_SENDER", shadowOf(host).getNextStartedActivity().getAction());
    }
}
