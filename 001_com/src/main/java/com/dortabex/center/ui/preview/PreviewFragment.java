package com.dortabex.center.ui.preview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

/**
 * One page of GPreviewActivity: the picture, zoomable, loaded through EventBusManager's loader (a
 * ".gif" address as an animation). A tap leaves the preview; with "isSingleFling" an up or down
 * fling on the unzoomed picture leaves it too. A video item shows a play button that opens the
 * video in a player app. The current page grows out of its thumbnail's bounds on entry.
 */
public class PreviewFragment extends Fragment {

    private PhotoView photoView;
    private FrameLayout rootView;

    public static PreviewFragment newInstance(String url, Rect bounds, String videoUrl, boolean currentIndex,
                                              boolean isSingleFling) {
        PreviewFragment fragment = new PreviewFragment();
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putParcelable("bounds", bounds);
        args.putString("videoUrl", videoUrl);
        args.putBoolean("currentIndex", currentIndex);
        args.putBoolean("isSingleFling", isSingleFling);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final GestureDetector flingDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (args.getBoolean("isSingleFling") && Math.abs(velocityY) > Math.abs(velocityX) * 2
                        && Math.abs(velocityY) > 2000 && photoView.getScale() <= photoView.getMinimumScale()) {
                    exit();
                    return true;
                }
                return false;
            }
        });
        rootView = new FrameLayout(getContext()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                flingDetector.onTouchEvent(ev);
                return super.dispatchTouchEvent(ev);
            }
        };
        photoView = new PhotoView(getContext());
        rootView.addView(photoView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        photoView.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
            @Override
            public void onViewTap(View view, float x, float y) {
                exit();
            }
        });
        final String videoUrl = args.getString("videoUrl");
        if (!TextUtils.isEmpty(videoUrl)) {
            ImageView playView = new ImageView(getContext());
            playView.setImageResource(android.R.drawable.ic_media_play);
            playView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.parse(videoUrl), "video/*");
                    startActivity(Intent.createChooser(intent, null));
                }
            });
            rootView.addView(playView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        }
        loadImage(args.getString("url"));
        return rootView;
    }

    private void loadImage(String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (url.toLowerCase().endsWith(".gif")) {
            EventBusManager.getInstance().getLoader().loadGifImage(this, url, new SimpleTarget<GifDrawable>() {
                @Override
                public void onResourceReady(GifDrawable resource, GlideAnimation<? super GifDrawable> glideAnimation) {
                    photoView.setImageDrawable(resource);
                    resource.start();
                }
            });
        } else {
            EventBusManager.getInstance().getLoader().loadImage(this, url, new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    photoView.setImageBitmap(resource);
                }
            });
        }
    }

    /**
     * Grows the page from the thumbnail's on-screen bounds to the whole page. Without bounds, or
     * before layout, the page just shows.
     */
    public void startEnterTransition() {
        Rect bounds = getArguments().getParcelable("bounds");
        if (bounds == null || rootView == null || rootView.getWidth() == 0 || rootView.getHeight() == 0) {
            return;
        }
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);
        rootView.setPivotX(0);
        rootView.setPivotY(0);
        rootView.setScaleX(bounds.width() / (float) rootView.getWidth());
        rootView.setScaleY(bounds.height() / (float) rootView.getHeight());
        rootView.setTranslationX(bounds.left - location[0]);
        rootView.setTranslationY(bounds.top - location[1]);
        rootView.animate().scaleX(1).scaleY(1).translationX(0).translationY(0).setDuration(300).start();
    }

    private void exit() {
        if (getActivity() instanceof GPreviewActivity) {
            ((GPreviewActivity) getActivity()).exitPreview();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    @Override
    public void onDestroyView() {
        EventBusManager.getInstance().getLoader().clearLoad(this);
        super.onDestroyView();
    }
}
