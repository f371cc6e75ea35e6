/*
 * Drawable ids for the launcher shortcuts, mirrored from the app's generated R class.
 */
package resources;

import com.minovex.vitastudio.R;

/** The launcher shortcuts' icons. */
public final class Drawables {
    public static final int shortcut_feedback = R.drawable.shortcut_feedback;
    public static final int shortcut_important = R.drawable.shortcut_important;
}
