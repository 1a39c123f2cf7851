package com.dortabex.center.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.wxapi.WXApiManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Bottom-sheet style chooser for the kind of post to publish. The region, topic and activeId
 * fields come from the launch extras and are handed on to the chosen publish screen. Every publish
 * choice closes this screen, whether or not the user is logged in.
 */
public class CommunityPushActivity extends BaseFragmentActivity {
    //地区Id
    private String regionId = "0";

    //话题Id
    private String topicsId = "0";

    //话题名称
    private String topicsName = "";

    //地区名称
    private String regionName = "";

    //地区logo
    private String regionImg = "";

    private boolean isFromRegionTopic;
    private String activeId;

    /**
     * Plain launch without region, topic or activity extras, so every publish option opens its
     * default screen. It fades in only when started from an Activity, since
     * overridePendingTransition needs one.
     */
    public static void open(Context context) {
        Intent intent = new Intent(context, CommunityPushActivity.class);
        context.startActivity(intent);
        if (context instanceof Activity) {
            ((Activity) context).overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
        }
    }

    public static void start(Context context) {
        open(context);
    }

    /**
     * Extra keys must match the ones read in readIntent. This launcher sets no enter transition.
     */
    public static void openRegionTopic(Context context, String regionId, String regionImg, String regionName ,String topicsId, String topicsName, boolean isFromRegionTopic) {
        Intent intent = new Intent(context, CommunityPushActivity.class);
        intent.putExtra("regionId", regionId);
        intent.putExtra("regionName", regionName);
        intent.putExtra("regionImg", regionImg);
        intent.putExtra("topicsId", topicsId);
        intent.putExtra("topicsName", topicsName);
        intent.putExtra("isFromRegionTopic", isFromRegionTopic);
        context.startActivity(intent);
    }

    /**
     * Same as openRegionTopic plus activeId. A non-empty activeId takes precedence over
     * isFromRegionTopic for key and article posts, but video and image-text posts ignore it.
     */
    public static void openRegionTopicActive(Context context, String regionId, String regionImg, String regionName ,String topicsId, String topicsName, boolean isFromRegionTopic , String activeId) {
        Intent intent = new Intent(context, CommunityPushActivity.class);
        intent.putExtra("regionId", regionId);
        intent.putExtra("regionName", regionName);
        intent.putExtra("regionImg", regionImg);
        intent.putExtra("topicsId", topicsId);
        intent.putExtra("topicsName", topicsName);
        intent.putExtra("isFromRegionTopic", isFromRegionTopic);
        intent.putExtra("activeId", activeId);
        context.startActivity(intent);
    }

