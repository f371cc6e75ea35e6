package res;

import com.minovex.vitastudio.R;

/** View ids of the app's layouts. */
public class Ids {
    public static final int funtap_logo_view = R.id.funtap_logo_view;
}
