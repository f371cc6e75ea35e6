package eh;

import com.minovex.vitastudio.R;

/** The widgets' images: the leaf and the day badges, checked ("font") or not ("bg"). */
public final class a_2 {
    public static final int widget_leaf_font = R.drawable.widget_leaf_font;
    public static final int widget_leaf_bg = R.drawable.widget_leaf_bg;
    public static final int widget_day_font = R.drawable.widget_day_font;
    public static final int widget_day_bg = R.drawable.widget_day_bg;
}
