/*
 * Shows one image from the "urlFeedDetail" argument in a title-less, transparent dialog that
 * closes on outside touch or Back. onCreate reads the URL and onCreateView sets up the window and
 * inflates the layout. bindViews then loads the image and attaches PhotoViewAttacher for zoom and
 * pan.
 */
package com.dortabex.center.ui.widget.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.utils.GlideUtils;

import uk.co.senab.photoview.PhotoViewAttacher;

public class PhotoDetailDialogFragment extends DialogFragment {
    private String photoUrl;
    private ImageView photoView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle takes effect only when called before the dialog is created, which is why it
        // sits in onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.DrawerLayoutTheme);
        Bundle bundle = getArguments();
        if (bundle != null) {
            photoUrl = bundle.getString("urlFeedDetail");
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().setCanceledOnTouchOutside(true);
        getDialog().setCancelable(true);
        View view = inflater.inflate(R.layout.feed_detail_photo, container);
        bindViews(view);
        return view;
    }

    private void bindViews(View view) {
        photoView = (ImageView) ViewFinder.findView(view, R.id.pv_feedback_detail);
        GlideUtils.loadImage(photoView, photoUrl);
        // The attacher adds pinch zoom and pan to photoView; update makes it take the view's
        // current drawable into account.
        PhotoViewAttacher attacher = new PhotoViewAttacher(photoView);
        attacher.update();
    }
}
