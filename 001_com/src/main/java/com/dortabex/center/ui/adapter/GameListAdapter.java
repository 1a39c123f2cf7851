/*
 * Shows GameInfoList entries in a RecyclerView. Each row is a DownLoadItemView7 created in code,
 * not inflated, and bound with a "default" tag, the entry's own bottom-line flag and false.
 * updateGames swaps the list and redraws every row.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.widget.DownLoadItemView7;

import java.util.List;

public class GameListAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<GameInfoList> games;

    public GameListAdapter(Context context, List<GameInfoList> games) {
        this.context = context;
        this.games = games;
    }

    /**
     * Only the reference is replaced and the whole list rebinds; the list must be non-null because
     * getItemCount reads its size.
     */
    public void updateGames(List<GameInfoList> games) {
        this.games = games;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row view is the holder's itemView itself, which is why GameViewHolder can cast
        // itemView back to DownLoadItemView7.
        DownLoadItemView7 downLoadItemView7 = new DownLoadItemView7(context);
        return new GameViewHolder(downLoadItemView7);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameInfoList gameInfoList = games.get(position);
        GameViewHolder gameViewHolder = (GameViewHolder) holder;
        // Whether the bottom divider shows comes from each entry, not from the row's position.
        gameViewHolder.downloadItemView.bindData(gameInfoList, "default",gameInfoList.isShowBottomLine(),false);
    }

    @Override
    public int getItemCount() {
        return games.size();
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        public DownLoadItemView7 downloadItemView;

        public GameViewHolder(View itemView) {
            super(itemView);
            downloadItemView = (DownLoadItemView7)itemView;
        }
    }
}
