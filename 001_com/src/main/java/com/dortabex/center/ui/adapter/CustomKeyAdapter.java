/*
 * Shows the user's custom key templates as a single-type list, with one row per CustomKeyTemplate
 * that shows its name in a TextView.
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

public class CustomKeyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<CustomKeyTemplate> templates;
    private Activity activity;
    private LayoutInflater inflater;

    public CustomKeyAdapter(Activity activity, List<CustomKeyTemplate> temps) {
        this.activity = activity;
        this.templates = temps;
        // The inflater is taken once from the activity and reused for every row.
        inflater = activity.getLayoutInflater();
    }

    @Override
    public int getItemCount() {
        // Counts the list given to the constructor; the adapter keeps that same list object, so
        // changes the caller makes to it show up after a notify call.
        return templates.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TemplateHolder(inflater.inflate(R.layout.select_my_key_item, null));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        CustomKeyTemplate template = templates.get(position);
        TemplateHolder templateHolder = (TemplateHolder) holder;
        // Appending an empty string turns the name into text, so a null name is shown as the word
        // null.
        templateHolder.nameView.setText(template.getTemplateName() + "");
        Log.d("SelectMyKeyAdapter", "" + template.getTemplateName());
    }

    public class TemplateHolder extends RecyclerView.ViewHolder {

        public TextView nameView;

        public TemplateHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.name);
        }
    }

}
