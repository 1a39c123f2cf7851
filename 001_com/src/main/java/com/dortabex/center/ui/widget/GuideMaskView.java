/*
 * Builds one step of a guide overlay from an inflated layout that holds five mask panels. The
 * index picks the one panel to make visible, and its MaskView gets a rounded-rectangle hollow
 * through setRoundRectBounds. Panel 1 takes all of its geometry from the entity. Panels 4 and 5
 * take only their position from it, and panels 2 and 3 use fixed dimension resources.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.GuideMaskEntity;

/**
 * All set-up happens once, in the constructor, so a different index or entity needs a new
 * instance.
 */
public class GuideMaskView extends LinearLayout {

    /**
     * Chooses the panel, from 1 to 5. Any other value matches no switch case, so no panel is made
     * visible or given bounds here.
     */
    private int maskIndex;
    /**
     * May be null. Panels 1, 4 and 5 are then shown without setting bounds, and no margin is
     * changed.
     */
    private GuideMaskEntity maskEntity;

    public GuideMaskView(Context context, int index, GuideMaskEntity entity) {
        this(context, null, index, entity);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int index, GuideMaskEntity entity) {
        this(context, attrs, 0, index, entity);
    }

    public GuideMaskView(Context context, AttributeSet attrs, int defStyleAttr, int index, GuideMaskEntity entity) {
        super(context, attrs, defStyleAttr);
        // Both fields must be assigned before init(), because initViews reads them.
        maskIndex = index;
        maskEntity= entity;
        init();
    }

    private void init() {
        initViews();
    }

    private void initViews() {
        // Inflating with this view as the root attaches the children, which lets the findViewById
        // calls below resolve them.
        LayoutInflater.from(getContext()).inflate(R.layout.guide_mask_view, this);
        View mask1 = findViewById(R.id.mask1);
        View mask2 = findViewById(R.id.mask2);
        View mask3 = findViewById(R.id.mask3);
        View mask4 = findViewById(R.id.mask4);
        View mask5 = findViewById(R.id.mask5);
        MaskView maskView1 = (MaskView) findViewById(R.id.maskView1);
        MaskView maskView2 = (MaskView) findViewById(R.id.maskView2);
        MaskView maskView3 = (MaskView) findViewById(R.id.maskView3);
        MaskView maskView4 = (MaskView) findViewById(R.id.maskView4);
        MaskView maskView5 = (MaskView) findViewById(R.id.maskView5);
        LinearLayout layout1 = (LinearLayout) findViewById(R.id.layout1);
        // A zero offset leaves the layout's margin as inflated. The cast requires layout1's params
        // to be RelativeLayout.LayoutParams, or it throws ClassCastException.
        if (maskEntity != null && maskEntity.getViewOffsetRight() != 0 && maskIndex == 1) {
            ((RelativeLayout.LayoutParams)layout1.getLayoutParams()).rightMargin = maskEntity.getViewOffsetRight();
        }
        LinearLayout layout4 = (LinearLayout) findViewById(R.id.layout4);
        // Layouts 4 and 5 both read the same left offset, each only when its own index is chosen.
        if (maskEntity != null && maskEntity.getViewOffsetLeft() != 0 && maskIndex == 4) {
            ((RelativeLayout.LayoutParams)layout4.getLayoutParams()).leftMargin = maskEntity.getViewOffsetLeft();
        }
        LinearLayout layout5 = (LinearLayout) findViewById(R.id.layout5);
        if (maskEntity != null && maskEntity.getViewOffsetLeft() != 0 && maskIndex == 5) {
            ((RelativeLayout.LayoutParams)layout5.getLayoutParams()).leftMargin = maskEntity.getViewOffsetLeft();
        }
        // The corner radius and the hollow size for panels 4 and 5 come from dimension resources,
        // read in pixels.
        int circleRadius = getContext().getResources().getDimensionPixelSize(R.dimen.px20);
        int HWidth = getContext().getResources().getDimensionPixelSize(R.dimen.px318);
        int HHeight = getContext().getResources().getDimensionPixelSize(R.dimen.px142);
        getContext().getResources().getDimensionPixelSize(R.dimen.px849);
        switch (maskIndex) {
            case 1:
                if (maskEntity != null) {
                    // Left, top, hollow width, hollow height and corner radius all come from the
                    // entity.
                    maskView1.setRoundRectBounds(maskEntity.getmLeft(), maskEntity.getmTop(), maskEntity.getmHollowWidth(), maskEntity.getmHollowHeight(),maskEntity.getCr());
                }
                mask1.setVisibility(VISIBLE);
                break;
            case 2:
                mask2.setVisibility(VISIBLE);
                // Every bound comes from fixed dimension resources, so the entity is ignored for
                // this panel.
                maskView2.setRoundRectBounds(getContext().getResources().getDimensionPixelSize(R.dimen.px360), getContext().getResources().getDimensionPixelSize(R.dimen.px90), getContext().getResources().getDimensionPixelSize(R.dimen.px990), getContext().getResources().getDimensionPixelSize(R.dimen.px749),circleRadius);
                break;
            case 3:
                mask3.setVisibility(VISIBLE);
                maskView3.setRoundRectBounds(getContext().getResources().getDimensionPixelSize(R.dimen.px1410), getContext().getResources().getDimensionPixelSize(R.dimen.px362), getContext().getResources().getDimensionPixelSize(R.dimen.px510), getContext().getResources().getDimensionPixelSize(R.dimen.px168),circleRadius);
                break;
            case 4:
                mask4.setVisibility(VISIBLE);
                if (maskEntity != null) {
                    // The position comes from the entity, but the size is the fixed HWidth by
                    // HHeight.
                    maskView4.setRoundRectBounds(maskEntity.getmLeft(), maskEntity.getmTop(), HWidth, HHeight, circleRadius);
                }
                break;
            case 5:
                mask5.setVisibility(VISIBLE);
                if (maskEntity != null) {
                    maskView5.setRoundRectBounds(maskEntity.getmLeft(), maskEntity.getmTop(), HWidth, HHeight, circleRadius);
                }
                break;
            default:
        }
    }
}
