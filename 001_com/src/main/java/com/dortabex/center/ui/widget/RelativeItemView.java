/*
 * Shows one game as an icon and a name, and opens the game's detail page when the icon is tapped.
 * bind supplies the game and a flag that, when set, adds an analytics entry before each opening.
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
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

public class RelativeItemView extends LinearLayout implements View.OnClickListener {

    private String tag;
    private Context context;
    private ImageView iconView;
    private TextView nameView;
    private boolean fromMyGames;
    private GameInfoList gameInfo;

    public RelativeItemView(Context context, String tag) {
        // Goes through the three-argument constructor, so the layout is inflated before tag is
        // stored.
        this(context, null, 0);
        this.tag = tag;
    }

    public RelativeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public RelativeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.relativeitem, this);
        // Only the icon is bound to onClick; the name text is not.
        this.iconView = ViewFinder.bindClick(this, R.id.iv_relative, this);
        this.nameView = ViewFinder.find(this, R.id.tv_relative_name);
    }

    public void bind(GameInfoList gameInfo, boolean fromMyGames) {
        this.fromMyGames = fromMyGames;
        // fromMyGames is stored even for a null game, while a null game leaves the previous game,
        // name and icon in place.
        if (gameInfo == null) {
            return;
        }
        this.gameInfo = gameInfo;
        this.nameView.setText(gameInfo.getGamename());
        GlideUtils.loadRoundedImage(this.iconView, gameInfo.getIconpath(), 40, R.mipmap.logo_dortabex);
    }

    @Override
    public void onClick(View v) {
        // Until bind has received a non-null game, taps do nothing.
        if (gameInfo == null) {
            return;
        }
        if (this.fromMyGames) {
            // Entries take the form "9.3." plus the game id, e.g. "9.3.42" for id 42.
            AnalyticsReporter.getInstance().appendLog("9.3." + gameInfo.getGameid());
        }
        FragmentLauncher.openGameDetail(getContext(), gameInfo.getGameid(),
                "relate_enter", false);
    }
}
