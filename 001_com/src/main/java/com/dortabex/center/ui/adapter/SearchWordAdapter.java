/*
 * Shows search tags as rows inflated from item_hot_word. Each row has the tag's keyname as text
 * and a rounded image loaded from its photo path. Taps are reported by position to an optional
 * listener.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.SearchTag;
import com.dortabex.center.utils.ImageLoaderUtils;

import java.util.List;

public class SearchWordAdapter extends RecyclerView.Adapter{

    private Context context;
    private List<SearchTag> tags;
    /**
     * Stays null until set; taps are ignored while it is null.
     */
    private OnItemClickListener clickListener;

    public SearchWordAdapter(Context context, List<SearchTag> tags) {
        this.context = context;
        this.tags = tags;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_hot_word, parent, false);
        return new WordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        SearchTag tag = tags.get(position);
        WordViewHolder itemViewHolder = (WordViewHolder) holder;
        // The concatenation turns the keyname into text, so a null keyname shows as the word null.
        itemViewHolder.textView.setText(tag.getKeyname() + "");
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    // Passes the position captured when this row was bound. It equals the tag's
                    // index only while the list is unchanged since that bind.
                    clickListener.onItemClick(position);
                }
            }
        });
        // The image is loaded on every bind, because a recycled holder may still show the previous
        // tag's picture.
        ImageLoaderUtils.loadRoundedImage(itemViewHolder.logoView,tag.getPhotoPath(),30,R.mipmap.logo_dortabex);
    }

    @Override
    public int getItemCount() {
        return tags.size();
    }

    private class WordViewHolder extends RecyclerView.ViewHolder {

        public TextView textView;

        /**
         * Filled from R.id.game_logo and used only as the target of the rounded image load.
         */
        private ImageView logoView;

        public WordViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.item_text);
            logoView = itemView.findViewById(R.id.game_logo);
        }
    }

    /**
     * The field is read inside each click, so setting it after binding still takes effect.
     */
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }
    public interface OnItemClickListener {
        void onItemClick(int position);
    }
}
