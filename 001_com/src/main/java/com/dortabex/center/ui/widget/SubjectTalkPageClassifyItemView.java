/*
 * Row for posts on a subject talk page: initViews inflates the layout, caches its views and makes
 * the avatar, the row, the comment count and the more icon report to onClick. onClick reads
 * postItem, postUrl and userUrl, so these must be set before a tap, and sends the user to the
 * share screen, the post or comment page, or the author's homepage. The attach and detach hooks
 * resume or release the shared GSYVideoManager only while listVideoFragment is set.
 */
package com.dortabex.center.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.shuyu.gsyvideoplayer.GSYVideoManager;
import com.shuyu.gsyvideoplayer.utils.Debuger;
import com.shuyu.gsyvideoplayer.utils.OrientationUtils;
import com.dortabex.center.R;
import com.dortabex.center.bean.PostItemEntity;
import com.dortabex.center.bean.SocialShareEntity;
import com.dortabex.center.ui.activity.CommonWebviewActivity;
import com.dortabex.center.ui.activity.PersonalHomepageFirstActivity;
import com.dortabex.center.ui.activity.SocialShareActivity;
import com.dortabex.center.ui.video.FragmentListVideo;
import com.dortabex.center.utils.Logger;

import java.util.List;

public class SubjectTalkPageClassifyItemView extends RelativeLayout implements View.OnClickListener {

    private ImageView avatarIcon;
    private TextView nicknameText;
    private View regionLayout;
    private View subjectTalkLayout;
    private TextView postNameText;
    private TextView hotText;
    private RelativeLayout nameLayout;
    private RoundRelativeLayout videoLayout;
    private ImageView moreIcon;
    private TextView postNameText1;
    private TextView topicTagText;
    private TextView keyTypeText;
    private TextView keyClientTypeText;
    private TextView displayTimeText;
    private TextView descText;
    private ImageView officialIcon;
    private ImageView creatorIcon;
    private TextView jinghuaText;
    private TextView keyText;
    private View moreImageLayout;
    private RoundImageView moreImage1;
    private RoundImageView moreImage2;
    private RoundImageView moreImage3;
    private TextView picCountText;
    private RoundImageView oneImage;
    private View oneImageLayout;
    private TextView regionNameText;
    private TextView commentText;
    private TextView postHotText;
    private PostItemEntity postItem;
    private String postUrl;
    private String userUrl;
    private boolean homePage = true;
    /////////////////////////////////////////////////////////////// ListVideo
    protected boolean detached;
    private OrientationUtils orientationUtils;
    private FragmentListVideo listVideoFragment;
    private com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder videoManager;

    /**
     * Only the XML constructors exist, so the row is inflated from a layout or built with an
     * AttributeSet.
     */
    public SubjectTalkPageClassifyItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SubjectTalkPageClassifyItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Root this attaches the inflated children to the row, so the lookups that follow find
        // them.
        LayoutInflater.from(getContext()).inflate(R.layout.subject_talk_page_classify_itemview, this);

        avatarIcon = (ImageView) findViewById(R.id.iv_avatar);
        avatarIcon.setOnClickListener(this);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        nameLayout = (RelativeLayout) findViewById(R.id.name_layout);
        videoLayout = (RoundRelativeLayout) findViewById(R.id.normal_post_video_layout);
        postNameText = (TextView) findViewById(R.id.tv_post_name);
        displayTimeText = (TextView) findViewById(R.id.tv_display_time);
        descText = (TextView) findViewById(R.id.tv_desc);
        jinghuaText = (TextView) findViewById(R.id.tv_jinghua);
        keyText = (TextView) findViewById(R.id.tv_key);
        moreImageLayout = findViewById(R.id.more_image_layout);
        moreImage1 = (RoundImageView) findViewById(R.id.more_image1);
        moreImage2 = (RoundImageView) findViewById(R.id.more_image2);
        moreImage3 = (RoundImageView) findViewById(R.id.more_image3);
        oneImage = (RoundImageView) findViewById(R.id.one_image);
        // tv_post_hot feeds postHotText, while hotText below comes from a separate hotText id.
        postHotText = (TextView) findViewById(R.id.tv_post_hot);
        picCountText = (TextView) findViewById(R.id.tv_pic_count);

        findViewById(R.id.layout).setOnClickListener(this);
        oneImageLayout = findViewById(R.id.one_image_layout);
        regionNameText = (TextView) findViewById(R.id.tv_region_name);
        commentText = (TextView) findViewById(R.id.tv_comment);
        moreIcon = (ImageView) findViewById(R.id.iv_more);
        commentText.setOnClickListener(this);
        moreIcon.setOnClickListener(this);
        officialIcon = (ImageView) findViewById(R.id.iv_official);
        creatorIcon = (ImageView) findViewById(R.id.iv_iscreator);
        /////////////////////////////////////////////////////////////////////////////////////////////ListVideo
        Debuger.enable();
        // One option builder per row.
        videoManager = new com.shuyu.gsyvideoplayer.builder.GSYVideoOptionBuilder();

        regionLayout = findViewById(R.id.region_layout);
        subjectTalkLayout = findViewById(R.id.subject_talk_layout);
        postNameText1 = (TextView) findViewById(R.id.tv_post_name1);
        hotText = (TextView) findViewById(R.id.hotText);
        topicTagText = (TextView) findViewById(R.id.topic_tag);
        keyTypeText = (TextView) findViewById(R.id.key_type_text);
        keyClientTypeText = (TextView) findViewById(R.id.key_client_type);
    }

    public void setHomePage(boolean homePage){
        this.homePage = homePage;
    }

    @Override
    public void onClick(View v) {
        // Dispatches by id: more opens the share screen, the row the post page, the comment count
        // the post page with page type 1, and the avatar the author's homepage.
        int id = v.getId();
        if (id != R.id.iv_avatar) {
            if (id == R.id.iv_more) {
                String isSelf = postItem.getIsSelf();
                int collectionsStatus = postItem.getCollectionsStatus();
                // Share data uses the displayed title and description; isSelf "1" marks the user's
                // own post, and this row passes 1 where the follow row passes 2.
                SocialShareEntity socialShareEntity = new SocialShareEntity(postUrl,
                        postNameText.getText().toString(), "",
                        descText.getText().toString(), "1".equals(isSelf) ? true : false,
                        postItem.getPostId(), 1, collectionsStatus);
                SocialShareActivity.start(getContext(), socialShareEntity);
            } else if (id == R.id.layout) {
                List imgSize = postItem.getImgSize();
                List<String> img = postItem.getImg();
                Logger.log("xxxx-123-log", new Gson().toJson(imgSize) + "img : " + new Gson().toJson(img));
                CommonWebviewActivity.startWithUrl(getContext(), postUrl);
            } else if (id == R.id.tv_comment) {
                CommonWebviewActivity.startWithPageType(getContext(), postUrl, 1);
            }
        } else {
            // Unlike the follow row, the avatar opens PersonalHomepageFirstActivity with userUrl
            // and 1 rather than a web page.
            PersonalHomepageFirstActivity.start(getContext(), userUrl, 1);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (listVideoFragment != null) {
            detached = false;
            // Resumes the shared player only for a row that holds one.
            GSYVideoManager.onResume();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (listVideoFragment != null) {
            detached = true;
            // Releases every video whenever this row detaches while holding a player, even if
            // another row's player is the one playing.
            GSYVideoManager.releaseAllVideos();
            if (orientationUtils != null)
                orientationUtils.releaseListener();
        }

    }

}
