/*
 * Shows recommended games in a RecyclerView whose first row uses a placeholder layout and whose
 * later rows use a download item view. getItemViewType maps position 0 to the empty type and every
 * other position to the normal type, onCreateViewHolder inflates the matching layout, and
 * onBindViewHolder fills only positions above 0. The row count equals the list size, so the first
 * element occupies the placeholder slot and its data is not drawn. The last row also makes
 * occupyingView visible.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.widget.DownLoadItemView3;

import java.util.List;

public class RecommendGameAdapter extends RecyclerView.Adapter {

    //定义空视图
    private static final int             POSITION_EMPTY          = 1;     //空数据
    private static final int             POSITION_NORMAL         = 2;     //正常数据

    private Context context;
    private List<GameInfoList> games;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,  int position) {
        bindItem((BaseViewHolder) holder, position);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public RecommendGameAdapter(Context context,List<GameInfoList> list) {
        this.games = list;
        this.context = context;
    }

    //设置数据
    public void setGames(List<GameInfoList> list) {
        this.games = list;
        //刷新
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    public BaseViewHolder createItemHolder(ViewGroup parent,  int viewType) {
        View view;
        BaseViewHolder baseViewHolder = null;
        switch (viewType) {
            case POSITION_EMPTY:
                 view = LayoutInflater.from(parent.getContext()).inflate(R.layout.empty_item,parent,false);
                 baseViewHolder = new EmptyViewHolder(view);
                return baseViewHolder;
            case POSITION_NORMAL:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recommend_game_item,parent,false);
                baseViewHolder = new RecommendViewHolder(view);
                return baseViewHolder;

        }
        return baseViewHolder;
    }
    public void  bindItem(BaseViewHolder baseViewHolder, int  position){
        GameInfoList game = games.get(position);

        Log.d("RecommendGameAdapter", position + "");
        // Position 0 holds an EmptyViewHolder and gets no data; the casts below rely on
        // getItemViewType having given every later position the normal type.
        if (position > 0) {   //EmptyViewHolder
            // The first game row, position 1, is bound through bindWithDivider with the flag true;
            // rows 2 and up use plain bind.
            if(position==1){
                ((RecommendViewHolder) baseViewHolder).downloadItem.bindWithDivider(game,"default",true);
            }else {
                ((RecommendViewHolder) baseViewHolder).downloadItem.bind(game,"default");
            }
            // Only the final row shows occupyingView; with five games that is position 4, while
            // positions 1 to 3 hide it. GONE is set explicitly because recycled holders keep their
            // previous visibility.
            if (position == games.size()-1) {
                ((RecommendViewHolder) baseViewHolder).occupyingView.setVisibility(View.VISIBLE);
            } else {
                ((RecommendViewHolder) baseViewHolder).occupyingView.setVisibility(View.GONE);
            }

        }
    }

    /**
     * The argument is the adapter position despite its name: 0 yields POSITION_EMPTY (1), and
     * anything else yields 2, the same value as POSITION_NORMAL.
     */
    public int getItemViewType(int viewType) {
        int TYPE_NORMAL = 2;
        return viewType == 0 ? POSITION_EMPTY : TYPE_NORMAL;
    }

    static public class BaseViewHolder extends RecyclerView.ViewHolder {

        public BaseViewHolder(View view) {
            super(view);
        }
    }

    // 不同类型的view实例
    static class EmptyViewHolder extends BaseViewHolder {

        public EmptyViewHolder(View view) {
            super(view);
        }
    }

     static class RecommendViewHolder extends BaseViewHolder{

         public DownLoadItemView3 downloadItem;
         public View occupyingView;

        public RecommendViewHolder(View view) {
            super(view);
            //根据id找到相应的控件
            downloadItem = (DownLoadItemView3) view.findViewById(R.id.downLoadItemView3);
            occupyingView = view.findViewById(R.id.occupying_view);
        }
    }

}
