package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MessageTotalCountBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.business.otto.LoginEvent;
import com.dortabex.center.business.otto.RegionTopicNameEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.CommunityClassifyFragment;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.ToastUtils;

/**
 * 社区的专区
 */

public class CommunitySpecialAreaActivity extends BaseImmersiveFragmentActivity implements View.OnClickListener {

    private String regionId;
    private int tabIndex;
    private TextView barTitle;
    private RelativeLayout commentBar;
    private TextView collapseBarTitle;
    private ImageView commentBack, msgCountImage;
    private TextView msgCount;
    private ImageView floatImage;
    private int jumpType;

    public static void open(Context context, String regionId) {
        Intent intent = new Intent(context, CommunitySpecialAreaActivity.class);
        intent.putExtra("regionId", regionId);
        // NEW_TASK lets callers start this from a non-Activity context. openWithTab omits the flag
        // and so needs an Activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);

    }

    public static void start(Context context, String regionId) {
        open(context, regionId);
    }

    /**
     * tabIndex becomes the fragment's initial tab. open() leaves it at the default 0.
     */
    public static void openWithTab(Context context, String regionId, int tabIndex) {
        Intent intent = new Intent(context, CommunitySpecialAreaActivity.class);
        intent.putExtra("regionId", regionId);
        intent.putExtra("tabIndex", tabIndex);
        context.startActivity(intent);

    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.community_special_area_activity;
    }

    /**
     * Reads regionId, tabIndex and floatImage, so it may only be called after bindViews has set
     * them.
     */
    private CommunityClassifyFragment createFragment() {
        return CommunityClassifyFragment.newInstance(regionId)
                .setRegionIcon(getFloatImage())
                .setInitialTab(tabIndex);
    }

    @Override
    protected void bindViews() {
        regionId = getIntent().getStringExtra("regionId");
        tabIndex = getIntent().getIntExtra("tabIndex", 0);
        barTitle = findView(R.id.bar_title);
        commentBar = findView(R.id.comment_bar);
        collapseBarTitle = findView(R.id.collapse_bar_title);
        // Must be looked up before the fragment is created, because the fragment receives it as
        // the region icon.
        floatImage = (ImageView) findViewById(R.id.float_imageview);
        try {
            // If this commit throws IllegalArgumentException, a fresh fragment is built and
            // committed with a plain commit.
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragment()).commitAllowingStateLoss();
        } catch (IllegalArgumentException e) {
            getSupportFragmentManager().beginTransaction().replace(R.id.container, createFragment()).commit();
        }
        msgCountImage = findView(R.id.msg_count_image);
        commentBack = findView(R.id.comment_back);
        commentBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findView(R.id.msg_count_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isLogin = false;
                String accountName = StringUtils.trim(DefaultPrefs.getInstance().getString("key_account_name", ""));
                if (!TextUtils.isEmpty(accountName)) {
                    isLogin = true;
                } else if (TextUtils.isEmpty(accountName)) {
                    isLogin = false;
                }
                if (isLogin) {
                    // jumpType is whatever the last successful message-count load returned, or 0
                    // if none has succeeded yet.
                    MessageCenterActivity.start(CommunitySpecialAreaActivity.this, jumpType);
                } else if (TextUtils.isEmpty(accountName)) {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(CommunitySpecialAreaActivity.this, 8209);
                }
            }
        });
        msgCount = findView(R.id.msg_count);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshed on every resume and after a login event, so the badge picks up reads done on
        // other screens.
        loadMessageCount();
    }

    @Subscribe
    public void login(LoginEvent event) {
        loadMessageCount();
    }


    private void loadMessageCount() {
        String accountName = StringUtils.trim(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // Logged-out users trigger no request, so the badge keeps its previous state.
        if (!TextUtils.isEmpty(accountName)) {
            ApiClient.getInstance().getUserMessageTotal(new ResponseCallback<BaseDataResult<MessageTotalCountBean>>() {
                @Override
                public void onSuccess(BaseDataResult<MessageTotalCountBean> result, boolean first) {
                    MessageTotalCountBean data = result.getData();
                    jumpType = data.getJumpType();
                    if (data.getUnread() > 0 && msgCount != null) {
                        msgCount.setVisibility(View.VISIBLE);
                        // Counts of 99 and above are capped: 150 and 99 both show "99+", while 42
                        // shows "42".
                        if (data.getUnread() >= 99) {
                            msgCount.setText("99+");
                        } else {
                            msgCount.setText(data.getUnread() + "");
                        }
                    } else if (msgCount != null) {
                        // INVISIBLE keeps the badge's space in the layout.
                        msgCount.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onFailed(BaseDataResult<MessageTotalCountBean> data) {

                }
            });
        }
    }

    // 9: header collapsed, 10: header expanded
    @Subscribe
    public void commonEvent(CommonEvent event) {
        if (event.getEventType() == 9) {
            collapseBarTitle.setVisibility(View.VISIBLE);
            barTitle.setVisibility(View.GONE);
            // Collapsed state uses an opaque white bar with dark icons; expanded state uses a
            // transparent bar with white icons.
            commentBack.setImageResource(R.mipmap.icon_back_);
            msgCountImage.setImageResource(R.mipmap.icon_msg_);
            commentBar.setBackgroundColor(ContextCompat.getColor(this, R.color.white));
        } else if (event.getEventType() == 10) {
            collapseBarTitle.setVisibility(View.GONE);
            barTitle.setVisibility(View.VISIBLE);
            commentBack.setImageResource(R.mipmap.icon_back_1);
            msgCountImage.setImageResource(R.mipmap.icon_msg_white);
            commentBar.setBackgroundColor(ContextCompat.getColor(this, R.color.transparent));
        }

    }

    @Subscribe
    public void updateRegionName(RegionTopicNameEvent event) {
        // Only the collapsed title is updated here; barTitle's text is not touched.
        collapseBarTitle.setText(String.format(getString(R.string.region_format), event.getRegionName()));
    }

    private ImageView getFloatImage() {
        return floatImage;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Posted on every destroy, so subscribers receive event type 1 each time this screen goes
        // away.
        BusProvider.post(new CommonEvent(1));
    }

}
