/*
 * Lists games for a ranking page on top of LoadMoreAdapter, using one DownLoadItemView5 row per
 * GameInfoList. The constructor turns the rank type into a key string once. bindGame passes that
 * key to every row's bindData call, and also passes the row position when a game kind is set.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.ui.adapter.base.LoadMoreAdapter;
import com.dortabex.center.ui.adapter.holder.DownloadItemViewHolder;
import com.dortabex.center.ui.widget.DownLoadItemView5;

import java.util.List;

public class RankGameAdapter extends LoadMoreAdapter {
    private Context context;
    private int rankType;
    private String rankKey;
    private String gameKind;

    public RankGameAdapter(Context context, List<GameInfoList> gameInfoLists, int rankType, String gameKind) {
        super(gameInfoLists);
        this.context = context;
        this.rankType = rankType;
        this.gameKind = gameKind;
        // Example: type 1 gives rank_new, 2 gives rank_hot and 3 gives rank_down; type 4 with game
        // kind "rpg" gives game_kind_rpg, while type 4 with a null kind leaves the key null; any
        // other type gives default.
        switch (rankType) {
            case 1:
                rankKey = "rank_new";
                break;
            case 3:
                rankKey = "rank_down";
                break;
            case 2:
                rankKey = "rank_hot";
                break;
            case 4:
                if (gameKind != null) {
                    rankKey = "game_kind_" + gameKind;
                }
                break;
            default:
                rankKey = "default";
                break;
        }
    }

    @Override
    protected RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return createGameHolder(parent, viewType);
    }

    protected DownloadItemViewHolder createGameHolder(ViewGroup parent, int viewType) {
        final DownLoadItemView5 view = new DownLoadItemView5(context);
        return new DownloadItemViewHolder(view);
    }

    @Override
    protected void bindItemViewHolder(RecyclerView.ViewHolder holder, Object obj, final int position, int itemType) {
        bindGame((DownloadItemViewHolder) holder, (GameInfoList) obj, position, itemType);
    }

    protected void bindGame(DownloadItemViewHolder holder, GameInfoList gameInfo, final int position, int itemType) {
        // setPosition takes the game kind as its first argument, so the call is skipped when there
        // is no kind.
        if (gameKind != null) {
            holder.downloadItemView.setPosition(gameKind, position, true);
        }
        holder.downloadItemView.bindData(gameInfo, rankKey, true, false);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    protected RecyclerView.ViewHolder createFooterHolder(ViewGroup parent, int viewType) {
        return null;
    }
}
