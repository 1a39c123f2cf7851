/*
 * Shows a list of selectable text labels in a RecyclerView and reports taps by position. Each bind
 * reads one entity, writes its text into the row's TextView, paints the row with a highlight color
 * when the entity reports selected or transparent otherwise, and wires a click handler that
 * forwards to the one registered listener. Selection state lives in the entities, so a caller
 * changes it there and then calls setItems or a notify method to repaint.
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

public class FpsCombinationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    private Context context;
    private List<PressureGunValueSettingTabEntity> entities;

    /**
     * Optional; taps are dropped while it is null.
     */
    private OnItemClickListener listener;


    public FpsCombinationAdapter(Context context, List<PressureGunValueSettingTabEntity> entities) {
        this.context = context;
        this.entities = entities;
    }

    /**
     * Swaps in the given list reference and redraws every row.
     */
    public void setItems(List<PressureGunValueSettingTabEntity> entities) {
        this.entities = entities;
        notifyDataSetChanged();
    }


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context)
                .inflate(R.layout.intelligence_fps_combination_id_item, parent, false);

        return new FpsViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        PressureGunValueSettingTabEntity entity = entities.get(position);
        FpsViewHolder tabViewHolder = (FpsViewHolder) holder;
        tabViewHolder.label.setText(entity.getText() + "");
        // Both branches set the background because holders are recycled; without the else, a
        // reused row would keep an earlier highlight.
        if (entity.isSelected()) {
            holder.itemView.setBackgroundResource(R.color.color_e6e6002d);
        } else {
            holder.itemView.setBackgroundResource(R.color.transparent);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position passed is the one captured when this row was bound, not read at
                    // tap time.
                    listener.onItemClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return entities.size();
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        this.listener = l;
    }

    public interface OnItemClickListener {
        void onItemClick(View v, int postion);
    }
    private class FpsViewHolder extends RecyclerView.ViewHolder {
        private TextView label;

        public FpsViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.item);
        }
    }
}
