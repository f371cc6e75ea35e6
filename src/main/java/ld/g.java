package ld;

import com.minovex.vitastudio.R;

/** The sanctions screen's strings. */
public class g {
    public static final int sanctions_block_message = R.string.sanctions_block_message;
    public static final int sanctions_block_button = R.string.sanctions_block_button;
}
