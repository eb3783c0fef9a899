/*
 * Conversion events; eventName is sent as the event parameter and is also used as the preference
 * key.
 */
package com.cysadex.calistoga.util.jumptap;

public enum ConversionEvent {
    APP_RUN ("download"),
    ACTIVATE ("signup");
    
    String eventName;
    
    private ConversionEvent(String eventName) {
        this.eventName = eventName;
    }
}
