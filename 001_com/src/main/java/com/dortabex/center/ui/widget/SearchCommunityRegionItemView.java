/*
 * A search-result row for a community region. bind fills the logo, the name with the search key
 * highlighted, the post count and the follow button from a CommunityForumEntity. Tapping the row
 * opens CommunitySpecialAreaActivity for that region. Tapping follow calls followBbsRegion, and on
 * a response with code "1" restyles the button from the returned follow type and shows the
 * message. Both handlers read the entity field, so bind must run before either is clicked.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.CommunityForumEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class SearchCommunityRegionItemView extends RelativeLayout implements View.OnClickListener {

    private TextView nameText;
    private TextView postNumText;
    private Button followButton;
    private ImageView logoView;
    /**
     * Set by bind and read by both click handlers.
     */
    private CommunityForumEntity entity;

    public SearchCommunityRegionItemView(Context context) {
        this(context, null);
    }

    public SearchCommunityRegionItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchCommunityRegionItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.search_community_region_item_view, this);
        logoView = (ImageView) findViewById(R.id.gameIcon);
        followButton = (Button) findViewById(R.id.btn_follow);
        nameText = (TextView) findViewById(R.id.tv_user_name);
        postNumText = (TextView) findViewById(R.id.post_num_text);
        findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                CommunitySpecialAreaActivity.start(getContext(), entity.getRegionId());
            }
        });
        //关注
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button changes only when the server answers, and it follows the returned
                // followType rather than flipping its previous state.
                ApiClient.getInstance().followBbsRegion(entity.getRegionId(), new ResponseCallback<BaseRowResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseRowResult<FollowType> response, boolean cache) {
                        //请求成功，根据返回的关注状态刷新按钮
                        if ("1".equals(response.getCode()) ) {
                            // A followType of 1 shows the followed style; any other value shows
                            // the unfollowed style.
                            if (response.getData().getFollowType() == 1) {
                                setFollowStatus(true);
                            } else {
                                setFollowStatus(false);
                            }
                            ToastUtils.showReplacingToast(response.getMsg());
                        }
                    }

                    // On failure the button stays as it was and no message is shown.
                    @Override
                    public void onFailed(BaseRowResult<FollowType> response) {
                    }
                });
            }
        });
    }

    public void bind(CommunityForumEntity entity, String key) {
        this.entity = entity;
        GlideUtils.loadRoundedImage(logoView, entity.getPhoto(), 32, R.mipmap.logo_dortabex);

        String name = entity.getRegionName();
        // Every occurrence of key is wrapped in a red font tag for search highlighting. A name
        // without the key is shown unhighlighted, and name and key must be non-null.
        if (name.contains(key)) {
            name = name.replace(key, "<font color=\"" + "#E6002D" + "\">" + key + "</font>");
        } else {
            name = entity.getRegionName();
        }
        // Example: name "Dota League" with key "Dota" becomes <font color="#E6002D">Dota</font>
        // League, which fromHtml turns into a colored span. The rest of the name is parsed as HTML
        // too.
        Spanned spanned = Html.fromHtml(name);
        nameText.setText(spanned);
        postNumText.setText("帖子数：" + entity.getPostNum());
        // An isFollow of 1 shows followed; any other value shows unfollowed.
        setFollowStatus(entity.getIsFollow() == 1 ? true : false);
    }

    /**
     * 设置关注，取消关注
     */
    private void setFollowStatus(boolean isFollow) {
        if (followButton != null) {
            if (isFollow) {
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                followButton.setTextColor(getContext().getResources().getColor(R.color.color_252525));
                followButton.setText("已关注");
            } else {
                followButton.setBackground(getContext().getResources().getDrawable(R.drawable.bg_e6002d_circular));
                followButton.setTextColor(getContext().getResources().getColor(R.color.white));
                followButton.setText("关注");
            }

        }
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }
}
