package com.cysadex.calistoga.util;

/**
 * Workaround for HTC devices running the Sense user interface.
 *
 */
public final class HtcSenseWorkaround extends TrueCondition {
}
