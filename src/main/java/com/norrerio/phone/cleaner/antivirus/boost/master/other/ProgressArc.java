/*
 * Models one arc of a circular progress chart: a sweep in degrees, a label, a color, and
 * coordinates that animate moves toward a target. The copy constructor makes an arc that starts at
 * a given point and heads for another arc's coordinates, while keeping that arc's sweep, label and
 * color.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.other;

public class ProgressArc {
    private float x;
    private float y;
    private float sweep;
    private String label;
    private int color;
    private float targetX;
    private float targetY;
    int speed = 5;

    /**
     * Starts at the given position and animates toward arc's position, keeping arc's sweep, label
     * and color.
     */
    ProgressArc(float x, float y, ProgressArc arc) {
        this.x = x;
        this.y = y;
        this.targetX = arc.getX();
        this.targetY = arc.getY();
        this.sweep = arc.getSweep();
        this.label = arc.getLabel();
        this.color = arc.getColor();
    }

    public ProgressArc(float progress, int color) {
        this(progress, null, color);
    }

    ProgressArc(float progress, String label, int color) {
        // Percent maps to degrees, so 25 gives a sweep of 90.
        this.sweep = (progress * 360) / 100f;
        this.label = label;
        this.color = color;
    }

    // Moves the value one step toward the target, snapping to it once within a step.
    private float approach(float now, float target, int speed) {
        if (now < target)
            now += speed;
        else if (now > target)
            now -= speed;
        // With speed 5, moving from 12 toward 20 gives 17; the next step reaches 22, which is
        // within 5 of 20, so the value snaps to 20.
        if (Math.abs(target - now) < speed)
            now = target;
        return now;
    }

    void setPosition(float x, float y) {
        this.x = x;
        this.y = y;
    }

    boolean isActive() {
        // Color 0, fully transparent, marks the arc inactive.
        return color != 0;
    }

    boolean isAtTarget() {
        return x == targetX && y == targetY;
    }

    void animate() {
        x = approach(x, targetX, speed);
        y = approach(y, targetY, speed);
        // After each step the sweep is recomputed as y minus x, so the two coordinates act as the
        // arc's start and end.
        sweep = y - x;
    }

    String getPercentText() {
        // Reverses the constructor's conversion and truncates the result, so a sweep of 90 gives
        // "25%".
        return String.valueOf((int) ((sweep / 360) * 100)) + "%";
    }

    public int getColor() {
        return color;
    }

    public String getLabel() {
        return label;
    }

    public float getSweep() {
        return sweep;
    }

    public float getX() {
        return x;
    }

    public float getY() {
        return y;
    }
}
