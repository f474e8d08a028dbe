/*
 * A SeekBar that draws its own track as consecutive coloured BMI segments, with a text label at
 * each segment's right edge, and then lets SeekBar draw the thumb over them. setSegments replaces
 * both lists and redraws. Null inputs become empty, so onDraw then draws only the thumb.
 */
package com.talvovio.exerciseforkids.Views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;

import seekbar.BmiSegment;

// SeekBar whose track is split into coloured BMI ranges with threshold labels.
public class CustomSeekBar extends SeekBar {

    private ArrayList<BmiSegment> segments = new ArrayList<>();
    private String[] labels = new String[0];
    private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;

    public CustomSeekBar(Context context) {
        this(context, null);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        // The segments replace the default track; only the thumb is drawn by SeekBar.
        setProgressDrawable(new ColorDrawable(Color.TRANSPARENT));
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        // Label size is 12 sp, which follows the user's font scale, while the bar height in onDraw
        // uses plain density.
        labelPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setSegments(ArrayList<BmiSegment> segments, String[] labels) {
        this.segments = segments != null ? segments : new ArrayList<BmiSegment>();
        this.labels = labels != null ? labels : new String[0];
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float barHeight = 8 * density;
        float top = getHeight() / 2f - barHeight / 2f;
        float x = left;
        for (int i = 0; i < segments.size(); i++) {
            BmiSegment segment = segments.get(i);
            // Each segment's progress is a percentage of the content width, e.g. 25 on a 300 px
            // track is 75 px, and each segment starts where the previous one ended.
            float end = x + width * segment.progress / 100f;
            barPaint.setColor(ContextCompat.getColor(getContext(), segment.color));
            canvas.drawRect(x, top, end, top + barHeight, barPaint);
            // Label at the segment's right boundary, kept inside the view.
            if (i < labels.length) {
                float half = labelPaint.measureText(labels[i]) / 2f;
                // Label i pairs with segment i, and labels beyond the segment count are not drawn.
                // Clamping keeps half the text width on each side inside the view, e.g. a 20 px
                // label for a segment ending at 295 in a 300 px view is centred at 290.
                float lx = Math.max(half, Math.min(end, getWidth() - half));
                canvas.drawText(labels[i], lx, top - 4 * density, labelPaint);
            }
            x = end;
        }
        // Thumb on top.
        super.onDraw(canvas);
    }
}
