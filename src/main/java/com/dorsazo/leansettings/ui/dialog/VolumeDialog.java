/*
 * Lets the user set the music stream volume with a seek bar, applying each move to the system at
 * once and showing it as a percentage. onCreate seeds the bar from the current stream volume, and
 * the seek bar callback then keeps the audio level and the label in step.
 */
package com.dorsazo.leansettings.ui.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.utils.CommonUtils;
import com.dorsazo.leansettings.utils.Lg;

public class VolumeDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private SeekBar seekBar;
    private Button sure_bt;
    private TextView curent_volume;
    private AudioManager audioManager;
    private Context mContext;
    private int maxVolume;
    public VolumeDialog(Context context) {
        super(context);
        mContext = context;
        audioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volume_dialog);
        initWidget();
    }

    private void initWidget() {
        seekBar = (SeekBar)findViewById(R.id.volume_seekbar);
        curent_volume = (TextView)findViewById(R.id.current_volume);
        sure_bt = (Button)findViewById(R.id.sure_bt);
        sure_bt.setOnClickListener(this);
        // The bar starts at the current volume and its max becomes the stream's maximum, so
        // progress values map one-to-one to volume steps.
        int index = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        seekBar.setProgress(index);
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        seekBar.setMax(maxVolume);
        Lg.d("settings", "[VolumeDialog] initWidget index-maxVolume:" + index + "-" + maxVolume);
        // Integer percentage of the maximum: for example, index 7 of 15 gives 700 / 15 = 46.
        curent_volume.setText(String.format(CommonUtils.getStringByid(mContext, R.string.volume), index * 100/maxVolume));
        // Attached last so the setProgress and setMax calls above do not trigger onProgressChanged
        // and write the volume back.
        seekBar.setOnSeekBarChangeListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
        int index = seekBar.getProgress();
        // Runs for user and programmatic changes alike; FLAG_SHOW_UI also brings up the system
        // volume panel.
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, AudioManager.FLAG_SHOW_UI);
        curent_volume.setText(String.format(CommonUtils.getStringByid(mContext, R.string.volume), index * 100/maxVolume));
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View view) {
        // The volume is already applied while sliding, so dismissing keeps the new level.
        switch (view.getId()) {
            case R.id.sure_bt:
                dismiss();
                break;
        }
    }
}
