/*
 * Builds and publishes a community post made of a title, a rich-text body holding pictures, emoji
 * and at most one video, one region and a list of topics. bindViews wires the views and, when the
 * intent carries a PostDetailBean, fillPostData prefills it for editing. Picked media and emoji go
 * into the body as image spans, and their placeholder tags are kept in imageEntities and
 * emojiEntities. Publishing runs checkAndPublish, then either validatePost with the body HTML or
 * prepareAndUpload, which compresses the video on a worker thread, uploads the files and rewrites
 * the placeholders to uploaded URLs before validatePost and submitPost. pushButton is disabled
 * while a submit is running, and each result callback enables it again.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.video.compress.VideoCompressor;
import com.video.compress.listener.ProgressListener;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.model.BlockImageSpanVm;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.PushPostResult;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.bean.UploadImageEntity;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.bean.VideoVm;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ReloadEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.callback.SimpleTextWatcher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.WordWrapLayout;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RegularUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.Validator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Description: 社区发帖
 */
public class CommunityPublishPostActivity extends BaseImmersiveFragmentActivity implements View.OnFocusChangeListener {
    /**
     * Rich body editor; its HTML form (Html.toHtml) is the source for picture counts, video
     * checks, tag pruning and the submitted content.
     */
    private RichEditText contentEditText;
    private EditText titleEditText;
    private ImageView regionImage;
    private TextView specialAreaText;
    private TextView titleCountText;
    private CommonEmojiLayout emojiLayout;
    private View pushButton;
    private View progressLayout;
    /**
     * Region sent with the post; 0 means none and hides the region icon. It is set from postDetail
     * or from the region picker result.
     */
    private int regionId;
    /**
     * Sent as the last request value in submitPost; taken from postDetail when one is passed in.
     */
    private String activeId = "";
    private View rootView;

    /**
     * Id sent with the request; only fillPostData sets it, from an edited post, so it stays null
     * for a new post.
     */
    private String postId;
    /**
     * videoUrl and videoCover come from the edited post or from the upload response, and they are
     * written into the video tag that replaces the video placeholder.
     */
    private String videoUrl = "";
    private String videoCover = "";
    /**
     * Local path of the picked video. A non-empty value sends publishing through the upload path,
     * and the delete-key listener clears it once the video placeholder is gone from the body.
     */
    private String videoPath = "";
    /**
     * Output file of the video compressor; deleteCompressedVideo removes it once the submit
     * request has a result.
     */
    private String compressedVideoPath;
    /**
     * Selected topics; it starts as the edited post's list when there is one. It is rebuilt from
     * the topic picker result and serialized to JSON in submitPost, and at least one topic is
     * required.
     */
    private List<PostDetailBean.TopicsNameArr> topicsList = new ArrayList<>();
    private View topicsDivider;
    private WordWrapLayout topicsLayout;
    private ImageView regionTypeIcon;

    /**
     * Created with the activity, so its runnables run on that thread's looper; the delayed span
     * binding, upload start and post-compression step all go through it.
     */
    private Handler handler = new Handler();
    /**
     * Each entry pairs a placeholder tag ("image_tag...") with a local path and, after upload, the
     * server URL. Its order must match the order the files are uploaded in, because the upload
     * response is mapped back by position.
     */
    private List<ReplaceEntity> imageEntities = new ArrayList<>();
    /**
     * Emoji placeholders: a tag plus the emoji image URL; at submit each tag becomes that URL
     * followed by a fixed 60px style.
     */
    private List<ReplaceEntity> emojiEntities = new ArrayList<>();
    /**
     * Last compression progress; once it reaches 1 further progress calls are ignored, so the
     * upload is scheduled only once. The result callbacks reset it to 0.
     */
    private float progress;
    /**
     * Last region returned by the region picker; only its name, icon and id are used.
     */
    private SelectRegionTopicBean selectedRegion;
    /**
     * True only when an existing post is edited; it decides whether fillPostData prefills the
     * fields and what happens after a successful submit.
     */
    private boolean isEdit;
    private PostDetailBean postDetail;

