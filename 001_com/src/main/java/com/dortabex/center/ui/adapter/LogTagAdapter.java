/*
 * Shows LogTagEntity texts as selectable tags and reports taps, with the tapped position, through
 * an OnTagClickListener. Highlighting follows each entity's isSelected flag at bind time. The
 * adapter never changes that flag, so a listener must update the entities and notify for the
 * highlight to move.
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
import com.dortabex.center.bean.LogTagEntity;

import java.util.List;

public class LogTagAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Held by reference from the constructor with no setter; the list must not be null, since
     * getItemCount reads its size.
     */
    private List<LogTagEntity> logTags;

    private OnTagClickListener listener;

    public LogTagAdapter(Context context, List<LogTagEntity> logTags) {
        this.context = context;
        this.logTags = logTags;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.log_tag_item,parent,false);
        return new LogTagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        LogTagEntity logTagEntity=logTags.get(position);
        LogTagViewHolder logTagViewHolder= (LogTagViewHolder) holder;
        // Concatenating with an empty string turns a null text into the word null instead of
        // throwing.
        logTagViewHolder.itemText.setText(""+logTagEntity.getText());

        // Both branches set a background, so a recycled row does not keep the previous highlight.
        if(logTagEntity.isSelected()){
            logTagViewHolder.itemView.setBackgroundResource(R.color.color_e6e6002d);
        }else{
            logTagViewHolder.itemView.setBackgroundResource(R.color.transparent);
        }

        // A new click listener replaces the old one on each bind.
        logTagViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTagClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return logTags.size();
    }

    private class LogTagViewHolder extends RecyclerView.ViewHolder{
        private TextView itemText;

        public LogTagViewHolder(View itemView) {
            super(itemView);
            itemText=itemView.findViewById(R.id.item);
        }
    }

    public void setOnTagClickListener(OnTagClickListener listener){
        this.listener=listener;
    }

    public interface OnTagClickListener{
        void onTagClick(View v,int position);
    }
}
