/*
 * Checked exception that adds no state of its own to Exception.
 */
package com.cysadex.calistoga.util;

public final class UtilityException extends Exception {
}
