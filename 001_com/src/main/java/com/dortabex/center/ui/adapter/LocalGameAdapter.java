/*
 * Shows a list of games. Every row is a new LocalGameItem view built from the stored context and
 * wrapped in an ItemViewHolder. Binding hands each row its GameInfoList entry.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.LocalGameItem;

import java.util.List;

public class LocalGameAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<GameInfoList> games;
    private Context context;
    public LocalGameAdapter(Context context,List<GameInfoList> games) {
        this.context=context;
        this.games = games;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LocalGameItem localGameItem=new LocalGameItem(context);
       // The view is created in code, not inflated, and there is a single row type.
       return new ItemViewHolder(localGameItem);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameInfoList gameInfo=games.get(position);
        ((LocalGameItem)holder.itemView).setData(gameInfo);
    }

    @Override
    public int getItemCount() {
        // A null list shows as empty.
        return games==null?0:games.size();
    }
}
