/*
 * Lists PressureGunValueSettingTabEntity entries as tabs, highlighting each one whose isSelected
 * flag is set and passing taps, with their position, to a PressureGunTabClickListener. The adapter
 * never changes selection itself; the listener has to update the flags and call setTabEntities or
 * another notify for the highlight to move.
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
import com.dortabex.center.bean.PressureGunValueSettingTabEntity;

import java.util.List;

public class PressureGunTabAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    private List<PressureGunValueSettingTabEntity> tabEntities;

    /**
     * Optional; taps are ignored while it is null.
     */
    private PressureGunTabClickListener listener;

    public PressureGunTabAdapter(Context context, List<PressureGunValueSettingTabEntity> tabEntities) {
        this.context = context;
        this.tabEntities = tabEntities;
    }

    /**
     * Swaps the list reference and rebinds all rows; the list must not be null, because
     * getItemCount reads its size.
     */
    public void setTabEntities(List<PressureGunValueSettingTabEntity> tabEntities) {
        this.tabEntities = tabEntities;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.intelligence_fps_combination_id_item,parent,false);
        return new PressureGunTabViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PressureGunValueSettingTabEntity pressureGunValueSettingTabEntity=tabEntities.get(position);
        PressureGunTabViewHolder tabViewHolder= (PressureGunTabViewHolder) holder;
        // The empty-string concatenation shows a null text as the word null rather than throwing.
        tabViewHolder.tabText.setText(""+pressureGunValueSettingTabEntity.getText());

        // Setting a background in both branches keeps a recycled tab from carrying the previous
        // row's highlight.
        if(pressureGunValueSettingTabEntity.isSelected()){
            tabViewHolder.itemView.setBackgroundResource(R.color.color_e6e6002d);
        }else{
            tabViewHolder.itemView.setBackgroundResource(R.color.transparent);
        }

        // The listener is replaced on each bind and reports the position from that bind.
        tabViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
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
        return tabEntities.size();
    }


    private class PressureGunTabViewHolder extends RecyclerView.ViewHolder{
        private TextView tabText;

        public PressureGunTabViewHolder(View itemView) {
            super(itemView);
            tabText=itemView.findViewById(R.id.item);
        }
    }

    public void setOnTabClickListener(PressureGunTabClickListener listener){
        this.listener=listener;
    }

    public interface PressureGunTabClickListener{
        void onTabClick(View v,int position);
    }
}
