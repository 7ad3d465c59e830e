/*
 * Full-screen dead-pixel test: each tap anywhere, or each click on the start button, advances a
 * counter through eight solid background colors on LcdBadPointView. The next step draws a white
 * border on black, and the step after it clears the border and resets the counter. The activity
 * keeps the step in mTestCount, while the view keeps the border and gray-bar flags that its onDraw
 * reads.
 */
package com.dorsazo.leansettings.check;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import com.dorsazo.leansettings.R;

/**
 * 坏点检查
 *
 */
public class LcdBadPointCheckActivity extends Activity {
    /**
     * TextView显示的文本
     */
    TextView lcdtextTitle;
    /**
     * 开始按钮
     * 退出按钮
     */
    Button startBadPointCheck, lcdtestexit;
    /**
     * 坏点检查自定义view
     */
    LcdBadPointView mLcdView;
    /**
     * 亮度灰度数量
     */
    private static final int TEST_COLOR_COUNT = 8;
    /**
     * 亮度灰度数据
     */
    private static final int[] TEST_COLORS = new int[TEST_COLOR_COUNT];

    /**
     * 坏点检查次数
     */
    int mTestCount = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // TEST_COLORS is static but refilled here on every create; the index order is the order
        // the colors appear, with step n showing TEST_COLORS[n - 1].
        TEST_COLORS[0] = Color.WHITE;
        TEST_COLORS[1] = Color.BLACK;
        TEST_COLORS[2] = Color.RED;
        TEST_COLORS[3] = Color.YELLOW;
        TEST_COLORS[4] = Color.BLUE;
        TEST_COLORS[5] = Color.GREEN;
        TEST_COLORS[6] = Color.CYAN;
        TEST_COLORS[7] = Color.MAGENTA;
        setContentView(R.layout.lcdtest);
        lcdtextTitle = (TextView) findViewById(R.id.lcdtextTitle);
        startBadPointCheck = (Button) findViewById(R.id.startBadPointCheck);
        lcdtestexit = (Button) findViewById(R.id.lcdtestexit);
        startBadPointCheck.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setLcdViewBg();
            }
        });
        lcdtestexit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        mLcdView = (LcdBadPointView) findViewById(R.id.lcdtestview);
        // The view opens on white, and the first step (count 1) also selects index 0, so the first
        // tap leaves the color unchanged.
        mLcdView.setBackgroundColor(TEST_COLORS[0]);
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

    /**
     * 触摸事件
     */
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                setLcdViewBg();
                break;
        }
        // Returning true consumes every touch; only ACTION_DOWN steps the cycle, so a
        // press-and-drag counts once.
        return true;
    }

    /**
     * 设置lcd画布背景颜色通过TestCount自增来循环
     */
    private void setLcdViewBg() {
        // Pre-increment then match: counts 1 to 8 fall to default and pick a color below, 9 turns
        // the border on, and 10 turns it off and sets the count back to 0, so the next call gives
        // 1 (white). Both special steps also force the gray bars off.
        switch (++mTestCount) {
            case TEST_COLOR_COUNT + 1:
                mLcdView.grayScale(false);
                mLcdView.paneBorder(true);
                mLcdView.postInvalidate();
                break;
            case TEST_COLOR_COUNT + 2:
                mLcdView.paneBorder(false);
                mLcdView.grayScale(false);
                mLcdView.postInvalidate();
                mTestCount = 0;
                break;
            default:
                break;
        }
        // The range check keeps count 9 and the reset value 0 from indexing the array; after the
        // reset the background stays magenta until the next step.
        if (mTestCount >= 1 && mTestCount <= TEST_COLOR_COUNT) {
            mLcdView.setBackgroundColor(TEST_COLORS[mTestCount - 1]);
        }
    }
}
