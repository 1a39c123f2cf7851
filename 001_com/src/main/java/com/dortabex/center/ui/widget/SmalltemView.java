/*
 * A frame view that inflates one item layout and shows one of three modes by toggling visibility:
 * a key panel with an icon and an optional small label, a standalone second image, or a team panel
 * with an optional name. Each public setter hides the other modes' containers before filling its
 * own. Views that a setter doesn't touch keep whatever state earlier calls gave them.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.common.util.ViewFinder;

public class SmalltemView extends FrameLayout {
    private TextView indexView, teamTextView;
    private ImageView imageView, imageView2, teamImageView;
    private RelativeLayout keyLayout, teamLayout;

    public SmalltemView(Context context) {
        this(context, null);
    }

    public SmalltemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SmalltemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs from the constructor. Every setter dereferences these fields, so they must be bound
     * here first.
     */
    protected void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.small_item_view, this);
        imageView = ViewFinder.findView(this, R.id.img);
        imageView2 = ViewFinder.findView(this, R.id.img2);
        indexView = ViewFinder.findView(this, R.id.tv_index);
        keyLayout = ViewFinder.findView(this, R.id.key_rl);
        teamLayout = ViewFinder.findView(this, R.id.team_rl);
        teamImageView = ViewFinder.findView(this, R.id.team_img);
        teamTextView = ViewFinder.findView(this, R.id.team_tv);
    }

    /**
     * The label is hidden first and shown again only when key is non-empty, so a null or "" key
     * leaves just the icon. The small-screen text size is reapplied on each call; it is never
     * reset to another size on larger screens.
     */
    public void showKey(int drawableId, String key) {
        keyLayout.setVisibility(VISIBLE);
        teamLayout.setVisibility(GONE);
        imageView2.setVisibility(GONE);
        imageView.setImageResource(drawableId);
        indexView.setVisibility(GONE);
        if (AppConfig.isSmallScreen) {
            indexView.setTextSize(7f);
        }

        if (!TextUtils.isEmpty(key)) {
            indexView.setVisibility(VISIBLE);
            indexView.setText(key);
        }
    }

    /**
     * Same as showKey with no label: the label is hidden, but its earlier text stays set.
     */
    public void setKey3(int drawable) {
        keyLayout.setVisibility(VISIBLE);
        imageView2.setVisibility(GONE);
        teamLayout.setVisibility(GONE);
        imageView.setImageResource(drawable);
        indexView.setVisibility(GONE);
    }

    /**
     * This mode doesn't reset indexView or teamTextView; it only hides their panels.
     */
    public void setKey2(int drawable) {
        keyLayout.setVisibility(GONE);
        teamLayout.setVisibility(GONE);
        imageView2.setVisibility(VISIBLE);
        imageView2.setImageResource(drawable);
    }

    /**
     * An empty or null name shows the team panel with no text. teamImageView is never changed
     * here.
     */
    public void setTeamKey(String name) {
        keyLayout.setVisibility(GONE);
        teamLayout.setVisibility(VISIBLE);
        imageView2.setVisibility(GONE);
        teamTextView.setVisibility(GONE);
        if (!TextUtils.isEmpty(name)) {
            teamTextView.setVisibility(VISIBLE);
            teamTextView.setText(name);
        }
    }


}
