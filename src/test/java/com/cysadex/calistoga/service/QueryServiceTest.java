package com.cysadex.calistoga.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.alrodor.sdk.AlrodorQuery;
import com.alrodor.sdk.AlrodorQueryStub;
import com.cysadex.calistoga.settings.RemoteCapabilities;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QueryServiceTest {
    @Test
    public void answersFromTheRemotePartysCapabilities() throws Exception {
        RemoteCapabilities.parse("{\"version\":25,\"client_id\":\"android-peer\",\"excludedMimeTypes\":[],"
                + "\"pluginMimeTypes\":[\"image\"],\"msgTypes\":[\"startlocation\"],\"remoteTrusted\":true}");
        QueryService service = Robolectric.buildService(QueryService.class).create().get();
        AlrodorQuery query = AlrodorQueryStub.asInterface(
                service.onBind(new Intent("com.alrodor.QUERY_SERVICE")));

        assertTrue(query.isRegistered());
        assertEquals("android-peer", query.getServiceName());
        assertEquals(25, query.getVersion());
        assertTrue(query.isPackageAllowed("startlocation"));
        assertFalse(query.isPackageAllowed("pages"));
        assertTrue(query.isFeatureEnabled("image"));
        assertEquals(307200, query.getStatus());
        assertEquals(4, query.getCount());
    }
}
