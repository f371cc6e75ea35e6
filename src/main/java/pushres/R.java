package pushres;

/** The push SDK's resources, in the app's R. */
public final class R {
    public static final class id {
        public static final int frame_root = com.minovex.vitastudio.R.id.frame_root;
    }

    public static final class layout {
        public static final int activity_push_permission = com.minovex.vitastudio.R.layout.activity_push_permission;
    }
}
