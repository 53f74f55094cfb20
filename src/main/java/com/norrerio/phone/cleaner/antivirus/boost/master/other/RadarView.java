/*
 * Draws a radar face that turns only between start and stop. The turn runnable moves angle by 3
 * degrees every 16 ms and redraws. onDraw paints optional rings, a trailing wedge and the sweep
 * line from that angle.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A radar screen: a sweep that turns while started, over range circles when they are shown.
 */
public class RadarView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private boolean showCircles;
    private boolean running;
    // where the sweep points, in degrees clockwise from the right
    private float angle;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            // 120 steps make a full turn, about two seconds, and the modulo keeps angle within 0
            // to 360.
            angle = (angle + 3) % 360;
            invalidate();
            if (running) {
                postDelayed(this, 16);
            }
        }
    };

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.rgb(46, 125, 50));
        circlePaint.setStyle(Paint.Style.STROKE);
        circlePaint.setStrokeWidth(3);
        sweepPaint.setColor(Color.argb(140, 76, 175, 80));
    }

    public void setShowCircles(boolean show) {
        showCircles = show;
        invalidate();
    }

    public void start() {
        // The guard keeps a second start from posting another copy of turn, which would double the
        // speed.
        if (!running) {
            running = true;
            post(turn);
        }
    }

    public void stop() {
        running = false;
        // Setting running to false alone would still let one pending run draw a step; removing it
        // stops the sweep at once.
        removeCallbacks(turn);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Taking 2 off keeps the 3-pixel stroke of the outer ring inside the view.
        float radius = Math.min(cx, cy) - 2;
        if (showCircles) {
            for (int i = 1; i <= 3; i++) {
                canvas.drawCircle(cx, cy, radius * i / 3, circlePaint);
            }
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // a 45 degree wedge that trails behind the sweep line
        canvas.drawArc(oval, angle - 45, 45, true, sweepPaint);
        double rad = Math.toRadians(angle);
        // Uses the same angles as drawArc, 0 at the right and growing clockwise, so the line lies
        // on the wedge's leading edge.
        canvas.drawLine(cx, cy, cx + (float) Math.cos(rad) * radius, cy + (float) Math.sin(rad) * radius, circlePaint);
    }
}
