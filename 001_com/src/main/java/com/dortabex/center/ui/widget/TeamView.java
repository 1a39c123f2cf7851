/*
 * A team name item with a delete icon that callers show or hide, and an optional secondary text
 * that can replace the name. The layout used depends on whether AppState.deviceModel equals the
 * model reported by DeviceInfo2.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.utils.DeviceInfo2;

public class TeamView extends RelativeLayout {
    private ImageView deleteButton;
    private TextView nameTextView;
    private TextView secondaryTextView;
    private String teamName;
    private Context context;

    public TeamView(Context context, String teamName) {
        super(context);
        this.teamName=teamName;
        this.context = context;
        // key_item1 is inflated when the stored model matches the current one, and key_item
        // otherwise. Both layouts must provide the tv, tv2 and team_delect ids.
        if (AppState.deviceModel.equals(DeviceInfo2.getModel())){
            LayoutInflater.from(getContext()).inflate(R.layout.key_item1,this);
        }else {
            LayoutInflater.from(getContext()).inflate(R.layout.key_item,this);
        }

        nameTextView = (TextView) findViewById(R.id.tv);
        secondaryTextView = (TextView) findViewById(R.id.tv2);
        deleteButton = (ImageView) findViewById(R.id.team_delect);
        nameTextView.setText(teamName);
    }

    /**
     * Returns the trimmed text shown in the name view rather than the constructor argument. setTv2
     * only hides that view, so the name is still returned after it.
     */
    public String getTeamName(){
        return nameTextView.getText().toString().trim();
    }

    public void showDeleteButton(){
        deleteButton.setVisibility(VISIBLE);
    }

    public boolean isDeleteButtonShown(){
        return deleteButton.getVisibility()==VISIBLE;
    }

    public void hideDeleteButton(){
        deleteButton.setVisibility(View.GONE);
    }

    /**
     * The name and the secondary text are mutually exclusive. Once called, the name stays hidden
     * because nothing here shows it again.
     */
    public void setTv2(String text){
        nameTextView.setVisibility(GONE);
        secondaryTextView.setVisibility(VISIBLE);
        secondaryTextView.setText(text);
    }
}
