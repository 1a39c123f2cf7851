/*
 * Shows one region row with a follow button: the whole row opens the region's special-area page,
 * and the button sends a follow request. Both click handlers read the regionEntity field and do
 * nothing while it is null. On a success code the button's look is set from the follow type the
 * server returns. The message is then toasted, the optional followCallback is told, and a
 * CommonEvent is posted on the bus so other subscribers can react.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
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
import com.dortabex.center.bean.CommunityAllRegionEntity;
import com.dortabex.center.bean.FollowType;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.ui.activity.CommunitySpecialAreaActivity;
import com.dortabex.center.ui.adapter.CommunityRegionAdapter2.RegionListener;
import com.dortabex.center.utils.ToastUtils;

public class CommunityAllRegionGroupView extends RelativeLayout implements View.OnClickListener {

    private ImageView gameIcon;

    private TextView groupText;

    private TextView userNameText;

    private TextView postNumText;

    private Button followButton;

    /**
     * Read by both click handlers at click time, so the entity held when the user taps is the one
     * that is opened or followed.
     */
    private CommunityAllRegionEntity regionEntity;

    /**
     * May be null; the success handler checks before calling it.
     */
    private RegionListener followCallback;


    public CommunityAllRegionGroupView(Context context) {
        this(context, null);
    }

    public CommunityAllRegionGroupView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public CommunityAllRegionGroupView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.community_all_region_group_item_view, this);

        gameIcon = (ImageView) findViewById(R.id.gameIcon);
        groupText = (TextView) findViewById(R.id.group);
        followButton = (Button) findViewById(R.id.btn_follow);
        userNameText = (TextView) findViewById(R.id.tv_user_name);
        postNumText = (TextView) findViewById(R.id.post_num_text);

        findViewById(R.id.layout).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == regionEntity) {
                    return;
                }
                CommunitySpecialAreaActivity.start(getContext(), regionEntity.getRegionId());
            }
        });

        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null == regionEntity) {
                    return;
                }
                // The button is not changed before the response arrives, so a failed request or a
                // code other than "1" leaves the old label in place.
                ApiClient.getInstance().followBbsRegion(regionEntity.getRegionId(), new ResponseCallback<BaseRowResult<FollowType>>() {
                    @Override
                    public void onSuccess(BaseRowResult<FollowType> result, boolean success) {
                        if ("1".equals(result.getCode())) {
                            // 操作成功
                            if(result.getData().getFollowType() == 1) {
                                setFollowStatus(true);
                            } else {
                                setFollowStatus(false);
                            }
                            ToastUtils.showReplacingToast(result.getMsg());
                            if (null != followCallback) {
                                followCallback.onRegionChanged();
                            }
                            // Posted after the listener call on every successful response, whether
                            // the region ended up followed or not.
                            BusProvider.post(new CommonEvent(1));
                        }
                    }

                    @Override
                    public void onFailed(BaseRowResult<FollowType> result) {

                    }
                });
            }
        });
    }

    /**
     * Sets background, text colour and label together so they always match. Following gets
     * bg_cccccc_stroke_r48, color_252525 and 已关注 (followed); otherwise it gets bg_e6002d_circular,
     * white and 关注 (follow). A null button is skipped.
     */
    private void setFollowStatus(boolean isFollow) {
        if (null != followButton) {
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
        switch (v.getId()) {
            default:
                break;
        }
    }

}
