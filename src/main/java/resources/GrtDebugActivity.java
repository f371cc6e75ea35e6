/*
 * Shows GRT's current settings in one text view. If GrtManager has no config yet it shows a
 * notice; otherwise it lists the product, the debug and channel flags, and then the lifetime
 * value.
 */
package resources;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.minovex.vitastudio.R;

/** GRT's debug view: its settings and the lifetime value. */
public class GrtDebugActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.grt_debug);
        GrtConfig config = GrtManager.getConfig();
        StringBuilder text = new StringBuilder();
        if (config == null) {
            text.append("GRT has not started");
        } else {
            text.append("Product: ").append(config.getProductionId()).append('\n')
                    .append("Debug: ").append(config.isDebug()).append('\n')
                    .append("Channel rule: ").append(config.isChannelRule()).append('\n');
            // getLTV answers synchronously, so the value is appended before setText below. The
            // StringBuilder is never reassigned, which the lambda requires.
            GrtManager.getLTV(ltv -> text.append("LTV: ").append(ltv));
        }
        ((TextView) findViewById(R.id.grt_debug_text)).setText(text);
    }
}
