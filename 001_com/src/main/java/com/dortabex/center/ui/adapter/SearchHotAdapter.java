/*
 * Shows search tags as text rows inflated from item_hot, each displaying the tag's type name. Taps
 * go to an optional listener, which gets the row's adapter position. The listener may be set
 * before or after rows are bound.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SearchTag;

import java.util.List;

public class SearchHotAdapter extends RecyclerView.Adapter {

    private Context context;
    private List<SearchTag> tags;
    /**
     * Null until setOnItemClickListener is called; taps are ignored while it is null.
     */
    private SearchHotAdapter.OnItemClickListener clickListener;

    public SearchHotAdapter(Context context, List<SearchTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflating with the parent but attach set to false gives the row the parent's layout
        // params without adding it yet.
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot, parent, false);
        return new HotTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchTag tag = tags.get(position);
        HotTagViewHolder itemViewHolder = (HotTagViewHolder) holder;
        itemViewHolder.textView.setText(tag.getTypeName());
        // The click listener is set again on each bind because recycled holders may have shown
        // another tag.
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAdapterPosition gives NO_POSITION, for example while the row is being
                // removed, and such taps are dropped.
                int adapterPosition = itemViewHolder.getAdapterPosition();
                if (clickListener != null && adapterPosition != RecyclerView.NO_POSITION) {
                    // The position is the row's current adapter position at tap time.
                    clickListener.onItemClick(adapterPosition);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    private class HotTagViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        public HotTagViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
        }
    }

    /**
     * The field is read at tap time, so a listener set later also applies to rows that are already
     * bound.
     */
    public void setOnItemClickListener(SearchHotAdapter.OnItemClickListener listener) {
        clickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
