/*
 * Fades each ViewPager page by its distance from the centre. It cancels the horizontal scroll with
 * translationX = -width * position and moves the page vertically by position * height, so the page
 * change looks vertical.
 */
package com.dortabex.center.ui.widget;

import android.support.v4.view.ViewPager;
import android.view.View;

public class FadeTranslatePageTransformer implements  ViewPager.PageTransformer {
	
	public FadeTranslatePageTransformer() {

	}

 

	@Override
	public void transformPage(View page, float position) {
		// For position 0.5 the alpha is 0.5, and for -0.25 it is 0.75; pages at or beyond ±1 stay
		// fully transparent.
		float alpha = 0;
		
		if (0 <= position && position <= 1) {
			alpha = 1 - position;
		} else if (-1 < position && position < 0) {
			alpha = position + 1;
		}
		
		page.setAlpha(alpha);
		page.setTranslationX(page.getWidth() * -position);
		page.setTranslationY(position * page.getHeight());
	}
}
