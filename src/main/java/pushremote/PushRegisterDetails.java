/*
 * Unchangeable bundle of what a push registration needs: the context, product id, API key, and a
 * Receiver that is called back with the issued token and with each incoming message.
 */
package pushremote;

import android.content.Context;

import com.minovex.push.remote.RemoteMessage;

/** What a push service registration needs: the app, its product and keys, and where messages go. */
public class PushRegisterDetails {
    /**
     * Callbacks for one registration: onToken when a token arrives, onMessage for each message.
     */
    public interface Receiver {
        void onToken(String token);

        void onMessage(RemoteMessage message);
    }

    private final Context context;
    private final String productId;
    private final String apiKey;
    private final Receiver receiver;

    public PushRegisterDetails(Context context, String productId, String apiKey, Receiver receiver) {
        this.context = context;
        this.productId = productId;
        this.apiKey = apiKey;
        this.receiver = receiver;
    }

    public Context getContext() {
        return context;
    }

    public String getProductId() {
        return productId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public Receiver getReceiver() {
        return receiver;
    }
}
