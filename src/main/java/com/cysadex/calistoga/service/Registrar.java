package com.cysadex.calistoga.service;

import android.content.Context;
import android.content.Intent;

import com.cysadex.calistoga.service.registration.RegistrationService;

/**
 * Starts registering this phone's number (not known here, so RegistrationService finds it).
 */
public final class Registrar {
    private final Context context;

    Registrar(Context context) {
        this.context = context;
    }

    public void register() {
        context.startService(new Intent(context, RegistrationService.class)
                .setAction("com.alrodor.START_REG"));
    }
}
