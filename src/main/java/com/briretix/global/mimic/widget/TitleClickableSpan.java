package com.briretix.global.mimic.widget;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

/**
 * Clickable part of a video title: drawn in the link colour, without an underline.
 */
public abstract class TitleClickableSpan extends ClickableSpan {

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }
}
