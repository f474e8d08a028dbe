/*
 * Custom view that draws a dial gauge: a grey 270 degree scale open at the bottom, a coloured arc
 * and needle for the current value, tick marks with three labels, and the rounded value with the
 * unit text from SpeedUnit. speedTo animates to a value and setSpeedAt jumps to it. Both cancel
 * any running animation and clamp their target between 0 and maxSpeed.
 */
package com.talvovio.exerciseforkids.SpeedView;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.talvovio.exerciseforkids.R;

// Half-open dial gauge: an arc scale, a needle, the value and SpeedUnit.unit.
public class SpeedView extends View {

    /**
     * Canvas angles run clockwise from 3 o'clock, so starting at 135 and sweeping 270 ends at 45.
     * This leaves the bottom quarter open for the value text.
     */
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final int TICKS = 10;

    private float maxSpeed = 100f;
    private float speed = 0f;
    private boolean unitUnderSpeedText = false;
    private ValueAnimator animator;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint needlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arcRect = new RectF();

    public SpeedView(Context context) {
        this(context, null);
    }

    public SpeedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(12 * density);
        arcPaint.setColor(Color.LTGRAY);
        valuePaint.setStyle(Paint.Style.STROKE);
        valuePaint.setStrokeWidth(12 * density);
        valuePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        needlePaint.setStrokeWidth(4 * density);
        needlePaint.setStrokeCap(Paint.Cap.ROUND);
        needlePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setMaxSpeed(float maxSpeed) {
        // A non-positive or NaN maximum becomes 1, which keeps speed / maxSpeed in onDraw from
        // dividing by zero. The current value is then re-clamped, e.g. 80 under a new maximum of
        // 50 becomes 50.
        this.maxSpeed = maxSpeed > 0 ? maxSpeed : 1f;
        speed = clamp(speed);
        invalidate();
    }

    public float getSpeed() {
        return speed;
    }

    // Moves the needle to the value with a short animation.
    public void speedTo(float value) {
        cancelAnimation();
        // The animation starts from the value now on screen, which may be partway through a
        // cancelled animation, so the needle continues from where it is.
        animator = ValueAnimator.ofFloat(speed, clamp(value));
        animator.setDuration(800);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                speed = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    // Jumps to the value at once.
    public void setSpeedAt(float value) {
        // Cancelling first matters, because a running animator would otherwise overwrite speed on
        // its next frame.
        cancelAnimation();
        speed = clamp(value);
        invalidate();
    }

    public void setUnitUnderSpeedText(boolean under) {
        unitUnderSpeedText = under;
        invalidate();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    private float clamp(float value) {
        if (Float.isNaN(value) || value < 0) {
            return 0f;
        }
        return Math.min(value, maxSpeed);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the animator so it no longer updates and invalidates a view that has left its
        // window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Asks for a 200 dp square, and resolveSize keeps that within an exact or at-most size
        // given by the parent.
        int size = (int) (200 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        float stroke = arcPaint.getStrokeWidth();
        // The stroke is subtracted so the 12 dp arc stays inside the content area, e.g. 200 by 200
        // px with a 12 px stroke gives radius 88. If no radius is left, the view draws nothing.
        float radius = Math.min(w, h) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getPaddingLeft() + w / 2f;
        float cy = getPaddingTop() + h / 2f;
        arcRect.set(cx - radius, cy - radius, cx + radius, cy + radius);

        // Scale and filled part up to the value.
        float fraction = speed / maxSpeed;
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE, false, arcPaint);
        canvas.drawArc(arcRect, START_ANGLE, SWEEP_ANGLE * fraction, false, valuePaint);

        // Ticks with labels at 0, half and max.
        textPaint.setTextSize(radius * 0.11f);
        for (int i = 0; i <= TICKS; i++) {
            double a = Math.toRadians(START_ANGLE + SWEEP_ANGLE * i / TICKS);
            float cos = (float) Math.cos(a);
            float sin = (float) Math.sin(a);
            // Ticks run from 1.6 strokes to 1 stroke inside the arc's centre line, which is 68.8
            // to 76 px in the 88 px example.
            float inner = radius - stroke * 1.6f;
            float outer = radius - stroke;
            canvas.drawLine(cx + inner * cos, cy + inner * sin, cx + outer * cos, cy + outer * sin, textPaint);
            // With ten intervals this labels i = 0, 5 and 10, e.g. 0, 50 and 100 for a maximum of
            // 100. Each label sits three strokes in and is lowered by a third of the text size to
            // look vertically centred.
            if (i % (TICKS / 2) == 0) {
                float r = radius - stroke * 3f;
                String label = String.valueOf(Math.round(maxSpeed * i / TICKS));
                canvas.drawText(label, cx + r * cos, cy + r * sin + textPaint.getTextSize() / 3f, textPaint);
            }
        }

        // Needle.
        double needle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * fraction);
        float len = radius * 0.75f;
        canvas.drawLine(cx, cy, cx + len * (float) Math.cos(needle), cy + len * (float) Math.sin(needle), needlePaint);
        canvas.drawCircle(cx, cy, needlePaint.getStrokeWidth() * 1.5f, needlePaint);

        // Value and unit in the open bottom of the dial.
        String value = String.valueOf(Math.round(speed));
        String unit = SpeedUnit.unit != null ? SpeedUnit.unit : "";
        float valueSize = radius * 0.28f;
        float unitSize = radius * 0.14f;
        float baseline = cy + radius * 0.6f;
        textPaint.setTextSize(valueSize);
        if (unitUnderSpeedText) {
            canvas.drawText(value, cx, baseline, textPaint);
            textPaint.setTextSize(unitSize);
            canvas.drawText(unit, cx, baseline + unitSize * 1.2f, textPaint);
        } else {
            // Value and unit are measured at their own text sizes, so the pair, with a gap of a
            // third of the unit size, is centred on cx.
            float valueWidth = textPaint.measureText(value);
            textPaint.setTextSize(unitSize);
            float gap = unitSize / 3f;
            float unitWidth = textPaint.measureText(unit);
            float left = cx - (valueWidth + gap + unitWidth) / 2f;
            textPaint.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(unit, left + valueWidth + gap, baseline, textPaint);
            textPaint.setTextSize(valueSize);
            canvas.drawText(value, left, baseline, textPaint);
            // Restores centre alignment, which the tick labels and the stacked layout rely on in
            // the next frame.
            textPaint.setTextAlign(Paint.Align.CENTER);
        }
    }
}
