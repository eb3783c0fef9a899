package com.cysadex.calistoga.frontend.without;

import android.view.View;

/**
 * Reaching the target calls onDismiss on the track's listener, if one is set.
 */
final class RightDragDeclineListener extends RightDragTrackTouchListener {

    private DragTrack track;

    RightDragDeclineListener(DragTrack track, View view) {
        super(view);
        this.track = track;
    }

    @Override
    protected final void onGoalReached() {
        if (track.listener != null) {
            track.listener.onDismiss();
        }
    }

}
