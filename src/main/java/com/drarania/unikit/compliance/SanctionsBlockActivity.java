/*
 * Shows a non-cancelable dialog with the sanctions message as soon as the activity is created. Its
 * only button closes the app's activities and then ends the process.
 */
package com.drarania.unikit.compliance;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.minovex.vitastudio.R;

/**
 * 制裁拦截页
 */
public class SanctionsBlockActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new AlertDialog.Builder(this)
                .setMessage(R.string.sanctions_block_message)
                .setPositiveButton(R.string.sanctions_block_button, this::onBlockButtonClicked)
                .setCancelable(false)
                .show();
    }

    private void onBlockButtonClicked(DialogInterface dialog, int which) {
        // Finishing the affinity closes this activity and every activity below it in the task
        // before the process is killed.
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
}
