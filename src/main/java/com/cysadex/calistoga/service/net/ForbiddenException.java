package com.cysadex.calistoga.service.net;

/** Thrown for a 403 error code. */
public final class ForbiddenException extends NetworkException {
}
