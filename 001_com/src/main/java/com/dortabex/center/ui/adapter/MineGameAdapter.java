/*
 * Adapts game entries into rows built from MineGameItem views, with a separately inflated layout
 * for the holder requested through createEmptyHolder. The adapter keeps its own reference to the
 * list passed to the base class and uses it only to decide which row calls setLineGone with false.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter.holder.MineGameViewHolder;
import com.dortabex.center.ui.adapter.base.BaseMultiTypeAdapter;
import com.dortabex.center.ui.widget.MineGameItem;

import java.util.List;

public class MineGameAdapter extends BaseMultiTypeAdapter{
    private Context context;
    private List<GameInfoList> games;

    @Override
    protected void bindItem(RecyclerView.ViewHolder holder, Object item, int position, int viewType) {
        bindMineGame((MineGameViewHolder) holder, (GameInfoList) item, position, viewType);
    }

    @Override
    protected RecyclerView.ViewHolder createItemHolder(ViewGroup parent, int viewType) {
        return createMineGameHolder(parent, viewType);
    }

    public MineGameAdapter(Context context, List<GameInfoList> list){
        super(list);
        this.context = context;
        // Kept so bindMineGame can compare a position with the list size.
        this.games = list;
    }

    @Override
    protected RecyclerView.ViewHolder createEmptyHolder(ViewGroup parent, int viewType) {
        // Inflated with a null parent, so the view is not attached to anything here.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.minegameitem, null);
        return new MineGameViewHolder(view, viewType);
    }

    protected MineGameViewHolder createMineGameHolder(ViewGroup parent, int viewType) {
        MineGameItem mineGameItem = new MineGameItem(context);
        return new MineGameViewHolder(mineGameItem, viewType);
    }

    protected void bindMineGame(MineGameViewHolder holder, GameInfoList item, int position, int viewType) {
        holder.mineGameItem.setData(item);

        // Only the last position gets setLineGone(false); for example, with three games, positions
        // 0 and 1 pass true and position 2 passes false. A null or empty list makes every call
        // pass true.
        if ( (games==null) || (games.size()==0) || (position != games.size()-1)) {
            holder.mineGameItem.setLineGone(true);
        } else {
            holder.mineGameItem.setLineGone(false);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }





}
