package com.cysadex.calistoga.service;

/**
 * Has no fields or methods.
 */
public final class Placeholder
{
}
