/*
 * Draws a pull-to-refresh indicator made of two arrows. Up to progress 0.5, two straight arrowed
 * lines slide toward the centre from below and above. Past 0.5, the lines shorten while arcs of up
 * to 153 degrees grow around the centre, and the arrowheads rotate to the arc ends. offsetBy
 * accumulates the drag, which shifts the drawing down by half. Pulling past the final offset while
 * idle spins the drawing. start makes each draw add 10 degrees and invalidate again until stop.
 */
package com.pelnovel.traveller.ui.activity.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class ArrowProgressDrawable extends RefreshIndicatorDrawable {

    final float arcSweep = 153.0F;

    final float radius = dpToPx(12);
    // arc length of the sweep (153 degrees in radians) times the radius
    final float arrowLength = (float) (2.670353755551324 * radius);

    final float strokeWidth = dpToPx(3);

    /**
     * The tip is 15% of the arrow length, and 0.436 radians is 25 degrees. Example: radius 36px
     * gives arrowLength about 96.1, tipLength 14, tipDx 5 and tipDy 12, with each value truncated
     * to whole pixels.
     */
    final float tipLength = (int)(0.15d * arrowLength);
    final float tipAngle = 0.43633232F;
    final float tipDx = (int)(tipLength * Math.sin(tipAngle));
    final float tipDy = (int)(tipLength * Math.cos(tipAngle));

    final Paint paint;

    float progress;
    int offset;
    float centerX;
    float centerY;
    RectF arcBounds;
    float finalOffset;
    float width;
    boolean running;

    float rotation;

    public ArrowProgressDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);

        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);

        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        finalOffset = getRefreshLayout().getFinalOffset();
        width = finalOffset;
        // The box is a square of side finalOffset, centred horizontally on the top edge with half
        // of it above the top. draw clips to this box after shifting it down.
        arcBounds = new RectF(bounds.width() / 2 - width/2, bounds.top - finalOffset/2, bounds.width() / 2 + width/2, bounds.top + finalOffset/2);
        centerX = arcBounds.centerX();
        centerY = arcBounds.centerY();
    }

    @Override
    public void setProgress(float progress) {
        this.progress = progress;
        invalidateSelf();
    }

    @Override
    public void setColors(int[] colors) {
        if (colors != null && colors.length > 0) paint.setColor(colors[0]);
    }

    @Override
    public void offsetBy(int delta) {
        offset += delta;
        invalidateSelf();
    }

    @Override
    public void start() {
        running = true;
        rotation = 0;
        invalidateSelf();
    }

    @Override
    public void stop() {
        running = false;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        // The integer offset is halved with integer division, so the indicator moves at half the
        // drag speed.
        canvas.translate(0, (int) (offset / 2));
        canvas.clipRect(arcBounds);

        // Overpull spins one full turn per finalOffset of extra drag. Example: finalOffset 100 and
        // offset 150 give 180 degrees.
        if (offset > finalOffset && !isRunning()) {
            canvas.rotate( 360 * ((offset - finalOffset) / finalOffset), centerX, centerY);
        }

        if (isRunning()) {
            canvas.rotate(rotation, centerX, centerY);
            // The animation turns 10 degrees per frame, or 36 frames per turn, and resets to 0
            // after reaching 360.
            rotation = rotation < 360 ? rotation + 10 : 0;
            invalidateSelf();
        }

        if (progress <= 0.5f) {
            // p rescales 0..0.5 to 0..1. At p 0 the left line starts arrowLength below the centre
            // and the right line starts arrowLength above it, and at p 1 both start level with the
            // centre.
            float p = progress / 0.5f;
            // 2 lines at the end ready to fall down
            float left = centerX - radius;
            float top = centerY + arrowLength - (arrowLength * p);
            // left line
            canvas.drawLine(left, top, left, top + arrowLength, paint);
            canvas.drawLine(left, top, left - tipDx, top + tipDy, paint);
            // right line
            float right = centerX + radius;
            float bottom = centerY - arrowLength + (arrowLength * p);
            canvas.drawLine(right, bottom, right, bottom - arrowLength, paint);
            canvas.drawLine(right, bottom, right + tipDx, bottom - tipDy, paint);
        } else {
            // In the second half each line runs from the centre toward its moving end, so at p 1
            // both lines shrink to zero length while the arcs reach the full 153 degrees.
            float p = (progress - 0.5f) / 0.5f;
            // aligned vertically in center
            float left = centerX - radius;
            float top = centerY + arrowLength - (arrowLength * p);
            canvas.drawLine(left, centerY, left, top, paint);
            final RectF circle = new RectF(centerX - radius, centerY - radius, centerX + radius, centerY + radius);
            // The left arc starts at 180 degrees and the right arc at 0 degrees, and both sweep
            // clockwise by the same angle.
            canvas.drawArc(circle, 180, arcSweep * p, false, paint);
            float right = centerX + radius;
            float bottom = centerY - arrowLength + (arrowLength * p);
            canvas.drawLine(right, centerY, right, bottom, paint);
            canvas.drawArc(circle, 0, arcSweep * p, false, paint);
            canvas.save();
            // Rotating by the current sweep carries the arrowheads from the arc start points to
            // the arc ends.
            canvas.rotate(arcSweep * p, centerX, centerY);
            canvas.drawLine(left, centerY, left - tipDx, centerY + tipDy, paint);
            canvas.drawLine(right, centerY, right + tipDx, centerY - tipDy, paint);
            canvas.restore();
        }
        canvas.restore();
    }

    private int dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }
}
