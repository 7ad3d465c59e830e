/*
 * Screen with six buttons that switch one FrameLayout between two contrast charts and four
 * gradient backgrounds. The two contrast buttons show one gray-level view, hide the other and set
 * a matching solid frame color. The four gradient buttons hide both views, so the frame's drawable
 * is what remains visible. All six buttons share this activity's onClick, which dispatches on the
 * clicked view's id.
 */
package com.dorsazo.leansettings.check;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;

import com.dorsazo.leansettings.R;
import com.dorsazo.leansettings.ui.activity.BaseActivity;

public class LcdGrayLevelCheckActivity extends BaseActivity implements OnClickListener {

    private LcdGrayLevelWhiteView lcdGrayLevelWhiteView;
    private LcdGrayLevelBlackView lcdGrayLevelBlackView;

    private FrameLayout lcd_gradient_test;
    private Button contrast_bright;
    private Button contrast_dark;
    private Button gradual_change_white;
    private Button gradual_change_red;
    private Button gradual_change_green;
    private Button gradual_change_blue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lcd_gradient_test);
        // initWidget needs the layout already set, since every view it binds is looked up in it.
        initWidget();
        addBackImageView();
    }

    private void initWidget() {
        lcd_gradient_test = (FrameLayout) findViewById(R.id.lcd_gradient_test);
        lcdGrayLevelWhiteView = (LcdGrayLevelWhiteView) findViewById(R.id.lcd_graylevel_whiteview);
        lcdGrayLevelBlackView = (LcdGrayLevelBlackView) findViewById(R.id.lcd_graylevel_blackview);

        contrast_bright = (Button) findViewById(R.id.contrast_bright);
        contrast_dark = (Button) findViewById(R.id.contrast_dark);
        gradual_change_white = (Button) findViewById(R.id.gradual_change_white);
        gradual_change_red = (Button) findViewById(R.id.gradual_change_red);
        gradual_change_green = (Button) findViewById(R.id.gradual_change_green);
        gradual_change_blue = (Button) findViewById(R.id.gradual_change_blue);

        contrast_bright.setOnClickListener(this);
        contrast_dark.setOnClickListener(this);
        gradual_change_white.setOnClickListener(this);
        gradual_change_red.setOnClickListener(this);
        gradual_change_green.setOnClickListener(this);
        gradual_change_blue.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contrast_bright:
                lcdGrayLevelBlackView.setVisibility(View.GONE);
                // The frame color is set here because views inflated from the layout go through
                // the AttributeSet constructor, which skips the white or black backing that the
                // one-argument constructor applies. Setting a color also replaces any gradient
                // drawable left on the frame.
                lcd_gradient_test.setBackgroundColor(Color.WHITE);
                lcdGrayLevelWhiteView.setVisibility(View.VISIBLE);

                break;
            case R.id.contrast_dark:
                // Mirror of the bright case, with the black chart and a black frame.
                lcdGrayLevelWhiteView.setVisibility(View.GONE);
                lcd_gradient_test.setBackgroundColor(Color.BLACK);
                lcdGrayLevelBlackView.setVisibility(View.VISIBLE);
                break;
            case R.id.gradual_change_white:
                hideLcdLevelView();
                // A background set by resource replaces the solid color and stays until a contrast
                // button sets a color again.
                lcd_gradient_test.setBackgroundResource(R.drawable.lcd_bg_gradient_white);
                break;
            case R.id.gradual_change_red:
                hideLcdLevelView();
                lcd_gradient_test.setBackgroundResource(R.drawable.lcd_bg_gradient_red);
                break;
            case R.id.gradual_change_green:
                hideLcdLevelView();
                lcd_gradient_test.setBackgroundResource(R.drawable.lcd_bg_gradient_green);
                break;
            case R.id.gradual_change_blue:
                hideLcdLevelView();
                lcd_gradient_test.setBackgroundResource(R.drawable.lcd_bg_gradient_blue);
                break;
            default:break;
        }
    }

    /**
     * Hides both charts, so only the frame background shows where they were.
     */
    private void hideLcdLevelView(){
        lcdGrayLevelWhiteView.setVisibility(View.GONE);
        lcdGrayLevelBlackView.setVisibility(View.GONE);
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        finish();
    }
}
