/*
 * Builds a settings panel that loads the sight settings for AppState.selectedTag from
 * QuasiHeartSightStore and lets the user edit three things on that one settings object: an enabled
 * flag, a level shown as three style tiles, and a range shown as three color tiles. Click handlers
 * change the object and move the highlight to the clicked tile. When ok is pressed, the object is
 * passed to the store's save call and the registered listener is told. While the flag is off, the
 * style and color groups are dimmed to 0.3 alpha and their tiles are disabled.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.business.manager.QuasiHeartSightStore;

public class QuasiHeartSettingView extends LinearLayout  implements View.OnClickListener
{
    private SwitchButton openSwitch;

    private View style1View;
    private View style2View;
    private View style3View;
    private View color1View;
    private View color2View;
    private View color3View;
    private View alphaStyleView;
    private View alphaColorView;
    private View imageColor1View;
    private View imageColor2View;
    private View imageColor3View;
    private SettingListener listener;
    /**
     * The single object every handler below edits; it can be null, which initViews checks before
     * reading it.
     */
    private QuasiHeartSightStore.QuasiHeartSight settings;


    public QuasiHeartSettingView(Context context) {
        this(context, null);
    }

    public QuasiHeartSettingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The other two constructors end here, and this one loads settings and inflates the layout, so
     * all child views are bound when construction returns.
     */
    public QuasiHeartSettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadSettings();
    }

    private void loadSettings() {
        // The tag is read here at construction and read again when ok is pressed, so both reads
        // must see the same tag for the edits to be saved where they were loaded from.
        settings = QuasiHeartSightStore.getInstance().getSight(AppState.selectedTag);
        initViews();
    }

    private void initViews() {
        // Inflating with this as the root attaches the layout's children to this LinearLayout, and
        // every findViewById below depends on that.
        LayoutInflater.from(getContext()).inflate(R.layout.quasi_heart_setting_view, this);
        ((TextView) findViewById(R.id.ok)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves under the tag current at click time, then calls the listener only if one
                // has been set.
                QuasiHeartSightStore.getInstance().saveSight(AppState.selectedTag, settings);
                if (listener != null) {
                    listener.onSettingChanged();
                }
            }
        });

        openSwitch = (SwitchButton) findViewById(R.id.open_switch_button);
        // Starts the switch checked without firing an event and with no animation; its real state
        // is applied later, depending on whether settings exist.
        openSwitch.setCheckedImmediatelyNoEvent(true);
        openSwitch.setAnimationDuration(0);
        style1View = findViewById(R.id.style1);
        style1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Level 1 and level 2 belong to style1 and style2; selectStyle repaints all three
                // tiles so only the clicked one looks selected.
                settings.setSightLevel(1);
                selectStyle(style1View);
            }
        });

        style2View = findViewById(R.id.style2);
        style2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setSightLevel(2);
                selectStyle(style2View);
            }
        });

        style3View = findViewById(R.id.style3);
        style3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });

        color1View = findViewById(R.id.color1);
        imageColor1View = findViewById(R.id.image_color1);
        color1View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The range codes do not follow the tile order: color1 is 1, color2 is 0 and
                // color3 is 2. The switch on getSightRange below uses the same mapping, so change
                // both together.
                settings.setSightRange(1);
                selectColor(imageColor1View);
            }
        });

        color2View = findViewById(R.id.color2);
        imageColor2View = findViewById(R.id.image_color2);
        color2View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setSightRange(0);
                selectColor(imageColor2View);
            }
        });

        color3View = findViewById(R.id.color3);
        imageColor3View = findViewById(R.id.image_color3);
        color3View.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                settings.setSightRange(2);
                selectColor(imageColor3View);
            }
        });

        // These containers are what gets dimmed; their child tiles are disabled separately by the
        // two set*ViewEnabled helpers.
        alphaStyleView = findViewById(R.id.alpha_style);
        alphaColorView = findViewById(R.id.alpha_color);

        if (settings != null) {
            openSwitch.setChecked(settings.isEnabled());
            // A level other than 1 or 2 falls to default, so no style tile is highlighted; a level
            // of 3, for example, leaves all three white as the layout draws them.
            switch (settings.getSightLevel()) {

                case 1:
                    selectStyle(style1View);
                    break;
                case 2:
                    selectStyle(style2View);
                    break;
                default:
                    break;
            }
            // Same mapping as the color click handlers, in reverse: range 0 shows
            // imageColor2View's mark and range 2 shows imageColor3View's. Any other value leaves
            // the marks as the layout defines them.
            switch (settings.getSightRange()) {
                case 0:
                    selectColor(imageColor2View);
                    break;
                case 1:
                    selectColor(imageColor1View);
                    break;
                case 2:
                    selectColor(imageColor3View);
                    break;
                default:
                    break;
            }
            // Alpha and enabled state are set together so dimmed tiles also stop taking clicks.
            if (settings.isEnabled()) {
                alphaStyleView.setAlpha(1);
                setStyleViewEnabled(true);
                alphaColorView.setAlpha(1);
                setColorViewEnabled(true);
            } else {
                alphaStyleView.setAlpha(0.3f);
                setStyleViewEnabled(false);
                alphaColorView.setAlpha(0.3f);
                setColorViewEnabled(false);
            }
        } else {
            // With no stored settings the switch is off and style1 is highlighted, while the color
            // marks keep their layout state.
            openSwitch.setChecked(false);
            selectStyle(style1View);
        }
        // The listener is attached only after the initial setChecked calls, so loading the stored
        // state is not treated as a user change. Each toggle writes the flag into settings and
        // repeats the dimming rule used at load.
        openSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                settings.setEnabled(isChecked);
                if (isChecked) {
                    int range = settings.getSightRange();
                    alphaStyleView.setAlpha(1);
                    setStyleViewEnabled(true);
                    alphaColorView.setAlpha(1);
                    setColorViewEnabled(true);
                } else {
                    alphaStyleView.setAlpha(0.3f);
                    setStyleViewEnabled(false);
                    alphaColorView.setAlpha(0.3f);
                    setColorViewEnabled(false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    /**
     * First resets all three tiles to a white background with default margins (style3, the last
     * tile, gets no right margin). Then it gives the chosen tile the selected image and margins
     * shifted by px11, so its larger image can extend past its slot.
     */
    private void selectStyle(View view) {
        style1View.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) style1View.getLayoutParams();
        params.leftMargin = 0;
        params.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px22);
        params.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px41);
        style1View.setLayoutParams(params);


        style2View.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) style2View.getLayoutParams();
        params2.leftMargin = 0;
        params2.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px22);
        params2.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px41);
        style2View.setLayoutParams(params2);

        style3View.setBackgroundColor(getContext().getResources().getColor(R.color.white));
        LinearLayout.LayoutParams params3 = (LinearLayout.LayoutParams) style3View.getLayoutParams();
        params3.leftMargin = 0;
        params3.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px22);
        params3.rightMargin = 0;
        style3View.setLayoutParams(params3);

        // Any view other than style1View or style2View takes the last branch and gets style3's
        // margins.
        view.setBackgroundResource(R.mipmap.icon_quasi_heart_selected);
        LinearLayout.LayoutParams layoutParams = (LayoutParams) view.getLayoutParams();
        if (view == style1View) {
            layoutParams.leftMargin = - getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px19);
            view.setLayoutParams(layoutParams);
        } else if (view == style2View) {
            layoutParams.leftMargin = - getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.rightMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px19);
            view.setLayoutParams(layoutParams);
        } else {
            layoutParams.leftMargin = - getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.topMargin = getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            layoutParams.rightMargin = - getContext().getResources().getDimensionPixelSize(R.dimen.px11);
            view.setLayoutParams(layoutParams);
        }
    }

    /**
     * Hides all three check marks before showing the one passed in, so exactly one is visible
     * after each call.
     */
    private void selectColor(View view) {
        imageColor1View.setVisibility(View.GONE);
        imageColor2View.setVisibility(View.GONE);
        imageColor3View.setVisibility(View.GONE);

        view.setVisibility(View.VISIBLE);
    }

    /**
     * Only changes whether the tiles accept clicks; the matching dimming is done by the caller on
     * alphaStyleView.
     */
    private void setStyleViewEnabled(boolean enabled) {
        style1View.setEnabled(enabled);
        style2View.setEnabled(enabled);
        style3View.setEnabled(enabled);
    }

    /**
     * Counterpart of setStyleViewEnabled for the color tiles; callers pair it with
     * alphaColorView's alpha.
     */
    private void setColorViewEnabled(boolean enabled) {
        color1View.setEnabled(enabled);
        color2View.setEnabled(enabled);
        color3View.setEnabled(enabled);
    }


    /**
     * Called after the ok button has handed the settings to the store.
     */
    public interface SettingListener {
        void onSettingChanged();
    }

    /**
     * Holds a single listener, so each call replaces the previous one; passing null stops the
     * notifications.
     */
    public void setQuasiHeartSettingListener(SettingListener listener) {
        this.listener = listener;
    }
}
