/*
 * Clears the monitor's in-call flag and, only while the monitor's running flag is set, asks it to
 * check the drawer again.
 */
package com.cysadex.calistoga.frontend;

/**
 * Clears the in call flag on the monitor and, while it is running, lets it
 * check the drawer again.
 */
final class UpdateRunnable implements Runnable {
    private PopupMonitor monitor;

    UpdateRunnable(PopupMonitor monitor) {
        this.monitor = monitor;
    }

    @Override
    public final void run() {
        monitor.setInCallActive(false);
        if (monitor.running) {
            monitor.checkShowDrawer();
        }
    }
}
