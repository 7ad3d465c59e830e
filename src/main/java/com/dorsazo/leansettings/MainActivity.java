/*
 * Hosts the full-screen, untitled main layout and forwards key presses, touches and long presses
 * on a small corner view to one optional KeyEventListener. The listener only observes: key and
 * touch events still reach the default FragmentActivity handling.
 */
package com.dorsazo.leansettings;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;

public class MainActivity extends FragmentActivity {
    /**
     * Callbacks receive events and return nothing, so a listener cannot consume them.
     */
    public interface KeyEventListener {
        void onKeyDown(int keyCode, KeyEvent event);

        void onLongClick(View view);

        void onTouchEvent(MotionEvent motionEvent);
    }

    private KeyEventListener mKeyEventListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, or Android throws an
        // AndroidRuntimeException.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_main);
        addBackImageView();
    }

    /**
     * Adds a 100 by 100 pixel ImageView with no image at the bottom-left over the content. Its
     * long press returns true, consuming the gesture whether or not a listener is set.
     */
    protected void addBackImageView() {
        ImageView v = new ImageView(this);
        v.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mKeyEventListener != null) {
                    mKeyEventListener.onLongClick(v);
                }
                return true;
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addContentView(v, lp);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mKeyEventListener != null) {
            mKeyEventListener.onKeyDown(keyCode, event);
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Keeps one listener; a later call replaces it, and null stops forwarding.
     */
    public void setKeyEventListener(KeyEventListener keyEventListener) {
        mKeyEventListener = keyEventListener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mKeyEventListener != null) {
            mKeyEventListener.onTouchEvent(event);
        }
        return super.onTouchEvent(event);
    }
}
