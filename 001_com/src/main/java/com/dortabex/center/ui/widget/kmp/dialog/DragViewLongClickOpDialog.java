/*
 * Shows a small copy/delete popup beside a dragged mapping view. show records the view and a
 * combination-key flag, then refreshOptions rebuilds the content, picks a layout for above or
 * below the view, wires both actions to the OperationListener with that view, and moves the popup
 * itself into place. Copy is hidden for a DirectionDragView, and for combination keys it sends a
 * notice through the KmpConfig drag listener instead.
 */
package com.dortabex.center.ui.widget.kmp.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.ui.widget.DirectionDragView;
import com.dortabex.center.ui.widget.kmp.base.BaseMappingDialog;
import com.dortabex.center.ui.widget.kmp.mapping.KmpConfig;

public class DragViewLongClickOpDialog extends BaseMappingDialog {

    private View dragView;

    private KmpConfig controller;
    private boolean combinationKey;
    private OperationListener listener3;

    public DragViewLongClickOpDialog(Context context,KmpConfig controller) {
        super(context);
        this.controller = controller;
    }

    public void show(View view, boolean combinationKey) {
        dragView = view;
        this.combinationKey = combinationKey;
        refreshOptions();
    }
    private void refreshOptions() {
        // Clearing first lets repeated show calls swap layouts without stacking old children.
        removeAllViews();
        try {
            float x = dragView.getX();
            float y = dragView.getY();

            int[] local = new int[2];
            dragView.getLocationOnScreen(local);

            LayoutInflater layoutInflater = LayoutInflater.from(getContext());
            // The choice uses the view's top on screen, while the placement below uses its x and y
            // in the parent; a top under 340 pixels gets the layout placed below the view.
            if (local[1] < 340) {
                layoutInflater.inflate(R.layout.copy_pop_bottom1, this);
            } else {
                layoutInflater.inflate(R.layout.copy_pop1, this);
            }

            LinearLayout copyLayout = (LinearLayout) findViewById(R.id.copy);
            if (dragView instanceof DirectionDragView) {
                copyLayout.setVisibility(View.GONE);
            }
            LinearLayout deleteLayout = (LinearLayout) findViewById(R.id.delect);

            // w and h are the popup's width and height taken from dimension resources, used only
            // to position it.
            int w = getResources().getDimensionPixelOffset(R.dimen.px230);
            int h = getResources().getDimensionPixelOffset(R.dimen.px266);

            copyLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (combinationKey) {
                        controller.getDragListener().onTitle("组合键不支持复制");
                    } else {
                        if (listener3 != null) {
                            listener3.onCopy(dragView);
                        }
                    }
                }
            });


            deleteLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener3 != null) {
                        listener3.onDelete(dragView);
                    }
                }
            });


            // 调整位置
            x = x - w / 2 + dragView.getWidth() / 2;
            if (local[1] < 340) {
                y = y + dragView.getHeight();
            } else {
                y = y - h;
            }

            // x centres the popup on the view, with integer halves: a view at x 500 and 100 wide
            // with w 230 gives 500 - 115 + 50 = 435. y puts the popup at the view's bottom or h
            // pixels above its top.
            setX(x);
            setY(y);

        } catch (Exception e) {}
    }


    /**
     * With no listener, copy and delete clicks are ignored.
     */
    public void setListener(OperationListener listener){
        this.listener3=listener;
    }
    public interface OperationListener{
        void onCopy(View view);
        void onDelete(View view);
    }
}
