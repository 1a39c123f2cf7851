/*
 * Shows a list of tag strings in a RecyclerView and reports user actions on them through a
 * listener. Each bind attaches a TagItem holding the row's position and text to the row's edit
 * layout, edit button and delete button. The click handlers read that tag back and pass only its
 * text to TagActionListener. Drag and swipe events arrive through the ItemMoveCallback methods: a
 * move swaps two strings in the list and notifies both the RecyclerView and the listener, while a
 * swipe removes a string without telling the listener.
 */
package com.dortabex.center.ui.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;

import java.util.Collections;
import java.util.List;

public class EditableTagAdapter extends RecyclerView.Adapter<EditableTagAdapter.TagViewHolder> implements ItemMoveCallback {
    /**
     * List held by reference, so onItemSwiped and onItemMoved change the caller's own list in
     * place.
     */
    private List<String> items;
    /**
     * May be null; every handler checks it before calling, so actions are dropped until
     * setListener is called.
     */
    private TagActionListener listener;
    private final ItemMarker touchCallback;
    private int selectedPosition = -1;
    private String selectedText="";
    public EditableTagAdapter(ItemMarker touchCallback, List<String> items) {
        this.touchCallback = touchCallback;
        this.items = items;
    }

    @Override
    public TagViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_jianwei, parent, false);
        return new TagViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TagViewHolder holder, final int position) {
        holder.titleText.setText(items.get(position));
        // A new TagItem is attached on every bind, so a recycled view always carries the text of
        // the row it currently shows.
        holder.editLayout.setTag(new TagItem(position,items.get(position)));
        holder.editButton.setTag(new TagItem(position,items.get(position)));
        holder.deleteButton.setTag(new TagItem(position,items.get(position)));
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text comes from the clicked view's tag rather than the bind-time position,
                // so it matches what was last bound to this view.
                TagItem item = (TagItem) view.getTag();
                if (item!=null) {
                    if(listener!=null) {
                        listener.onItemDelete(view,item.text);
                    }
                }
            }
        });
        holder.editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagItem item = (TagItem) view.getTag();
                if (item!=null) {
                    if(listener!=null) {
                        listener.onItemEdit(view,item.text);
                    }
                }
            }
        });
        holder.editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TagItem item = (TagItem) view.getTag();
                if (item!=null) {
                    item.position=selectedPosition;
                    selectedText=item.text;
                    if(listener!=null) {
                        listener.onItemClick(view,item.text);
                    }
                    // Rebinds every visible row after a tag click, not only the clicked one.
                    notifyDataSetChanged();
                }
            }
        });
    }

    public void setListener(TagActionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onItemSwiped(int position) {
        // The list shrinks before the notify call, so getItemCount already reflects the removal
        // when RecyclerView reacts; no listener method is called for a swipe.
        items.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public boolean onItemMoved(int fromPosition, int toPosition) {
        // Swaps rather than removes and reinserts. A move from 0 to 2 on [a, b, c] exchanges a and
        // c to give [c, b, a], leaving b in place.
        Collections.swap(items, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        if(listener!=null) {
            listener.onItemMove(fromPosition,toPosition);
        }
        // Every move is reported as accepted.
        return true;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class TagViewHolder extends RecyclerView.ViewHolder implements VisibilityListener {
        private TextView titleText;
        private RelativeLayout deleteButton;
        private RelativeLayout editButton;
        private LinearLayout editLayout;

        public TagViewHolder(View view) {
            super(view);
            titleText = view.findViewById(R.id.item_text);
            deleteButton = view.findViewById(R.id.delete);
            editButton = view.findViewById(R.id.edit);
            editLayout = view.findViewById(R.id.edit_layout);
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onHide() {
        }
    }

    public interface TagActionListener {
        void onItemClick(View v,String text);
        void onItemDelete(View v,String text);
        void onItemEdit(View v,String text);
        void onItemMove(int fromPosition,int toPosition);
    }
    /**
     * Per-view payload that pairs the bound position with its text; the click handlers above read
     * only text.
     */
    public static class TagItem{
        public int position;
        public String text;

        public TagItem(int position, String text) {
            this.position = position;
            this.text = text;
        }
    }
}
