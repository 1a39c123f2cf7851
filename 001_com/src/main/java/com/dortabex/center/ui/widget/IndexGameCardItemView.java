/*
 * Home-page recommendation card: one large game image, two smaller linked blocks with title and
 * memo, and an optional compact download bar on a background image. setData fills the views from a
 * card bean and keeps it, and the click handler later reads that bean to open the game detail or
 * the block's target. Each block's target is chosen by its type string, opening a web page, the
 * shop page, or a "shuoyou" article.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.HomePageCardBean;
import com.dortabex.center.bean.HomePageCardItem;
import com.dortabex.center.bean.ShuoyouDetail;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.ShuoyouWebActivity;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class IndexGameCardItemView extends LinearLayout implements View.OnClickListener {

    private RoundImageView recommendImage;
    private RoundImageView cardImage1;
    private RoundImageView cardImage2;
    private TextView cardTitle;
    private TextView cardTitle2;
    private TextView cardDetails;
    private TextView cardDetails2;
    private DownLoadItemView5 downloadView;
    private HomePageCardBean cardBean;
    private ImageView bgImage;

    public IndexGameCardItemView(Context context) {
        this(context,null,0);
    }

    public IndexGameCardItemView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public IndexGameCardItemView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }
    /**
     * Only the large image and the two small images get this view as click listener; titles,
     * details and the download bar do not.
     */
    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.index_game_recommend_card_item, this);
        recommendImage = ViewFinder.findViewWithListener(this,R.id.index_recommend_card_roundImage,this);
        bgImage = ViewFinder.findView(this,R.id.index_recommend_card_bg_image);
        downloadView = ViewFinder.findView(this,R.id.index_recommend_card_downView);

        cardImage1 = ViewFinder.findViewWithListener(this,R.id.index_card_image1,this);
        cardImage2 = ViewFinder.findViewWithListener(this,R.id.index_card_image2,this);
        cardTitle = ViewFinder.findView(this,R.id.index_card_title);
        cardTitle2 = ViewFinder.findView(this,R.id.index_card_title2);
        cardDetails = ViewFinder.findView(this,R.id.index_card_details);
        cardDetails2 = ViewFinder.findView(this,R.id.index_card_details2);
    }

    /**
     * Precondition: data must not be null, since the big image is loaded from it without a check.
     */
    public void setData(HomePageCardBean data){
        this.cardBean = data;
        //加载大图
        GlideUtils.loadImageWithResId(recommendImage, cardBean.getBigImg(), R.mipmap.banner_default);
        // A missing block leaves that block's image and texts as they were, which in a reused view
        // means the previous card's content.
        if(cardBean.getBlock1() != null ) {
            HomePageCardItem block1 = cardBean.getBlock1();
            //加载小图1
            GlideUtils.loadImageWithResId(cardImage1, block1.getImg(), R.mipmap.banner_default);
            cardTitle.setText(block1.getTitle());
            cardDetails.setText(block1.getMemo());
        }
        if(cardBean.getBlock2() != null ){
            HomePageCardItem block2 = cardBean.getBlock2();
            //加载小图2
            GlideUtils.loadImageWithResId(cardImage2, block2.getImg(), R.mipmap.banner_default);
            cardTitle2.setText(block2.getTitle());
            cardDetails2.setText(block2.getMemo());
        }
        // The download bar and its background need both a non-empty game id and a game info list;
        // if either is missing, both are hidden.
        if (TextUtils.isEmpty(cardBean.getGameId())||cardBean.getGameInfoList() == null) {
            //游戏下载布局为隐藏
            downloadView.setVisibility(GONE);
            bgImage.setVisibility(GONE);
        } else {
            // Binds with the "default" tag and both flags false, then switches the bar to its
            // compact style before showing it.
            downloadView.bindData(cardBean.getGameInfoList(),"default",false,false);
            downloadView.applyCompactStyle();
            downloadView.setVisibility(VISIBLE);
            bgImage.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.index_recommend_card_roundImage://游戏点击跳转
                // Opens the game detail with the "game_detail" source tag only when the card
                // carries game info; otherwise the tap does nothing.
                if(cardBean != null && cardBean.getGameInfoList() != null){
                    FragmentLauncher.openGameDetail(getContext(),cardBean.getGameInfoList().getGameid(), "game_detail",false);

                }
                break;
            case R.id.index_card_image1://小图1点击跳转
                // Both block clicks read cardBean directly, so they rely on setData having run
                // before the view is tapped.
                jumpToBlock(cardBean.getBlock1());
                break;
            case R.id.index_card_image2://小图2点击跳转
                jumpToBlock(cardBean.getBlock2());
                break;

        }
    }

    /**
     * A null block shows a toast; a type other than "8", "9" or "4" matches no case and does
     * nothing.
     */
    private void jumpToBlock(HomePageCardItem mBean) {
        if (mBean != null) {
            switch (mBean.getType()){
                case "8"://H5
                    // For types "8" and "9" the block's action string is passed to the activity as
                    // its address.
                    CommonWebviewActivity.startWithUrl(getContext(), mBean.getAction());
                    break;
                case "9"://有赞商城
                    YouzanWebActivity.start(getContext(), mBean.getAction());
                    break;
                case "4"://说游详情
                    if (mBean.getSayGame() != null) {
                        Intent intent = new Intent();
                        intent.setClass(getContext(), ShuoyouWebActivity.class);
                        // The block's sayGame data is wrapped in a new ShuoyouDetail and sent
                        // under the same "shuoyou_data" key the list items use; without sayGame a
                        // toast is shown instead.
                        intent.putExtra("shuoyou_data", new ShuoyouDetail(mBean.getSayGame()));
                        getContext().startActivity(intent);
                    } else {
                        ToastUtils.showReplacingToast("说游跳转参数为空！");
                    }
                    break;
             }
        } else {
            ToastUtils.showReplacingToast("跳转链接为空！");
        }
    }
}
