/*
 * Horizontal progress view drawn entirely in onDraw with three paints, laid out left to right
 * between the paddings: a blue reached bar, the integer percent text, then a grey unreached bar.
 * setMax and setProgress only store the value and invalidate. Progress is kept between 0 and max,
 * and max only ever takes positive values, so the divisions in onDraw never divide by zero.
 */
package com.nortazo.battery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * 带数字的水平进度条: the reached bar, the percent text after it, then the unreached bar.
 */
public class NumberProgressBar extends View {

    private int max = 100;
    private int progress = 0;
    private Paint reachedPaint;
    private Paint unreachedPaint;
    private Paint textPaint;
    private float barHeight;
    private float textOffset;

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        barHeight = dp(2);
        textOffset = dp(3);
        reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        reachedPaint.setColor(Color.rgb(66, 145, 241));
        unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unreachedPaint.setColor(Color.rgb(204, 204, 204));
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(Color.rgb(66, 145, 241));
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, keeping max positive for the divisions in onDraw.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress) {
        // Clamped to 0..max: with max 100, -5 becomes 0 and 130 becomes 100.
        this.progress = Math.max(0, Math.min(progress, max));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Tall enough for the taller of the text line and the bar, plus vertical padding.
        // resolveSize lets an exact or at-most spec override this.
        int height = (int) Math.max(textPaint.descent() - textPaint.ascent(), barHeight)
                + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as 18%.
        String text = progress * 100 / max + "%";
        float textWidth = textPaint.measureText(text);
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getHeight() / 2f;
        // The track leaves out the text width and a gap on each side, so at full progress the text
        // still fits before right. Example with no padding: width 300, text 30 and gap 6 leave 258
        // px, and progress 50 of 100 ends the bar at 129.
        float reachedEnd = left + (right - left - textWidth - textOffset * 2) * progress / max;

        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - barHeight / 2, reachedEnd, centerY + barHeight / 2, reachedPaint);
        }
        // At zero progress no bar is drawn, and the text starts at the left padding instead of one
        // gap further in.
        float textStart = progress > 0 ? reachedEnd + textOffset : left;
        // Shifting the baseline by half of descent plus ascent centres the glyphs vertically on
        // centerY.
        canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        float unreachedStart = textStart + textWidth + textOffset;
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - barHeight / 2, right, centerY + barHeight / 2, unreachedPaint);
        }
    }
}
