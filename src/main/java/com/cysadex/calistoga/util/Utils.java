package com.cysadex.calistoga.util;

/**
 * Holder kept by a few frontend classes; it carries no state and no members of its own.
 */
public final class Utils {
}
