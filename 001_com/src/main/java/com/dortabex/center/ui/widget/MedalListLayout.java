/*
 * Shows a medal-count line and a three-column grid of MedalItemView cells built from a list whose
 * first entry is skipped. Each call to setMedals clears the grid and rebuilds it from index 1
 * onward.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.PersonalHomePageEntity;

import java.util.List;

public class MedalListLayout extends RelativeLayout {
    private GridLayout gridLayout;
    private LinearLayout typeLayout;
    private TextView descText;
    public MedalListLayout(Context context) {
        this(context, null);
    }

    public MedalListLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MedalListLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.medal_list_layout, this);
        gridLayout = (GridLayout) findViewById(R.id.medal_grid_layout);
        // Three columns are filled row by row, so four medals take two rows: three in the first
        // row and one in the second.
        gridLayout.setColumnCount(3);
        gridLayout.setOrientation(GridLayout.HORIZONTAL);
        gridLayout.setUseDefaultMargins(false);
        typeLayout = (LinearLayout) findViewById(R.id.medal_type_layout);
        descText = (TextView) findViewById(R.id.tv_medal_desc);
    }

    /**
     * medalList must be non-null. With fewer than two entries, only the type row is hidden and the
     * grid emptied, and descText keeps its old text. show only chooses between the
     * medal_has_count_visible and medal_has_count_gone formats.
     */
    public void setMedals(List<PersonalHomePageEntity> medalList, boolean show){
        typeLayout.setVisibility(View.GONE);
        gridLayout.removeAllViews();
        if(medalList.size() > 1) {
            PersonalHomePageEntity data = medalList.get(1);
            // If the entry at index 1 has both an empty title and an empty icon, the list counts
            // as having no medals: the count shows 0 and no cells are added, even when later
            // entries exist.
            if(TextUtils.isEmpty(data.getTitle()) && TextUtils.isEmpty(data.getIcon())) {
                if(show) {
                    descText.setText(String.format(getResources().getString(R.string.medal_has_count_visible),
                            String.valueOf(0)));
                } else {
                    descText.setText(String.format(getResources().getString(R.string.medal_has_count_gone),
                            String.valueOf(0)));
                }

            } else {
                if(show) {
                    descText.setText(String.format(getResources().getString(R.string.medal_has_count_visible),
                            String.valueOf(medalList.size() - 1)));
                } else {
                    descText.setText(String.format(getResources().getString(R.string.medal_has_count_gone),
                            String.valueOf(medalList.size() - 1)));
                }

                // Index 0 is skipped, so a list of 4 gives a count of 3 and three cells. Each cell
                // gets hasGet true, so setMedal never grays it.
                for(int i = 1; i < medalList.size(); i++) {
                    MedalItemView view = new MedalItemView(getContext());
                    view.setMedal(medalList.get(i).getTitle(), medalList.get(i).getIcon(),true);
                    gridLayout.addView(view);
                }
            }
        }
    }
}
