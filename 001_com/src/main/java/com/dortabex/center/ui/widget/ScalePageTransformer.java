/*
 * Shrinks ViewPager pages toward 0.8 scale as they move away from the center. The page nearest the
 * center gets the highest elevation, so it draws above its neighbours.
 */
package com.dortabex.center.ui.widget;

import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;

public class ScalePageTransformer implements ViewPager.PageTransformer {
    @Override
    public void transformPage(View page, float position) {
        ViewPager pager = (ViewPager) page.getParent();
        // The raw position is multiplied by (content width + 180) / pager width. Example: width
        // 1000 with 200 padding on each side gives 780/1000. A neighbour at 1.0 then becomes 0.78
        // and scales to max(0.8, 0.22) = 0.8, while a page at 0.1 becomes 0.078 and scales to
        // 0.922.
        int scaledWidth = pager.getWidth() - pager.getPaddingLeft() - pager.getPaddingRight() + 180;
        position = position * ((float) scaledWidth / pager.getWidth());
        if (position < -1) { // [-Infinity,-1)
            page.setScaleX(0.8f);
            page.setScaleY(0.8f);
            if(Build.VERSION.SDK_INT>=21){
                page.setZ(0.0f);
            }

        } else if (position <= 1) { // [-1,1]
            float a = 0.8f;
            float b = 1.0f;
            float scaleFactor = Math.max(a, b - Math.abs(position));
            page.setScaleX(scaleFactor);
            page.setScaleY(scaleFactor);
            // Only pages within half a page of the center get Z 2. setZ exists from API 21, so
            // older devices get no elevation change.
            if (Math.abs(position) < 0.5) {
                if(Build.VERSION.SDK_INT>=21){
                    page.setZ(2.0f);
                }
            } else {
                if(Build.VERSION.SDK_INT>=21) {
                    page.setZ(1.0f);
                }
            }
        } else { // (1,+Infinity]
            page.setScaleX(0.8f);
            page.setScaleY(0.8f);
            if(Build.VERSION.SDK_INT>=21) {
                page.setZ(0.0f);
            }
        }
    }
}
