/*
 * Dead-pixel test view that paints over its background according to two flags set from outside: a
 * row of sixteen gray bars, and a black fill with a white outline. Callers change a flag and then
 * request a redraw.
 */
package com.dorsazo.leansettings.check;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * 坏点检查画布
 *
 */
public class LcdBadPointView extends View {
    /**
     * 是否显示灰度条
     */
    private boolean grayScale = false;
    /**
     * 是否显示边框
     */
    private boolean paneBorder = false;
    /**
     * 画笔paint
     */
    private Paint mPaint = new Paint();
    /**
     * canvas中的矩形fill,stroke
     */
    private Rect mRect = new Rect();

    public LcdBadPointView(Context context) {
        this(context, null);
    }

    public LcdBadPointView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LcdBadPointView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 灰度条开关
     *
     * @param b 灰度条显示属性
     */
    public void grayScale(boolean b) {
        grayScale = b;
    }

    /**
     * 边框开关
     *
     * @param b 边框是否显示
     */
    public void paneBorder(boolean b) {
        paneBorder = b;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (grayScale) {
            mPaint.setStyle(Style.FILL);
            getDrawingRect(mRect);
            // Integer division leaves width % 16 pixels uncovered at the right; at 1366 wide each
            // bar is 85 pixels and 6 remain. Grays run from 0 to 240 in steps of 16, so the 255
            // cap is never reached.
            int width = getWidth() / 16;
            for (int i = 0; i < 16; ) {
                int gray = i * 16 > 255 ? 255 : i * 16;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                mRect.left = i * width;
                // The loop counter is advanced here, inside the right edge, so left uses i and
                // right uses i + 1.
                mRect.right = ++i * width;
                canvas.drawRect(mRect, mPaint);
            }
            canvas.drawRect(mRect, mPaint);
        }

        //画布背景为黑色
        if (paneBorder) {
            // This runs after the gray bars, so with both flags on the black fill hides them.
            canvas.drawColor(Color.BLACK);
            mPaint.setColor(Color.WHITE);
            mPaint.setStyle(Style.STROKE);
            // The 5-pixel stroke is centered on the edges of the drawing rectangle, so part of it
            // falls outside the view.
            mPaint.setStrokeWidth(5);
            getDrawingRect(mRect);
            canvas.drawRect(mRect, mPaint);
        }
    }
}
