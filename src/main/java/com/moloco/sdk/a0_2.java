/*
 * Holds one public static int field that is not final, so any code can reassign it.
 */
package com.moloco.sdk;

public final class a0_2 {
    public static int moloco_fullscreen_ad_view_id = 0x7f0a04df;
}
