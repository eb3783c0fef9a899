/*
 * Message-less IOException subtype, separate from the NetworkException hierarchy.
 */
package com.cysadex.calistoga.service.net;

import java.io.IOException;

public final class ServerErrorException extends IOException {
}
