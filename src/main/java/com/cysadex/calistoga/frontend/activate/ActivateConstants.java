/*
 * Declares an empty final class with no fields, constants or methods.
 */
package com.cysadex.calistoga.frontend.activate;

public final class ActivateConstants {
}
