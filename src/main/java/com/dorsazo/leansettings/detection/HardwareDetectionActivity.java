/*
 * Hardware-check menu screen whose buttons open the individual tests. The voice button creates and
 * shows a new VoiceDetectionDialog on each click, while the storage button starts
 * OnoffDialogActivity through an explicit intent rather than showing a dialog.
 */
package com.dorsazo.leansettings.detection;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.OnoffDialogActivity;

public class HardwareDetectionActivity extends FragmentActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hardware_detection);
        findViewById(R.id.voice_detection).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog per click, so each one starts with no player and no running
                // animation.
                VoiceDetectionDialog voiceDetectionDialog =
                        new VoiceDetectionDialog(HardwareDetectionActivity.this);
                voiceDetectionDialog.show();
            }
        });
        findViewById(R.id.storage_detection).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HardwareDetectionActivity.this,OnoffDialogActivity.class);
                startActivity(intent);
            }
        });
    }
}
