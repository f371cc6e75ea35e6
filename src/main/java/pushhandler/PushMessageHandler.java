package pushhandler;

import android.content.Context;

/** Work handed to the push SDK, such as a local push to schedule. */
public interface PushMessageHandler {
    void handle(Context context);
}
