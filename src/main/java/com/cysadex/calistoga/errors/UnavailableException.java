/*
 * Final ServiceException subtype that has only the implicit no-message constructor.
 */
package com.cysadex.calistoga.errors;

public final class UnavailableException extends ServiceException {

}
