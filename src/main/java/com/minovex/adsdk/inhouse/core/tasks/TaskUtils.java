/*
 * Declares a final class with no members, so it cannot be subclassed.
 */
package com.minovex.adsdk.inhouse.core.tasks;

public final class TaskUtils {
}
