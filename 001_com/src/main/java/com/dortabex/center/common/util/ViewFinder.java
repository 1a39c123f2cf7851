package com.dortabex.center.common.util;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

/**
 * Looks views up by id in a parent view or an activity, optionally attaching a click listener.
 * The many method names are the ones the screens call; they all do one of the lookups below.
 */
public class ViewFinder {

    protected ViewFinder() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T findView(View parent, int id) {
        return parent == null ? null : (T) parent.findViewById(id);
    }

    @SuppressWarnings("unchecked")
    public static <T> T findView(Activity activity, int id) {
        return activity == null ? null : (T) activity.findViewById(id);
    }

    /** Finds the view and sets the listener on it, when both are there. */
    public static <T> T findView(View parent, int id, View.OnClickListener listener) {
        return withClick(parent == null ? null : parent.findViewById(id), listener);
    }

    public static <T> T findView(Activity activity, int id, View.OnClickListener listener) {
        return withClick(activity == null ? null : activity.findViewById(id), listener);
    }

    @SuppressWarnings("unchecked")
    private static <T> T withClick(View view, View.OnClickListener listener) {
        if (view != null && listener != null) {
            view.setOnClickListener(listener);
        }
        return (T) view;
    }

    public static <T> T find(View parent, int id) {
        return findView(parent, id);
    }

    public static <T> T find(Activity activity, int id) {
        return findView(activity, id);
    }

    public static <T> T findChild(View parent, int id) {
        return findView(parent, id);
    }

    public static <T> T find(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewWithClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findWithClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findWithClick(Activity activity, int id, View.OnClickListener listener) {
        return findView(activity, id, listener);
    }

    public static <T> T findViewAndSetClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findClickableView(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T bindClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T setClickListener(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T setOnClickListener(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findClickable(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findClickable(Activity activity, int id, View.OnClickListener listener) {
        return findView(activity, id, listener);
    }

    public static <T> T setOnClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewWithListener(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewAndBind(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewWithClickListener(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewAttachOnclick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findViewAttachOnclick(Activity activity, int id, View.OnClickListener listener) {
        return findView(activity, id, listener);
    }

    public static <T> T findAndSetClick(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static <T> T findAndSetClick(Activity activity, int id, View.OnClickListener listener) {
        return findView(activity, id, listener);
    }

    public static <T> T findViewAndSetOnClick(Activity activity, int id, View.OnClickListener listener) {
        return findView(activity, id, listener);
    }

    public static <T> T findClickableChild(View parent, int id, View.OnClickListener listener) {
        return findView(parent, id, listener);
    }

    public static void show(View view) {
        if (view != null) {
            view.setVisibility(View.VISIBLE);
        }
    }

    public static void hide(View view) {
        if (view != null) {
            view.setVisibility(View.GONE);
        }
    }

    /**
     * Puts a drawable on one side of a text view: position 0 left, 1 top, 2 right, 3 bottom.
     * The size comes from two dimension resources; a padding below 0 leaves the drawable padding as it is.
     */
    public static void setCompoundDrawable(TextView view, int position, int padding, int widthRes, int heightRes, int drawableRes) {
        if (view == null) {
            return;
        }
        Drawable drawable = view.getResources().getDrawable(drawableRes);
        drawable.setBounds(0, 0, (int) view.getResources().getDimension(widthRes), (int) view.getResources().getDimension(heightRes));
        Drawable[] drawables = new Drawable[4];
        drawables[position] = drawable;
        view.setCompoundDrawables(drawables[0], drawables[1], drawables[2], drawables[3]);
        if (padding >= 0) {
            view.setCompoundDrawablePadding(padding);
        }
    }
}
