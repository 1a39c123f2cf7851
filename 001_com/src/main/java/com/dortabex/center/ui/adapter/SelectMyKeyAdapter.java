/*
 * Lists custom key templates by name. The inflater is taken once from the activity in the
 * constructor and reused for every row; each bind writes the template name into the row's TextView
 * and logs it.
 */
package com.dortabex.center.ui.adapter;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CustomKeyTemplate;

import java.util.List;

public class SelectMyKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;
    private LayoutInflater inflater;
    private List<CustomKeyTemplate> templates;

    @Override
    public int getItemCount() {
        return templates.size();
    }

    public SelectMyKeyAdapter(Activity activity, List<CustomKeyTemplate>templates) {
        this.activity = activity;
        this.templates = templates;
        inflater = activity.getLayoutInflater();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        // Inflated with no parent, so the row is not attached here, and the view type argument is
        // not used.
        return new KeyViewHolder(inflater.inflate(R.layout.select_my_key_item,null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
        CustomKeyTemplate template = templates.get(i);
        KeyViewHolder holder = (KeyViewHolder)viewHolder;
        // Concatenating with an empty string turns the name into a String; a null name shows as
        // the text null.
        holder.nameView.setText(template.getTemplateName() + "");
        Log.d("SelectMyKeyAdapter", "" + template.getTemplateName());
    }

    public class KeyViewHolder extends RecyclerView.ViewHolder{
        public TextView nameView;
        public KeyViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }
    }
}
