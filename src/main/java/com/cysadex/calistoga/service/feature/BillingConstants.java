/*
 * Declares an empty final class with no members or behavior.
 */
package com.cysadex.calistoga.service.feature;

public final class BillingConstants
{
}
