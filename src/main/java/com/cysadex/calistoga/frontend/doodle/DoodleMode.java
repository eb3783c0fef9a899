package com.cysadex.calistoga.frontend.doodle;

/**
 * Records the current state of doodling.
 */
enum DoodleMode {
    UNDEFINED,

    CUMULATIVE,

    PREVIEW_STYLE
}
