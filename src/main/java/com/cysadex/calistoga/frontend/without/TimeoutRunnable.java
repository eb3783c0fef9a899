package com.cysadex.calistoga.frontend.without;

/**
 * Closes the unanswered lock screen unless it is already finishing.
 */
final class TimeoutRunnable implements Runnable {

    private WithoutLockScreen screen;

    TimeoutRunnable(WithoutLockScreen screen) {
        this.screen = screen;
    }

    @Override
    public final void run() {
        if (!screen.isFinishing()) {
            screen.finish();
        }
    }

}
