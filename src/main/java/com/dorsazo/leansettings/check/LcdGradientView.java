/*
 * View with no drawing of its own. Only when it is built in code with the single Context
 * constructor does it get R.drawable.lcd_bg_gradient_red as its background; the AttributeSet
 * constructors leave the background to the layout attributes.
 */
package com.dorsazo.leansettings.check;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.dorsazo.leansettings.R;

public class LcdGradientView extends View {
    private boolean grayScale = true;
    private Paint mPaint = new Paint();
    private Rect mRect = new Rect();

    public LcdGradientView(Context context) {
        this(context, null);
        // This is set after the chained call, so it overrides whatever the three-argument
        // constructor applied.
        this.setBackground( context.getResources().getDrawable(R.drawable.lcd_bg_gradient_red));
    }

    public LcdGradientView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LcdGradientView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
