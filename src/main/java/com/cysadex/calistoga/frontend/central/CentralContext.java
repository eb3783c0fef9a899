/*
 * Wraps an Android Context and gives the central screens one RegistrationStore and one CouponStore
 * per instance, both built with this wrapper. newLauncher returns a new WebPluginDatabase on each
 * call, and callers such as SingleUrlApp close it. getServerUrls builds a new AppUrlBuilder each
 * time, using the current cellular phone number.
 */
package com.cysadex.calistoga.frontend.central;

import android.content.Context;
import android.content.ContextWrapper;

import com.cysadex.calistoga.launchers.web.WebPluginDatabase;
import com.cysadex.calistoga.launchers.web.WebPluginRepository;
import com.cysadex.calistoga.service.net.CouponStore;
import com.cysadex.calistoga.service.registration.RegistrationStore;

public final class CentralContext extends ContextWrapper {
    private RegistrationStore registration;
    private CouponStore httpClientProvider;

    public CentralContext(Context context) {
        super(context);
        registration = new RegistrationStore(this);
        httpClientProvider = new CouponStore(this);
    }

    public final WebPluginRepository newLauncher() {
        return new WebPluginDatabase(this);
    }

    public final RegistrationStore getRegistration() {
        return registration;
    }

    public final AppUrlBuilder getServerUrls() {
        return new AppUrlBuilder(this, registration.getCellularPhoneNumber());
    }

    public final CouponStore getHttpClientProvider() {
        return httpClientProvider;
    }
}
