/*
 * Integer ids of views held as public static, non-final fields, so code reading them sees whatever
 * value was most recently assigned.
 */
package resources;

/**
 * View resource ids.
 */
public final class ResourceIds {
    public static int back_tv = 2131361991;
    public static int btn_buy_suc = 2131362115;
    public static int btn_change_installtime = 2131362116;
    public static int btn_ecpm_1 = 2131362120;
    public static int btn_ecpm_2 = 2131362121;
    public static int btn_recover_installtime = 2131362128;
    public static int edit_advalue = 2131362297;
    public static int edit_price = 2131362300;
    public static int tv_installTime = 2131363465;
}
