package com.dorsazo.autodebug.ui;

/**
 * A coloured stretch of the gauge's stripe: from startAngle, sweepAngle degrees, in color.
 */
public class HighlightCR {
    private int startAngle;
    private int sweepAngle;
    private int color;

    public HighlightCR(int startAngle, int sweepAngle, int color) {
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.color = color;
    }

    public int getStartAngle() {
        return startAngle;
    }

    public int getSweepAngle() {
        return sweepAngle;
    }

    public int getColor() {
        return color;
    }
}
