/*
 * Builds a platform picker for phone, PC and Switch (ns) from a layout and reports sub-option taps
 * to a listener. Tapping a platform header calls selectTab. selectTab resets all three platforms
 * to their unselected look, then highlights the chosen one and shows its row of sub-option images.
 * Tapping a sub-option leaves the highlight alone and only sends a (key, jumpType, jumpName)
 * triple to the PlatformTabChangeListener. The phone platform is selected at the end of
 * construction.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;

public class KeyPositionSquarePlatformJumpView extends LinearLayout {

    /**
     * May stay null; sub-option taps are then ignored, because each handler checks this field at
     * tap time.
     */
    private PlatformTabChangeListener platformTabChangeListener;

    private View phoneLayout;
    private View pcLayout;
    private View nsLayout;

    /**
     * Sub-option rows; selectTab shows only the chosen platform's row and sets the others to GONE
     * so they take no space.
     */
    private LinearLayout phoneTabLayout;
    private LinearLayout pcTabLayout;
    private LinearLayout nsTabLayout;

    private ImageView phoneImage;
    private ImageView pcImage;
    private ImageView nsImage;

    private TextView phoneText;
    private TextView pcText;
    private TextView nsText;

    /**
     * Underlines for phone, PC and ns in that order, switched between VISIBLE and INVISIBLE so
     * they always keep their layout space.
     */
    private View line;
    private  View line1;
    private View line2;

    public KeyPositionSquarePlatformJumpView(Context context) {
        this(context, null);
    }

    public KeyPositionSquarePlatformJumpView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public KeyPositionSquarePlatformJumpView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Inflating into this attaches the layout's children directly under this view, so the
        // findViewById lookups below search this view's own subtree.
        LayoutInflater.from(getContext()).inflate(R.layout.platform_jump_view, this);

        phoneLayout = findViewById(R.id.phone_layout);
        // Handlers read phoneImage and the other fields only when tapped, so assigning those
        // fields further down is fine.
        phoneLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, phoneImage, phoneText);
            }
        });
        pcLayout = findViewById(R.id.pc_layout);
        pcLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(2, pcImage, pcText);
            }
        });
        nsLayout = findViewById(R.id.ns_layout);
        nsLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(3, nsImage, nsText);
            }
        });

        phoneImage = findViewById(R.id.phone_image);
        // A tap on the phone icon itself also selects the phone platform, the same way a tap on
        // its header area does.
        phoneImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1, phoneImage, phoneText);
            }
        });

        phoneTabLayout = findViewById(R.id.phone_tab_layout);
        pcTabLayout = findViewById(R.id.pc_tab_layout);
        nsTabLayout = findViewById(R.id.ns_tab_layout);

        pcImage = findViewById(R.id.pc_image);
        nsImage = findViewById(R.id.ns_image);
        phoneText = findViewById(R.id.phone_text);
        pcText = findViewById(R.id.pc_text);
        nsText = findViewById(R.id.ns_text);

        line = findViewById(R.id.line);
        line1 = findViewById(R.id.line1);
        line2 = findViewById(R.id.line2);

        // Sub-option keys are 1 for phone, 3 for PC and 4 for ns. This differs from the 1/2/3
        // index that selectTab uses, so the two numberings must not be mixed up.
        findViewById(R.id.image_phone_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(1, 3, "虚拟按键");
                }
            }
        });
        findViewById(R.id.image_phone_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(1, 1, "游戏手柄");
                }
            }
        });
        findViewById(R.id.image_phone_tab3).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(1, 2, "游戏键鼠");
                }
            }
        });

        findViewById(R.id.image_pc_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    // PC and ns share jumpType 4 and 5; only the key tells them apart.
                    platformTabChangeListener.onTabSelected(3, 4, "按键宏");
                }
            }
        });
        findViewById(R.id.image_pc_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(3, 5, "全套配置");
                }
            }
        });

        findViewById(R.id.image_ns_tab1).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(4, 4, "按键宏");
                }
            }
        });
        findViewById(R.id.image_ns_tab2).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (platformTabChangeListener != null) {
                    platformTabChangeListener.onTabSelected(4, 5, "全套配置");
                }
            }
        });

        // Must come after every field above is assigned, because selectTab touches all of them and
        // would fail on a null view.
        selectTab(1, phoneImage, phoneText);
    }

    /**
     * Index 1 is phone, 2 is PC and 3 is ns; any other value leaves all three unselected after the
     * reset. For example, selectTab(2, pcImage, pcText) ends with only pcTabLayout shown, pcImage
     * on its selected artwork, pcText in the highlight colour and line1 visible. Only icon comes
     * from the caller; the row, text colour and underline follow index, so icon should match
     * index.
     */
    public void selectTab(int index, ImageView icon, TextView text) {
        // Resetting everything first means the previous selection need not be tracked; only the
        // final branch decides what ends up highlighted.
        phoneTabLayout.setVisibility(GONE);
        pcTabLayout.setVisibility(GONE);
        nsTabLayout.setVisibility(GONE);

        phoneImage.setBackground(getResources().getDrawable(R.mipmap.icon_phone_key_position));
        pcImage.setBackground(getResources().getDrawable(R.mipmap.icon_pc_key_position));
        nsImage.setBackground(getResources().getDrawable(R.mipmap.icon_switch_key_position));

        phoneText.setTextColor(getResources().getColor(R.color.color_252525));
        pcText.setTextColor(getResources().getColor(R.color.color_252525));
        nsText.setTextColor(getResources().getColor(R.color.color_252525));

        line.setVisibility(INVISIBLE);
        line1.setVisibility(INVISIBLE);
        line2.setVisibility(INVISIBLE);

        if (index == 1) {  // 手机
            phoneTabLayout.setVisibility(VISIBLE);

            icon.setBackground(getResources().getDrawable(R.mipmap.icon_phone_key_position_selected));
            phoneText.setTextColor(getResources().getColor(R.color.color_e6002d));

            line.setVisibility(VISIBLE);
        } else if (index == 2) { // pc
            pcTabLayout.setVisibility(VISIBLE);

            icon.setBackground(getResources().getDrawable(R.mipmap.icon_pc_key_position_selected));
            pcText.setTextColor(getResources().getColor(R.color.color_e6002d));
            line1.setVisibility(VISIBLE);
        } else if (index == 3) { // Switch
            nsTabLayout.setVisibility(VISIBLE);

            icon.setBackground(getResources().getDrawable(R.mipmap.icon_switch_key_position_selected));
            nsText.setTextColor(getResources().getColor(R.color.color_e6002d));
            line2.setVisibility(VISIBLE);
        }
    }

    /**
     * Replaces any previous listener; passing null silences sub-option taps.
     */
    public void setIPlatformTabChangeListener(PlatformTabChangeListener platformTabChangeListener) {
        this.platformTabChangeListener = platformTabChangeListener;
    }

    public interface PlatformTabChangeListener {
        void onTabSelected(int key, int jumpType, String jumpName);
    }
}
