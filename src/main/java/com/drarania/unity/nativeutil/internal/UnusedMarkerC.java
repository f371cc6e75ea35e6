/*
 * Declares an empty final class with no fields or methods.
 */
package com.drarania.unity.nativeutil.internal;

public final class UnusedMarkerC {
}
