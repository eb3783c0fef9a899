/*
 * Package-private class with no members beyond a no-argument constructor.
 */
package com.cysadex.calistoga.frontend.central;

final class EmptyHolder {
    EmptyHolder() {}
}
