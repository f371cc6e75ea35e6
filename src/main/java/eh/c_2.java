package eh;

import com.minovex.vitastudio.R;

/** The widgets' layouts: 2x2 and 4x2. */
public final class c_2 {
    public static final int vita_widget = R.layout.vita_widget;
    public static final int vita_widget_large = R.layout.vita_widget_large;
}
