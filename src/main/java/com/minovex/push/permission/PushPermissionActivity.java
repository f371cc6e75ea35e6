/*
 * Shows a permission guide as a centred dialog, built from the config that PermissionManager
 * holds, and reports what happens back to PermissionManager and PushEventReporter. onCreate sets
 * the content view, loads the config, then inflates the config's layout into frame_root and wires
 * its confirm and cancel views. Confirm reports choice 1 and asks PermissionHelper to request the
 * permission; the answer comes back through onActivityResult or onRequestPermissionsResult, which
 * report 1 if granted or 0 if not and close the guide. onDestroy sends the final outcome: onError
 * after a failure, otherwise onResult. The guideBtnEventSent flag is kept in the saved state
 * bundle, so the button event is reported at most once per guide, even across recreation.
 */
package com.minovex.push.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import pushpermission.PermissionDialogConfig;
import pushpermission.PermissionHelper;
import pushpermission.PermissionManager;

import pushres.R;

import pushevent.PushEventReporter;

public class PushPermissionActivity extends AppCompatActivity {

    /**
     * Key under which guideBtnEventSent is stored in the saved state bundle.
     */
    private final static String BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT = "bundle_key_is_send_guide_btn_event";
    private PermissionDialogConfig config;
    /**
     * Set by reportChoiceOnce after the first button event, so later calls report nothing.
     */
    private boolean guideBtnEventSent;
    /**
     * Non-null once setup or the permission request has failed; onDestroy then calls onError
     * instead of onResult.
     */
    private Throwable initError;

    private void setupView() {
        try {
            // With no config there is nothing to show; the guide closes, and onDestroy still
            // reports choice 0 and a result, since initError stays null.
            if (config == null) {
                this.finish();
                return;
            }

            // Full width and content height make the window sit like a centred dialog.
            getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            getWindow().setGravity(Gravity.CENTER);

            final FrameLayout framePermissionRoot = this.findViewById(R.id.frame_root);
            // Inflated with no parent, so the view takes its layout params from frame_root when it
            // is added below.
            View view = LayoutInflater.from(this).inflate(config.getLayoutId(), null);
            framePermissionRoot.addView(view);

            config.init(this, view);

            final PushPermissionActivity self = this;
            // The ids are looked up in the activity's whole tree, so the inflated view must
            // already be added to frame_root.
            View confirmView = this.findViewById(config.getConfirmViewId());
            confirmView.setOnClickListener(v -> self.onConfirmClicked(v));
            View cancelView = this.findViewById(config.getCancelViewId());
            cancelView.setOnClickListener(v -> self.onCancelClicked(v));
        } catch (Throwable e) {
            this.handleError(e);
        }
    }

    private void loadConfig() {
        config = PermissionManager.getInstance().getConfig();
    }

    private void onConfirmClicked(View v) {
        try {
            // Choice 1 marks confirm; it is not sent if a button event was already reported.
            reportChoiceOnce(1);
            PermissionHelper.requestPermission(this);
        } catch (Throwable t) {
            this.handleError(t);
        }
    }

    private void onCancelClicked(View v) {
        this.reportChoiceOnce(0);
        this.finish();
    }

    /**
     * Codes that PermissionHelper does not recognise are ignored, and the guide stays open.
     */
    private void handlePermissionResult(int requestCode) {
        if (PermissionHelper.isPermissionRequestCode(requestCode)) {
            int result = PermissionHelper.hasPermission(this) ? 1 : 0;
            PushEventReporter.reportPermissionResult(result);
            PushPermissionActivity.this.finish();
        }
    }

    //
    // reported event
    //
    private void reportChoiceOnce(int choice) {
        if (guideBtnEventSent) {
            return;
        }
        PushEventReporter.reportGuideButtonClick(choice);
        guideBtnEventSent = true;
    }

    private void handleError(Throwable t) {
        // Only the message of the original throwable is kept in the new exception.
        initError = new IllegalArgumentException(t.getMessage());
        this.finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.handlePermissionResult(requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_push_permission);
        this.loadConfig();
        this.setupView();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A screen turn recreates the guide, which reports when it closes.
        if (isChangingConfigurations()) {
            return;
        }

        if (initError != null) {
            PermissionManager.getInstance().onError(initError);
        } else {
            // If the guide closed with no button event reported, for example by back, choice 0 is
            // reported here. The result is 1 if granted and 2 otherwise, unlike the 0 used by
            // handlePermissionResult.
            this.reportChoiceOnce(0);
            int result = PermissionHelper.hasPermission(this) ? 1 : 2;
            PermissionManager.getInstance().onResult(result);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.handlePermissionResult(requestCode);
    }

    @Override
    protected void onRestoreInstanceState(@NonNull Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restoring the flag keeps a recreated guide from reporting a button event a second time.
        guideBtnEventSent = savedInstanceState.getBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, false);
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(BUNDLE_KEY_IS_SEND_GUIDE_BTN_EVENT, this.guideBtnEventSent);
    }
}
