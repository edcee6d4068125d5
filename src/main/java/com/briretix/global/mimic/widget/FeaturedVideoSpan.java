/*
 * Text span that draws its text as white letters on a rounded, coloured badge. getSize reserves
 * 1.45 times the text width. draw fills a badge 1.3 times that width across the middle 80 percent
 * of the line height and indents the text by 0.15 times the width. The measured width is cached on
 * first use, so one instance belongs to a single piece of text and paint.
 */
package com.briretix.global.mimic.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.briretix.global.mimic.R;

public class FeaturedVideoSpan extends ReplacementSpan {

    private float mWidth;
    private Context mContext;

    public FeaturedVideoSpan(Context context) {
        mContext = context;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x,
                     int top, int y, int bottom, Paint paint) {
        // Insets 10 percent of the line height from top and bottom; for a line from 0 to 100, the
        // badge runs from 10 to 90.
        float top2 = top + (bottom - top) * 0.1f;
        float bottom2 = bottom - (bottom - top) * 0.1f;
        // For text 100 pixels wide, the badge ends at x + 130, inside the 145 pixels reserved by
        // getSize.
        float d = x + measureText(paint, text, start, end) * 1.3f;
        RectF rect = new RectF(x, top2, d, bottom2);

        paint.setColor(mContext.getResources().getColor(R.color.activity_record_progress_drawable_progress));
        canvas.drawRoundRect(rect, 10f, 10f, paint);
        paint.setColor(Color.WHITE);
        // Raises the baseline by 5% of the line height; for example, a line from 0 to 100 with
        // y = 90 draws at 85.
        canvas.drawText(text.toString(), start, end, x + (measureText(paint, text, start, end) * 0.15f), y - (bottom - top) * 0.05f, paint);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        return Math.round(measureText(paint, text, start, end) * 1.45f);
    }

    private float measureText(Paint paint, CharSequence text, int start, int end) {
        // The width is cached, but text that measures exactly 0 is measured again on every call.
        if (mWidth == 0) {
            mWidth = paint.measureText(text, start, end);
        }
        return mWidth;
    }
}
