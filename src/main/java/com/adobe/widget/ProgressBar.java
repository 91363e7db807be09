/*
 * Draws a horizontal bar whose filled width follows progress out of max, inside the view's
 * padding. The constructors read the range, the progress, the drawable and the minimum height from
 * the style, falling back to a solid color drawable when none is styled; setProgress clamps the
 * value and redraws only when it changes.
 */
package com.adobe.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import ua.raldaria.isadandroid.R;

/**
 * Thin horizontal progress bar: draws its progress drawable over the part of its width that the
 * progress (0 to max) covers. Attributes: max, progress, progressDrawable, minHeight
 * (R.styleable.ProgressBar); the default style is the theme's progressBarStyle.
 */
public class ProgressBar extends View
{
    private int _max;
    private int _progress;
    private Drawable _progressDrawable;

    public ProgressBar(Context context)
    {
        this(context, null);
    }

    public ProgressBar(Context context, AttributeSet attrs)
    {
        this(context, attrs, R.attr.progressBarStyle);
    }

    public ProgressBar(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ProgressBar, defStyle, 0);
        _max = a.getInt(R.styleable.ProgressBar_max, 100);
        _progress = a.getInt(R.styleable.ProgressBar_progress, 0);
        _progressDrawable = a.getDrawable(R.styleable.ProgressBar_progressDrawable);
        setMinimumHeight(a.getDimensionPixelSize(R.styleable.ProgressBar_minHeight, 0));
        a.recycle();

        // Without a styled drawable, a plain fill in the web_progress color is used, so onDraw
        // always has something to draw.
        if (_progressDrawable == null)
            _progressDrawable = new ColorDrawable(context.getResources().getColor(R.color.web_progress));
    }

    /**
     * Sets the progress, kept between 0 and max.
     */
    public void setProgress(int progress)
    {
        // Clamping keeps the fill inside the view: with max 100, a progress of 150 becomes 100 and
        // -5 becomes 0.
        progress = Math.max(0, Math.min(progress, _max));
        // An equal value skips the redraw.
        if (progress != _progress)
        {
            _progress = progress;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        // A max of 0 or less draws nothing, which also avoids dividing by zero.
        if (_max > 0)
        {
            // Multiplying before dividing keeps integer precision: width 200, padding 10 on each
            // side, progress 25 of 100 gives 180 * 25 / 100 = 45, so the fill runs from x 10 to x
            // 55.
            _progressDrawable.setBounds(getPaddingLeft(), getPaddingTop(),
                    getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) * _progress / _max,
                    getHeight() - getPaddingBottom());
            _progressDrawable.draw(canvas);
        }
    }
}
