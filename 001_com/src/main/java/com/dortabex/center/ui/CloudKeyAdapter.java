/*
 * Shows key templates in a RecyclerView. The row last tapped is highlighted as selected, and a
 * check icon marks templates that KeySelectedTemplate reports as selected for the current user
 * key. Row taps, delete taps and drag moves go to an OnItemActionListener, while
 * OnItemTouchCallback lets touch handling reorder or remove entries in place. The adapter keeps
 * the caller's list itself, not a copy, so every removal, swap and selection flag change is made
 * on that shared list and its beans.
 */
package com.dortabex.center.ui;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.business.manager.KeySelectedTemplate;
import com.dortabex.center.ui.adapter.ItemTouchHolder;
import com.dortabex.center.ui.adapter.Marker;
import com.dortabex.center.ui.adapter.OnItemTouchCallback;
import com.dortabex.center.utils.InputModeUtils;

import java.util.Collections;
import java.util.List;

public class CloudKeyAdapter extends RecyclerView.Adapter implements OnItemTouchCallback{

    private final Marker host;

    private List<CloudKeyBean> keys;
    private OnItemActionListener listener;
    /**
     * Key passed to KeySelectedTemplate for the check icon. It is computed once in the constructor
     * from AppState.selectedTag, so a later change to that tag is not seen until a new adapter is
     * built.
     */
    private String userKey;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
        // The cast holds because onCreateViewHolder only ever produces KeyViewHolder instances.
        bindHolder((KeyViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public CloudKeyAdapter(Marker host, List<CloudKeyBean> keys) {
        this.host = host;
        this.keys = keys;
        userKey = InputModeUtils.withModeSuffix(AppState.selectedTag);
    }

    public void setKeys(List<CloudKeyBean> keys) {
        // Keeps the given reference rather than a copy, then redraws every row.
        this.keys = keys;
        notifyDataSetChanged();
    }

    public void removeKey(CloudKeyBean key) {
        if(keys != null && key != null){
            keys.remove(key);
        }
        // Redraws even when nothing was removed, for example when key is null or is not in the
        // list.
        notifyDataSetChanged();
    }


    public KeyViewHolder createHolder(ViewGroup parent, int viewType) {
        return new KeyViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_key_mapping, parent, false));
    }

    public void bindHolder(KeyViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        CloudKeyBean bean = keys.get(position);
        holder.nameView.setText(bean.getTemplateName());
        // The row click handler only checks that this tag is present; the tag records the position
        // and name as they were at bind time.
        holder.rowLayout.setTag(new ItemTag(position,bean.getTemplateName()));
        // The selected flag lives on the bean, so the highlight survives rebinding and scrolling.
        if(bean.isSelected()){
            holder.nameView.setTextColor(Color.parseColor("#E60012"));
            holder.rowLayout.setBackgroundColor(Color.parseColor("#FFD0D0"));
        }else{
            holder.nameView.setTextColor(Color.parseColor("#252525"));
            holder.rowLayout.setBackgroundColor(Color.parseColor("#00000000"));
        }
        // Independent of the tap highlight: the check reflects the template md5 stored as selected
        // for userKey, so a row can be highlighted without a check or checked without a highlight.
        if(KeySelectedTemplate.getInstance().isTemplateSelected(userKey,bean.getTemplateMd5())){
            holder.checkIcon.setVisibility(View.VISIBLE);
        }else{
            holder.checkIcon.setVisibility(View.INVISIBLE);
        }
        holder.rowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ItemTag itemTag = (ItemTag)v.getTag();
                if(itemTag !=null){
                    // The listener hears of the tap before the flags change, so the tapped bean
                    // still carries its previous selected state when the listener sees it.
                    if(listener != null){
                        listener.onItemClick(v,bean);
                    }
                    // Clearing every bean first leaves only the tapped one selected; a full redraw
                    // is needed because the previously highlighted row must be repainted too.
                    for(int i = 0; i < keys.size(); i++) {
                        keys.get(i).setSelected(false);
                    }
                    bean.setSelected(true);
                    notifyDataSetChanged();
                }
            }
        });
        // Nothing is removed here; a row disappears only if the listener calls removeKey or the
        // list is changed elsewhere.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onDeleteClick(v,bean);
                }
            }
        });
    }




    public void setListener(OnItemActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemRemoved(int position) {
        // Swipe path: removes by index from the shared list and animates just that row, without
        // telling the listener.
        keys.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMoved(int from, int to) {
        // Swaps the two entries, e.g. from=2 and to=3 exchanges the third and fourth keys, then
        // animates the move and reports it; returning true accepts the move.
        Collections.swap(keys, from, to);
        notifyItemMoved(from, to);
        if(listener != null){
            listener.onItemMoved(from,to);
        }
        return true;
    }

    @Override
    public int getItemCount() {
        return keys.size();
    }

    public interface OnItemActionListener {

        void onItemMoved(int from, int to);
        void onItemClick(View view,CloudKeyBean item);
        void onDeleteClick(View view,CloudKeyBean item);
    }


    /**
     * Row tag written at bind time; the clicked bean itself comes from the bind closure, not from
     * this tag.
     */
    public static class ItemTag{

        public int position;
        public String templateName;
        public ItemTag(int position,String name){
            this.position = position;
            this.templateName = name;
        }

    }

    /**
     * Holds the four views looked up once per row inflated from item_key_mapping.
     */
    public static class KeyViewHolder extends RecyclerView.ViewHolder implements ItemTouchHolder{

        private TextView nameView ;
        private LinearLayout rowLayout;
        private ImageView checkIcon;
        private ImageView deleteIcon;

        public KeyViewHolder(View v) {
            super(v);
            nameView = v.findViewById(R.id.item_key_name);
            rowLayout = v.findViewById(R.id.item_key_mapping_linear);
            checkIcon = v.findViewById(R.id.item_key_check);
            deleteIcon = v.findViewById(R.id.item_key_delete);
        }

        /**
         * Drag-state hooks from ItemTouchHolder; both leave the row's look unchanged.
         */
        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }
}
