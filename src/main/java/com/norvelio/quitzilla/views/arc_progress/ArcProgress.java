/*
 * Draws a round progress gauge: a grey 270 degree arc track, the same arc filled up to the
 * progress in another color, a large text in its middle and a smaller one at the bottom. Each
 * setter stores its value and calls invalidate, so onDraw repaints from the fields. The paints and
 * the oval are reused on every draw.
 */
package com.norvelio.quitzilla.views.arc_progress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A 270 degree arc that fills with the progress (0 to 100), a central text in it and a bottom
 * text under it.
 */
public class ArcProgress extends View {

    private static final float ARC_ANGLE = 270f;

    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private int progress;
    private int finishedStrokeColor = Color.DKGRAY;
    private int unfinishedStrokeColor = Color.LTGRAY;
    private String centralText = "";
    private String bottomText = "";

    public ArcProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        // The stroke is 4dp, so 8 pixels at density 2; onDraw also insets the arc by this width.
        arcPaint.setStrokeWidth(4 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(int progress) {
        // Clamped to 0..100, so 150 draws a full arc and -5 an empty one.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setFinishedStrokeColor(int color) {
        finishedStrokeColor = color;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setCentralText(String text) {
        centralText = text;
        invalidate();
    }

    public String getCentralText() {
        return centralText;
    }

    public void setBottomText(String text) {
        bottomText = text;
        invalidate();
    }

    public String getBottomText() {
        return bottomText;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float stroke = arcPaint.getStrokeWidth();
        // The gauge fills the top-left square of the view: on a 300 by 200 view, size is 200.
        float size = Math.min(getWidth(), getHeight());
        oval.set(stroke, stroke, size - stroke, size - stroke);
        // Canvas angles run clockwise from three o'clock, so the arc starts at 135 degrees (lower
        // left) and its 270 degree sweep ends at 45 (lower right), leaving the gap at the bottom.
        float start = 90 + (360 - ARC_ANGLE) / 2;
        arcPaint.setColor(unfinishedStrokeColor);
        canvas.drawArc(oval, start, ARC_ANGLE, false, arcPaint);
        arcPaint.setColor(finishedStrokeColor);
        // Drawn over the track from the same start; progress 40 sweeps 270 * 40 / 100 = 108
        // degrees.
        canvas.drawArc(oval, start, ARC_ANGLE * progress / 100f, false, arcPaint);
        textPaint.setTextSize(size / 4);
        // The text is centered on x; moving the baseline down by a third of the text size puts the
        // glyphs near the vertical middle.
        canvas.drawText(centralText, size / 2, size / 2 + textPaint.getTextSize() / 3, textPaint);
        textPaint.setTextSize(size / 8);
        // Its baseline sits one stroke width above the bottom, inside the arc's gap.
        canvas.drawText(bottomText, size / 2, size - stroke, textPaint);
    }
}
