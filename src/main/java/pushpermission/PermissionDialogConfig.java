package pushpermission;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.minovex.vitastudio.R;

/** The permission guide's view: its layout, its texts, and its confirm and cancel views. */
public class PermissionDialogConfig {
    public int getLayoutId() {
        return R.layout.push_permission_dialog;
    }

    public int getConfirmViewId() {
        return R.id.push_permission_confirm;
    }

    public int getCancelViewId() {
        return R.id.push_permission_cancel;
    }

    /** The texts to show, null keeping the layout's own: title, content, confirm, cancel. */
    protected String[] getTexts() {
        return new String[4];
    }

    public void init(Activity activity, View view) {
        int[] ids = {R.id.push_permission_title, R.id.push_permission_content, getConfirmViewId(), getCancelViewId()};
        String[] texts = getTexts();
        for (int i = 0; i < ids.length; i++) {
            if (texts[i] != null) {
                ((TextView) view.findViewById(ids[i])).setText(texts[i]);
            }
        }
    }
}
