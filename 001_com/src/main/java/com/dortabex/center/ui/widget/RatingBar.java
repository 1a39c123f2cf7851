/*
 * Builds a horizontal row of star ImageViews from styled attributes and sets their drawables from
 * a rating with halves. The constructor first adds defaultFilledCount plain stars, then starCount
 * clickable ones. Indices from indexOfChild and in setStar count the leading stars too. A tap
 * calls setStar and then reports the same value to the listener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dortabex.center.R;

import java.math.BigDecimal;

public class RatingBar extends LinearLayout {
    private OnStarChangeListener starListener;
    private Drawable halfStarDrawable;
    private Drawable fullStarDrawable;
    private Drawable emptyStarDrawable;

    private int starCount;
    private float starSpacing;
    private float starHeight;
    private float starWidth;
    private float starGroupWidth;

    private boolean clickable;
    private boolean halfStarClickable;
    private int clickCount = 1;
    private boolean halfStarEnabled = true;

    private int defaultFilledCount;

    public interface OnStarChangeListener {
        void onStarChange(float star);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(LinearLayout.HORIZONTAL);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatingBar);
        // Attributes are read by their position in the R.styleable.RatingBar array, so these
        // indices must follow the order of attributes in that styleable declaration.
        halfStarDrawable = typedArray.getDrawable(5);
        fullStarDrawable = typedArray.getDrawable(3);
        emptyStarDrawable = typedArray.getDrawable(4);
        starGroupWidth = typedArray.getDimension(8, 120);
        starWidth = typedArray.getDimension(9, 60);
        starHeight = typedArray.getDimension(6, 120);
        starSpacing = typedArray.getDimension(7, 15);
        starCount = typedArray.getInteger(2, 5);
        defaultFilledCount = typedArray.getInteger(10, 0);
        clickable = typedArray.getBoolean(0, true);
        halfStarClickable = typedArray.getBoolean(1, false);
        typedArray.recycle();

        // Leading stars get emptyStarDrawable and no click listener, yet they still shift every
        // index used by the taps and by setStar.
        for (int i = 0; i < defaultFilledCount; i++) {
            addView(createStarView(context, false));
        }
        for (int i = 0; i < starCount; i++) {
            // halfStarEnabled is true and is never changed here, so every clickable star starts
            // with fullStarDrawable.
            ImageView imageView = createStarView(context, halfStarEnabled);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (clickable) {
                        if (halfStarClickable) {
                            // clickCount is shared by all stars and starts at 1. The first tap
                            // gives index + 0.5 and the next gives index + 1; for example, tapping
                            // child 2 and then child 0 gives 2.5 and then 1.
                            if (clickCount % 2 == 0) {
                                setStar(indexOfChild(view) + 1);
                            } else {
                                setStar(indexOfChild(view) + 0.5f);
                            }
                            if (starListener != null) {
                                if (clickCount % 2 == 0) {
                                    starListener.onStarChange(indexOfChild(view) + 1);
                                } else {
                                    starListener.onStarChange(indexOfChild(view) + 0.5f);
                                }
                            }
                            clickCount++;
                        } else {
                            // Without half stars, tapping the child at index i always gives i + 1.
                            setStar(indexOfChild(view) + 1);
                            if (starListener != null) {
                                starListener.onStarChange(indexOfChild(view) + 1);
                            }
                        }
                    }
                }
            });
            addView(imageView);
        }
    }

    private ImageView createStarView(Context context, boolean halfStar) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new ViewGroup.LayoutParams(Math.round(starWidth), Math.round(starHeight)));
        imageView.setPadding(0, 0, Math.round(starSpacing), 0);
        if (halfStar) {
            imageView.setImageDrawable(fullStarDrawable);
        } else {
            imageView.setImageDrawable(emptyStarDrawable);
        }
        return imageView;
    }

    public void setStar(float star) {
        // Going through Float.toString keeps the fraction exact: 2.3f becomes "2.3", where new
        // BigDecimal(2.3f) would give 2.2999999523… instead.
        BigDecimal decimal = new BigDecimal(Float.toString(star));
        int wholeStars = (int) star;
        int rangeStarCount = wholeStars;
        BigDecimal starCountDecimal = new BigDecimal(Integer.toString(wholeStars));
        float decimalStar = decimal.subtract(starCountDecimal).floatValue();
        // The loop bound is clamped to 0 through the child count. wholeStars itself is not clamped.
        if (rangeStarCount > getChildCount()) {
            rangeStarCount = getChildCount();
        }
        if (rangeStarCount < 0) {
            rangeStarCount = 0;
        }
        for (int i = 0; i < rangeStarCount; i++) {
            ImageView imageView = (ImageView) getChildAt(i);
            imageView.setImageDrawable(emptyStarDrawable);
        }
        // Any positive fraction shows a half star. For 2.5, children 0 and 1 get
        // emptyStarDrawable, child 2 halfStarDrawable and the rest fullStarDrawable; for 3.0,
        // children 0 to 2 get emptyStarDrawable and the rest fullStarDrawable.
        if (decimalStar > 0) {
            ImageView imageView = (ImageView) getChildAt(wholeStars);
            imageView.setImageDrawable(halfStarDrawable);
            for (int i = getChildCount() - 1; i >= rangeStarCount + 1; i--) {
                ImageView fullStar = (ImageView) getChildAt(i);
                fullStar.setImageDrawable(fullStarDrawable);
            }
        } else {
            for (int i = getChildCount() - 1; i >= rangeStarCount; i--) {
                ImageView fullStar = (ImageView) getChildAt(i);
                fullStar.setImageDrawable(fullStarDrawable);
            }
        }
    }
}
