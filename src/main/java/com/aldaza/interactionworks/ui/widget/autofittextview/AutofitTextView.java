/*
 * Keeps single-line text inside the view's width by stepping the size down 1 px at a time from the
 * size the layout set. It refits whenever the text changes or the width changes.
 */
package com.aldaza.interactionworks.ui.widget.autofittextview;

import android.content.Context;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * A one-line TextView that shrinks its text size, never below MIN_TEXT_SIZE_SP, until the text
 * fits its width. The size from the layout is the largest size used.
 */
public class AutofitTextView extends TextView {

    private static final float MIN_TEXT_SIZE_SP = 8;

    private float maxTextSize;
    private float minTextSize;
    private boolean ready;
    private final TextPaint measurePaint = new TextPaint();

    public AutofitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine(true);
        // In pixels. A later outside call to setTextSize does not change this upper bound.
        maxTextSize = getTextSize();
        minTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, MIN_TEXT_SIZE_SP,
                getResources().getDisplayMetrics());
        // onTextChanged runs inside TextView's constructor, before the sizes above are known.
        ready = true;
        refitText();
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        refitText();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw) {
            refitText();
        }
    }

    private void refitText() {
        if (!ready) {
            return;
        }
        // Compound padding includes any drawables beside the text as well as the padding.
        int available = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        // Before layout the width is 0, so fitting waits for onSizeChanged.
        if (available <= 0) {
            return;
        }
        String text = getText().toString();
        // Measuring with a copy leaves the displayed paint's size unchanged until the final result
        // is applied.
        measurePaint.set(getPaint());
        float size = maxTextSize;
        measurePaint.setTextSize(size);
        // Example: text measuring 300 px at 48 px, in a 200 px space, scales roughly in
        // proportion, so the loop stops near 32 px. Text that fits at the minimum size still stops
        // at the minimum.
        while (size > minTextSize && measurePaint.measureText(text) > available) {
            // Clamping makes the last step land exactly on minTextSize instead of going below it.
            size = Math.max(minTextSize, size - 1);
            measurePaint.setTextSize(size);
        }
        // setTextSize requests a new layout, so it is skipped when the size is already right.
        if (size != getTextSize()) {
            setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
}
