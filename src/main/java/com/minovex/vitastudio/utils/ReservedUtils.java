/*
 * Declares an empty final class that holds no fields or methods.
 */
package com.minovex.vitastudio.utils;

public final class ReservedUtils {}
