/*
 * Makes pages slide vertically: the X shift cancels the pager's horizontal offset, and Y moves by
 * position times height.
 */
package com.briretix.global.mimic.widget.verticalviewpager;

import android.support.v4.view.ViewPager;
import android.view.View;

public class DefaultTransformer implements ViewPager.PageTransformer {

  @Override
  public void transformPage(View view, float position) {

    float alpha = 0;
    // Position 0.25 gives alpha 0.75, and -0.5 gives 0.5; a page one or more pages away gets alpha
    // 0.
    if (0 <= position && position <= 1) {
      alpha = 1 - position;
    } else if (-1 < position && position < 0) {
      alpha = position + 1;
    }

    float translationX = -view.getWidth() * position;

    view.setAlpha(alpha);
    view.setTranslationX(translationX);
    view.setTranslationY(position * view.getHeight());
  }
}
