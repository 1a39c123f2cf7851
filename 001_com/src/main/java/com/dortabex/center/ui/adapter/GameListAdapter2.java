/*
 * Shows a list of games in a RecyclerView, one DownLoadItemView6 per row. Every row has the same
 * view type and is created with its padding view enabled. Binding passes each GameInfoList to the
 * view with a fixed "default" argument and that game's own bottom-line flag.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.widget.DownLoadItemView6;

import java.util.List;

public class GameListAdapter2 extends RecyclerView.Adapter {

    private List<GameInfoList> gameList;
    private Context context;

    public GameListAdapter2(Context context, List<GameInfoList> list) {
        this.context = context;
        this.gameList = list;
    }

    public void setGameList(List<GameInfoList> gameList) {
        this.gameList = gameList;
        // The list reference is replaced and every row is rebound.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DownLoadItemView6 downLoadItemView6 = new DownLoadItemView6(context);
        // All rows share one view type, so each holder is built identically with
        // setPaddingView(true).
        downLoadItemView6.setPaddingView(true);
        return new GameViewHolder(downLoadItemView6);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameInfoList gameDownLoadInfo = gameList.get(position);
        GameViewHolder gameViewHolder = (GameViewHolder) holder;
        // The bottom-line flag comes from each game, and the last argument is always false.
        gameViewHolder.itemView.bindGameInfo(gameDownLoadInfo, "default", gameDownLoadInfo.isShowBottomLine(), false);
    }

    @Override
    public int getItemCount() {
        // The size is read directly, so gameList must be non-null, whether it came from the
        // constructor or from setGameList.
        return gameList.size();
    }

    private class GameViewHolder extends RecyclerView.ViewHolder {

        public DownLoadItemView6 itemView;
        public GameViewHolder(View itemView1) {
            super(itemView1);
            // This field shadows ViewHolder.itemView with a typed reference to the same view, so
            // binding can call DownLoadItemView6 methods without a cast.
            itemView = (DownLoadItemView6) itemView1;
        }
    }
}
