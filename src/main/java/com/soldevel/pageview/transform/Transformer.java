/*
 * Each enum constant wraps one ViewPager.PageTransformer, which getTransformer hands out;
 * ZoomOutSlide is the only constant.
 */
package com.soldevel.pageview.transform;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformers for PageView.addPageTransformer.
 */
public enum Transformer {
    /**
     * Pages beside the current one shrink to 85 % and fade to half while they slide.
     */
    ZoomOutSlide(new ViewPager.PageTransformer() {
        private static final float MIN_SCALE = 0.85f;
        private static final float MIN_ALPHA = 0.5f;

        @Override
        public void transformPage(View page, float position) {
            // A page more than one width away is hidden; its scale and translation stay as last
            // set.
            if (position < -1 || position > 1) {
                page.setAlpha(0);
                return;
            }
            // The scale falls with the distance and stops at 0.85: position 0.1 gives 0.9, while
            // 0.5 gives 0.85, not 0.5.
            float scale = Math.max(MIN_SCALE, 1 - Math.abs(position));
            float vertMargin = page.getHeight() * (1 - scale) / 2;
            float horzMargin = page.getWidth() * (1 - scale) / 2;
            // Pulls the shrunk page back toward the centre by its side margin, less half the top
            // margin; a page on the left (negative position) moves right.
            page.setTranslationX(position < 0 ? horzMargin - vertMargin / 2 : -horzMargin + vertMargin / 2);
            page.setScaleX(scale);
            page.setScaleY(scale);
            // Maps the scale range 0.85–1 onto the alpha range 0.5–1: a scale of 0.9 gives 0.5 +
            // (0.05 / 0.15) × 0.5 ≈ 0.67.
            page.setAlpha(MIN_ALPHA + (scale - MIN_SCALE) / (1 - MIN_SCALE) * (1 - MIN_ALPHA));
        }
    });

    private final ViewPager.PageTransformer mTransformer;

    Transformer(ViewPager.PageTransformer transformer) {
        mTransformer = transformer;
    }

    public ViewPager.PageTransformer getTransformer() {
        return mTransformer;
    }
}
