package res;

import com.minovex.vitastudio.R;

/** The app's layouts. */
public class Layouts {
    public static final int splash_image = R.layout.splash_image;
}
