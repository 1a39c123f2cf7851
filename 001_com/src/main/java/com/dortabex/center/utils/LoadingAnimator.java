/*
 * Starts the app's loading animation resource on the given view, and does nothing when either the
 * view or the context is null.
 */
package com.dortabex.center.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.dortabex.center.R;

public class LoadingAnimator {
    public static void showLoadingAnimation(View view, Context context) {
        if (view != null && context != null) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.loading_anim);
            view.startAnimation(animation);
        }
    }
}
