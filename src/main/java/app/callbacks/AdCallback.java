/*
 * Declares one callback method that receives an Android Context together with a CallbackData
 * value.
 */
package app.callbacks;

import android.content.Context;

public interface AdCallback
{
    void onReady(Context context, CallbackData data);
}
