package com.cysadex.calistoga.frontend;

import android.content.Intent;
import android.location.Location;
import android.view.View;

/**
 * The behaviour of a MarauderActivity, depending on its connection mode. The activity dispatches
 * its events to the entry points below, which pass them on to the hooks that MarauderLocationHandler
 * (two-way data) and SmsLocationSharer (location sent by SMS) override. Unused hooks do nothing.
 */
abstract class LocationShareCallbacks {
    /**
     * Constructor
     * 
     * @param activity
     *            The associated activity
     */
    LocationShareCallbacks(MarauderActivity activity) {
    }

    /**
     * The activity has been started with the given intent.
     */
    final void handleIntent(Intent intent) {
        onLaunched(intent);
    }

    /**
     * The activity, already open, has been launched again: the other side has started the map
     * too, so tell it so and carry on connected.
     */
    final void handleNewIntent() {
        sendStarted();
        onConnected();
    }

    /**
     * The other side has started its map.
     */
    final void start() {
        onConnected();
    }

    /**
     * The map is closing: tell the other side.
     */
    final void stop() {
        sendStopped();
    }

    /**
     * The activity is being destroyed.
     */
    final void release() {
        onFinish();
    }

    final void pause() {
        onDisconnected();
    }

    final void resume() {
        onResume();
    }

    /**
     * A new fix of the local position.
     */
    final void onLocalLocation(Location location) {
        onLocation(location);
    }

    /**
     * The share location button has been pressed.
     */
    abstract void onShareLocationPressed(View view);

    public void onLaunched(Intent intent) {
    }

    public void onResume() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onFinish() {
    }

    public void onLocation(Location location) {
    }

    public void sendStarted() {
    }

    public void sendStopped() {
    }
}
