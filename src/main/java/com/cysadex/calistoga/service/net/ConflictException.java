/*
 * NetworkException subtype with no message, built only through the default constructor.
 */
package com.cysadex.calistoga.service.net;

public final class ConflictException extends NetworkException {
}
