/*
 * Shows a gift page as exactly two rows. Row 0 is a horizontal gallery of the gift items given to
 * setData, or an empty header when there are none. Row 1 holds a nested two-column grid bound to
 * the inherited dataList. While a finger is on the gallery, the ScrollListener is told to stop
 * outer scrolling. Tapping any gallery or grid entry opens the game gift bag screen with a
 * "gameid" string in a Bundle.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GiftItemData;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.InflateViewHolder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.ImageLoadUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GiftBagAdapter extends LoadMoreAdapter {
    /**
     * Optional; the gallery touch handler checks for null before calling it, so leaving it unset
     * just skips scroll locking.
     */
    private ScrollListener listener;

    /**
     * 设置滑动冲突监听器
     */
    public void setListener(ScrollListener listener) {
        this.listener = listener;
    }

    /**
     * giftItems stays null until setData runs, so row 0 shows the empty header at first.
     */
    public GiftBagAdapter(Context context, List<GiftItemData> dataList) {
        super(dataList);
        this.context = context;
    }

    /**
     * The list is kept by reference. A null or empty list makes row 0 the empty header after the
     * refresh, and a non-empty one makes it the gallery.
     */
    public void setData(List<GiftItemData> list) {
        giftItems = list;
        notifyDataSetChanged();
    }


    private final int spanCount = 2;

    /**
     * 按类型创建已安装游戏、空头部和礼包列表的ViewHolder
     */
    @Override
    protected RecyclerView.ViewHolder createOtherViewHolder(ViewGroup parent, int viewType) {
        // The three private type constants each map to their own holder and layout; any other type
        // is built by the base class.
        switch (viewType) {
            case typeInstall:
                return new HorizontalGalleryViewHolder(R.layout.item_giftbag_install,parent,viewType);
            case typeHead:
                return new GiftItemViewHolder(R.layout.item_giftbag_install_head,parent,viewType);
            case typeRecycler:
                return new GiftListViewHolder(R.layout.page_recyclerview,parent,viewType);
            default:
               return super.createOtherViewHolder(parent, viewType);
        }

    }

    /**
     * Hook that returns null in this class; createItemViewHolder hands its result straight back.
     */
    protected GiftItemViewHolder createGiftItemViewHolder(ViewGroup parent, int viewType) {
    return null;
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createGiftItemViewHolder(parent, viewType);
    }

    /**
     * Assumes every object the base class passes here is a GiftItemData; anything else throws
     * ClassCastException on the cast.
     */
    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object obj, int position, int type) {
        GiftItemData data = (GiftItemData) obj;
        bindGiftItem((GiftItemViewHolder) holder, data, position, type);
    }

    /**
     * 绑定头部的ItemView的GiftItemData
     */
    protected void bindGiftItem(GiftItemViewHolder holder, GiftItemData data, int position, int type) {
    }

    /**
     * The gallery is bound to giftItems and the grid to dataList before super runs, and super is
     * called for every holder type.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HorizontalGalleryViewHolder){
            HorizontalGalleryViewHolder horizontalGalleryViewHolder = (HorizontalGalleryViewHolder) holder;
            horizontalGalleryViewHolder.bind(giftItems,position);

        }else if (holder instanceof GiftListViewHolder){
            GiftListViewHolder giftListViewHolder = (GiftListViewHolder) holder;
            giftListViewHolder.bind(dataList,position);
        }
        super.onBindViewHolder(holder, position);
    }

    /**
     * The count is fixed at 2 whatever the data size, so the grid row is always present, even for
     * an empty dataList.
     */
    @Override
    public int getItemCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, giftItems holding 3 entries gives typeInstall, and null or an empty list
        // gives typeHead; position 1 is always the grid.
        if(position==0){
            if(giftItems!=null&&giftItems.size()>0){
                return typeInstall;
            }
            return typeHead;
        }else if(position==1){
            return  typeRecycler;
        }
        return super.getItemViewType(position);
    }

    /**
     * Receives false on touch down and move, and true on up and cancel.
     */
    public interface ScrollListener {
        void setScrollEnabled(boolean bCanScroll);
    }


    /**
     * Distinct values let createOtherViewHolder tell the three row kinds apart.
     */
    private final int typeInstall = 1000;
    private final int typeHead = 1001;
    private final int typeRecycler = 1003;
    private final Context context;
    private List<GiftItemData> giftItems;

    /**
     * 最经常安装的ViewHolder
     */
    private class HorizontalGalleryViewHolder extends InflateViewHolder<List<GiftItemData>> {
        private List<GiftItemData> homeDataList;

        private HorizontalScrollView horizontalScrollView;

        private ImageView ivIcon;
        private TextView tvGameName;
        private TextView tvGiftCount;

        /**
         * Keys each inflated entry view to its item, so a click handler can look up the item from
         * the clicked view.
         */
        private Map<View, GiftItemData> viewItemMap = new HashMap<View, GiftItemData>();

        public HorizontalGalleryViewHolder(int layoutResId, ViewGroup parent, int type) {
            super(layoutResId, parent, type);
            horizontalScrollView = (HorizontalScrollView) itemView.findViewById(R.id.giftbag_install_horizontalscrollview);
            gallery = (LinearLayout) itemView.findViewById(R.id.id_gallery);

            // Returns false so the HorizontalScrollView still handles the touch and scrolls
            // itself; the listener only toggles the outer scroll around the gesture.
            horizontalScrollView.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (listener != null) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                listener.setScrollEnabled(false);
                                break;
                            case MotionEvent.ACTION_MOVE:
                                listener.setScrollEnabled(false);
                                break;
                            case MotionEvent.ACTION_CANCEL:
                                listener.setScrollEnabled(true);
                                break;
                            case MotionEvent.ACTION_UP:
                                listener.setScrollEnabled(true);
                                break;
                        }
                    }

                    return false;
                }
            });

        }

        private LinearLayout gallery;

        @Override
        public void bind(List<GiftItemData> data, int position) {
           // The loop counts giftItems but reads homeDataList. Both are the same list, because
           // onBindViewHolder passes giftItems. Old entry views are removed first so a rebind does
           // not append duplicates.
           homeDataList = data;
           gallery.removeAllViews();

           int phoneWidth = context.getResources().getDisplayMetrics().widthPixels;

          for (int i = 0; i < giftItems.size(); i++) {
             LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
             // Gaps split the spare screen width evenly. With a 1080 px screen and 300 px entries,
             // one entry gets (1080-300)/2 = 390 px and sits centred. Two entries get (1080-600)/3
             // = 160 px each, and three or more get (1080-900)/4 = 45 px each.
             if (giftItems.size() == 1) {
                 linearLayoutParams.setMargins((phoneWidth - getPixelSize(R.dimen.px274)) / 2, 0, 0, 0);
              }
              if (giftItems.size() == 2) {
                 linearLayoutParams.setMargins((phoneWidth - getPixelSize(R.dimen.px274) * 2) / 3, 0, 0, 0);
              }else if (giftItems.size() >= 3) {
                 linearLayoutParams.setMargins((phoneWidth - getPixelSize(R.dimen.px274) * 3) / 4, 0, 0, 0);
              }
              // With more than three entries, the last one also gets a right margin equal to its
              // left, so the scrolled-to end keeps the same gap.
              if (giftItems.size() > 3 && i == giftItems.size() - 1) {
                 int margin = (phoneWidth - getPixelSize(R.dimen.px274)* 3) /4;
                 linearLayoutParams.setMargins(margin, 0, margin, 0);
             }
              // Inflated with no parent; the layout params are supplied at addView instead.
              View view = LayoutInflater.from(context).inflate(R.layout.item_giftbag_install_item, null);
              // ivIcon, tvGameName and tvGiftCount are reassigned for every entry, so after the
              // loop they refer only to the last entry's views.
              ivIcon = (ImageView) view.findViewById(R.id.iv_game);
              tvGameName = (TextView) view.findViewById(R.id.game_name);
              tvGiftCount = (TextView) view.findViewById(R.id.giftbag_count);
              ImageLoadUtils.loadImageTransformed(ivIcon, homeDataList.get(i).getIconpath(), R.mipmap.logo_dortabex);
              tvGameName.setText(homeDataList.get(i).getGamename());
              tvGiftCount.setText(context.getString(R.string.giftbag_count, homeDataList.get(i).getGiftcount()));

              gallery.addView(view, linearLayoutParams);
              viewItemMap.put(view,giftItems.get(i));

              // The clicked view passed to onClick is the key used in viewItemMap.
              view.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View view) {
                      Bundle bundle = new Bundle();
                      bundle.putString("gameid", viewItemMap.get(view).getGameid());
                      FragmentLauncher.openGameGiftBag(context, bundle);
                  }
              });
         }
       }
    }
    public int getPixelSize(int resId) {
         return context.getResources().getDimensionPixelSize(resId);
    }

    /**
     * Hosts an inner grid; the adapter and layout manager are created fresh on every bind.
     */
    private class GiftListViewHolder extends InflateViewHolder<List<GiftItemData>>{
         private List<GiftItemData> items;
         private RecyclerView recyclerView;

         private final int columns = 2;

         public GiftListViewHolder(int layoutResId, ViewGroup parent, int type) {
             super(layoutResId, parent, type);
             recyclerView = (RecyclerView) itemView.findViewById(R.id.giftbag_recyclerView);
         }

         @Override
         public void bind(List<GiftItemData> data, int position) {
              super.bind(data, position);
              items = data;
              recyclerView.setLayoutManager(new GridLayoutManager(context, columns, GridLayoutManager.VERTICAL, false));
              ViewGroup.LayoutParams params = recyclerView.getLayoutParams();
              // Row count is the item count divided by columns, rounded up. Five items give 5/2+1
              // = 3 rows, and the height is 3 times the px218 dimension. The nested list is
              // therefore tall enough to show every row at once, and an empty list gets height 0.
              int count = data.size() % columns == 0 ? data.size() / columns : data.size() / columns + 1;
              params.height = count * (int) context.getResources().getDimension(R.dimen.px218);
              recyclerView.setLayoutParams(params);
              recyclerView.setAdapter(new GiftGameAdapter());

         }

         /**
          * Reads items from the enclosing holder, so it reflects whatever list the last bind
          * stored.
          */
         private class GiftGameAdapter extends RecyclerView.Adapter{
             @Override
             public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                  bindHolder((InflateViewHolder) holder, position);
              }

             @Override
             public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                 return createItemViewHolder(parent, viewType);
              }

             public InflateViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
                   // Every grid cell uses the item_giftbag_all_ layout, so all grid cells build
                   // their child views and click listener.
                   return  new GiftItemViewHolder(R.layout.item_giftbag_all_, parent, viewType);
              }

              public void bindHolder(InflateViewHolder holder, int position) {
                 GiftItemData data = items.get(position);
                 holder.bind(data, position);
              }

              @Override
              public int getItemCount() {
                   return items.size();
              }
         }
    }

    //礼包界面列表显示Item的viewHolder直接继承InflateViewHolder
    public class GiftItemViewHolder extends InflateViewHolder<GiftItemData> implements View.OnClickListener {
         /**
          * These views stay null for the empty-header layout, so only holders built from an item
          * layout can be bound.
          */
         private ImageView icon;
         private TextView gameName;
         private TextView giftCount;
         private GiftItemData item;

         public GiftItemViewHolder(int layoutResId, ViewGroup parent, int type) {
                super(layoutResId, parent, type);
                // 空头部布局没有子控件
                if(layoutResId==R.layout.item_giftbag_install_head){
                    return;
                }
                icon = (ImageView) ViewFinder.findView(itemView, R.id.iv_game);
                gameName = (TextView) ViewFinder.findView(itemView, R.id.game_name);
                giftCount = (TextView) ViewFinder.findView(itemView, R.id.giftbag_count);
                // The holder itself handles clicks, using the item stored by the latest bind.
                itemView.setOnClickListener(this);
         }

         @Override
         public void bind(GiftItemData data, int position) {
             // The item is stored first, so onClick always uses the data of the most recent bind.
             item = data;
             super.bind(data, position);
             ImageLoadUtils.loadRoundedImage(icon, data.getIconpath(), 10, R.mipmap.logo_dortabex);
             gameName.setText(data.getGamename());
             giftCount.setText(context.getString(R.string.giftbag_count, data.getGiftcount()));
          }

         @Override
         public void onClick(View view) {
             Bundle bundle = new Bundle();
             bundle.putString("gameid",item.getGameid());
             FragmentLauncher.openGameGiftBag(context, bundle);
          }
    }

    /**
     * Overrides the base attach callback with an empty body; the base implementation is not run.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
    }

}
