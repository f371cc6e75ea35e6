package eh;

import com.minovex.vitastudio.R;

/** The widgets' view ids. */
public final class b_2 {
    public static final int widget_root = R.id.widget_root;
    public static final int widget_bg_image = R.id.widget_bg_image;
    public static final int widget_title = R.id.widget_title;
    public static final int widget_title_center = R.id.widget_title_center;
    public static final int widget_leaf = R.id.widget_leaf;
    public static final int widget_count = R.id.widget_count;
    public static final int widget_day_label_0 = R.id.widget_day_label_0;
    public static final int widget_day_label_1 = R.id.widget_day_label_1;
    public static final int widget_day_label_2 = R.id.widget_day_label_2;
    public static final int widget_day_label_3 = R.id.widget_day_label_3;
    public static final int widget_day_label_4 = R.id.widget_day_label_4;
    public static final int widget_day_badge_0 = R.id.widget_day_badge_0;
    public static final int widget_day_badge_1 = R.id.widget_day_badge_1;
    public static final int widget_day_badge_2 = R.id.widget_day_badge_2;
    public static final int widget_day_badge_3 = R.id.widget_day_badge_3;
    public static final int widget_day_badge_4 = R.id.widget_day_badge_4;
}
