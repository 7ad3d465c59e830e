/*
 * Plays a looping bundled audio track to test the left, right or both speaker channels, spinning
 * an icon while it plays. Each channel button restarts the icon animation and replaces any current
 * MediaPlayer with a new one whose left and right volumes select the channel. The dialog can't be
 * cancelled, so the exit button closes it: it clears the animation, releases the player and
 * dismisses. mMediaPlayer holds at most one player between clicks.
 */
package com.dorsazo.leansettings.detection;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorsazo.leansettings.R;

import java.io.IOException;

public class VoiceDetectionDialog extends AlertDialog implements View.OnClickListener {
    private Context mContext;
    private Button left_voice;
    private Button right_voice;
    private Button normal_voice;
    private Button exit;
    private ImageView music_icon_imageview;
    /**
     * Null when nothing is playing; each start releases the previous player before creating a new
     * one.
     */
    private MediaPlayer mMediaPlayer;
    private AssetFileDescriptor file;
    private TextView music_name;

    public VoiceDetectionDialog(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.voice_detection_dialog);
        // Back presses and outside touches don't close the dialog, leaving the exit button, which
        // also releases the player, as the way it closes.
        setCancelable(false);
        initWidget();
    }

    private void initWidget() {
        left_voice = (Button) findViewById(R.id.left_voice);
        right_voice = (Button) findViewById(R.id.right_voice);
        normal_voice = (Button) findViewById(R.id.normal_voice);
        exit = (Button) findViewById(R.id.exit);
        music_icon_imageview = (ImageView) findViewById(R.id.music_icon_imageview);
        music_name = (TextView) findViewById(R.id.music_name);
        // getResourceName returns package:type/entry, so the last slash-separated part is the
        // entry name, shown with .mp3 appended.
        String[] resourceNames = mContext.getResources().getResourceName(R.raw.music).split("/");
        music_name.setText(String.format("%s.mp3", resourceNames[resourceNames.length - 1]));
        left_voice.setOnClickListener(this);
        right_voice.setOnClickListener(this);
        normal_voice.setOnClickListener(this);
        exit.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left_voice:
                startRotateAnimation(mContext, music_icon_imageview);
                // Left volume 1 and right volume 0 play only the left channel; the right and
                // normal buttons use 0,1 and 1,1.
                startVoiceDetection(1.0f, 0.0f);
                break;
            case R.id.right_voice:
                startRotateAnimation(mContext, music_icon_imageview);
                startVoiceDetection(0.0f, 1.0f);
                break;
            case R.id.normal_voice:
                startRotateAnimation(mContext, music_icon_imageview);
                startVoiceDetection(1.0f, 1.0f);
                break;
            case R.id.exit:
                stopRotateAnimation(mContext, music_icon_imageview);
                stopVoiceDetection();
                dismiss();
                break;
            default:
                break;
        }
    }

    // 设置图片播放动画
    public static void startRotateAnimation(Context mContext, View v) {
        ImageView imageView = (ImageView) v;
        Animation operatingAnim = AnimationUtils.loadAnimation(mContext, R.anim.load_animation);
        if (imageView != null) {
            // Clearing first makes a repeated click restart the animation from its beginning.
            imageView.clearAnimation();
            imageView.startAnimation(operatingAnim);
        }

    }

    // 停止图片播放动画
    public static void stopRotateAnimation(Context mContext, View v) {
        ImageView imageView = (ImageView) v;
        if (imageView != null) {
            imageView.clearAnimation();
        }
    }

    /**
     * 外部音频监测
     */
    private void startVoiceDetection(float v, float v1) {
        // Releasing the old player first keeps a second click from leaving two tracks playing at
        // once.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        // No new player is created once the dialog is no longer showing.
        if (isShowing()) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            file = mContext.getResources().openRawResourceFd(R.raw.music);
            try {
                // The raw resource sits inside the APK, so the descriptor's offset and length
                // limit playback to that entry's bytes; the descriptor is closed only after
                // prepare has read the source.
                mMediaPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
                mMediaPlayer.prepare();
                file.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The per-click volumes pick the channel, and the track then repeats until
            // stopVoiceDetection or the next channel click stops it.
            mMediaPlayer.setVolume(v, v1);
            mMediaPlayer.setLooping(true); //是否循环
            mMediaPlayer.start();
        }
    }

    private void stopVoiceDetection() {
        // Does nothing when no player exists, e.g. exit pressed before any channel button.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
}
