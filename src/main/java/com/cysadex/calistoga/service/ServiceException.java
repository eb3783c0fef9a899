/*
 * Unchecked exception with no message, fields or constructors of its own.
 */
package com.cysadex.calistoga.service;

final class ServiceException extends RuntimeException {
}
