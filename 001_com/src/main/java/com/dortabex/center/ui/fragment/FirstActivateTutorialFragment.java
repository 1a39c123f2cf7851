/*
 * Shows the third tutorial page: the title and a "3/3" page counter start centred on screen, fade
 * in, then slide to their laid-out places. Only when the title animation ends is one of two
 * activation views added to the content area. initViews first calls chooseActivateMode, which sets
 * activateMode and the title text, and then arms a one-shot pre-draw animation. addModeView and
 * onResume both branch on activateMode. The mode view is created only at the end of the animation,
 * so an onResume before then finds both view fields null and refreshes nothing.
 */
package com.dortabex.center.ui.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.ui.widget.ActivateTypeSelectView;
import com.dortabex.center.ui.widget.FlowPermissionView;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.PackageUtils;

public class FirstActivateTutorialFragment extends BaseFragment {

    private TextView initView;
    private FlowPermissionView flowPermissionView;
    private ActivateTypeSelectView activateTypeSelectView;
    /**
     * Fixed codes for activateMode; the field holds one of these after chooseActivateMode runs,
     * and 0 before that.
     */
    private final int floatWindowMode = 1;
    private final int activateModeCode = 2;
    private int activateMode;
    private ViewGroup contentLayout;

    public static FirstActivateTutorialFragment newInstance() {
        return new FirstActivateTutorialFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_first_activate_tutorial;
    }

    @Override
    public void initViews(View view) {
        initView = (TextView) findViewById(R.id.tv_title);
        contentLayout = (ViewGroup) findViewById(R.id.content_layout);
        chooseActivateMode();
        setupTutorialAnimations();
    }

    // Chooses between the floating-window permission step and the mapping activation step
    private void chooseActivateMode() {
        // With the negation expanded, the floating-window step is picked when isE1Family is true,
        // or the socket is connected, or the network is not ready while firmware is supported and
        // the device is not the special subclass. Otherwise the mapping step is picked.
        if (BluetoothDeviceUtils.isE1Family() || SocketClient.isConnect || !(PackageUtils.isNetworkReady() || !BluetoothDeviceUtils.isFirmwareSupported() || BluetoothDeviceUtils.isSpecialSubClass())) {
            activateMode = floatWindowMode;
            initView.setText(R.string.start_float_window);
        } else {
            activateMode = activateModeCode;
            initView.setText(R.string.mapping_activate);
        }
    }

    private void addModeView() {
        Context context = getContext();
        // This runs from the animation-end listener about 1.5 s after layout, so by then the
        // fragment may have no context or may be detached; returning early avoids adding a view to
        // a screen that is gone.
        if (context == null || isDetached()) {
            return;
        }
        if (activateMode == floatWindowMode) {
            flowPermissionView = new FlowPermissionView(context);
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            contentLayout.addView(flowPermissionView, lp);
        } else {
            activateTypeSelectView = new ActivateTypeSelectView(context);
            // The selection view is given the activity window's root decor view rather than this
            // fragment's layout.
            activateTypeSelectView.setDecorView(getActivity().getWindow().getDecorView());
            contentLayout.addView(activateTypeSelectView);
        }

    }

    private void setupTutorialAnimations() {
        final View layoutTitle = findViewById(R.id.layout_title);
        final View titleView = findViewById(R.id.tv_title);
        final TextView pageView = (TextView) findViewById(R.id.tv_page);
        // Colours the current page number and leaves the fixed total plain.
        pageView.setText(Html.fromHtml("<font color=\"#E6002D\">3</font>/3"));
        // The offsets need measured widths and heights, so they are computed in a pre-draw
        // callback after layout; removing the listener on its first call makes the animation run
        // once.
        layoutTitle.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                layoutTitle.getViewTreeObserver().removeOnPreDrawListener(this);
                View parentView = (View) layoutTitle.getParent();
                final int px20 = getResources().getDimensionPixelSize(R.dimen.px20);
                // Moves the title so that it is centred horizontally in its parent, e.g. parent
                // width 1080, title width 400 and left 40 give (1080-400)/2-40 = 300.
                final int backToX = (parentView.getWidth() - titleView.getWidth()) / 2 - titleView.getLeft();
                // Half the parent height, e.g. 1920 gives 960, so the title starts well below its
                // place and rises into it.
                final int backToY = (parentView.getHeight()) / 2;
                titleView.setTranslationX(backToX);
                titleView.setTranslationY(backToY);
                ObjectAnimator bottomA = ObjectAnimator.ofFloat(titleView, "alpha", 0, 1);
                ObjectAnimator bottomX = ObjectAnimator.ofFloat(titleView, "translationX", backToX, 0);
                ObjectAnimator bottomY = ObjectAnimator.ofFloat(titleView, "translationY", backToY, 0);
                bottomA.setDuration(1000);
                bottomX.setDuration(500);
                bottomY.setDuration(500);
                AnimatorSet aniSet = new AnimatorSet();
                // Alpha runs for 1000 ms, then the X and Y moves run together for 500 ms, so the
                // set lasts 1500 ms.
                aniSet.play(bottomA).before(bottomX);
                aniSet.play(bottomA).before(bottomY);
                aniSet.start();
                // The listener is added after start(), which still works because the end event
                // comes later; the mode view appears only once the title has settled.
                aniSet.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        addModeView();
                    }
                });
                final int backToX2 = (parentView.getWidth() - pageView.getWidth()) / 2 - pageView.getLeft();
                // The counter starts one title height plus px20 below the title's start point, so
                // the two stay stacked while centred and slide up together.
                final int backToY2 = backToY + titleView.getHeight() + px20;
                pageView.setTranslationX(backToX2);
                pageView.setTranslationY(backToY2);
                ObjectAnimator bottomA2 = ObjectAnimator.ofFloat(pageView, "alpha", 0, 1);
                ObjectAnimator bottomX2 = ObjectAnimator.ofFloat(pageView, "translationX", backToX2, 0);
                ObjectAnimator bottomY2 = ObjectAnimator.ofFloat(pageView, "translationY", backToY2, 0);
                bottomA2.setDuration(1000);
                bottomX2.setDuration(500);
                bottomY2.setDuration(500);
                AnimatorSet aniSet2 = new AnimatorSet();
                aniSet2.play(bottomA2).before(bottomX2);
                aniSet2.play(bottomA2).before(bottomY2);
                aniSet2.start();
                // Returning false cancels this drawing pass; the next pass draws with the starting
                // translations already set.
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-reads the state of whichever mode view exists each time the fragment resumes.
        if (activateMode == floatWindowMode && flowPermissionView != null) {
            flowPermissionView.refresh();
        }else if(activateMode == activateModeCode && activateTypeSelectView!=null){
            activateTypeSelectView.refreshStatus();
        }
    }
}
