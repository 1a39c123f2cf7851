package com.dortabex.center.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dortabex.center.bean.GameAreaBean;
import com.dortabex.center.bean.KeyMappingData;

import java.util.List;

/**
 * Lists the game's areas (recommended key layouts) with a close button. Picking an area hands its
 * key template to the listener; closing tells the listener to remove the view.
 */
public class GameKeyView extends LinearLayout {

    private final List<GameAreaBean> gameAreas;
    private OnAreaClickListener listener;

    public GameKeyView(Context context, List<GameAreaBean> gameAreas) {
        super(context);
        this.gameAreas = gameAreas;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.parseColor("#E6252525"));
        int padding = dp(12);
        setPadding(padding, padding, padding, padding);
        initViews();
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private void initViews() {
        TextView closeView = new TextView(getContext());
        closeView.setText("\u00d7");
        closeView.setTextColor(Color.WHITE);
        closeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        closeView.setGravity(Gravity.END);
        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClose();
                }
            }
        });
        addView(closeView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        ScrollView scrollView = new ScrollView(getContext());
        LinearLayout itemLayout = new LinearLayout(getContext());
        itemLayout.setOrientation(VERTICAL);
        scrollView.addView(itemLayout);
        addView(scrollView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        if (gameAreas == null) {
            return;
        }
        for (final GameAreaBean area : gameAreas) {
            TextView itemView = new TextView(getContext());
            itemView.setText(TextUtils.isEmpty(area.getKeyname()) ? area.getGamename() : area.getKeyname());
            itemView.setTextColor(Color.WHITE);
            itemView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            itemView.setPadding(0, dp(10), 0, dp(10));
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    KeyMappingData.KeyTemplate template = findKeyTemplate(area);
                    if (listener != null && template != null) {
                        listener.onAreaSelected(template);
                    }
                }
            });
            itemLayout.addView(itemView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
    }

    /** The key template of the area's first joystick template, or null when it has none. */
    private KeyMappingData.KeyTemplate findKeyTemplate(GameAreaBean area) {
        KeyMappingData mappingData = area.getKeyselect();
        if (mappingData == null || mappingData.getJoystickTemplateList() == null) {
            return null;
        }
        for (KeyMappingData.JoystickTemplate joystickTemplate : mappingData.getJoystickTemplateList()) {
            if (joystickTemplate != null && joystickTemplate.getKeyTemplate() != null) {
                return joystickTemplate.getKeyTemplate();
            }
        }
        return null;
    }

    public void setOnAreaOnclickListener(OnAreaClickListener listener) {
        this.listener = listener;
    }

    public interface OnAreaClickListener {
        void onClose();

        void onAreaSelected(KeyMappingData.KeyTemplate template);
    }
}
