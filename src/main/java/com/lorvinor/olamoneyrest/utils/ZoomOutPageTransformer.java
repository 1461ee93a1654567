/*
 * ViewPager page transformer that shrinks and fades pages as they move away from the centre, and
 * hides pages more than one page width away.
 */
package com.lorvinor.olamoneyrest.utils;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class ZoomOutPageTransformer implements ViewPager.PageTransformer {
    private static final float MIN_SCALE = 0.85f;
    /**
     * Static, so setMinAlpha changes the fade floor for every instance.
     */
    private static float minAlpha = 0.5f;

    public void transformPage(View view, float position) {
        int pageWidth = view.getWidth();
        int pageHeight = view.getHeight();
        if (position < -1) {
            view.setAlpha(0);

        } else if (position <= 1) {
            // Scale falls from 1 at the centre to MIN_SCALE. At position 0.1 the scale is 0.9, and
            // from 0.15 outward it stays at 0.85.
            float scaleFactor = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = pageHeight * (1 - scaleFactor) / 2;
            float horzMargin = pageWidth * (1 - scaleFactor) / 2;

            if (position < 0) {
                view.setTranslationX(horzMargin - vertMargin / 2);
            } else {
                view.setTranslationX(-horzMargin + vertMargin / 2);
            }

            // Scale the page down (between MIN_SCALE and 1)
            view.setScaleX(scaleFactor);
            view.setScaleY(scaleFactor);

            // Fade the page relative to its size.
            float alpha = minAlpha + (((scaleFactor - MIN_SCALE) / (1 - MIN_SCALE)) * (1 - minAlpha));
            view.setAlpha(alpha);

        } else {
            view.setAlpha(0);
        }
    }

    public void setMinAlpha(float value){
        minAlpha=value;
    }
}
