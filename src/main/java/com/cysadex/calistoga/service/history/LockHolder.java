/*
 * Declares an empty final class with no fields or methods.
 */
package com.cysadex.calistoga.service.history;

public final class LockHolder {}
