package com.cysadex.calistoga.service.feature;

/**
 * Enumeration of market connection states.
 * READY - connection has been established successfully
 * FAILED - an attempt to open a connection has failed
 * PENDING - connection is in progress
 */
public enum ConnectionState { PENDING, FAILED, READY }
