package com.cysadex.calistoga.service.net;

/** Thrown for 498 codes. */
public final class SessionExpiredException extends NetworkException {
}
