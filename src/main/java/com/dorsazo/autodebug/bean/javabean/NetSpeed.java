package com.dorsazo.autodebug.bean.javabean;

/**
 * One speed sample in MB/s: the current and the average rate and the sample index.
 */
public class NetSpeed {
    private float currentSpeed;
    private float avageSpeed;
    private int index;

    public void setCurrentSpeed(float currentSpeed) {
        this.currentSpeed = currentSpeed;
    }

    public float getAvageSpeed() {
        return avageSpeed;
    }

    public void setAvageSpeed(float avageSpeed) {
        this.avageSpeed = avageSpeed;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
