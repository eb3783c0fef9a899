/*
 * Final class with no fields, methods or behaviour of its own.
 */
package com.alrodor.resource;

public final class EmptyResourceHolder {

}
