package com.cysadex.calistoga.frontend.without;

import android.view.View;

/**
 * Reaching the target calls onConfirm on the track's listener, if one is set.
 */
final class LeftDragAcceptListener extends LeftDragTrackTouchListener {

    private DragTrack track;

    LeftDragAcceptListener(DragTrack track, View view) {
        super(view);
        this.track = track;
    }

    @Override
    protected final void onGoalReached() {
        if (track.listener != null) {
            track.listener.onConfirm();
        }
    }

}
