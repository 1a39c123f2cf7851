/*
 * Shows GameInfoList entries in a RecyclerView, each as a padded DownLoadItemView6 bound with
 * "default", the entry's own bottom-line flag and false. setGames swaps the list and redraws every
 * row.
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

public class GameInfoListAdapter extends RecyclerView.Adapter {
    private Context context;
    private List<GameInfoList> games;
    public GameInfoListAdapter(Context context,List<GameInfoList>games){
        this.context = context;
        this.games = games;
    }
    public void setGames(List<GameInfoList> games){
        this.games = games;
        // No item-level change is reported, so every visible row is rebound.
        notifyDataSetChanged();
    }
    private class GameInfoViewHolder extends RecyclerView.ViewHolder{
        public DownLoadItemView6 itemView;
        public GameInfoViewHolder(View view){
            super(view);
            itemView = (DownLoadItemView6)view;
        }
    }

    @Override
    public @NonNull RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        DownLoadItemView6 downLoadItemView6 = new DownLoadItemView6(context);
        // Padding is switched on for each created view before it is wrapped, so every row has it.
        downLoadItemView6.setPaddingView(true);
        return new GameInfoViewHolder(downLoadItemView6);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameInfoList gameInfo = games.get(position);
        ((GameInfoViewHolder)holder).itemView.bindGameInfo(gameInfo,"default",gameInfo.isShowBottomLine(),false);
    }

    @Override
    public int getItemCount() {
        // games must be non-null here, since the count reads its size directly.
        return games.size();
    }
}
