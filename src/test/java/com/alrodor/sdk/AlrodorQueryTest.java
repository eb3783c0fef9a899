package com.alrodor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.IBinder;

import com.cysadex.calistoga.service.QueryService;
import com.cysadex.calistoga.settings.RemoteCapabilities;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AlrodorQueryTest {

    @After
    public void reset() {
        RemoteCapabilities.resetInstance();
    }

    @Test
    public void proxyAnswersFromThePeersCapabilitiesOverTheServiceBinder() throws Exception {
        RemoteCapabilities.parse("{\"msgTypes\":[\"startdoodle\"],\"pluginMimeTypes\":[\"image/jpeg\"],"
                + "\"version\":21,\"client_id\":\"android-2.1\"}");
        IBinder binder = Robolectric.buildService(QueryService.class).create().get()
                .onBind(new Intent("com.alrodor.QUERY_SERVICE"));
        AlrodorQuery query = new AlrodorQueryProxy(binder);

        assertTrue(query.isPackageAllowed("startdoodle"));
        assertFalse(query.isPackageAllowed("startlocation"));
        assertTrue(query.isFeatureEnabled("image/jpeg"));
        assertTrue(query.isRegistered());
        assertEquals("android-2.1", query.getServiceName());
        assertEquals(21, query.getVersion());
        assertEquals("com.alrodor.sdk.AlrodorQueryInterface", binder.getInterfaceDescriptor());
        assertTrue(AlrodorQueryStub.asInterface(binder) instanceof AlrodorQueryStub);
    }
}
