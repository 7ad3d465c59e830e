/*
 * Near-white gray-level chart that mirrors the black one: onDraw paints four rows of ten patches
 * whose grays climb toward 255 in steps of 8, 4, 2 and 1. Each patch is labeled in black with its
 * value as a percentage of 255 and as a raw number. Patch size and position come only from the
 * view's width and height, with 100-pixel side margins and a 100-pixel top offset.
 */
package com.dorsazo.leansettings.check;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class LcdGrayLevelWhiteView extends View {
    private boolean grayScale = true;
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();

    public LcdGrayLevelWhiteView(Context context) {
        this(context, null);
        // The white backing applies only when the view is built in code with a Context; layout
        // inflation uses the two-argument constructor and skips it.
        this.setBackgroundColor(Color.WHITE);
    }

    public LcdGrayLevelWhiteView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LcdGrayLevelWhiteView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (grayScale) {
            mPaint.setStyle(Style.FILL);
            getDrawingRect(mRect);
            int LCLWidth = getWidth() - 200;
            int LCLHeight = getHeight();
            // At 1920 wide each of the ten patches is 172 pixels, starting at x 100; the first row
            // runs from y 100 to a quarter of the height.
            int width = LCLWidth / 10;
            int offTop = 100;
            int onTop = LCLHeight / 4;
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                mPaint.setColor(Color.BLACK);
                Log.d("lk","startL-startR-stopL-stopR:"+(i * width + 100)+"-"+offTop+"-"+(i*width + 100)+"-"+onTop);
                // The first row covers 175 to 247, and 175 is labeled 68.63%-175; every row stops
                // below 255, so the cap never applies here.
                int gray = 175 + (i * 8) > 255 ? 255 : 175 + (i * 8) ;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, offTop,  (startL + width), onTop,  mPaint);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                // The text is drawn after each patch so it sits on top; it starts 48 pixels left
                // of the center, with its baseline 12 pixels below the row middle.
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + offTop + 12, mPaint);
            }

            // 每行高度与第一行相同，行间距50
            int top = onTop + 50;
            // Every row repeats the first row's height with a 50-pixel gap, so on a 1920 by 1080
            // view the rows sit at 100-270, 320-490, 540-710 and 760-930.
            int bottom = top + (onTop - offTop);

            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 215 to 251 in steps of 4; the last patch reads 98.43%-251.
                int gray = 215 + (i * 4) > 255 ? 255 : 215 + (i * 4);
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

            top = bottom + 50;
            bottom = top + (onTop - offTop);
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 235 to 253 in steps of 2.
                int gray = 235 + (i * 2) > 255 ? 255 : 235 + (i * 2);
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

            top = bottom + 50;
            bottom = top + (onTop - offTop);
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 245 to 254 in steps of 1, the finest steps next to full white.
                int gray = 245 + (i) > 255 ? 255 : 245 + (i);
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

        }
    }
}
