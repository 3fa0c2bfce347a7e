package com.mellador.common.utils;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * A ClickableSpan drawn in the given text and background colours, underlined or not.
 */
public abstract class ClickableSpanBase extends ClickableSpan {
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
        ds.bgColor = backgroundColor;
        ds.setUnderlineText(underline);
    }
}