    /**
     * Request codes that onActivityResult uses to tell picker results apart; the media picker uses
     * the literal 188 instead.
     */
    private final int regionRequestCode = 0x121;
    private final int topicRequestCode = 0x124;
    private final int bindPhoneRequestCode = 0x123;
    //风险提醒弹窗时间间隔--两天
    private final long riskWarningInterval = 2L * 24 * 60 * 60 * 1000;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_release;
    }

    public CommunityPublishPostActivity() {
    }

    /**
     * Opens an empty editor for a new post.
     */
    public static void start(Context ctx) {
        ctx.startActivity(new Intent(ctx, CommunityPublishPostActivity.class));
    }

    /**
     * Passes the post as a Serializable extra under "postDetailBean", which bindViews reads back.
     */
    public static void startWithPost(Context ctx, PostDetailBean postDetail) {
        Intent intent = new Intent(ctx, CommunityPublishPostActivity.class);
        intent.putExtra("postDetailBean", postDetail);
        ctx.startActivity(intent);
    }

    /**
     * Edit of a published article from the post page's script: the post's fields go into a
     * PostDetailBean, which the page reads as for startWithPost.
     */
    public static void startForEdit(Context ctx, String postId, String plateName, String plateImage, String gameId,
                                    String hotTags, String contentType, String message, String poster, String topics,
                                    boolean isEdit) {
        // Only the listed fields are copied into the bean, so the editor shows only what
        // fillPostData reads from them.
        PostDetailBean postDetail = new PostDetailBean();
        postDetail.setPostId(postId);
        postDetail.setRegionName(plateName);
        postDetail.setRegionImg(plateImage);
        postDetail.setRegionId(gameId);
        postDetail.setPostType(contentType);
        postDetail.setContentHtml(message);
        postDetail.setVideoCover(poster);
        postDetail.setTopicsName(topics);
        postDetail.setEdit(isEdit);
        startWithPost(ctx, postDetail);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // Absent for start(), so postDetail stays null and fillPostData returns at once.
        Serializable serializable = getIntent().getSerializableExtra("postDetailBean");
        if (serializable != null) {
            postDetail = (PostDetailBean) serializable;
            activeId = postDetail.getActiveId();
            if (postDetail.getTopicsNameArr() != null) {
                topicsList = postDetail.getTopicsNameArr();
            }
            // The edit flag comes from the bean itself, not from a separate extra.
            isEdit = postDetail.isEdit();
        }
        KeyboardHeightHelper.assistActivityFullscreen(this, true);
        rootView = findView(R.id.root);
        //图片
        findViewAttachOnclick(R.id.image_lib_linear_layout).setVisibility(View.VISIBLE);
        //表情
        findViewAttachOnclick(R.id.emoji_linear_layout);
        //话题
        findViewAttachOnclick(R.id.topic_linear_layout);
        //返回
        findViewAttachOnclick(R.id.comment_back);
        //选择区域
        findViewAttachOnclick(R.id.iv_area_arrow);


        // Clicks on the title field go to onClick, which hides the emoji panel.
        titleEditText = (EditText) findView(R.id.title_edittext);
        titleEditText.setOnClickListener(this);
        titleCountText = (TextView) findView(R.id.tv_title_count);
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // 1 for counts below 10 and 2 for 10 and up; it sets where the colour span
                    // ends.
                    int length = s.length() >= 10 ? 2 : 1;
                    SpannableString ss = new SpannableString(String.format("", s.length()));
                    ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommunityPublishPostActivity.this,
                                    R.color.color_252525)),
                            0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleCountText.setText(ss);
                } else {
                    titleCountText.setText(String.format("", 0));
                }
            }
        });
        // findViewAttachOnclick also routes taps on the body to onClick, where the emoji panel is
        // hidden.
        contentEditText = (RichEditText) findViewAttachOnclick(R.id.richEditText);
        // The title gets focus first. Both fields share the focus listener that closes the emoji
        // panel.
        titleEditText.requestFocus();
        titleEditText.setOnFocusChangeListener(this);
        contentEditText.setOnFocusChangeListener(this);

        specialAreaText = (TextView) findViewAttachOnclick(R.id.select_special_area);
        regionImage = (ImageView) findViewAttachOnclick(R.id.iv_select_region);
        regionTypeIcon = (ImageView) findViewAttachOnclick(R.id.iv_region_type);
        emojiLayout = (CommonEmojiLayout) findView(R.id.emoji_layout);
        // Each chosen emoji goes in as a 180-wide image whose tag is recorded in emojiEntities, so
        // the submit step can swap the tag for the emoji URL and a size style.
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData childrenData) {
                ImageVm imageVm = new ImageVm();

                // The current time in milliseconds as text; this tag is what the delete listener
                // and the submit step search for in the body HTML.
                String tag1 = System.currentTimeMillis() + "";
                insertImageWithTag(imageVm, false, childrenData.getEmotionImage(), tag1);
                ReplaceEntity entity = new ReplaceEntity();
                entity.setTag(tag1);
                entity.setUrl(childrenData.getEmotionImage());
                emojiEntities.add(entity);
            }

            @Override
            public void onDone() {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                showKeyboard();
            }
        });
        pushButton = findViewAttachOnclick(R.id.btn_push);
        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);
        // After a delete key, the body is turned back into HTML and any image or emoji whose tag
        // is gone is dropped, so removed pictures are not uploaded and removed emoji are not
        // rewritten.
        contentEditText.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View v, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    String s1 = Html.toHtml(contentEditText.getText());
                    // Iterating from the end keeps the indexes of entries not yet visited valid
                    // while entries are removed.
                    for (int i = imageEntities.size() - 1; i >= 0; i--) {
                        ReplaceEntity entity = imageEntities.get(i);
                        if (!s1.contains(entity.getTag())) {
                            imageEntities.remove(entity);
                        }
                    }
                    for (int i = emojiEntities.size() - 1; i >= 0; i--) {
                        ReplaceEntity entity = emojiEntities.get(i);
                        if (!s1.contains(entity.getTag())) {
                            emojiEntities.remove(entity);
                        }
                    }
                    // With no video placeholder left in the HTML, clearing videoPath makes
                    // checkAndPublish skip the video upload.
                    if (TextUtils.isEmpty(RegularUtils.findVideoPlaceholder(s1))) {
                        //视频数据复原
                        videoPath = "";
                    }
                    Log.d("Community-videoPath", videoPath + "");
                }
            }
        });
        topicsDivider = findView(R.id.line_view);
        topicsLayout = (WordWrapLayout) findView(R.id.word_wrap_layout);
        // Runs last, because it writes into the views bound above.
        fillPostData();
    }

    /**
     * 填充数据
     */
    private void fillPostData() {
        // Only a post passed in through the intent has data to show.
        if (postDetail == null) {
            return;
        }
        // Title, id, video fields and body are only restored when editing; region and topics below
        // are restored for any passed-in post.
        if (isEdit) {
            //标题
            String title = postDetail.getTitle();
            if (!TextUtils.isEmpty(title)) {
                titleEditText.setText(title);
            }
            //帖子id
            postId = postDetail.getPostId();
            //视频地址
            videoUrl = postDetail.getVideoUrl();
            //视频封面
            videoCover = postDetail.getVideoCover();
            //正文
            String postContent = postDetail.getContentHtml();
            Log.d("Community-content", postContent);
            // The stored video markup is swapped for a bare <img src="video"> so Html.fromHtml
            // turns it into an ImageSpan with source "video". bindClickableImages, the delete
            // listener and the submit step all key on that placeholder.
            String filter = RegularUtils.findVideoHtml(postContent);
            if (filter != null) {
                Log.d("Community-filter", filter);
                postContent = postContent.replace(filter, "<img src=\"video\">");
            }
            // Html.fromHtml yields plain ImageSpans here; bindClickableImages later replaces them
            // with rendered, clickable spans.
            contentEditText.setText(Html.fromHtml(postContent));
            contentEditText.setLongClickable(true);//可以长按复制和粘贴
            contentEditText.setTextIsSelectable(false);//禁止文本选择交互
            // Span binding is deferred 500 ms on the handler, so it runs after this method and
            // bindViews have returned.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    bindClickableImages();
                }
            }, 500L);
        }

        // A non-numeric region id leaves regionId at 0, and the region views keep their defaults.
        if (Validator.isNumeric(postDetail.getRegionId())) {
            regionId = Integer.parseInt(postDetail.getRegionId());
        }
        if (regionId > 0) {
            String areaName = postDetail.getRegionName();
            String areaIconUrl = postDetail.getRegionImg();
            regionImage.setVisibility(View.VISIBLE);
            GlideUtils.loadRoundedImageWithDrawable(regionImage, areaIconUrl, 12, null);
            specialAreaText.setText(areaName);
        }

        // With no topics, both the chip row and its divider are hidden.
        if (topicsList != null && topicsList.size() > 0) {
            refreshTopicViews();
        } else {
            topicsLayout.setVisibility(View.GONE);
            topicsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 刷新话题视图
     */
    private void refreshTopicViews() {
        // The chip row is rebuilt from scratch on every call, so chips always match topicsList one
        // to one.
        topicsLayout.removeAllViews();
        for (int i = 0; i < topicsList.size(); i++) {
            PostDetailBean.TopicsNameArr topic = topicsList.get(i);
            View topicItem = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_selected_item,
                    null);
            String topicName = topic.getTopicsName();
            TextView topicItemName = (TextView) topicItem.findViewById(R.id.topic_item_name);
            topicItemName.setText(topicName);
            // Each chip captures its index; removing one rebuilds all chips, so the remaining
            // chips get fresh indexes before another tap.
            final int position = i;
            topicItem.findViewById(R.id.topic_item_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Removal edits topicsList itself, which is what submitPost and the topic
                    // picker read.
                    topicsList.remove(position);
                    refreshTopicViews();
                }
            });
            topicsLayout.addView(topicItem);
        }
        // Hiding the row when empty keeps the same rule that fillPostData applies on first
        // display.
        if (topicsList.size() > 0) {
            topicsLayout.setVisibility(View.VISIBLE);
            topicsDivider.setVisibility(View.VISIBLE);
        } else {
            topicsLayout.setVisibility(View.GONE);
            topicsDivider.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定可点击的图片/视频
     */
    public void bindClickableImages() {
        // Rebuilds the spans of the loaded HTML body in two passes. The first pass adds line
        // breaks and the second replaces each plain ImageSpan with a rendered one.
        Spanned spanned = contentEditText.getText();
        ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        //当插入的是图片
        for (ImageSpan imageSpan : imageSpans) {
            String url = imageSpan.getSource();
            int spanStart = spanned.getSpanStart(imageSpan);
            // Only pictures get a line break in front; the video placeholder and emoji (URLs
            // containing "emotion") are left inline.
            if (!"video".equals(url) && !url.contains("emotion")) {
                //插入换行符
                contentEditText.getText().insert(spanStart, "\n");
            }
        }
        // The copy is taken after all inserts, so span positions read from the live text below
        // match positions in ss.
        Editable editable = contentEditText.getText();
        SpannableString ss = new SpannableString(editable);
        for (ImageSpan imageSpan : imageSpans) {
            String url = imageSpan.getSource();
            int spanStart = spanned.getSpanStart(imageSpan);
            int spanEnd = spanned.getSpanEnd(imageSpan);
            // Every span except the video placeholder is a picture or an emoji and goes through
            // bindImageSpan; the video goes through bindVideoSpan.
            if (!"video".equals(url)) {
                ImageVm imageVm = new ImageVm();
                BlockImageSpanVm option = new BlockImageSpanVm<>(imageVm);
                option.setLong(false);
                String tag1 = "";
                // Emoji get a new tag, the time plus the current emojiEntities count, so several
                // emoji bound in the same loop get different tags. With time T and 2 recorded
                // emoji, the tag is T+2 as text.
                if (url.contains("emotion")) {
                    option.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                    ReplaceEntity entity = new ReplaceEntity();
                    tag1 = (System.currentTimeMillis() + emojiEntities.size()) + "";
                    entity.setTag(tag1);
                    entity.setUrl(url);
                    emojiEntities.add(entity);
                } else {
                    // A ".gif" or ".GIF" anywhere in the URL turns on the GIF mark shown on the
                    // rendered image.
                    if (url.contains(".gif") || url.contains(".GIF")) {
                        option.setGif(true);
                    } else {
                        option.setGif(false);
                    }
                    // Existing pictures keep an empty tag and are not added to imageEntities, so
                    // their server URL stays in the HTML unchanged at submit.
                    option.setWidth(1080);
                }
                // The original span is removed from ss now; bindImageSpan sets the rendered one at
                // the same range once the image loads.
                ss.removeSpan(imageSpan);
                Log.d("Community-Clickable", "imageSrc:" + url);
                bindImageSpan(option, ss, url, spanStart, spanEnd, tag1, new com.yuruiyin.richeditor.callback.OnImageClickListener() {
                    @Override
                    public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan imageSpan) {
                        // Emoji ignore taps; pictures open a preview of their own URL.
                        if (url.contains("emotion")) return;
                        List<LocalMedia> localMedia = new ArrayList<>();
                        LocalMedia media = new LocalMedia();
                        media.setPath(url);
                        localMedia.add(media);
                        PictureSelector.create(CommunityPublishPostActivity.this)
                                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                                .enableCrop(false);
                        PictureSelector.create(CommunityPublishPostActivity.this).externalPicturePreview(0, localMedia);
                    }
                });
            } else {
                // The video is drawn from videoCover, and its span keeps the "video" source for
                // later substitution.
                VideoVm videoVm = new VideoVm();
                BlockImageSpanVm option = new BlockImageSpanVm<>(videoVm);
                option.setLong(false);
                option.setWidth(1080);
                ss.removeSpan(imageSpan);
                Log.d("Community-Clickable", "videoCover:" + videoCover);
                bindVideoSpan(option, ss, videoCover, spanStart, spanEnd);
            }
        }
    }

    /**
     * Caps how many items can be picked. When only images are requested the cap is 10 minus the
     * images already in the body, so 3 existing images allow 7 more. For other modes it stays 10
     * and handleSelectedMedia checks each item.
     */
    public void openPicker(int pictureSelector) {
        int imgSize = RegularUtils.imgSize(Html.toHtml(contentEditText.getText()));
        int maxSelectNum = 10;
        if (pictureSelector == com.luck.picture.lib.config.PictureMimeType.ofImage()) {
            maxSelectNum = 10 - imgSize;
        }
        // Results come back to onActivityResult under request code 188. Image mode allows multiple
        // selection and the other modes allow single selection.
        PictureSelector.create(this)
                .openGallery(pictureSelector)
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(pictureSelector == com.luck.picture.lib.config.PictureMimeType.ofImage() ? 2 : 1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(AppConfig.PICTURE_DIR)
                .enableCrop(false)
                .videoQuality(1)
                .glideOverride(160, 160)
                .isGif(true)
                .openClickSound(false)
                .compressGrade(4)
                .minimumCompressSize(1024)
                .compressMaxKB(500)
                .recordVideoSecond(300)
                .forResult(188);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers leave all state as it was.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // A region result sets regionId and the icon; an empty id becomes 0 and hides the
                // icon, and the shown name is then left unchanged.
                case regionRequestCode:
                    selectedRegion = (SelectRegionTopicBean) data.getSerializableExtra("selectRegionTopicBean");
                    String regionName = selectedRegion.getRegionName();
                    String regionImg = selectedRegion.getRegionIcon();
                    regionId = TextUtils.isEmpty(selectedRegion.getRegionId()) ?
                            0 : Integer.parseInt(selectedRegion.getRegionId());
                    if (regionId == 0) {
                        regionImage.setVisibility(View.GONE);
                    } else {
                        regionImage.setVisibility(View.VISIBLE);
                        GlideUtils.loadRoundedImageWithDrawable(regionImage, regionImg, 12, null);
                        specialAreaText.setText(regionName);
                    }
                    break;
                case 188:
                    // 图片选择结果回调
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    // Items are inserted one at a time, so each limit check in handleSelectedMedia
                    // sees the items inserted before it.
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia localMedia = selectList.get(i);
                        handleSelectedMedia(localMedia);
                    }
                    break;
                // After the phone-binding screen returns OK, publishing is retried from the start.
                case bindPhoneRequestCode:
                    checkAndPublish();
                    break;
                // The topic picker returns the whole new selection, so the old list is cleared and
                // refilled rather than merged.
                case topicRequestCode:
                    List<SelectRegionTopicBean> topicBeans = (List<SelectRegionTopicBean>) data.getSerializableExtra(
                            "topicBeans");
                    if (topicBeans != null) {
                        if (topicsList == null) {
                            topicsList = new ArrayList<>();
                        }
                        topicsList.clear();
                        for (int i = 0; i < topicBeans.size(); i++) {
                            SelectRegionTopicBean topicBean = topicBeans.get(i);
                            PostDetailBean.TopicsNameArr topic1 = new PostDetailBean.TopicsNameArr();
                            topic1.setTopicsName(topicBean.getTopicsName());
                            topic1.setTopicsId(topicBean.getTopicsId());
                            topicsList.add(topic1);
                        }
                        refreshTopicViews();
                    }
                    break;
            }
        }
    }

    /**
     * 处理选择的媒体文件
     */
    private void handleSelectedMedia(LocalMedia localMedia) {
        // The type is 1 for images and 2 for videos here; other types match neither switch and are
        // dropped.
        int pictureType = com.luck.picture.lib.config.PictureMimeType.isPictureType(localMedia.getPictureType());
        String imgHtml = Html.toHtml(contentEditText.getText());
        Log.d("Community-imgSize", "RegularUtils.imgSize(s1):" + RegularUtils.imgSize(imgHtml));
        // First switch checks limits against the current body HTML, and the second inserts the
        // item.
        switch (pictureType) {
            // More than 9 images already in the body means 10 are present, so the 11th is refused.
            case 1:
                //最多10张图片
                if (RegularUtils.imgSize(imgHtml) > 9) {
                    Toast.makeText(this, "最多上传10张图片", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
            case 2:
                // Only one video per post, detected from the body HTML.
                if (RegularUtils.hasVideo(imgHtml)) {
                    Toast.makeText(this, "只能上传一个视频", Toast.LENGTH_SHORT).show();
                    return;
                }
                long size = FileUtils.getFileSize(localMedia.getPath());
                int maxSize = 50;
                // 50 * 1024 * 1024 = 52,428,800 bytes; a larger file is refused with a message.
                if (size > 50 * 1024 * 1024) {
                    Toast.makeText(this, "视频大小不能超过" + maxSize + "M", Toast.LENGTH_SHORT).show();
                    return;
                }
                break;
        }
        switch (pictureType) {
            case 1:
                UploadImageEntity uploadImageEntity = new UploadImageEntity();
                uploadImageEntity.setUrl(localMedia.getPath());
                Log.d("CommunityReleas####", "path:" + localMedia.getPath());
                // Only files the editor classes as GIF or static image are inserted; other image
                // files are skipped silently.
                String fileType = com.yuruiyin.richeditor.utils.FileUtil.getFileType(localMedia.getPath());
                if ("gif".equals(fileType) || "static_image".equals(fileType)) {
                    ImageVm imageVm = new ImageVm();
                    // The tag is "image_tag", then the time, then the current count, then "_". The
                    // count keeps tags apart within one millisecond, and "image_tag" is what the
                    // submit step looks for.
                    String tag = "image_tag" + System.currentTimeMillis() + "_" + imageEntities.size() + "_";
                    insertLoadedImage(localMedia.getPath(), imageVm, false, tag);
                    ReplaceEntity entity = new ReplaceEntity();
                    entity.setTag(tag);
                    entity.setPath(localMedia.getPath());
                    // The list order follows insertion order, which sets the file keys in
                    // prepareAndUpload and the mapping of uploaded URLs.
                    imageEntities.add(entity);
                }
                break;
            case 2:
                // An empty path or a missing file leaves the body and videoPath untouched.
                if (TextUtils.isEmpty(localMedia.getPath())) {
                    return;
                }
                if (!Validator.fileExists(localMedia.getPath())) {
                    LogUtils2.log("文件可能不存在了~");
                    return;
                }
                if ("video".equals(com.yuruiyin.richeditor.utils.FileUtil.getFileType(localMedia.getPath()))) {
                    VideoVm videoVm = new VideoVm();
                    insertLoadedImage(localMedia.getPath(), videoVm, false, "");
                    // Setting videoPath is what later sends the publish through compression and
                    // upload.
                    videoPath = localMedia.getPath();
                }
                break;
        }
    }

    /**
     * 插入加载的图片
     */
    private void insertLoadedImage(final String imageSrc, com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageModel, Boolean sync,
                                   String tag) {
        // Inserts a full-width block image (1080) for a local picture or video, with the given tag
        // as its identifier.
        BlockImageSpanVm options = new BlockImageSpanVm<>(imageModel);
        options.setLong(sync);
        options.setWidth(1080);
        contentEditText.insertBlockImage(imageSrc, options, new com.yuruiyin.richeditor.callback.OnImageClickListener() {
            @Override
            public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan imageSpan) {
                // Taps on spans whose long flag is false open a single-item preview of the local
                // file; callers here always pass false.
                if (!imageSpan.getBlockImageSpanVm().isLong()) {
                    List<LocalMedia> localMedia = new ArrayList<>();
                    LocalMedia media = new LocalMedia();
                    media.setPath(imageSrc);
                    localMedia.add(media);
                    PictureSelector.create(CommunityPublishPostActivity.this).externalPicturePreview(0, localMedia);
                }
            }
        }, tag);
    }

    private void insertImageWithTag(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageModel, Boolean sync,
                                    String imageSrc, String tag) {
        // Emoji use a 180-wide image and no click handler, unlike the 1080-wide block images
        // above.
        BlockImageSpanVm options = new BlockImageSpanVm<>(imageModel);
        options.setLong(sync);
        options.setWidth(180);
        contentEditText.insertBlockImage(options, imageSrc, tag);
    }

    /**
     * 准备上传文件
     */
    public void prepareAndUpload() {
        // The progress overlay stays visible until an upload or submit callback hides it.
        progressLayout.setVisibility(View.VISIBLE);
        // Work is posted with a 100 ms delay so the overlay shown above is drawn first.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Keys are "file" plus the index in imageEntities, for example file0 and file1. An
                // entry with an empty path is skipped and leaves a gap in the numbering.
                final Map<String, File> files = new HashMap<>();
                for (int i = 0; i < imageEntities.size(); i++) {
                    String path = imageEntities.get(i).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        files.put("file" + i, file);
                    }
                }

                // With a video, upload waits for compression on a background thread; without one,
                // the pictures are uploaded right away.
                if (!TextUtils.isEmpty(videoPath)) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Width, height and bitrate come from the file's metadata; a
                                // missing value makes parseInt throw, which lands in the catch
                                // below.
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(videoPath);
                                int videoW = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever
                                        .METADATA_KEY_VIDEO_WIDTH));
                                int videoH = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever
                                        .METADATA_KEY_VIDEO_HEIGHT));
                                final int bitRate = Integer.parseInt(retriever.extractMetadata
                                        (MediaMetadataRetriever.
                                                METADATA_KEY_BITRATE));
                                // Halves both sides and the bitrate: a 1920x1080 video at
                                // 8,000,000 bps is compressed to 960x540 at 4,000,000 bps.
                                int scaleW = videoW / 2;
                                int scaleH = videoH / 2;
                                int newBitRate = bitRate / 2;
                                // The compressed file goes to the root of external storage, named
                                // by the current time.
                                String fileName = Environment.getExternalStorageDirectory().getAbsolutePath() + "";
                                File dir = new File(fileName);
                                if (!dir.exists()) {
                                    dir.mkdirs();
                                }
                                long time = System.currentTimeMillis();
                                compressedVideoPath = fileName + "/" + time + "";
                                // Compression runs in the background, and its listener drives the
                                // rest of the upload.
                                VideoCompressor.with(getApplicationContext())
                                        .input(videoPath)
                                        .output(compressedVideoPath)
                                        .width(scaleW)
                                        .height(scaleH)
                                        .bitrate(newBitRate)
                                        .progressListener(new ProgressListener() {
                                            @Override
                                            public void onProgress(float percent) {
                                                Log.d("Community-log-progress", percent + "");
                                                // Once progress has reached 1, later calls return
                                                // early, so the upload is scheduled only once.
                                                if (progress == 1) return;
                                                progress = percent;
                                                if (percent == 1) {
                                                    // Waits 5000 ms after reporting completion before
                                                    // using the output file.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // The video is added under the next free key after
                                                            // the pictures, "file" plus the map size, so with 2
                                                            // pictures it becomes file2 and comes last in the
                                                            // upload.
                                                            if (files.size() > 0) {
                                                                files.put("file" + (files.size()), new File
                                                                        (compressedVideoPath));
                                                            } else {
                                                                files.put("file0", new File(compressedVideoPath));
                                                            }
                                                            // The upload is started on the main thread, since
                                                            // its callbacks update views.
                                                            ZApplication.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Log.d("Community-log", "11111");
                                                                    uploadFilesAndSubmit(files);
                                                                }
                                                            });
                                                        }
                                                    }, 5000);
                                                }
                                            }
                                        })
                                        .start();
                            } catch (Exception e) {
                                // If metadata reading or compression setup fails, the original
                                // video is uploaded uncompressed instead.
                                e.printStackTrace();
                                if (files.size() > 0) {
                                    files.put("file" + (files.size()), new File(videoPath));
                                } else {
                                    files.put("file0", new File(videoPath));
                                }
                                progress = 0;
                                ZApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadFilesAndSubmit(files);
                                    }
                                });
                            }
                        }
                    }).start();
                } else {
                    // No video: upload pictures directly on the handler's thread.
                    uploadFilesAndSubmit(files);
                }
                Log.d("Community-json", new Gson().toJson(imageEntities));
            }
        }, 100);
    }

    /**
     * 上传文件并且提交
     */
    private void uploadFilesAndSubmit(Map<String, File> files) {
        Log.d("Community-json", new Gson().toJson(imageEntities));

        // Sends the collected files; on success the HTML body is rewritten with the returned URLs
        // and submitted.
        ApiClient.getInstance().uploadBbsImage(files, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>
                () {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> result, boolean fromCache) {
                Log.d("Community-onSuccess", new Gson().toJson(result));
                List<ImageOrVideoPathEntity> list = result.getData();
                int index = 0;
                // An item with a video cover is the video: its URL and cover are stored and its
                // index remembered. The other items are matched to imageEntities by position.
                for (int i = 0; i < list.size(); i++) {
                    ImageOrVideoPathEntity entity = list.get(i);
                    if (!TextUtils.isEmpty(entity.getVideoCover())) {
                        videoUrl = entity.getUrl();
                        videoCover = entity.getVideoCover();
                        index = i;
                    } else {
                        int position = i;
                        if (!imageEntities.isEmpty()) {
                            // Picture items after the video shift back by one. In a response of
                            // [image, video, image], the video index is 1 and item 2 maps to
                            // imageEntities position 1.
                            if (index > 0 && position > index) {
                                position = position - 1;
                            }
                            if (imageEntities.size() > position) {
                                imageEntities.get(position).setUrl(entity.getUrl());
                            }
                        }
                    }
                }

                Editable s = contentEditText.getText();
                Log.d("Community-richEditText", s.toString());
                String s1 = Html.toHtml(s);
                Log.d("Community-richEditText", s1);
                // The "video" placeholder becomes a video tag whose poster is videoCover and whose
                // source is videoUrl, marked as video/mp4.
                s1 = s1.replace("<img src=\"video\">",
                        "<video controls=\"\" poster=\"" + videoCover + "\"><source src=\"" + videoUrl
                                + "\" poster=\"" + videoCover + "\" type=\"video/mp4\"/></video>");
                // Only tags containing "image_tag" are replaced, so every local picture's tag
                // becomes its uploaded URL inside the img src.
                for (ReplaceEntity entity : imageEntities) {
                    if (entity.getTag().contains("image_tag")) {
                        s1 = s1.replace(entity.getTag(), entity.getUrl());
                    }
                }
                for (ReplaceEntity entity : emojiEntities) {
                    if (entity.getTag().contains("")) {
                        // The appended text closes the src quote and opens a style attribute that
                        // the original closing quote then ends. src="T" becomes src="URL"
                        // style="width:60px;height:60px;".
                        s1 = s1.replace(entity.getTag(), entity.getUrl() + "\" style=\"width:60px;height:60px;");
                    }
                }
                // Html.toHtml writes non-ASCII characters as numeric entities;
                // unescapeHtmlEntities turns them back into text before the content is sent.
                Log.d("Community-richEditText", unescapeHtmlEntities(s1));
                // Passing true makes validatePost call submitPost directly when all checks pass.
                validatePost(unescapeHtmlEntities(s1), true);
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> result) {
                Log.d("Community-onFailed", new Gson().toJson(result));
                Toast.makeText(CommunityPublishPostActivity.this, result.getMsg(), Toast.LENGTH_SHORT).show();
                progressLayout.setVisibility(View.GONE);
                progress = 0;
                pushButton.setEnabled(true);
            }

            @Override
            public void onProgress(float progress, long totalSize, int speed) {
                super.onProgress(progress, totalSize, speed);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
            }

            @Override
            public void onErrorCode(int code) {
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
                Log.d("Community-errorCode", "" + code);
            }
        });
    }

    public void checkAndPublish() {
        // The stored verification JSON decides whether the user must first bind a phone; with none
        // stored, the binding screen opens.
        String accountJson = DefaultPrefs.getInstance().getString("key_account_verify", "");
        if (TextUtils.isEmpty(accountJson)) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            startActivityForResult(intent, bindPhoneRequestCode);
            return;
        }
        UserVerifyStatusData data = new Gson().fromJson(accountJson, UserVerifyStatusData.class);
        // A stored account with no bound phone also goes to the binding screen; its OK result
        // calls this method again.
        if (TextUtils.isEmpty(data.getBindPhone())) {
            Intent intent = new Intent(this, BindPhoneActivity.class);
            startActivityForResult(intent, bindPhoneRequestCode);
            return;
        }
        // With no new local pictures and no local video, nothing needs uploading, so the HTML is
        // rewritten with the current videoUrl and videoCover and submitted straight away.
        if (imageEntities.size() <= 0 && TextUtils.isEmpty(videoPath)) {
            // Same placeholder rewriting as in the upload callback; the image-tag loop has nothing
            // to replace here because imageEntities is empty on this path.
            String s1 = Html.toHtml(contentEditText.getText());
            Log.d("Community-richEditText", s1);
            s1 = s1.replace("<img src=\"video\">",
                    "<video controls=\"\" poster=\"" + videoCover + "\"><source src=\"" + videoUrl
                            + "\" poster=\"" + videoCover + "\" type=\"video/mp4\"/></video>");
            for (ReplaceEntity entity : imageEntities) {
                if (entity.getTag().contains("image_tag")) {
                    s1 = s1.replace(entity.getTag(), entity.getUrl());
                }
            }
            for (ReplaceEntity entity : emojiEntities) {
                if (entity.getTag().contains("")) {
                    s1 = s1.replace(entity.getTag(), entity.getUrl() + "\" style=\"width:60px;height:60px;");
                }
            }
            Log.d("Community-richEditText ", unescapeHtmlEntities(s1));
            validatePost(unescapeHtmlEntities(s1), true);
        } else {
            //图片
            if (validatePost("", false)) {
                // Checks run first with empty content and no submit, so missing fields are
                // reported before any upload. Upload then re-runs validation with the real HTML.
                pushButton.setEnabled(false);
                prepareAndUpload();
            }
        }
    }

    /**
     * 验证帖子
     */
    public boolean validatePost(String toServer, boolean submitNow) {
        // Checks come in a fixed order: title, body text, at least one topic, then the risk-word
        // warning. The first failure shows a toast or dialog and returns false.
        final String title = titleEditText.getText().toString();
        final String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showReplacingToast("");
            return false;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showReplacingToast("");
            return false;
        }
        // A post needs at least one topic.
        if (topicsList == null || topicsList.size() < 1) {
            ToastUtils.showReplacingToast("");
            return false;
        }
        //风险提醒
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        // Time the warning was last shown, stored per account name; 0 means never shown and -1
        // means the user chose not to be warned again.
        long lastWarningDialogTime = DefaultPrefs.getInstance().getLong("risk_warning_dialog_time" + accountName, 0L);
        if (lastWarningDialogTime != -1) {
            final long now = System.currentTimeMillis();
            // The warning is at most once per 2 days (172,800,000 ms). If it was last shown one
            // day ago, the gap of 86,400,000 ms skips the word check.
            if (now - lastWarningDialogTime > riskWarningInterval) {
                // Both title and body text are checked; a match shows the dialog and stops this
                // publish attempt.
                if (Validator.containsRiskWords(title) || Validator.containsRiskWords(content)) {
                    final RiskWarningDialog dialog = new RiskWarningDialog(this);
                    final long finalNow = now;
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Ticking the dialog's checkbox stores -1, which turns the warning off
                            // for this account; otherwise the time shown is stored.
                            long lastTime = dialog.isChecked() ? -1 : finalNow;
                            //记下上次的时间
                            DefaultPrefs.getInstance().putLong("risk_warning_dialog_time" +
                                    accountName, lastTime);
                        }
                    });
                    dialog.show();
                    return false;
                }
            }
        }
        // Content without a video clears videoCover so no cover is sent. The pre-upload check
        // passes empty content and leaves it as it is.
        if (!RegularUtils.hasVideo(toServer) && !TextUtils.isEmpty(toServer)) {
            //帖子没有视频
            videoCover = "";
        }
        // Submitting locks the button and shows the overlay; the submit callbacks undo both.
        if (submitNow) {
            progressLayout.setVisibility(View.VISIBLE);
            pushButton.setEnabled(false);
            submitPost(toServer);
        }
        return true;
    }

    /**
     * 提交帖子
     */
    public void submitPost(String toServer) {
        Log.d("Community-param-content", "content:" + toServer);
        int[] screenSize = SystemUtils.getScreenSize(true);
        // The HTML is sent Base64-encoded using the platform default charset; Base64.DEFAULT also
        // breaks the output into lines.
        String base64Content = Base64.encodeToString(toServer.getBytes(), Base64.DEFAULT);
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        // The stored account name passes through StringUtils.encodeAccount before it is sent.
        accountName = StringUtils.encodeAccount(accountName);
        Log.d("Community-param", "account:" + accountName);
        Log.d("Community-param", "title:" + titleEditText.getText().toString());
        Log.d("Community-param", "regionId:" + regionId);
        Log.d("Community-param", "postId:" + postId);
        Log.d("Community-param", "screenSize:" + screenSize[0] + "*" + screenSize[1]);
        Log.d("Community-param", "videoCover:" + videoCover);
        // Topics go as a JSON array of the TopicsNameArr objects.
        String topicJson = new Gson().toJson(topicsList);
        hideKeyboard();
        // Builds the request headers from the device id, account, post id, title, encoded content,
        // video cover, region, topics and active id, in the order the builder calls list them.
        HashMap<String, String> headers = ApiUrlBuilder.buildParams("", new ParamBuilder()
                .addDeviceId()
                .addParam(accountName)
                .addIntParam(1)
                .addParam(postId)
                .addParam(titleEditText.getText().toString())
                .addParam(base64Content)
                .addParam("")
                .addParam("")
                .addParam(videoCover)
                .addIntParam(regionId)
                .addParam(topicJson)
                .addParam(activeId));

        new RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(headers)
                .setUseCache(false)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<PushPostResult>>() {
                    @Override
                    public void onSuccess(BaseDataResult<PushPostResult> result, boolean fromCache) {
                        Log.d("Community-onSuccess", new Gson().toJson(result));
                        progressLayout.setVisibility(View.GONE);
                        progress = 0;
                        PushPostSuccessEvent successEvent = new PushPostSuccessEvent();
                        // A success event is posted on the bus for every success response,
                        // including the rate-limit message case below.
                        BusProvider.post(successEvent);
                        // That server message means posts are too close together; the editor stays
                        // open and the button is re-enabled so the user can retry.
                        if ("发帖间隔请大于20秒".equals(result.getMsg())) {
                            Toast.makeText(CommunityPublishPostActivity.this, "发帖间隔请大于20秒",
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CommunityPublishPostActivity.this, "", Toast.LENGTH_SHORT).show();
                            deleteCompressedVideo();
                            PushPostResult postResult = result.getData();
                            String pushResultUrl = postResult.getPostUrl();
                            // A new post opens the returned post URL in a web page, and an edit
                            // instead posts a ReloadEvent; both then close the editor.
                            if (!isEdit) {
                                //非编辑情况，打开帖子页面
                                CommonWebviewActivity.startWithUrl(CommunityPublishPostActivity.this, pushResultUrl);
                            } else {
                                BusProvider.post(new ReloadEvent());
                            }
                            finish();
                        }
                        pushButton.setEnabled(true);
                    }

                    @Override
                    public void onFailed(BaseDataResult<PushPostResult> result) {
                        // Every failure path deletes the temporary compressed video and unlocks
                        // the button, so a retry compresses again.
                        deleteCompressedVideo();
                        progressLayout.setVisibility(View.GONE);
                        progress = 0;
                        Toast.makeText(CommunityPublishPostActivity.this, "" + result
                                .getMsg(), Toast.LENGTH_SHORT).show();
                        Log.d("Community-onFailed", new Gson().toJson(result));
                        pushButton.setEnabled(true);
                    }

                    @Override
                    public void onEmptyData() {
                        deleteCompressedVideo();
                        super.onEmptyData();
                        progressLayout.setVisibility(View.GONE);
                        pushButton.setEnabled(true);
                    }

                    @Override
                    public void onErrorCode(int code) {
                        deleteCompressedVideo();
                        Log.d("Community-errorCode", "" + code);
                        progressLayout.setVisibility(View.GONE);
                        pushButton.setEnabled(true);
                    }
                }, "");
    }

    /**
     * 删除暂时的压缩视频
     */
    private void deleteCompressedVideo() {
        // Does nothing when no compression has run or the file is already gone.
        if (!TextUtils.isEmpty(compressedVideoPath)) {
            File file = new File(compressedVideoPath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Description:显示键盘
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Focus moves to the body first, so the soft keyboard opens for it.
        contentEditText.requestFocus();
        imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Description: 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // With no focused view a new unattached View stands in, so the call always has a view to
        // take a window token from.
        View view = getCurrentFocus();
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // The arrow and the region text both open the region picker; topics are hidden there,
            // and the result comes back under regionRequestCode.
            case R.id.iv_area_arrow:
            case R.id.select_special_area:
                Intent intent = new Intent(this, SelectRegionActivity.class);
                intent.putExtra("isHideTopic", true);
                startActivityForResult(intent, regionRequestCode);
                break;
            // Goes through onBackPressed so the discard confirmation applies to this button too.
            case R.id.comment_back:
                onBackPressed();
                break;
            case R.id.btn_push:
                checkAndPublish();
                break;
            case R.id.richEditText:
            // Tapping either text field closes the emoji panel, like gaining focus does in
            // onFocusChange.
            case R.id.title_edittext:
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.emoji_linear_layout:
                // The keyboard is hidden first and the panel shown 100 ms later, so the panel
                // opens after the keyboard has been asked to close.
                hideKeyboard();
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            case R.id.image_lib_linear_layout:
                // The picker opens for all media types; per-type limits are applied in
                // handleSelectedMedia.
                openPicker(com.luck.picture.lib.config.PictureMimeType.ofAll());
                break;
            case R.id.topic_linear_layout:
                Intent intent1 = new Intent(this, SelectGambitActivity.class);
                // The current topics are converted to the picker's bean type, so it opens with
                // them already selected; at most 5 can be chosen.
                ArrayList<SelectRegionTopicBean> selectTopics = new ArrayList<>();
                for (int i = 0; i < topicsList.size(); i++) {
                    PostDetailBean.TopicsNameArr topic = topicsList.get(i);
                    SelectRegionTopicBean selectRegionTopicBean = new SelectRegionTopicBean();
                    selectRegionTopicBean.setTopicsName(topic.getTopicsName());
                    selectRegionTopicBean.setTopicsId(topic.getTopicsId());
                    selectTopics.add(selectRegionTopicBean);
                }
                intent1.putExtra("topicBeans", selectTopics);
                int maxTopicCount = 5;
                intent1.putExtra("maxTopicCount", maxTopicCount);
                startActivityForResult(intent1, topicRequestCode);
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus in either field closes the emoji panel.
        if (hasFocus && emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定可点击的图片视图
     */
    public void bindImageSpan(@NonNull final BlockImageSpanVm imageOptions, final SpannableString ss, final String imageSrc,
                              final int start, final int end,
                              String tag, final com.yuruiyin.richeditor.callback.OnImageClickListener imageLoadListener) {
        // Renders a picture or emoji into a view, turns that view into a bitmap span, and puts it
        // into the shared ss at the given range. ss is then set as the editor text.
        final View rootView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = (RoundedImageView) rootView.findViewById(R.id.image);
        final ImageView videoIconView = (ImageView) rootView.findViewById(R.id.ivVideoIcon);
        final TextView gifView = (TextView) rootView.findViewById(R.id.tvGifOrLongImageMark);
        contentEditText.getRichUtils();
        // Both Glide caches are skipped, so each call loads the image fresh. The span is only set
        // when the load succeeds.
        Glide.with(this)
                .load(imageSrc)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d("Community-url", imageSrc);
                        imageView.setImageBitmap(bitmap);
                        imageView.setCornerRadius(10);
                        videoIconView.setVisibility(View.GONE);
                        // The GIF mark follows the flag set in bindClickableImages.
                        gifView.setVisibility(imageOptions.isGif() ? View.VISIBLE : View.GONE);
                        int maxHeight = getResources().getDimensionPixelSize(R.dimen.px551);
                        int maxWidth = getResources().getDimensionPixelSize(R.dimen.px120);

                        //设置rootView宽高
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        // Emoji become square inline spans px120 wide whose source is the tag, so
                        // the submit step can find and replace them.
                        if (imageSrc.contains("emotion")) {
                            lp.width = maxWidth;
                            lp.height = maxWidth;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(rootView, maxWidth, maxHeight);
                            //创建图片Span
                            com.yuruiyin.richeditor.span.InlineImageSpan span = new com.yuruiyin.richeditor.span.InlineImageSpan(
                                    CommunityPublishPostActivity.this,
                                    com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(rootView), imageOptions);
                            span.setSource(tag);
                            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Pictures become block spans 1080 wide and px551 high whose source is
                            // the image URL, with the preview click handler.
                            lp.width = 1080;
                            lp.height = maxHeight;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(rootView, 1080, maxHeight);
                            //创建图片Span
                            com.yuruiyin.richeditor.span.BlockImageSpan span = new com.yuruiyin.richeditor.span.BlockImageSpan(
                                    CommunityPublishPostActivity.this,
                                    com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(rootView), imageOptions);
                            span.setSource(imageSrc);
                            ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            span.setOnClickListener(imageLoadListener);
                        }
                        // Every load sets the same ss as the text, so each later load keeps the
                        // spans set by the earlier ones.
                        contentEditText.setText(ss);
                    }
                });
    }

    /**
     * 绑定可点击的视频视图
     */
    public void bindVideoSpan(@NonNull final BlockImageSpanVm imageOptions, final SpannableString ss, final String imageSrc,
                              final int start, final int end) {
        // Same rendering as bindImageSpan but with the video icon shown and no GIF mark; the
        // bitmap is the video cover.
        final View rootView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = (RoundedImageView) rootView.findViewById(R.id.image);
        final ImageView videoIconView = (ImageView) rootView.findViewById(R.id.ivVideoIcon);
        final TextView gifView = (TextView) rootView.findViewById(R.id.tvGifOrLongImageMark);
        contentEditText.getRichUtils();
        Log.d("Community-Clickable", "url=>" + imageSrc);
        Glide.with(this)
                .load(imageSrc)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d("Community-url", imageSrc);
                        imageView.setImageBitmap(bitmap);
                        imageView.setCornerRadius(10);
                        videoIconView.setVisibility(View.VISIBLE);
                        gifView.setVisibility(View.GONE);
                        int maxHeight = getResources().getDimensionPixelSize(R.dimen.px551);

                        //设置rootView宽高
                        ViewGroup.LayoutParams lp = imageView.getLayoutParams();
                        lp.width = 1080;
                        lp.height = maxHeight;
                        com.yuruiyin.richeditor.utils.ViewUtil.layoutView(rootView, 1080, maxHeight);
                        //创建图片Span
                        com.yuruiyin.richeditor.span.BlockImageSpan span = new com.yuruiyin.richeditor.span.BlockImageSpan(
                                CommunityPublishPostActivity.this,
                                com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(rootView), imageOptions);
                        // The source stays "video", so Html.toHtml writes the placeholder that the
                        // submit step swaps for the video tag.
                        span.setSource("video");
                        ss.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // Replaces the editor text with ss, which also holds the picture spans
                        // bound earlier in the same pass.
                        contentEditText.setText(ss);
                    }
                });
    }

    /**
     * 解码html实体unicode
     */
    private String unescapeHtmlEntities(String encodedString) {
        // Null or empty input is returned as is.
        if (encodedString == null || encodedString.length() == 0) {
            return encodedString;
        }
        String strEntity = "&#";

        StringBuffer buf = new StringBuffer();

        int start = 0, o = 0;
        while ((start > -1)) {
            // Only on the first pass: text before the first "&#" is copied, and input with no
            // entity is returned unchanged.
            if (start == 0) {
                o = encodedString.indexOf(strEntity);
                if (start != o) start = o;
                if (start > 0) {
                    buf.append(encodedString.substring(0, start));
                }
                if (start == -1) return encodedString;
            }
            // Each entity runs from "&#" to the next ";". For "a&#65;b", start is 1 and o is 5, so
            // "&#65;" is decoded by Html.fromHtml to "A".
            o = encodedString.indexOf(";", start + strEntity.length());

            if (o != -1) {
                String subStr = encodedString.substring(start, o + 1);
                try {
                    buf.append(Html.fromHtml(subStr));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Finds the next entity after the current ";"; if there is text between them, it is
            // copied as it is.
            start = encodedString.indexOf(strEntity, o);

            if (start - o > 1) {
                buf.append(encodedString.substring(o + 1, start));
            }
            // After the last entity the rest of the string is copied. In the example start becomes
            // -1 and "b" is appended, giving "aAb".
            if (start == -1) {
                int length = encodedString.length();
                if (o + 1 != length) {
                    buf.append(encodedString.substring(o + 1, length));
                }
            }

        }

        // The loop ends once no further "&#" is found.
        return buf.toString();
    }

    @Override
    public void onBackPressed() {
        // Leaving with any title or body text asks for confirmation first; empty fields close the
        // editor at once.
        if (!TextUtils.isEmpty(titleEditText.getText().toString()) || !TextUtils.isEmpty(contentEditText.getText()
                .toString())) {
            new WxBindFailDialog(this)
                    .setTitle(getString(R.string.warning_exit_post_edit))
                    .setContent(null)
                    .setOkText(getString(R.string.exit_ok))
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only a click on the dialog's OK view closes the editor.
                            if (v.getId() == R.id.ok) {
                                finish();
                            }
                        }
                    })
                    .show();
        } else {
            finish();
        }
    }
}
