/*
 * Draws ProgressArc slices as a pie and reports which slice a tap lands on. setData lays the arcs
 * end to end from angle 0 and keeps them as hit targets. It also builds moving copies, which the
 * animator steps every 16 ms and onDraw paints. findSlice tests taps against the laid-out arcs, so
 * during the slide a tap counts where the slice will end up. Both lists share their indexes with
 * selectedPosition.
 */
package com.norrerio.phone.cleaner.antivirus.boost.master.other;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * A pie of ProgressArcs laid one after another clockwise from the top. Arc positions are angles in
 * degrees: x is where a slice starts and y where it ends. Each slice slides from the top to its
 * place, and a tap reports the slice under it, or -999 outside every slice.
 */
public class PieView extends View {

    public interface OnPieClickListener {
        void onPieClick(int pos);
    }

    private static final int NO_SLICE = -999;

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    // the arcs at their places, and the copies that are drawn while they move there
    private ArrayList<ProgressArc> arcs = new ArrayList<>();
    private ArrayList<ProgressArc> shownArcs = new ArrayList<>();
    private OnPieClickListener listener;
    private int selectedPosition = NO_SLICE;

    /**
     * Runs on the main thread through post. It always invalidates, so the last step is drawn, but
     * it posts itself again only while some copy is still moving.
     */
    private final Runnable animator = new Runnable() {
        @Override
        public void run() {
            boolean moving = false;
            for (ProgressArc arc : shownArcs) {
                if (!arc.isAtTarget()) {
                    arc.animate();
                    moving = true;
                }
            }
            invalidate();
            if (moving) {
                postDelayed(this, 16);
            }
        }
    };

    public PieView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(16 * getResources().getDisplayMetrics().density);
    }

    public void setData(ArrayList<ProgressArc> data) {
        // The caller's list is kept as it is, and setPosition below changes the caller's arcs.
        arcs = data;
        shownArcs = new ArrayList<>();
        float start = 0;
        for (ProgressArc arc : data) {
            // Positions add up: sweeps of 270 and 90 give 0 to 270 and 270 to 360.
            arc.setPosition(start, start + arc.getSweep());
            start += arc.getSweep();
            // Each copy starts from 0, 0 and is moved by animate() until isAtTarget holds.
            shownArcs.add(new ProgressArc(0, 0, arc));
        }
        // Removing any pending run first keeps a second setData from leaving two loops that each
        // step the copies, which would double the speed.
        removeCallbacks(animator);
        post(animator);
    }

    public void setOnPieClickListener(OnPieClickListener onPieClickListener) {
        listener = onPieClickListener;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        invalidate();
    }

    private float getRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        for (int i = 0; i < shownArcs.size(); i++) {
            ProgressArc arc = shownArcs.get(i);
            if (!arc.isActive()) {
                continue;
            }
            // The selected slice stands out at the full radius.
            float radius = i == selectedPosition ? getRadius() : getRadius() * 0.9f;
            oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
            slicePaint.setColor(arc.getColor());
            // Canvas angles start at three o'clock and grow clockwise, so taking 90 off puts angle
            // 0 at the top, where setData starts.
            canvas.drawArc(oval, arc.getX() - 90, arc.getSweep(), true, slicePaint);
            // The label sits at 60% of the radius along the slice's middle. A slice from 0
            // sweeping 270 has its middle at 135 - 90 = 45 canvas degrees, to the lower right.
            double middle = Math.toRadians(arc.getX() + arc.getSweep() / 2 - 90);
            canvas.drawText(arc.getPercentText(), cx + (float) Math.cos(middle) * radius * 0.6f,
                    cy + (float) Math.sin(middle) * radius * 0.6f, textPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            int pos = findSlice(event.getX() - getWidth() / 2f, event.getY() - getHeight() / 2f);
            setSelectedPosition(pos);
            if (listener != null) {
                listener.onPieClick(pos);
            }
        }
        // Returning true for every event, ACTION_DOWN included, keeps the gesture coming to this
        // view, so the ACTION_UP arrives.
        return true;
    }

    // dx and dy are measured from the centre.
    private int findSlice(float dx, float dy) {
        // The full radius is used even though unselected slices are drawn at 90% of it, so a tap
        // in that outer ring still hits its slice.
        if (Math.hypot(dx, dy) > getRadius()) {
            return NO_SLICE;
        }
        // clockwise from the top, as the slices are laid out
        float angle = (float) Math.toDegrees(Math.atan2(dy, dx)) + 90;
        // atan2 gives -180 to 180 with 0 to the right, and positive is clockwise because screen y
        // grows downward. Adding 90 and wrapping negatives gives 0 to 360 from the top: straight
        // up is 0, straight left 270, up-left -135 + 90 + 360 = 315.
        if (angle < 0) {
            angle += 360;
        }
        for (int i = 0; i < arcs.size(); i++) {
            ProgressArc arc = arcs.get(i);
            // The ends are half-open, so a tap exactly on a border belongs to the later slice.
            if (arc.isActive() && angle >= arc.getX() && angle < arc.getY()) {
                return i;
            }
        }
        return NO_SLICE;
    }
}
