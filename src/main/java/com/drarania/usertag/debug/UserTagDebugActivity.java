/*
 * Builds the SDK's local tags, then its remote tags, into one block of text and shows it in a
 * single TextView. The text is built once in onCreate and is not refreshed while the activity
 * stays open.
 */
package com.drarania.usertag.debug;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.minovex.vitastudio.R;

import java.util.Map;

import sdk.facade.SdkFacade;
import sdk.facade.UserTagData;

/** The user-tag debug view: the game's and the server's tags as they are now. */
public class UserTagDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_tag_debug);
        UserTagData data = SdkFacade.getInstance().getConfig();
        StringBuilder text = new StringBuilder("Local tags\n");
        append(text, data.getLocalTagData());
        text.append("\nRemote tags\n");
        append(text, data.getRemoteTagData());
        ((TextView) findViewById(R.id.user_tag_debug_text)).setText(text);
    }

    /**
     * Writes one "key = value" line per tag, single-value tags first and then list tags, whose
     * values print through List's toString, e.g. [a, b].
     */
    private static void append(StringBuilder text, UserTagData.TagSet tags) {
        for (Map.Entry<String, String> tag : tags.getTags().entrySet()) {
            text.append(tag.getKey()).append(" = ").append(tag.getValue()).append('\n');
        }
        for (Map.Entry<String, java.util.List<String>> tag : tags.getListTags().entrySet()) {
            text.append(tag.getKey()).append(" = ").append(tag.getValue()).append('\n');
        }
    }
}
