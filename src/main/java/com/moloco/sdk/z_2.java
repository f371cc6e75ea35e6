package com.moloco.sdk;

/**
 * Holds public static int fields that are not final, each set to a fixed hex value.
 */
public final class z_2 {
    /**
     * Values increase in declaration order. The run from ic_round_close_24 to
     * ic_round_volume_up_24 is consecutive.
     */
    public static int double_arrow_24 = 0x7f0801d6;
    public static int ic_round_close_24 = 0x7f08028b;
    public static int ic_round_replay_24 = 0x7f08028c;
    public static int ic_round_skip_next_24 = 0x7f08028d;
    public static int ic_round_volume_off_24 = 0x7f08028e;
    public static int ic_round_volume_up_24 = 0x7f08028f;
    public static int info_badge = 0x7f08029d;
    /**
     * The moloco_ fields form one consecutive run of values, rising by one per field from
     * moloco_close to moloco_volume_on.
     */
    public static int moloco_close = 0x7f080353;
    public static int moloco_privacy = 0x7f080354;
    public static int moloco_replay = 0x7f080355;
    public static int moloco_skip = 0x7f080356;
    public static int moloco_star = 0x7f080357;
    public static int moloco_twotone_pause_24 = 0x7f080358;
    public static int moloco_twotone_play_arrow_24 = 0x7f080359;
    public static int moloco_twotone_volume_off_24 = 0x7f08035a;
    public static int moloco_twotone_volume_up_24 = 0x7f08035b;
    public static int moloco_volume_off = 0x7f08035c;
    public static int moloco_volume_on = 0x7f08035d;
}
