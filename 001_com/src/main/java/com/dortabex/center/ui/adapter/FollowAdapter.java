/*
 * Drives a RecyclerView that mixes title rows with region rows, each FollowBean picking its row
 * kind through getViewType. Type 1 is a title, type 2 is a followed region with an edit button,
 * type 3 is a recommended region with a follow button, and any other type is a plain region row.
 * The follow button and the popup opened from the edit button both send the same bbsRegionFollow
 * request with the stored account name and the region id. A reply code of "1" calls the optional
 * RefreshCallback so the owner can reload. Drag and swipe arrive through ItemMoveCallback: a swipe
 * drops the bean, and a move swaps two beans unless fixedPosition forbids it, then reports the
 * whole list to OnItemMovedListener.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.FollowBean;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.http.api.ApiRequest;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.utils.AppUtils;
import com.dortabex.center.utils.ImageLoaderUtils;

import java.util.Collections;
import java.util.List;

public class FollowAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemMoveCallback {

    private final ItemMarker itemMarker;
    private List<FollowBean> follows;
    private String channel;
    /**
     * Boundary row for drags, 0 until setFixedPosition is called; with 5, a move from 2 to 4 is
     * allowed, from 2 to 6 or from 6 to 7 is refused, and row 5 itself may still move.
     */
    private int fixedPosition;
    /**
     * Holds the newest popup so its click handler can dismiss it; each showCancelPopup call
     * replaces it.
     */
    private PopupWindow popupWindow;
    private Context context;

    private RefreshCallback refreshCallback;

    public void setFixedPosition(int fixedPosition) {
        this.fixedPosition = fixedPosition;
    }

    /**
     * Holder for type 1 rows, which only show a title.
     */
    public static class TitleViewHolder extends RecyclerView.ViewHolder {
        private TextView titleView;

        public TitleViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.title);
        }
    }

    /**
     * Holder for type 2 rows, which are followed regions with an edit button; its show and hide
     * callbacks do nothing.
     */
    public static class RegionEditViewHolder extends RecyclerView.ViewHolder implements VisibilityListener {
        private TextView nameView;
        private ImageView iconView;
        private TextView postNumView;
        private ImageView editButton;

        public RegionEditViewHolder(View view) {
            super(view);
            nameView = (TextView) view.findViewById(R.id.item_text);
            editButton = (ImageView) view.findViewById(R.id.edit);
            iconView = (ImageView) view.findViewById(R.id.iv_item_game);
            postNumView = (TextView) view.findViewById(R.id.postnum_text);
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    }

    /**
     * Holder for type 3 rows and for any unknown type; both use the recommended-region layout.
     */
    public static class RegionViewHolder extends RecyclerView.ViewHolder {
        private ImageView iconView;
        private TextView titleView;
        private TextView postNumView;
        private TextView followButton;

        public RegionViewHolder(View view) {
            super(view);
            titleView = (TextView) view.findViewById(R.id.item_text);
            followButton = (TextView) view.findViewById(R.id.follw_text);
            iconView = (ImageView) view.findViewById(R.id.iv_item_game);
            postNumView = (TextView) view.findViewById(R.id.postnum_text);
        }
    }

    /**
     * The channel is read once here from the app config key.
     */
    public FollowAdapter(Context context, ItemMarker itemMarker, List<FollowBean> follows) {
        this.itemMarker = itemMarker;
        this.follows = follows;
        this.channel = AppUtils.getChannel(AppConfig.CHANNEL_KEY);
        this.context = context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // viewType is the bean's own type from getItemViewType; any value other than 1, 2 or 3
        // falls back to the recommended layout.
        if (viewType == 1) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_title, parent, false);
            return new TitleViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_follow_list, parent, false);
            return new RegionEditViewHolder(view);
        } else if (viewType == 3) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_follow_list, parent, false);
            return new RegionViewHolder(view);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommend_follow_list, parent, false);
            return new RegionViewHolder(view);
        }
    }

    public void setMoveListener(OnItemMovedListener moveListener) {
        this.moveListener = moveListener;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        final FollowBean bean = follows.get(position);
        // These branches mirror onCreateViewHolder, so each cast matches the holder built for the
        // same view type.
        if (bean.getViewType() == 1) {
            ((TitleViewHolder) holder).titleView.setText(bean.getTitle() + "");
        } else if (bean.getViewType() == 2) {
            RegionEditViewHolder mHolder = (RegionEditViewHolder) holder;
            mHolder.nameView.setText(bean.getRegionName() + "");
            // The listener captures this bean, so the popup acts on the region shown when the row
            // was bound.
            mHolder.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showCancelPopup(v, bean.getRegionId());
                }
            });
            mHolder.postNumView.setText("帖子数:" + bean.getPostNum());
            // Rounded corners of radius 10, with the default banner image as the placeholder.
            ImageLoaderUtils.loadRoundedImage(mHolder.iconView, bean.getRegionIcon(), 10, R.mipmap.index_banner_default);
        } else if (bean.getViewType() == 3) {
            RegionViewHolder mHolder = (RegionViewHolder) holder;
            mHolder.titleView.setText(bean.getRegionName() + "");
            // The follow button sends the request at once, with no confirmation step.
            mHolder.followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    followRegion(bean.getRegionId());
                }
            });
            mHolder.postNumView.setText("帖子数:" + bean.getPostNum());
            ImageLoaderUtils.loadRoundedImage(mHolder.iconView, bean.getRegionIcon(), 10, R.mipmap.index_banner_default);
        } else {
            // Rows of unknown type show only the bean's title.
            RegionViewHolder mHolder = (RegionViewHolder) holder;
            mHolder.titleView.setText(bean.getTitle());
        }
    }

    /**
     * Sends the follow request for one region. Parameters go in order, account name then region
     * id; the account comes from preferences under "key_account_name", defaults to an empty string
     * and is normalized. The call is asynchronous, uncached and tagged with the method name. Only
     * a success reply with code "1" acts here; failure and error fall through to the base
     * callback.
     */
    private void followRegion(String regionId) {
        String acountId = PreferenceManager.getInstance().getString("key_account_name", "");
        acountId = StringUtils.normalize(acountId);
        ApiRequest.RequestBuilder mRequestBuilder = new ApiRequest.RequestBuilder().init()
                .add(acountId).add(regionId);

        String url = UrlBuilder.buildUrl(AppContext.getInstance(), "bbsRegionFollow", mRequestBuilder);

        new ApiRequest.RequestExecutor().url(url)
                .cache(false).async(true)
                .build()
                .execute(new ResponseCallback<BaseRowResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseRowResult<FollowType> followTypeBaseRowResult, boolean b) {
                        // The constant-first equals also handles a null code without throwing.
                        if ("1".equals(followTypeBaseRowResult.getCode())) {
                            if (refreshCallback != null) {
                                refreshCallback.onRefresh();
                            }
                        }
                    }

                    @Override
                    public void onResult(BaseRowResult<FollowType> followTypeBaseRowResult) {
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                    }

                    @Override
                    public void onFailure(int result) {
                        super.onFailure(result);
                    }

                    @Override
                    public void onError(String s, int s1) {
                        super.onError(s, s1);
                        s = StringUtils.normalize(s);
                    }

                }, "bbsRegionFollow");
    }

    @Override
    public int getItemViewType(int position) {
        return follows.get(position).getViewType();
    }

    private OnItemMovedListener moveListener;

    public interface OnItemMovedListener {
        void onItemMoved(int fromPos, int toPos, List<FollowBean> followBeans);
    }

    /**
     * A swipe removes the bean from the local list only; no request is sent and the move listener
     * is not told.
     */
    @Override
    public void onItemSwiped(int position) {
        follows.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Items after the fixed position cannot be moved, and nothing may cross it
        if ((fromPosition < fixedPosition && toPosition > fixedPosition)
                || fromPosition > fixedPosition) {
            return false;
        }
        // Just the two beans trade places, so each drag step is a single swap between neighbouring
        // positions.
        Collections.swap(follows, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);

        if (moveListener != null) {
            // The listener gets the live list in its new order, not a copy.
            moveListener.onItemMoved(fromPosition, toPosition, follows);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return follows.size();
    }

    public void setRefreshCallback(RefreshCallback callback) {
        this.refreshCallback = callback;
    }

    public interface RefreshCallback {
        void onRefresh();
    }

    /**
     * Builds a new popup each time, anchored near the edit button; its only action sends the same
     * bbsRegionFollow request that the follow button uses, then closes the popup.
     */
    private void showCancelPopup(View anchor, final String regionId) {
        View popView = LayoutInflater.from(context).inflate(R.layout.cacel_follw_pop, null);
        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        View cacelPop = popView.findViewById(R.id.cacel_follw);
        cacelPop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followRegion(regionId);
                popupWindow.dismiss();
            }
        });

        popupWindow.setAnimationStyle(R.style.popup_window_anim);
        // Focusable and outside-touchable with a background drawable lets a tap outside the popup
        // dismiss it.
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        int popX;
        int[] loc = new int[2];
        // Measuring with UNSPECIFIED gives the content's natural size before the popup is shown,
        // which the x offset needs.
        popView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int popWidth = popView.getMeasuredWidth();//获取测量后的宽度
        int popHeight = popView.getMeasuredHeight();
        anchor.getLocationOnScreen(loc);


        // Centres the popup on the anchor's left edge and then moves it further left; with the
        // anchor at x 800 and a width of 200, popX is 800 - 100 - px120.
        popX = loc[0] - popWidth / 2 - context.getResources().getDimensionPixelSize(R.dimen.px120);
        // Starts at the anchor's top, moves down by px25, then up by px620.
        int popY = loc[1] + context.getResources().getDimensionPixelSize(R.dimen.px25) - context.getResources().getDimensionPixelSize(R.dimen.px620);
        // With NO_GRAVITY the offsets count from the screen's top-left corner, which matches
        // getLocationOnScreen.
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, popX, popY);
    }

}
