/*
 * Near-black gray-level chart: onDraw paints four rows of ten filled patches whose gray values
 * rise from 1 in steps of 1, 2, 4 and 8. Each patch is labeled in white with its value as a
 * percentage of 255 and as a raw number. The layout comes from the view size alone, with fixed
 * 100-pixel side margins and a fixed 100-pixel top offset.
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

public class LcdGrayLevelBlackView extends View {
    private boolean grayScale = true;
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();

    public LcdGrayLevelBlackView(Context context) {
        this(context, null);
        // The black backing is set only on the code-built path; instances inflated from a layout
        // skip it.
        this.setBackgroundColor(Color.BLACK);
    }

    public LcdGrayLevelBlackView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LcdGrayLevelBlackView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (grayScale) {
            mPaint.setStyle(Style.FILL);
            getDrawingRect(mRect);
            // Ten columns share the width minus 100 pixels on each side; on a 1920 by 1080 view
            // each patch is 172 wide and the first row spans y 100 to 270.
            int LCLWidth = getWidth() - 200;
            int LCLHeight = getHeight();
            int width = LCLWidth / 10;
            int offTop = 100;
            int onTop = LCLHeight / 4;
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                Log.d("lk","startL-startR-stopL-stopR:"+(i * width + 100)+"-"+offTop+"-"+(i*width + 100)+"-"+onTop);
                // The rows hold 1 to 10 here, then 2 to 20, 4 to 40 and 8 to 80 below, so the 255
                // cap is never reached at these counts.
                int gray = i + 1 > 255 ? 255 : i + 1;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, offTop,  (startL + width), onTop,  mPaint);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(24F);
                // The percentage is the gray over 255 with two decimals, so gray 1 gives 0.39 and
                // the label reads 0.39%-1.
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                // The label starts 48 pixels left of the patch center, and its baseline sits 12
                // pixels below the row's middle.
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + offTop + 12, mPaint);
            }

            // 每行高度与第一行相同，行间距50
            int top = onTop + 50;
            // Each later row keeps the first row's height (onTop - offTop, which is 170 at 1080
            // high), so at that size the rows fall at 320-490, 540-710 and 760-930.
            int bottom = top + (onTop - offTop);

            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 2 to 20 in steps of 2.
                int gray = i * 2 + 2 > 255 ? 255 : i * 2 + 2;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

            top = bottom + 50;
            bottom = top + (onTop - offTop);
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 4 to 40 in steps of 4.
                int gray = i * 4 + 4 > 255 ? 255 : i * 4 + 4;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

            top = bottom + 50;
            bottom = top + (onTop - offTop);
            for (int i = 0; i < 10; i++) {
                int startL = i*width + 100;
                // 8 to 80 in steps of 8, the coarsest row.
                int gray = i * 8 + 8 > 255 ? 255 : i * 8 + 8;
                mPaint.setColor(Color.rgb(gray, gray, gray));
                canvas.drawRect(startL, top,  (startL + width), bottom,  mPaint);
                mPaint.setColor(Color.WHITE);
                mPaint.setTextSize(24F);
                String textValue = String.format("%.2f", gray * 100.0 / 255.0);
                canvas.drawText(textValue + "%-" + gray, startL +(width / 2) - 48, (onTop - offTop) / 2 + top + 12, mPaint);
            }

        }
    }
}
