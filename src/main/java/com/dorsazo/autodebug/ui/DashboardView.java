/*
 * Gauge view whose fields come from XML attributes in the constructor or from setters. Each setter
 * that changes drawing calls invalidate, and those that change the measured size (radius, stripe
 * width, stripe mode) also call requestLayout. onMeasure asks for a square large enough for the
 * arc plus any outer stripe. onDraw paints, around the view's centre and in order: optional
 * background disc, stripe highlights, arc with ticks, scale labels, header and value text, then
 * the pointer and hub. setRealTimeValue clamps the value and either sets it at once or runs a
 * ValueAnimator that updates realTimeValue and redraws on each frame.
 */
package com.dorsazo.autodebug.ui;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import com.dorsazo.autodebug.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Speed gauge: a scale arc from startAngle over sweepAngle degrees (0 = three o'clock,
 * clockwise), ticks and values from minValue to maxValue, a coloured stripe (highlight ranges)
 * inside or outside the arc, a header title, and a pointer showing the real-time value.
 * Sizes given to the setters are in dp (text sizes in sp); XML attributes take dimensions.
 */
public class DashboardView extends View {

    /**
     * The declaration order matters: the stripeMode XML attribute is read as an index into
     * values(), so 0 is NORMAL, 1 INNER and 2 OUTER.
     */
    public enum StripeMode {
        NORMAL, INNER, OUTER
    }

    private static final long DEFAULT_DURATION = 500L;

    private int radius;
    /**
     * With the defaults the arc runs from 150° to 390° (that is, 30°), leaving a 120° gap centred
     * at the bottom.
     */
    private int startAngle = 150;
    private int sweepAngle = 240;
    /**
     * The defaults give 10 × 5 = 50 tick intervals, with a long tick and a label every fifth tick.
     */
    private int bigSliceCount = 10;
    private int sliceCountInOneBigSlice = 5;
    private int arcColor = Color.WHITE;
    private int bgColor = Color.TRANSPARENT;
    private int textColor = Color.WHITE;
    private int measureTextSize;
    private int realTimeValueTextSize;
    private String headerTitle = "";
    private int headerTextSize;
    private int headerRadius;
    private int pointerRadius;
    private int circleRadius;
    private int minValue = 0;
    private int maxValue = 100;
    private float realTimeValue = 0f;
    private int stripeWidth;
    private StripeMode stripeMode = StripeMode.NORMAL;
    /**
     * Each entry gives a colour and an angle range, drawn only in INNER or OUTER stripe mode.
     */
    private List<HighlightCR> highlights = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;

