/*
 * Declares an empty final class with no fields or methods.
 */
package com.cysadex.calistoga.frontend;

public final class UtilityHolder {

}
