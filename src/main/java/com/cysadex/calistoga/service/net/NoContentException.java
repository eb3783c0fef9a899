package com.cysadex.calistoga.service.net;

import java.io.IOException;

/** Thrown for a 204 error code. */
public final class NoContentException extends IOException {
}
