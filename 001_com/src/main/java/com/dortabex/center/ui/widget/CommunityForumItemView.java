/*
 * Shows up to four community forum entries from a search result in fixed slots of one inflated
 * layout, each with a keyword-highlighted name, a post count and a photo. Call setKeyWord before
 * setData, because setData reads the stored keyword while it builds each title. setData copies
 * each row's url, region id and region name into per-slot fields. onClick later reads those fields
 * back to open the tapped slot. All four slot layouts share this view as their click listener.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.bean.CommunityForumEntity;
import com.dortabex.center.bean.SearchObjectEntity;
import com.dortabex.center.bean.SearchResultAllEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.utils.GlideUtils;

import java.util.List;

/**
 * 社区搜索结果里的版块条目
 */
public class CommunityForumItemView extends RelativeLayout implements View.OnClickListener {

    /**
     * Search term set by setKeyWord and read by highlightKeyword; a null or empty value turns
     * highlighting off.
     */
    private String keyword;
    private TextView title1View;
    private TextView title2View;
    private TextView title3View;
    private TextView title4View;
    private TextView des1View;
    private TextView des2View;
    private TextView des3View;
    private TextView des4View;
    private ImageView photo1View;
    private ImageView photo2View;
    private ImageView photo3View;
    private ImageView photo4View;
    private View itemLayout1;
    private View itemLayout2;
    private View itemLayout3;
    private View itemLayout4;
    /**
     * Per-slot targets filled by setData. Slot n's url, regionIdn and regionNamen are used
     * together when item layout n is tapped.
     */
    private String url1;
    private String url2;
    private String url3;
    private String url4;
    /**
     * Outer container, shown or hidden by setData depending on whether the result has rows.
     */
    private View containerView;

    private String regionId1;
    private String regionName1;
    private String regionId2;
    private String regionName2;
    private String regionId3;
    private String regionName3;
    private String regionId4;
    private String regionName4;

    public CommunityForumItemView(Context context) {
        this(context,null);
    }

    public CommunityForumItemView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CommunityForumItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Inflates into this view itself, so every slot is found on this view. Each item layout gets
     * this view as its listener, and onClick tells them apart by id.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.item_community_forum_view,this);
        itemLayout1 = findViewById(R.id.item_layout1);
        itemLayout1.setOnClickListener(this);
        itemLayout2 = findViewById(R.id.item_layout2);
        itemLayout2.setOnClickListener(this);
        itemLayout3 = findViewById(R.id.item_layout3);
        itemLayout3.setOnClickListener(this);
        itemLayout4 = findViewById(R.id.item_layout4);
        itemLayout4.setOnClickListener(this);
        title1View = (TextView) findViewById(R.id.tv_title1);
        title2View = (TextView) findViewById(R.id.tv_title2);
        title3View = (TextView) findViewById(R.id.tv_title3);
        title4View = (TextView) findViewById(R.id.tv_title4);
        des1View = (TextView) findViewById(R.id.tv_des1);
        des2View = (TextView) findViewById(R.id.tv_des2);
        des3View = (TextView) findViewById(R.id.tv_des3);
        des4View = (TextView) findViewById(R.id.tv_des4);
        photo1View = (ImageView) findViewById(R.id.iv_photo1);
        photo2View = (ImageView) findViewById(R.id.iv_photo2);
        photo3View = (ImageView) findViewById(R.id.iv_photo3);
        photo4View = (ImageView) findViewById(R.id.iv_photo4);
        containerView = findViewById(R.id.layout);
    }

    public void setData(SearchObjectEntity responseBean) {
        // Expects a non-null bean and row list. An empty list only hides the container and leaves
        // earlier slot data in place.
        List<SearchResultAllEntity> rows = responseBean.getRow();
        // The container is shown whenever there is at least one row. With no rows it goes GONE.
        if (rows.size() > 0) {
            containerView.setVisibility(VISIBLE);
        } else {
            containerView.setVisibility(GONE);
        }
        // Index i picks the slot: rows 0 to 3 fill slots 1 to 4, and rows from index 4 on match no
        // branch. A six-row result therefore shows only its first four rows.
        for (int i =0; i< rows.size();i++) {
            CommunityForumEntity entity = rows.get(i).getCommunityForumEntity();
            if (i == 0) {
                itemLayout1.setVisibility(VISIBLE);
                // The title shows the highlighted name, while regionName1 keeps the plain name for
                // the click.
                title1View.setText(highlightKeyword(entity.getRegionName()));
                des1View.setText("帖子数：" + entity.getPostNum());
                url1 = entity.getUrl();
                regionId1 = entity.getRegionId();
                regionName1 = entity.getRegionName();
                // The photo loads through GlideUtils, with photo_user as the fallback resource.
                GlideUtils.loadImageTransformed(photo1View, entity.getPhoto(), R.mipmap.photo_user);
            } else if (i == 1){
                itemLayout2.setVisibility(VISIBLE);
                title2View.setText(highlightKeyword(entity.getRegionName()));
                des2View.setText("帖子数：" + entity.getPostNum());
                url2 = entity.getUrl();
                regionId2 = entity.getRegionId();
                regionName2 = entity.getRegionName();
                GlideUtils.loadImageTransformed(photo2View, entity.getPhoto(), R.mipmap.photo_user);
            } else if (i == 2) {
                itemLayout3.setVisibility(VISIBLE);
                title3View.setText(highlightKeyword(entity.getRegionName()));
                des3View.setText("帖子数：" + entity.getPostNum());
                url3 = entity.getUrl();
                regionId3 = entity.getRegionId();
                regionName3 = entity.getRegionName();
                GlideUtils.loadImageTransformed(photo3View, entity.getPhoto(), R.mipmap.photo_user);
            } else if (i == 3) {
                itemLayout4.setVisibility(VISIBLE);
                title4View.setText(highlightKeyword(entity.getRegionName()));
                des4View.setText("帖子数：" + entity.getPostNum());
                url4 = entity.getUrl();
                regionId4 = entity.getRegionId();
                regionName4 = entity.getRegionName();
                GlideUtils.loadImageTransformed(photo4View, entity.getPhoto(), R.mipmap.photo_user);
            }
        }
    }

    public void setKeyWord(String keyWord) {
        this.keyword = keyWord;
    }

    /**
     * Wraps every literal, case-sensitive occurrence of the keyword in a font tag, then parses the
     * whole string as HTML. Example: keyword "ab" and name "xaby" give "x<font
     * color=\"#E6002D\">ab</font>y", and only "ab" is colored. The name is parsed as HTML even
     * when nothing is replaced, so markup already in it is interpreted.
     */
    private Spanned highlightKeyword(String gameName) {
        if (!TextUtils.isEmpty(keyword) && !TextUtils.isEmpty(gameName)) {
            gameName = gameName.replace(keyword, "<font color=\"#E6002D\">" + keyword + "</font>");
        }
        return Html.fromHtml(gameName);
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked slot's id to its stored url and region fields and opens them in
        // CommonWebviewActivity; any other id does nothing.
        switch (v.getId()) {
            case R.id.item_layout1:
                CommonWebviewActivity.startWithRegion(getContext(), url1, regionId1, regionName1);
                break;
            case R.id.item_layout2:
                CommonWebviewActivity.startWithRegion(getContext(), url2, regionId2, regionName2);
                break;
            case R.id.item_layout3:
                CommonWebviewActivity.startWithRegion(getContext(), url3, regionId3, regionName3);
                break;
            case R.id.item_layout4:
                CommonWebviewActivity.startWithRegion(getContext(), url4, regionId4, regionName4);
                break;
        }
    }
}
