/*
 * Holds integer view IDs as public static fields that are not final, so any code can reassign
 * them.
 */
package app.ui;

/**
 * 布局中使用的视图资源 ID
 */
public final class ViewIds {
    
    public static int event_et = 2131362319;
    public static int send_btn = 2131363310;
    public static int crash_btn = 2131362218;
    public static int time_sw = 2131363415;
    public static int time_setting_tv = 2131363414;
    public static int back_tv = 2131361991;
}
