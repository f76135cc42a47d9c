/*
 * Mutable holder of two ints, startArc and duration, and a long color, each with a getter and a
 * setter. The fields are package-private, so code in the same package can also set them directly.
 */
package com.brasanex.byetuo.Adapter;

public class DrawItem {
    int startArc, duration;
    long color;

    public DrawItem(int startArc, int duration, long color) {
        this.startArc = startArc;
        this.duration = duration;
        this.color = color;
    }

    public int getStartArc() {
        return startArc;
    }

    public int getDuration() {
        return duration;
    }

    public long getColor() {
        return color;
    }

    public void setStartArc(int startArc) {
        this.startArc = startArc;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setColor(long color) {
        this.color = color;
    }
}
