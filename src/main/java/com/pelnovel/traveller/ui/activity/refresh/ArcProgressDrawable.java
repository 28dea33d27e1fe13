/*
 * Draws a refresh indicator as a rounded arc stroke. While the user pulls, setProgress grows the
 * arc up to 340 degrees and blends its colour between the first two colours. After start, each
 * draw advances a frame counter, recolours and rotates the arc, then invalidates itself, so
 * drawing repeats until stop clears running. setColors must run before setProgress or start,
 * because both index the colour array, and onBoundsChange must run before draw to create
 * arcBounds.
 */
package com.pelnovel.traveller.ui.activity.refresh;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.TypedValue;

class ArcProgressDrawable extends RefreshIndicatorDrawable {

    private Handler handler = new Handler();
    private Path path;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RectF arcBounds;
    private float sweepAngle;
    private boolean running;
    private int frame;
    private float rotation;
    private int[] colors;
    private int arcSize;
    private int finalOffset;

    ArcProgressDrawable(Context context, PullRefreshLayout layout) {
        super(context, layout);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(dpToPx(3));
        paint.setStrokeCap(Paint.Cap.ROUND);
        path = new Path();
    }

    @Override
    public void setProgress(float progress) {
        paint.setColor(blendColor(progress, colors[0], colors[1]));
        // Progress maps linearly to the sweep: 0.5 gives 170 degrees and 1 gives 340, so a full
        // pull still leaves a small gap.
        sweepAngle = progress * 340;
    }

    @Override
    public void setColors(int[] colors) {
        this.colors = colors;
    }

    @Override
    public void offsetBy(int offset) {
        // The offset itself is not used, and each change only triggers a redraw.
        invalidateSelf();
    }

    @Override
    public void start() {
        // draw increments before recolouring, so the first spinning frame is 51, which falls in
        // the second colour segment.
        frame = 50;
        running = true;
        invalidateSelf();
    }

    private void updateColor(int i) {
        // The frame cycle spans 0..200 and 200 folds to 0, so index stays within 0..3 and colors
        // needs at least four entries. Example: frame 75 gives index 1 and offset 0.5, which is
        // halfway from colors[1] to colors[2] at 180 degrees of rotation.
        i = i == 200 ? 0 : i;
        int index = i / 50;
        float offset = (i % 50) / 50f;
        // = (nextcolor - currentcolor) * offset + currentcolor
        paint.setColor(blendColor(offset, colors[index], colors[(index + 1) % colors.length]));
        rotation = 360 * offset;
    }

    @Override
    public void stop() {
        running = false;
        // Only the spin stops, and frame and paint colour keep their last values.
        rotation = 0;
    }

    @Override
    public boolean isRunning() {
        return running;
    }

    @Override
    protected void onBoundsChange(Rect bounds) {
        super.onBoundsChange(bounds);
        finalOffset = getRefreshLayout().getFinalOffset();
        arcSize = finalOffset;
        // The arc box is a square with side finalOffset, centred horizontally and hanging from the
        // top edge. Example: width 400 and finalOffset 120 give 140..260 across and top..top+120
        // down, which the inset then shrinks by 15dp on every side.
        arcBounds = new RectF(bounds.width()/2 - (finalOffset/2), bounds.top, bounds.width()/2 + (finalOffset/2), bounds.top + arcSize);
        arcBounds.inset(dpToPx(15), dpToPx(15));
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.rotate(rotation, arcBounds.centerX(), arcBounds.centerY());
        drawArc(canvas);
        canvas.restore();
        // Invalidating from inside draw schedules the next frame, which forms the animation loop
        // until stop.
        if (running) {
            frame = frame >= 200 ? 0 : frame + 1;
            updateColor(frame);
            invalidateSelf();
        }
    }

    private void drawArc(Canvas canvas) {
        path.reset();
        // The sweep starts at 270 degrees (twelve o'clock) and runs clockwise, and forceMoveTo
        // starts a fresh contour each time.
        path.arcTo(arcBounds, 270, sweepAngle, true);
        canvas.drawPath(path, paint);
    }

    private int dpToPx(int dp) {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, metrics);
    }

    /**
     * Interpolates each ARGB channel linearly and truncates to whole values, so offset 0 returns
     * currentColor, and offset 1 returns nextColor.
     */
    private int blendColor(float offset, int currentColor, int nextColor) {
        int a1 = currentColor >> 24 & 0xff;
        int r1 = currentColor >> 16 & 0xff;
        int g1 = currentColor >> 8 & 0xff;
        int b1 = currentColor & 0xff;

        int a2 = nextColor >> 24 & 0xff;
        int r2 = nextColor >> 16 & 0xff;
        int g2 = nextColor >> 8 & 0xff;
        int b2 = nextColor & 0xff;

        a1 += (int) (offset * (a2 - a1));
        r1 += (int) (offset * (r2 - r1));
        g1 += (int) (offset * (g2 - g1));
        b1 += (int) (offset * (b2 - b1));

        return a1 << 24 | r1 << 16 | g1 << 8 | b1;
    }
}
