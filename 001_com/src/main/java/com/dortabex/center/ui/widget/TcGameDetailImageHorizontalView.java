/*
 * Shows a horizontally scrolling strip of rounded thumbnails, one per list entry, with one item
 * marked as selected. setData rebuilds the strip through renderImages, which stores each item's
 * views in viewHolders in the same order as the data list. highlightItem reads those stored views
 * to clear every item, mark the chosen one, and scroll it toward the middle of the screen. Tapping
 * an item reports its index to the registered listener and then selects it.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import com.dortabex.center.R;
import com.dortabex.center.bean.ImageAndVideoData;
import com.dortabex.center.utils.GlideUtils;

import java.util.ArrayList;
import java.util.List;

public class TcGameDetailImageHorizontalView extends FrameLayout {
    private List<ImageAndVideoData> data;
    /**
     * One array per rendered item, at the same index as its data entry. Slot 0 is the item root
     * and is used for scrolling. Slot 1 is the border, whose selected state marks the choice. Slot
     * 2 is the tip, which is visible only on the selected item.
     */
    private List<View[]> viewHolders = new ArrayList<>();

    private LinearLayout imageLayout;
    private HorizontalScrollView scrollView;
    private OnImageClickListener clickListener;

    public TcGameDetailImageHorizontalView(Context context) {
        this(context,null);
    }

    public TcGameDetailImageHorizontalView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public TcGameDetailImageHorizontalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.tc_game_detail_image_horizontal_view,this);
        initViews();
    }

    private void initViews() {
        imageLayout = (LinearLayout) findViewById(R.id.image_layout);
        scrollView = (HorizontalScrollView) findViewById(R.id.horizontal_scrollview);
    }

    /**
     * Index 0 is always selected after rendering. With an empty list, highlightItem does nothing
     * because a size of 0 is not greater than 0. With a null list, the previous items stay on
     * screen and their first item gets highlighted.
     */
    public void setData(List<ImageAndVideoData> data){
        this.data = data;
        renderImages(data);
        selectItem(0);
    }

    private void renderImages(List<ImageAndVideoData> data) {
        // A null list leaves the existing views and holders untouched rather than clearing the
        // strip.
        if (data!=null){
            // Views and holders are cleared together so that holder indexes keep matching the
            // child order and the data indexes.
            imageLayout.removeAllViews();
            viewHolders.clear();
            for(int i=0; i<data.size(); i++ ){
                final ImageAndVideoData imageAndVideoData = data.get(i);
                // The loop index is copied into a final local so that the click listener below can
                // capture it.
                final int index=i;

                // The item is inflated without a parent, so addView below gives it the strip's
                // default layout params.
                View inflate = LayoutInflater.from(getContext()).inflate(R.layout.tc_game_detail_image_item_view, null);
                final View borderLayout = inflate.findViewById(R.id.border_layout);
                final View tip = inflate.findViewById(R.id.tip);

                View[] holder = new View[4];
                holder[0] = inflate;
                holder[1] = borderLayout;
                holder[2] = tip;

                RoundImageView image = (RoundImageView) inflate.findViewById(R.id.image_view);
                // The listener is called before selectItem, so it sees the previous highlight
                // still in place.
                inflate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if ( clickListener!=null ){
                            clickListener.onImageClick(index);
                        }
                        selectItem(index);
                    }
                });

                GlideUtils.loadRoundedImageWithDrawable(
                        image,
                        imageAndVideoData.getPic(),
                        getResources().getDimensionPixelSize(R.dimen.px8),
                        null);
                imageLayout.addView(inflate);
                viewHolders.add(holder);
            }
        }
    }

    public void highlightItem(int index){
        // An index at or beyond the item count is ignored, and the current highlight stays as it
        // is.
        if ( viewHolders!=null && viewHolders.size()>index ){
            // Every item is reset first, so only one border is selected and only one tip is
            // visible afterwards.
            for (View[] holder : viewHolders) {
                holder[1].setSelected(false);
                holder[2].setVisibility(View.GONE);
            }

            View[] holder = viewHolders.get(index);
            holder[1]. setSelected(true);
            holder[2].setVisibility(View.VISIBLE);

            scrollToView(holder[0]);
        }
    }
    public void selectItem(int index){
        highlightItem(index);
    }

    public void setViewClickListener(OnImageClickListener listener){
        clickListener = listener;
    }

    /**
     * Scrolls by the gap between the item's left edge in the window and half the screen width. For
     * example, an item at x=900 on a 1080-pixel-wide screen gives 900-540=360, so the strip
     * scrolls 360 pixels right and the item's left edge lands at the centre.
     */
    private void scrollToView(View itemView){
        int[] location = new int[2];
        itemView.getLocationInWindow(location);
        int x = location[0];
        int screenWidth = getScreenWidth();
        int distance = x - screenWidth /2;
        scrollView.smoothScrollBy(distance,0);
    }

    /**
     * Returns the full width of the default display in pixels, not the width of this view.
     */
    public int getScreenWidth(){
        WindowManager wm = (WindowManager) getContext()
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Receives the zero-based index of the tapped item, matching the order of the list passed to
     * setData.
     */
    public interface OnImageClickListener{
        void onImageClick(int position);
    }
}
