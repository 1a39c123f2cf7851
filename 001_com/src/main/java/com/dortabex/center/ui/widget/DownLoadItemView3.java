/*
 * Shows a game's icon, name and synopsis as a list row and opens that game's detail page when the
 * row is tapped. The caller must call bind or bindWithDivider before the row can be tapped,
 * because onClick reads the stored game list and source page.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;

public class DownLoadItemView3 extends RelativeLayout implements View.OnClickListener{
    private TextView titleText;
    private ImageView iconImage;
    private GameInfoList gameList;
    private String fromPage;
    private TextView descText;
    private View divider;

    public DownLoadItemView3(Context context) {
        this(context, null);
    }

    public DownLoadItemView3(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownLoadItemView3(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_download_view3, this);
        ViewFinder.setOnClickListener(this, R.id.layout_DownloadItemView, this);
        iconImage = ViewFinder.findView(this, R.id.iv_game_icon);
        titleText = ViewFinder.findView(this, R.id.tv_game_title);
        descText = ViewFinder.findView(this, R.id.tv_game_des);
        divider = ViewFinder.findView(this, R.id.view);;
    }

    /**
     * Always leaves the divider visible.
     */
    public void bind(GameInfoList gameList, String fromPage){
        bindWithDivider(gameList, fromPage, false);
    }

    public void bindWithDivider(GameInfoList gameList, String fromPage, boolean hideDivider) {
        this.fromPage = fromPage;
        this.gameList = gameList;
        GlideUtils.loadRoundedImage(iconImage, this.gameList.getIconpath(), 40,R.mipmap.logo_dortabex);
        titleText.setText(this.gameList.getGamename());
        descText.setText(this.gameList.getSynopsis());
        // true hides the divider with GONE, so it also gives up its space in the layout.
        if (hideDivider) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_DownloadItemView:
                // "index" opens the detail page with that page name and true; every other page
                // opens it as "game_detail" with false. A row tapped before binding has a null
                // fromPage, and this call throws.
                if(fromPage.equals("index")){
                    FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), fromPage,true);
                }else{
                    FragmentLauncher.openGameDetail(getContext(), gameList.getGameid(), "game_detail",false);
                }
                break;
        }
    }
}
