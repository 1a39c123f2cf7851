/*
 * Renders a list of GameType entries as tab rows and reports taps through an OnTabClickListener.
 * Each bind reads the entry's isSelected flag to pick one of two styles. The adapter never changes
 * that flag itself, so a listener that wants the highlight to move must update the flags and then
 * call setGameTypes or another notify. The list is shared by reference with the caller and must
 * not be null when the RecyclerView asks for a count or binds a row.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.GameType;

import java.util.List;

public class GameTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<GameType> gameTypes;

    private OnTabClickListener listener;

    public GameTypeAdapter(Context context, List<GameType> gameTypes) {
        this.context = context;
        this.gameTypes = gameTypes;
    }

    /**
     * Replaces the list reference and rebinds every visible row, since notifyDataSetChanged
     * carries no finer change information.
     */
    public void setGameTypes(List<GameType> gameTypes) {
        this.gameTypes = gameTypes;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.item_tab,parent,false);
        return new GameTypeViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        GameType GameType=gameTypes.get(position);

        Log.d("onBindViewHolder", "onBindViewHolder: "+ GameType.getTypeName());

        GameTypeViewHolder GameTypeViewHolder= (GameTypeViewHolder) holder;
        GameTypeViewHolder.tabText.setText(""+ GameType.getTypeName());

        // Both branches set background, color, typeface and size, so a recycled holder never keeps
        // the other state's style.
        if(GameType.isSelected()){
            GameTypeViewHolder.itemView.setBackgroundResource(R.color.white);
            GameTypeViewHolder.tabText.setTextColor(context.getResources().getColor(R.color.color_ff0025));
            GameTypeViewHolder.tabText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            // getDimensionPixelSize already returns pixels, so the size is applied with
            // COMPLEX_UNIT_PX; without that unit it would be read as scaled pixels and enlarged
            // again.
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.px44);
            GameTypeViewHolder.tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }else{
            GameTypeViewHolder.itemView.setBackgroundResource(R.color.color_f2f2f2);
            GameTypeViewHolder.tabText.setTextColor(context.getResources().getColor(R.color.color_a7a7a7));
            GameTypeViewHolder.tabText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            int textSize = context.getResources().getDimensionPixelSize(R.dimen.px38);
            GameTypeViewHolder.tabText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        // The reported position is the one this holder was last bound at, and a fresh listener
        // replaces the old one on every bind.
        GameTypeViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener!=null){
                    listener.onTabClick(v,position);
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return gameTypes.size();
    }

    private class GameTypeViewHolder extends RecyclerView.ViewHolder{
        private TextView tabText;

        public GameTypeViewHolder(View itemView) {
            super(itemView);
            tabText=itemView.findViewById(R.id.tab_text);
        }
    }

    public void setOnTabClickListener(OnTabClickListener listener){
        this.listener=listener;
    }

    public interface OnTabClickListener{
        void onTabClick(View v,int position);
    }
}
