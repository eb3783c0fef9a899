/*
 * Final class with no fields, methods or behaviour of its own.
 */
package com.alrodor.sdk;

public final class EmptySdkHolder {

}
