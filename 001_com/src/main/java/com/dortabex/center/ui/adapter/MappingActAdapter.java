/*
 * Displays MappingAct entries as rows with an optional rounded image, a name and a type icon. Rows
 * are inflated from one layout and bound straight from the list, which updateActs replaces
 * wholesale before a full notifyDataSetChanged; there is no click handling.
 */
package com.dortabex.center.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.MappingAct;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

public class MappingActAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Context context;
    /**
     * Shared by reference with the caller; edits the caller makes show only after updateActs or
     * another notify.
     */
    private List<MappingAct> mappingActs;

    public MappingActAdapter(Context context, List<MappingAct> mappingActs) {
        this.context = context;
        this.mappingActs = mappingActs;
    }

    /**
     * Shows the given acts. MappingView hands in the list this adapter already holds, after
     * appending to it.
     */
    public void updateActs(List<MappingAct> acts) {
        this.mappingActs = acts;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view= LayoutInflater.from(context).inflate(R.layout.mapping_atc_item,parent,false);
        return new MappingActViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        MappingAct mappingAct=mappingActs.get(position);
        // An empty or null URL hides the image; otherwise GlideUtils loads it with a corner radius
        // taken in pixels from the px10 dimension. Both branches set visibility, so a recycled row
        // never keeps the other branch's visibility.
        if(!TextUtils.isEmpty(mappingAct.getUrl())){
            int cornor = context.getResources().getDimensionPixelSize(com.dortabex.center.R.dimen.px10);
            GlideUtils.loadRoundedImageWithDrawable(((MappingActViewHolder)holder).image,mappingAct.getUrl(),cornor,null);
            ((MappingActViewHolder)holder).image.setVisibility(View.VISIBLE);
        }else{
            ((MappingActViewHolder)holder).image.setVisibility(View.GONE);
        }
        ((MappingActViewHolder)holder).name.setText(mappingAct.getName());
        // Type 1, 2 and 3 each select an icon; any other type clears the icon background.
        if(mappingAct.getType()==1){
            ((MappingActViewHolder)holder).icon.setBackgroundResource(R.mipmap.icon_act);
        }else if(mappingAct.getType()==2){
            ((MappingActViewHolder)holder).icon.setBackgroundResource(R.mipmap.icon_pc1);
        }else if(mappingAct.getType()==3){
            ((MappingActViewHolder)holder).icon.setBackgroundResource(R.mipmap.icon_k1);
        }else{
            ((MappingActViewHolder)holder).icon.setBackgroundResource(0);
        }
    }

    @Override
    public int getItemCount() {
        // mappingActs must not be null here, whether it was set by the constructor or by
        // updateActs.
        return mappingActs.size();
    }

    private class MappingActViewHolder extends RecyclerView.ViewHolder{
        private ImageView image;
        private ImageView icon;
        private TextView name;

        /**
         * Looks up the image, icon and name views once per holder, so binding does not search the
         * view tree again.
         */
        public MappingActViewHolder(View itemView) {
            super(itemView);
            image=itemView.findViewById(R.id.image);
            icon=itemView.findViewById(R.id.icon);
            name=itemView.findViewById(R.id.name);
        }
    }
}