    public DashboardView(Context context) {
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.DashboardView, defStyleAttr, 0);
        // Attributes are read in dependency order: radius first, because the headerRadius and
        // pointerRadius defaults below are derived from it.
        radius = a.getDimensionPixelSize(R.styleable.DashboardView_radius, dp(80));
        startAngle = a.getInt(R.styleable.DashboardView_startAngle, startAngle);
        sweepAngle = a.getInt(R.styleable.DashboardView_sweepAngle, sweepAngle);
        bigSliceCount = a.getInt(R.styleable.DashboardView_bigSliceCount, bigSliceCount);
        sliceCountInOneBigSlice = a.getInt(R.styleable.DashboardView_sliceCountInOneBigSlice, sliceCountInOneBigSlice);
        arcColor = a.getColor(R.styleable.DashboardView_arcColor, arcColor);
        bgColor = a.getColor(R.styleable.DashboardView_bgColor, bgColor);
        textColor = a.getColor(R.styleable.DashboardView_textColor, textColor);
        measureTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_measureTextSize, sp(12));
        // No XML attribute sets the value text size; it starts equal to the scale label size and
        // only setRealTimeValueTextSize changes it.
        realTimeValueTextSize = measureTextSize;
        String title = a.getString(R.styleable.DashboardView_headerTitle);
        if (title != null) {
            headerTitle = title;
        }
        headerTextSize = a.getDimensionPixelSize(R.styleable.DashboardView_headerTextSize, sp(14));
        headerRadius = a.getDimensionPixelSize(R.styleable.DashboardView_headerRadius, radius / 3);
        pointerRadius = a.getDimensionPixelSize(R.styleable.DashboardView_pointerRadius, radius);
        circleRadius = a.getDimensionPixelSize(R.styleable.DashboardView_circleRadius, dp(4));
        minValue = a.getInt(R.styleable.DashboardView_minValue, minValue);
        maxValue = a.getInt(R.styleable.DashboardView_maxValue, maxValue);
        // The starting value defaults to minValue, which was read just above. This default is not
        // clamped to the scale.
        realTimeValue = a.getFloat(R.styleable.DashboardView_realTimeValue, minValue);
        stripeWidth = a.getDimensionPixelSize(R.styleable.DashboardView_stripeWidth, 0);
        // The integer is used directly as an index, so it must be 0, 1 or 2; any other value
        // raises ArrayIndexOutOfBoundsException.
        stripeMode = StripeMode.values()[a.getInt(R.styleable.DashboardView_stripeMode, 0)];
        a.recycle();
    }

    /**
     * The cast truncates: 2.5 dp at density 1.5 gives 3.75 px, which becomes 3.
     */
    private int dp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, v, getResources().getDisplayMetrics());
    }

    private int sp(float v) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, v, getResources().getDisplayMetrics());
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The desired half-size is the radius, plus the stripe width when it sits outside the arc,
        // plus a 4 dp margin. For example, an 80 dp radius at density 2 gives 160 + 8 = 168 px, so
        // the view asks for 336 px plus padding on each axis.
        int outer = radius + (stripeMode == StripeMode.OUTER ? stripeWidth : 0) + dp(4);
        int w = resolveSize(2 * outer + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int h = resolveSize(2 * outer + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The gauge is centred on the whole view; padding only affects the size requested in
        // onMeasure.
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;

        if (bgColor != Color.TRANSPARENT) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(bgColor);
            canvas.drawCircle(cx, cy, radius + (stripeMode == StripeMode.OUTER ? stripeWidth : 0), paint);
        }

        // Stripe: the highlight ranges, kept within the scale.
        if (stripeMode != StripeMode.NORMAL && stripeWidth > 0) {
            // The stroke is centred on r. With OUTER it therefore covers radius to radius +
            // stripeWidth, and with INNER it covers radius − stripeWidth to radius, so the stripe
            // never overlaps the arc line.
            float r = stripeMode == StripeMode.OUTER ? radius + stripeWidth / 2f : radius - stripeWidth / 2f;
            rect.set(cx - r, cy - r, cx + r, cy + r);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(stripeWidth);
            for (HighlightCR h : highlights) {
                // Each range is clipped to the arc. For example, a range starting at 100° with a
                // 100° sweep gives from = 150 and to = 200, so 50° are drawn. Angles are compared
                // as plain numbers, so a range must use the same numbering as the arc (for example
                // 360–390 rather than 0–30).
                int from = Math.max(h.getStartAngle(), startAngle);
                int to = Math.min(h.getStartAngle() + h.getSweepAngle(), startAngle + sweepAngle);
                if (to > from) {
                    paint.setColor(h.getColor());
                    canvas.drawArc(rect, from, to - from, false, paint);
                }
            }
        }

        // Scale arc and ticks.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dp(2));
        paint.setColor(arcColor);
        rect.set(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(rect, startAngle, sweepAngle, false, paint);
        // At least one interval is used, so a zero product still draws ticks at the two ends
        // without dividing by zero.
        int ticks = Math.max(1, bigSliceCount * sliceCountInOneBigSlice);
        for (int i = 0; i <= ticks; i++) {
            // Ticks are spaced evenly along the sweep: 240° over 50 intervals puts one every 4.8°.
            double a = Math.toRadians(startAngle + sweepAngle * i / (double) ticks);
            // Every sliceCountInOneBigSlice-th tick is 12 dp long and the rest are 6 dp. The value
            // is used as a divisor here, so it must not be zero.
            float len = i % sliceCountInOneBigSlice == 0 ? dp(12) : dp(6);
            canvas.drawLine(cx + (float) Math.cos(a) * radius, cy + (float) Math.sin(a) * radius,
                    cx + (float) Math.cos(a) * (radius - len), cy + (float) Math.sin(a) * (radius - len), paint);
        }

        // Values at the big ticks.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(textColor);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(measureTextSize);
        // Labels sit inside the long ticks, one text size further in.
        float textR = radius - dp(12) - measureTextSize;
        for (int i = 0; i <= bigSliceCount; i++) {
            double a = Math.toRadians(startAngle + sweepAngle * i / (double) Math.max(1, bigSliceCount));
            // Integer division sets the label values. For example, 0 to 100 with 10 slices gives
            // 0, 10, …, 100, while 0 to 7 with 2 slices gives 0, 3, 7.
            String text = String.valueOf(minValue + (maxValue - minValue) * i / Math.max(1, bigSliceCount));
            // Adding a third of the text size lowers the baseline so the digits sit roughly
            // centred on the label point.
            canvas.drawText(text, cx + (float) Math.cos(a) * textR,
                    cy + (float) Math.sin(a) * textR + measureTextSize / 3f, paint);
        }

        paint.setTextSize(headerTextSize);
        // The title sits headerRadius above the centre; the value below it is drawn one text
        // height lower, so the two texts mirror each other.
        canvas.drawText(headerTitle, cx, cy - headerRadius, paint);
        paint.setTextSize(realTimeValueTextSize);
        // Locale.US keeps the decimal point a dot whatever the device locale, so 12.5 is shown as
        // 12.50.
        canvas.drawText(String.format(Locale.US, "%.2f", realTimeValue), cx, cy + headerRadius + realTimeValueTextSize, paint);

        // Pointer.
        float span = Math.max(1, maxValue - minValue);
        // The ratio is clamped to 0..1 so the pointer stays on the arc even if realTimeValue lies
        // outside the scale. For example, 25 on a 0–100 scale gives 0.25, which points to 150 + 60
        // = 210°.
        float ratio = Math.max(0f, Math.min(1f, (realTimeValue - minValue) / span));
        double a = Math.toRadians(startAngle + sweepAngle * ratio);
        paint.setColor(arcColor);
        paint.setStrokeWidth(dp(3));
        // The pointer reaches three quarters of pointerRadius, so with the default (pointerRadius
        // = radius) it stops short of the tick marks.
        float len = pointerRadius * 0.75f;
        canvas.drawLine(cx, cy, cx + (float) Math.cos(a) * len, cy + (float) Math.sin(a) * len, paint);
        // The paint style is still FILL from the text step, so the hub is a solid disc.
        canvas.drawCircle(cx, cy, circleRadius, paint);
    }

    public void setRadius(int radius) {
        // Setter arguments are in dp; the radius also changes the measured size, so a new layout
        // pass is requested.
        this.radius = dp(radius);
        requestLayout();
        invalidate();
    }

    public void setArcColor(int arcColor) {
        this.arcColor = arcColor;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    /**
     * Only the drawing changes here; highlight ranges keep their own angles and are clipped again
     * against the new arc on the next draw.
     */
    public void setStartAngle(int startAngle) {
        this.startAngle = startAngle;
        invalidate();
    }

    public void setPointerRadius(int pointerRadius) {
        this.pointerRadius = dp(pointerRadius);
        invalidate();
    }

    public void setCircleRadius(int circleRadius) {
        this.circleRadius = dp(circleRadius);
        invalidate();
    }

    public void setSweepAngle(int sweepAngle) {
        this.sweepAngle = sweepAngle;
        invalidate();
    }

    public void setBigSliceCount(int bigSliceCount) {
        this.bigSliceCount = bigSliceCount;
        invalidate();
    }

    /**
     * The current value is not re-clamped here; the ratio clamp in onDraw keeps the pointer within
     * the new scale.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
    }

    public void setRealTimeValue(float realTimeValue) {
        setRealTimeValue(realTimeValue, false);
    }

    public void setRealTimeValue(float realTimeValue, boolean animate) {
        setRealTimeValue(realTimeValue, animate, DEFAULT_DURATION);
    }

    /**
     * Moves the pointer to the value, clamped to the scale; with animate it sweeps there over
     * duration milliseconds from where it is.
     */
    public void setRealTimeValue(float realTimeValue, boolean animate, long duration) {
        // The value is clamped before use. For example, 130 on a 0–100 scale becomes 100, and −5
        // becomes 0.
        float target = Math.max(minValue, Math.min(maxValue, realTimeValue));
        // A running sweep is cancelled first, so only one animator ever writes realTimeValue.
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (!animate) {
            this.realTimeValue = target;
            invalidate();
            return;
        }
        // The sweep starts from the currently shown value, which may be partway through a
        // cancelled animation, so the pointer does not jump.
        animator = ValueAnimator.ofFloat(this.realTimeValue, target);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // Each frame stores the animated value and redraws; the displayed number follows
                // the pointer.
                DashboardView.this.realTimeValue = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    public void setRealTimeValueTextSize(int realTimeValueTextSize) {
        // Text sizes given here are in sp.
        this.realTimeValueTextSize = sp(realTimeValueTextSize);
        invalidate();
    }

    public void setMeasureTextSize(int measureTextSize) {
        this.measureTextSize = sp(measureTextSize);
        invalidate();
    }

    public void setHeaderRadius(int headerRadius) {
        this.headerRadius = dp(headerRadius);
        invalidate();
    }

    public void setHeaderTitle(String headerTitle) {
        // A null title is stored as an empty string, so onDraw always has text to draw.
        this.headerTitle = headerTitle == null ? "" : headerTitle;
        invalidate();
    }

    public void setHeaderTextSize(int headerTextSize) {
        this.headerTextSize = sp(headerTextSize);
        invalidate();
    }

    public void setStripeWidth(int stripeWidth) {
        // The stripe width adds to the measured size in OUTER mode, so a new layout pass is
        // requested.
        this.stripeWidth = dp(stripeWidth);
        requestLayout();
        invalidate();
    }

    public void setStripeMode(StripeMode stripeMode) {
        this.stripeMode = stripeMode;
        requestLayout();
        invalidate();
    }

    public void setStripeHighlightColorAndRange(List<HighlightCR> highlights) {
        // The given list is stored as the same object, not copied, so later changes the caller
        // makes to it show up on the next draw; null becomes an empty list.
        this.highlights = highlights == null ? new ArrayList<HighlightCR>() : highlights;
        invalidate();
    }
}
