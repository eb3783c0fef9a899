/*
 * A failed AppListRefreshTask posts this to the UI thread to call the screen's onComplete.
 */
package com.cysadex.calistoga.frontend.central;

final class RefreshRunnable implements Runnable {
    private AppListRefreshTask task;

    RefreshRunnable(AppListRefreshTask a) {
        task = a;
    }

    public final void run() {
        task.screen.onComplete();
    }
}
