/*
 * Shows the emojis of one category as image-and-name cells, choosing the category by an index
 * fixed at construction. getItemCount and bindEmojiItem both read
 * categories.get(categoryIndex).getChildren(), and createEmojiHolder inflates the emoji_item
 * layout. Tapping a cell hands its EmojiChildrenData to the EmojiClickListener if one is set.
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

import com.bumptech.glide.Glide;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.EmojiDataCategory;
import com.dortabex.center.ui.widget.CommonEmojiLayout;

import java.util.List;

public class EmojiAdapter extends RecyclerView.Adapter {


    /**
     * Read when a cell is tapped, not when it is bound, so it can be set or replaced after rows
     * are shown.
     */
    private CommonEmojiLayout.EmojiClickListener emojiListener;

    public CommonEmojiLayout.EmojiClickListener getEmojiListener() {
        return emojiListener;
    }

    public void setEmojiListener(CommonEmojiLayout.EmojiClickListener emojiListener) {
        this.emojiListener = emojiListener;
    }


    private Context context;
    private List<EmojiDataCategory> categories;
    /**
     * Fixed for the adapter's lifetime; it must be a valid index into categories.
     */
    private  int  categoryIndex;
    public EmojiAdapter(Context context, List<EmojiDataCategory> categories, int categoryIndex) {
        this.context = context;
        this.categories = categories;
        this.categoryIndex = categoryIndex;

    }

    @Override
    public int getItemCount() {
        // Counts only the chosen category's children.
        return categories.get(categoryIndex).getChildren().size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return createEmojiHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
      // Holders always come from createEmojiHolder, so the cast holds.
      bindEmojiItem((EmojiViewHolder) holder, position);
    }

    @NonNull
    public EmojiViewHolder createEmojiHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.emoji_item, parent, false);
        return new EmojiViewHolder(view);
    }

    public void bindEmojiItem(@NonNull EmojiViewHolder holder, int position) {
        // The item is captured in a final local so the click listener reports the emoji bound to
        // this row. Each bind replaces the listener on the recycled view.
        final EmojiChildrenData data = categories.get(categoryIndex).getChildren().get(position);
        holder.bind(data);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(emojiListener != null){
                    emojiListener.onEmojiSelected(data);
                }
            }
        });
    }



    public static class EmojiViewHolder extends RecyclerView.ViewHolder {

        private ImageView emojiImage;
        private TextView emojiName;

        public EmojiViewHolder(@NonNull View itemView) {
            super(itemView);
            // Child views are looked up once per holder rather than on each bind.
            emojiImage = (ImageView) itemView.findViewById(R.id.iv_emoji);
            emojiName = (TextView) itemView.findViewById(R.id.tv_emoji_name);
        }

        public void bind(EmojiChildrenData data) {
            // Glide loads with the application context, so the request is not tied to the hosting
            // activity's lifecycle.
            Glide.with(ZApplication.getAppContext()).load(data.getEmotionImage()).into(emojiImage);
            emojiName.setText(data.getEmotionName());
        }
    }
}
