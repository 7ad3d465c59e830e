package com.dorsazo.leansettings.ui.activity;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * Base of the settings screens that are plain framework activities. addBackImageView gives a
 * touch screen a way back: a view with no image at the bottom-left that finishes the activity.
 */
public class BaseActivity extends Activity {

    /**
     * Adds a 100x100 px view at the bottom-left over the content. A click on it finishes the
     * activity, like the Back key.
     */
    protected void addBackImageView() {
        ImageView backIV = new ImageView(this);
        backIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(100, 100);
        lp.gravity = Gravity.LEFT | Gravity.BOTTOM;
        addContentView(backIV, lp);
    }
}
