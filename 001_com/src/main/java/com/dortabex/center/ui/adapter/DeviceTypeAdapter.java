/*
 * Draws a tab strip of device types, styling each tab from its DeviveType selected flag and
 * forwarding taps to an optional OnTabClickListener. The adapter only displays the selection;
 * nothing in it changes which type is selected or refreshes the list after a tap.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.DeviveType;

import java.util.List;

public class DeviceTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<DeviveType> types;
    private Context context;
    private OnTabClickListener listener;

    public DeviceTypeAdapter(Context context, List<DeviveType> types) {
        this.context = context;
        this.types = types;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so the tab keeps the layout parameters
        // from its XML.
        View view = LayoutInflater.from(context).inflate(R.layout.select_tab_item_tab, parent, false);
        return new TabHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        DeviveType tab = types.get(position);
        TabHolder tabHolder = (TabHolder) holder;
        tabHolder.nameView.setText(tab.getTypeName() + "");

        // Both branches set every styled property, so a recycled holder never keeps the look of
        // the tab it showed before.
        if (tab.isSelected()) {
            tabHolder.itemView.setBackgroundResource(R.color.white);
            tabHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_ff0025));
            tabHolder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            tabHolder.lineView.setVisibility(View.VISIBLE);
        } else {
            tabHolder.itemView.setBackgroundResource(R.color.color_f0f0f0);
            tabHolder.nameView.setTextColor(context.getResources().getColor(R.color.color_6c6c6c));
            tabHolder.nameView.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
            tabHolder.lineView.setVisibility(View.GONE);
        }

        tabHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at tap time, so a listener set after binding still
                // receives taps; with none set, taps do nothing.
                if (listener != null) {
                    // The position reported is the one captured at the last bind of this holder.
                    listener.onTabClick(v, position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return types.size();
    }

    /**
     * Caches the tab label and the underline that is visible only under the selected tab.
     */
    private class TabHolder extends RecyclerView.ViewHolder {
        private TextView nameView;
        private View lineView;

        public TabHolder(View itemView) {
            super(itemView);

            nameView = itemView.findViewById(R.id.tab_text);
            lineView = itemView.findViewById(R.id.tab_line_view);
        }
    }

    public void setListener(OnTabClickListener listener) {
        this.listener = listener;
    }

    public interface OnTabClickListener {
        void onTabClick(View view, int position);
    }

}
