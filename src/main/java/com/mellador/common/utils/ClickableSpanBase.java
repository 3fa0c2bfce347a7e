package com.mellador.common.utils;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.StateSet;

/**
 * A ClickableSpan drawn in the given text colour, underlined or not, on the given background colour
 * while its view is pressed.
 */
public abstract class ClickableSpanBase extends ClickableSpan {
    private static final int[] PRESSED = {android.R.attr.state_pressed};
    private final int fontColor;
    private final int backgroundColor;
    private final boolean underline;

    public ClickableSpanBase(int fontColor, int backgroundColor, boolean underline) {
        this.fontColor = fontColor;
        this.backgroundColor = backgroundColor;
        this.underline = underline;
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        ds.setColor(fontColor);
        boolean pressed = StateSet.stateSetMatches(PRESSED, ds.drawableState);
        ds.bgColor = pressed ? backgroundColor : Color.TRANSPARENT;
        ds.setUnderlineText(underline);
    }
}