    @Override
    protected void initBeforeSetContentView() {
        super.initBeforeSetContentView();
        // The theme has to be applied before the content view is inflated, which is why it is set
        // here.
        this.setTheme(R.style.shareDialogStyle);
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_push;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The fields must be filled before any click can reach onClick.
        readIntent();
        findViewAttachOnclick(R.id.tv_cancel);
        findViewAttachOnclick(R.id.join_group_layout);
        findViewAttachOnclick(R.id.image_text_layout);
        findViewAttachOnclick(R.id.video_layout);
        findViewAttachOnclick(R.id.article_layout);
        findViewAttachOnclick(R.id.key_layout);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        boolean isLogin = false;
        // Logged in means a stored account name that is non-empty after trimming.
        String accountName = StringUtils.trim(DefaultPrefs.getInstance().getString("key_account_name", ""));
        if (!TextUtils.isEmpty(accountName)) {
            isLogin = true;
        } else if (TextUtils.isEmpty(accountName)) {
            isLogin = false;
        }
        switch (v.getId()) {
            case R.id.key_layout:
                if (isLogin) {
                    // Order matters: activeId is checked before isFromRegionTopic.
                    if (!TextUtils.isEmpty(activeId)) {
                        CommunityPublishKeyPostActivity.startWithRegionTopicActive(this, regionId, regionImg, regionName, topicsId, topicsName, activeId);
                    } else if (isFromRegionTopic) {
                        CommunityPublishKeyPostActivity.startWithRegionTopic(this, regionId, regionImg, regionName, topicsId, topicsName);
                    } else {
                        CommunityPublishKeyPostActivity.start(this);
                    }
                } else {
                    ToastUtils.showToastRes(R.string.please_login);
                    // Sends the user to the login page, but this screen still finishes below.
                    FragmentLauncher.openMainPageForResult(this, 8209);
                }
                finish();
                break;
            case R.id.video_layout:
                if (isLogin) {
                    if (isFromRegionTopic) {
                        PostDetailBean detailBean = new PostDetailBean();
                        detailBean.setRegionId(regionId);
                        detailBean.setRegionImg(regionImg);
                        detailBean.setRegionName(regionName);
                        // The topic is attached only when both an id other than "0" and a
                        // non-empty name were supplied. Otherwise only the region is prefilled.
                        if (!"0".equals(topicsId) && !"".equals(topicsName)) {
                            List<PostDetailBean.TopicsNameArr> listtopic = new ArrayList<>();
                            PostDetailBean.TopicsNameArr ttop = new PostDetailBean.TopicsNameArr();
                            ttop.setTopicsId(topicsId);
                            ttop.setTopicsName(topicsName);
                            listtopic.add(ttop);
                            detailBean.setTopicsNameArr(listtopic);
                        }
                        CommunityPublishVideoTextActivity.startEdit(CommunityPushActivity.this, detailBean);
                    } else {
                        CommunityPublishVideoTextActivity.start4(this);
                    }
                } else {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(this, 8209);
                }
                finish();
                break;
            case R.id.article_layout:
                if (isLogin) {
                    if (!TextUtils.isEmpty(activeId)) {
                        // Activity posts carry the topic and activeId but no region. The topic is
                        // added without the "0" or empty-name check.
                        PostDetailBean detailBean = new PostDetailBean();
                        List<PostDetailBean.TopicsNameArr> listtopic = new ArrayList<>();
                        PostDetailBean.TopicsNameArr ttop = new PostDetailBean.TopicsNameArr();
                        ttop.setTopicsId(topicsId);
                        ttop.setTopicsName(topicsName);
                        listtopic.add(ttop);
                        detailBean.setTopicsNameArr(listtopic);
                        detailBean.setActiveId(activeId);
                        CommunityPublishPostActivity.startWithPost(CommunityPushActivity.this, detailBean);
                    } else if (isFromRegionTopic) {
                        PostDetailBean detailBean = new PostDetailBean();
                        detailBean.setRegionId(regionId);
                        detailBean.setRegionImg(regionImg);
                        detailBean.setRegionName(regionName);
                        if (!"0".equals(topicsId) && !"".equals(topicsName)) {
                            List<PostDetailBean.TopicsNameArr> listtopic = new ArrayList<>();
                            PostDetailBean.TopicsNameArr ttop = new PostDetailBean.TopicsNameArr();
                            ttop.setTopicsId(topicsId);
                            ttop.setTopicsName(topicsName);
                            listtopic.add(ttop);
                            detailBean.setTopicsNameArr(listtopic);
                        }
                        CommunityPublishPostActivity.startWithPost(CommunityPushActivity.this, detailBean);
                    } else {
                        CommunityPublishPostActivity.start(this);
                    }
                } else {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(this, 8209);
                }
                finish();
                break;
            case R.id.image_text_layout:
                if (isLogin) {
                    if (isFromRegionTopic) {
                        PostDetailBean detailBean = new PostDetailBean();
                        detailBean.setRegionId(regionId);
                        detailBean.setRegionImg(regionImg);
                        detailBean.setRegionName(regionName);
                        if (!"0".equals(topicsId) && !"".equals(topicsName)) {
                            List<PostDetailBean.TopicsNameArr> listtopic = new ArrayList<>();
                            PostDetailBean.TopicsNameArr ttop = new PostDetailBean.TopicsNameArr();
                            ttop.setTopicsId(topicsId);
                            ttop.setTopicsName(topicsName);
                            listtopic.add(ttop);
                            detailBean.setTopicsNameArr(listtopic);
                        }
                        CommunityPublishImageTextActivity.openForEdit(CommunityPushActivity.this, detailBean);
                    } else {
                        CommunityPublishImageTextActivity.open(this);
                    }
                } else {
                    ToastUtils.showToastRes(R.string.please_login);
                    FragmentLauncher.openMainPageForResult(this, 8209);
                }
                finish();
                break;
            case R.id.join_group_layout:
                // Launches the mini program with a fixed path. Unlike the publish options, this
                // does not finish the screen.
                WXApiManager.getInstance().launchMiniProgram("pages/common/blank-page/index?weappSharePath=pages%2Fhome%2Ffeature%2Findex%3Falias%3D7T8nn49EgQ" + "%26" + "kdt_id%3D19083403");
                break;
            case R.id.tv_cancel:
                finish();
                break;
        }
    }

    private void readIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Missing extras come back as null and replace the field defaults. After open(),
            // regionId and topicsId are null rather than "0", and isFromRegionTopic is false.
            regionId = intent.getStringExtra("regionId");
            topicsId = intent.getStringExtra("topicsId");
            regionName = intent.getStringExtra("regionName");
            regionImg = intent.getStringExtra("regionImg");
            topicsName = intent.getStringExtra("topicsName");
            isFromRegionTopic = intent.getBooleanExtra("isFromRegionTopic", false);
            activeId = intent.getStringExtra("activeId");
        }
    }

    @Override
    public void finish() {
        super.finish();
        // Fades out on every finish, including the one after each publish choice.
        overridePendingTransition(R.anim.pop_alpha_in, R.anim.pop_alpha_out);
    }

}
