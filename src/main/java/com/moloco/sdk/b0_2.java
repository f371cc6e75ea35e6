package com.moloco.sdk;

/**
 * Holds three public static int fields; none is final, so each can be reassigned.
 */
public final class b0_2 {
    public static int com_moloco_sdk_xenoss_player_learn_more = 0x7f1300a4;
    public static int com_moloco_sdk_xenoss_player_skip = 0x7f1300a5;
    public static int moloco_sponsored = 0x7f1301b9;
}
