/*
 * Composes a community post made of a title, a rich-text body with inline emoji and full-width
 * images, a grid of up to nine attached pictures, a region and a list of topics, and then
 * publishes it. The publish button calls submitPost, which first requires a bound phone, then
 * either uploads the grid pictures that have only a local path and publishes once the upload
 * returns, or publishes at once. Emoji in the body are stored under a tag in the image source, and
 * replaceEntities maps each tag back to its URL when the HTML is built. When opened with a
 * PostDetailBean, the fields are prefilled and the body's images are rebuilt as clickable spans.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageUrl;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.PostDetailBean;
import com.dortabex.center.bean.PushPostResult;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.bean.UploadImageEntity;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ReloadEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.callback.SimpleTextWatcher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.ImageUploadGridView;
import com.dortabex.center.ui.widget.WordWrapLayout;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.HtmlContentUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.LogUtils2;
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
 * The activity also listens for focus changes on both edit texts, so that the emoji panel closes
 * whenever either of them gains focus.
 */
public class CommunityPublishImageTextActivity extends BaseImmersiveFragmentActivity implements View.OnFocusChangeListener {

    /**
     * Request codes passed to startActivityForResult and to the picture selector, so
     * onActivityResult can tell the results apart. The body picker uses the literal 188 instead of
     * one of these.
     */
    private final int REQUEST_SELECT_REGION = 289;
    private final int REQUEST_SELECT_TOPIC = 292;
    private final int REQUEST_BIND_PHONE = 291;
    private final int REQUEST_PICK_IMAGE = 290;
    /**
     * One entry per emoji in the body, pairing the tag written as the image source with the real
     * image URL. The pairs are added on insert, dropped on delete, and applied to the HTML before
     * it is sent.
     */
    private List<ReplaceEntity> replaceEntities = new ArrayList<>();
    /**
     * Mirror of the grid's picture list. An entry with a path but no URL is still local and has to
     * be uploaded; an entry with a URL is already on the server.
     */
    private List<ImageUrl> imageUrls = new ArrayList<>();
    private View root;
    private ScrollView scrollView;
    private CommonEmojiLayout emojiLayout;
    private RichEditText contentEditText;
    private Handler handler = new Handler();
    /**
     * Zero means no region is selected. It is only set from a positive integer string or from the
     * region picker.
     */
    private int regionId = 0;
    /**
     * Only set in edit mode; for a new post it stays null when passed to pushPost.
     */
    private String postId;
    private String activeId = "";
    private EditText titleEditText;
    private TextView titleCountText;
    private View pushButton;
    private View progress_layout;
    /**
     * Taken from the passed post's isEdit flag. Without a PostDetailBean it stays false, so the
     * post is published as new.
     */
    private boolean isEditMode;
    private SelectRegionTopicBean mSelectRegionTopicBean;
    private List<PostDetailBean.TopicsNameArr> topicsNameList = new ArrayList<>();
    private WordWrapLayout topicLayout;
    private ImageView regionIcon;
    private View topicDivider;
    private TextView regionNameText;
    private PostDetailBean postDetailBean;
    private ImageUploadGridView image_upload_grid_view;// 图文上传GridView
    private ImageView regionTypeIcon;
    /**
     * 1000 * 60 * 60 * 24 * 2 = 172,800,000 ms, which is two days. This still fits in an int
     * before it is widened to long.
     */
    private final long riskWarningInterval = 1000 * 60 * 60 * 24 * 2;

    /**
     * Starts the activity with no extra, so bindViews leaves postDetailBean null and the form
     * starts empty.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, CommunityPublishImageTextActivity.class));
    }

    /**
     * The bean travels as a Serializable extra under "postDetailBean", which is the key bindViews
     * reads back.
     */
    public static void openForEdit(Context context, PostDetailBean detailBean) {
        Intent intent = new Intent(context, CommunityPublishImageTextActivity.class);
        intent.putExtra("postDetailBean", detailBean);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        // The extra is read before any view is bound, so fillFromPost at the end of this method
        // can rely on postDetailBean, activeId, topicsNameList and isEditMode. Topics are only
        // replaced when the post has a non-null list; otherwise the empty list from the field
        // initializer is kept.
        Serializable postDetailObj = getIntent().getSerializableExtra("postDetailBean");
        if (postDetailObj != null) {
            postDetailBean = (PostDetailBean) postDetailObj;
            activeId = postDetailBean.getActiveId();
            if (postDetailBean.getTopicsNameArr() != null) {
                topicsNameList = postDetailBean.getTopicsNameArr();
            }
            isEditMode = postDetailBean.isEdit();
        }
        KeyboardHeightHelper.assistActivityFullscreen(this, true);
        findViewAttachOnclick(R.id.imageView_select);
        findViewAttachOnclick(R.id.video_select);
        findViewAttachOnclick(R.id.iv_emoji);
        findViewAttachOnclick(R.id.comment_back);
        findViewAttachOnclick(R.id.iv_area_arrow);
        titleEditText = (EditText) findView(R.id.title_edittext);
        titleEditText.setOnClickListener(this);
        titleCountText = (TextView) findView(R.id.tv_title_count);
        // Redraws the title counter on every edit. A non-empty title colours the first number
        // characters of the counter text, and an empty title resets the counter.
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // number is 1 for lengths below 10 and 2 from 10 upward. For example, a
                    // 12-character title colours two characters; any length above 99 still colours
                    // only two.
                    int number = 1;
                    if (s.length() >= 10) {
                        number = 2;
                    }
                    SpannableString spannableString = new SpannableString(String.format("", s.length()));
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommunityPublishImageTextActivity.this, R.color.color_252525)), 0, number, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleCountText.setText(spannableString);
                    return;
                }
                titleCountText.setText(String.format("", 0));
            }
        });
        scrollView = (ScrollView) findView(R.id.scrollView);
        contentEditText = (RichEditText) findViewAttachOnclick(R.id.richEditText);
        root = (View) findView(R.id.root);
        // Focus goes to the root view so neither edit text holds focus when the screen opens.
        root.requestFocus();
        titleEditText.setOnFocusChangeListener(this);
        contentEditText.setOnFocusChangeListener(this);
        regionNameText = (TextView) findViewAttachOnclick(R.id.select_special_area);
        regionIcon = (ImageView) findViewAttachOnclick(R.id.iv_select_region);
        regionTypeIcon = (ImageView) findViewAttachOnclick(R.id.iv_region_type);
        findViewAttachOnclick(R.id.topic_linear_layout);
        topicDivider = (View) findView(R.id.line_view);
        topicLayout = (WordWrapLayout) findView(R.id.word_wrap_layout);
        findViewAttachOnclick(R.id.emoji_linear_layout);
        emojiLayout = (CommonEmojiLayout) findView(R.id.emoji_layout);
        // Picking an emoji inserts it into the body at the cursor. onDone hides the panel and
        // brings the keyboard back to the body.
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData emojiBean) {
                ImageVm imageVm = new ImageVm();
                // The current time in milliseconds serves as the placeholder tag. The same string
                // is given to the editor as the image source and stored in replaceEntities, which
                // is how the HTML placeholder is later matched to the URL.
                String textTag = System.currentTimeMillis() + "";
                addEmoji(imageVm, false, emojiBean.getEmotionImage(), textTag);
                ReplaceEntity replaceEntity = new ReplaceEntity();
                replaceEntity.setTag(textTag);
                replaceEntity.setUrl(emojiBean.getEmotionImage());
                replaceEntities.add(replaceEntity);
            }

            @Override
            public void onDone() {
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                showKeyboard();
            }
        });
        pushButton = (View) findViewAttachOnclick(R.id.btn_push);
        progress_layout = findViewById(R.id.progress_layout);
        progress_layout.setOnClickListener(this);
        // After a delete key, any emoji whose tag no longer appears in the body's HTML is dropped
        // from replaceEntities, so deleted emoji are not rewritten into the sent content.
        contentEditText.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View view, int keyCode, KeyEvent event) {
                if (KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    String content = Html.toHtml(contentEditText.getText());
                    // The loop runs from the end so that removing an entry does not shift the
                    // entries still to be checked.
                    for (int i = replaceEntities.size() - 1; i >= 0; i--) {
                        ReplaceEntity replaceEntity = replaceEntities.get(i);
                        if (!content.contains(replaceEntity.getTag())) {
                            replaceEntities.remove(replaceEntity);
                        }
                    }
                }
            }
        });
        // 发帖图片GridView
        image_upload_grid_view = (ImageUploadGridView) findViewById(R.id.image_upload_grid_view);
        // The grid uses 14px-dimension spacing on both axes, 230px-dimension cells and at most
        // nine pictures, which matches the nine-picture limit in addPickedMedia and
        // openPictureSelectorForRequest.
        int marginHorizontal = getResources().getDimensionPixelSize(R.dimen.px14);
        int marginVertical = getResources().getDimensionPixelSize(R.dimen.px14);
        int imageWidth = getResources().getDimensionPixelSize(R.dimen.px230);
        image_upload_grid_view
                .setHorizontalSpacing(marginHorizontal)
                .setVerticalSpacing(marginVertical)
                .setItemSize(imageWidth)
                .setMaxCount(9);
        image_upload_grid_view.setImageUploadGridListener(new ImageUploadGridView.GridListener() {
            @Override
            public void onImageUrlsChanged(List<ImageUrl> imageUrls) {
                // The list is read back from the grid instead of from the callback argument, so
                // imageUrls always holds the grid's current list.
                CommunityPublishImageTextActivity.this.imageUrls = image_upload_grid_view.getImageUrlList();
            }

            @Override
            public void onAddClick() {
                // Uses REQUEST_PICK_IMAGE, so the selector offers only the slots left of nine, and
                // the result goes through addPickedMedia into the grid.
                CommunityPublishImageTextActivity.this.openPictureSelectorForRequest(com.luck.picture.lib.config.PictureMimeType.ofImage(), REQUEST_PICK_IMAGE);
            }

            @Override
            public void onImageClick() {

            }
        });
        // Called last because it writes into the views bound above.
        fillFromPost();
    }

    /**
     * Title, body, postId and grid pictures are restored only in edit mode. Region and topics are
     * restored whenever a post was passed in.
     */
    private void fillFromPost() {
        if (postDetailBean != null) {
            if (isEditMode) {
                String title = postDetailBean.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleEditText.setText(title);
                }
                postId = postDetailBean.getPostId();
                String content1 = postDetailBean.getContentHtml();
                Log.d("Community-content", content1);
                // A video in the stored HTML is swapped for an img tag whose source is "video".
                // Html.fromHtml then makes an ImageSpan with that source, which bindImageSpans
                // leaves unchanged.
                String videoTag = HtmlContentUtils.findVideoTag(content1);
                if(videoTag!=null ){
                    Log.d("Community-filter",videoTag);
                    content1 = content1.replace(videoTag,"<img src=\"video\">");
                }
                contentEditText.setText(Html.fromHtml(content1));
                contentEditText.setLongClickable(true);
                contentEditText.setTextIsSelectable(false);

                // bindImageSpans runs 500 ms later instead of inline, then replaces the plain
                // image spans made by fromHtml with rendered block or inline spans.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bindImageSpans();
                    }
                }, 500);

                // 帖子图片资源列表
                List<String> imgList = postDetailBean.getImg();
                // Existing pictures enter the grid with a URL and no path. hasPendingLocalImages
                // therefore never counts them, and they are not uploaded again.
                for (int i = 0; i < imgList.size(); i++) {
                    ImageUrl imageUrl = new ImageUrl();
                    imageUrl.setUrl(imgList.get(i));
                    imageUrls.add(imageUrl);
                    image_upload_grid_view.addImageUrl(imageUrl);
                }
            }

            String regionIdStr = postDetailBean.getRegionId();
            // A non-numeric or non-positive region id leaves regionId at 0, and the region icon
            // and name stay as laid out.
            if (Validator.isPositiveInteger(regionIdStr)) {
                regionId = Integer.parseInt(regionIdStr);
            }
            if (regionId > 0) {
                String regionName = postDetailBean.getRegionName();
                String regionIconStr = postDetailBean.getRegionImg();
                regionIcon.setVisibility(View.VISIBLE);
                GlideUtils.loadRoundedImageWithDrawable(regionIcon, regionIconStr,12,null);
                regionNameText.setText(regionName);
            }

            // With no topics, both the topic row and its divider are hidden.
            if (topicsNameList != null && topicsNameList.size() > 0) {
                refreshTopics();
            } else {
                topicLayout.setVisibility(View.GONE);
                topicDivider.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Rebuilds the whole topic row from topicsNameList. It shows the row and the divider only
     * while at least one topic remains.
     */
    private void refreshTopics() {
        topicLayout.removeAllViews();
        for (int i = 0; i < topicsNameList.size(); i++) {
            PostDetailBean.TopicsNameArr topicBean = this.topicsNameList.get(i);
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_selected_item, null);
            final String topicName = topicBean.getTopicsName();
            TextView viewById = view.findViewById(R.id.topic_item_name);
            viewById.setText(topicName);

            final int position = i;
            // Each delete button keeps the index it had when it was built. Removing an entry
            // rebuilds every view, so the indices are renumbered: deleting index 1 of three topics
            // leaves two views with indices 0 and 1.
            view.findViewById(R.id.topic_item_image).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topicsNameList.remove(position);
                    refreshTopics();
                }
            });
            topicLayout.addView(view);
        }

        if (topicsNameList.size() > 0) {
            topicLayout.setVisibility(View.VISIBLE);
            topicDivider.setVisibility(View.VISIBLE);
        } else {
            topicLayout.setVisibility(View.GONE);
            topicDivider.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the scroll view so that it runs after pending layout. It scrolls to the top
        // and takes focus away from the edit texts on every resume.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                root.requestFocus();
            }
        });
    }

    /**
     * Works in two passes over the ImageSpans that fromHtml created. The first pass puts a line
     * break before every picture, skipping emoji and the video placeholder. The second pass copies
     * the text and replaces each such span with a rendered span through insertImageSpan.
     */
    public void bindImageSpans() {
        //利用getText，res[]数组是取出所有的imageSpan用于稍后的匹配
        Spanned spans = contentEditText.getText();
        ImageSpan[] res = spans.getSpans(0, spans.length(), ImageSpan.class);
        for (int i = 0; i < res.length; i++) {
            ImageSpan imageSpan = res[i];
            String src = imageSpan.getSource();
            int textStart = spans.getSpanStart(imageSpan);
            // The video placeholder and emoji sources (any source containing "emotion") get no
            // line break; only content pictures are pushed onto their own line.
            if (!"video".equals(src)) {
                if (!src.contains("emotion")) {
                    contentEditText.getText().insert(textStart, "" + "\n");
                }
            }
        }

        Editable keywordStr = contentEditText.getText();
        // The copy is taken after the line breaks are inserted, but the spans are still the array
        // from before. Each start and end is therefore read again from the live text, where the
        // positions already include the inserted breaks.
        SpannableString spannable = new SpannableString(keywordStr);
        for (int i = 0; i < res.length; i++) {
            ImageSpan imageSpan = res[i];
            final String src = imageSpan.getSource();
            final int textStart = spans.getSpanStart(imageSpan);
            int textEnd = spans.getSpanEnd(imageSpan);
            if (!"video".equals(src)) {
                ImageVm imageVm = new ImageVm();
                final com.yuruiyin.richeditor.model.BlockImageSpanVm<ImageVm> builder = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(imageVm);
                builder.setLong(false);
                String textTag = "";
                if (src.contains("emotion")) {
                    builder.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                    ReplaceEntity replaceEntity = new ReplaceEntity();
                    // The list size is added to the time so that emoji handled in the same
                    // millisecond still get different tags. For example, at time T with two
                    // entries already present, the tag is T+2.
                    textTag = (System.currentTimeMillis() + replaceEntities.size()) + "";
                    replaceEntity.setTag(textTag);
                    replaceEntity.setUrl(src);
                    replaceEntities.add(replaceEntity);
                } else {
                    // The GIF flag depends only on the source containing ".gif" or ".GIF". Either
                    // way the picture is laid out 1080 wide.
                    if (src.contains(".gif") || src.contains(".GIF")) {
                        builder.setGif(true);
                        builder.setWidth(1080);
                    } else {
                        builder.setGif(false);
                        builder.setWidth(1080);
                    }
                }
                // The old span is removed from the copy first, so the range carries only the new
                // span when insertImageSpan sets it.
                spannable.removeSpan(imageSpan);
                Log.d("Community-Clickable", "imageSrc:" + src);
                // 图片转span
                insertImageSpan(builder, spannable, src, textStart, textEnd, textTag, new com.yuruiyin.richeditor.callback.OnImageClickListener() {
                    @Override
                    public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan clickedSpan) {
                        // Clicks on emoji do nothing. Clicks on a picture open a full-screen
                        // preview of that single image.
                        if (src.contains("emotion")) {
                            return;
                        }
                        List<LocalMedia> localMedias = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(src);
                        localMedias.add(localMedia);
                        PictureSelector.create(CommunityPublishImageTextActivity.this).openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage()).enableCrop(false);
                        PictureSelector.create(CommunityPublishImageTextActivity.this).externalPicturePreview(0, localMedias);
                    }
                });
            }
        }
    }

    /**
     * Caps the body selection at 10 minus the pictures already in the body HTML; for example, 3 in
     * the body leaves 7. Videos keep the cap of 10. The result comes back under request code 188.
     */
    public void openPictureSelector(int type) {
        int contentImgSize = HtmlContentUtils.countImages(Html.toHtml(contentEditText.getText()));
        int selectionMode = 10;
        if (type == com.luck.picture.lib.config.PictureMimeType.ofImage()) {
            // If the body already holds more than ten pictures, this subtraction turns negative.
            selectionMode = 10 - contentImgSize;
        }
        PictureSelector.create(this).openGallery(type).theme(R.style.picture_default_style).maxSelectNum(selectionMode).minSelectNum(1).imageSpanCount(4).selectionMode(type == com.luck.picture.lib.config.PictureMimeType.ofImage() ? 2 : 1).previewImage(true)
                .previewVideo(true).enablePreviewAudio(false).isCamera(true).isZoomAnim(true).setOutputCameraPath(AppConfig.PICTURE_DIR).enableCrop(false).videoQuality(1).glideOverride(160, 160).isGif(true).openClickSound(false)
                .compressGrade(4).minimumCompressSize(1024).compressMaxKB(500).recordVideoSecond(300).forResult(188);
    }

    /**
     * Only REQUEST_PICK_IMAGE gets selection mode 2, GIF support, and a cap of 9 minus the grid's
     * pictures; for example, 4 in the grid leaves 5. Any other request keeps 9, mode 1 and no GIF.
     */
    public void openPictureSelectorForRequest(int type, int requestImage) {
        int uploadImgSize = imageUrls.size();
        int selectionMode = 9;
        int aspectRatio = 1;
        boolean isGif = false;

        if (requestImage == REQUEST_PICK_IMAGE) {
            aspectRatio = 2;
            if (type == com.luck.picture.lib.config.PictureMimeType.ofImage()) {
                selectionMode = 9 - uploadImgSize;
            }
            isGif = true;
        }

        PictureSelector.create(this).openGallery(type).theme(R.style.picture_default_style).maxSelectNum(selectionMode).minSelectNum(1).imageSpanCount(4).selectionMode(aspectRatio).previewImage(true)
                .previewVideo(true).enablePreviewAudio(false).isCamera(true).isZoomAnim(true).setOutputCameraPath(AppConfig.PICTURE_DIR).enableCrop(false).videoQuality(1).glideOverride(160, 160).isGif(isGif).openClickSound(false)
                .compressGrade(4).minimumCompressSize(1024).compressMaxKB(500).recordVideoSecond(300).forResult(requestImage);
    }

    /**
     * Results are ignored unless they come back as RESULT_OK.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_SELECT_REGION:
                    mSelectRegionTopicBean = (SelectRegionTopicBean) data.getSerializableExtra("selectRegionTopicBean");
                    String regionName = mSelectRegionTopicBean.getRegionName();
                    String regionIconStr = mSelectRegionTopicBean.getRegionIcon();
                    // An empty region id counts as "no region". A non-numeric id would throw from
                    // parseInt.
                    regionId = TextUtils.isEmpty(mSelectRegionTopicBean.getRegionId()) ? 0 : Integer.parseInt(mSelectRegionTopicBean.getRegionId());
                    // Returns before the name is updated, so choosing no region hides the icon and
                    // leaves the previous name text.
                    if (regionId == 0) {
                        regionIcon.setVisibility(View.GONE);
                        return;
                    }
                    regionIcon.setVisibility(View.VISIBLE);
                    GlideUtils.loadRoundedImageWithDrawable(regionIcon, regionIconStr,12,null);
                    regionNameText.setText(regionName);
                    break;
                case REQUEST_SELECT_TOPIC:
                    // Topics picked in SelectGambitActivity replace the current list completely,
                    // so deselected topics disappear. The beans are converted to the type that
                    // pushPost serialises.
                    List<SelectRegionTopicBean> topicBeans = (List<SelectRegionTopicBean>) data.getSerializableExtra("topicBeans");
                    if (topicBeans != null) { // 话题列表
                        if (topicsNameList == null) {
                            topicsNameList = new ArrayList<>();
                        }
                        topicsNameList.clear();
                        for (int i = 0; i < topicBeans.size(); i++) {
                            SelectRegionTopicBean topicBean = topicBeans.get(i);
                            PostDetailBean.TopicsNameArr topicsNameArr = new PostDetailBean.TopicsNameArr();
                            topicsNameArr.setTopicsName(topicBean.getTopicsName());
                            topicsNameArr.setTopicsId(topicBean.getTopicsId());
                            topicsNameList.add(topicsNameArr);
                        }
                        refreshTopics();
                    }
                    break;
                // Results from both pickers are added to the grid, not to the body text.
                case 188:
                case REQUEST_PICK_IMAGE:
                    // 图片选择
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        LocalMedia localMedia = selectList.get(i);
                        addPickedMedia(localMedia);
                    }
                    break;
                // Binding the phone resumes the publish that was interrupted for it, so the user
                // does not need to press the button again.
                case REQUEST_BIND_PHONE:
                    submitPost();
                    break;
            }
        }
    }

    /**
     * isPictureType returning 1 marks a still image. Anything else, such as a video, is ignored,
     * as is any file that FileUtil does not report as "gif" or "static_image".
     */
    private void addPickedMedia(LocalMedia localMedia) {
        int mediaType = com.luck.picture.lib.config.PictureMimeType.isPictureType(localMedia.getPictureType());
        // Once the grid holds nine pictures, each further pick shows a toast and is skipped, so a
        // large selection is cut off at nine.
        if (mediaType == 1 && imageUrls.size() >= 9) {
            Toast.makeText(this, "最多上传9张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mediaType == 1) {
            UploadImageEntity uploadImageEntity = new UploadImageEntity();
            uploadImageEntity.setUrl(localMedia.getPath());
            String dotGifType = com.yuruiyin.richeditor.utils.FileUtil.getFileType(localMedia.getPath());
            if ("gif".equals(dotGifType) || "static_image".equals(dotGifType)) {
                String textTag = String.valueOf(System.currentTimeMillis());
                ImageUrl imageUrl = new ImageUrl();
                imageUrl.setPath(localMedia.getPath());
                imageUrl.setTag(textTag);
                image_upload_grid_view.addImageUrl(imageUrl);
                // Refreshed from the grid so imageUrls matches the grid, including any limit the
                // grid applies itself.
                imageUrls = image_upload_grid_view.getImageUrlList();
            }
        }
    }

    /**
     * Inserts at the body's cursor a block image 180 wide, with imageSrc as the image and textTag
     * as the text later found in the HTML. isGif is passed to setLong; the emoji callback passes
     * false.
     */
    private void addEmoji(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageVm, Boolean isGif, String imageSrc, String textTag) {
        com.yuruiyin.richeditor.model.BlockImageSpanVm<com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject> builder = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(imageVm);
        builder.setLong(isGif);
        builder.setWidth(180);
        contentEditText.insertBlockImage(builder, imageSrc, textTag);
    }

    /**
     * The progress overlay is shown at once, and the file list is built 100 ms later on the main
     * thread.
     */
    public void uploadImages() {
        progress_layout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Map<String, File> files = new HashMap<>();
                for (int i = 0; i < imageUrls.size(); i++) {
                    ImageUrl imageUrl = imageUrls.get(i);
                    String path = imageUrl.getPath();
                    String url = imageUrl.getUrl();
                    // Only entries that are still local are sent. The key records their index in
                    // the list: with entry 0 already uploaded and entries 1 and 2 local, the map
                    // holds "file1" and "file2".
                    if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
                        File file = new File(path);
                        files.put("file" + i, file);
                    }
                }
                uploadFiles(files);
            }
        }, 100);
    }

    /**
     * Uses the same local-only test as uploadImages, so it is true exactly when that method would
     * send at least one file.
     */
    private boolean hasPendingLocalImages() {
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageUrl imageUrl = imageUrls.get(i);
            String path = imageUrl.getPath();
            String url = imageUrl.getUrl();
            if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(url)) {
                return true;
            }
        }
        return false;
    }

    /**
     * On success, the returned URLs are written into imageUrls and the post is published with the
     * body HTML. Every failure path hides the overlay and enables the button again.
     */
    private void uploadFiles(Map<String, File> files) {
        ApiClient.getInstance().uploadBbsImage(files, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {

            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> data, boolean isCache) {
                Log.d("Community-onSuccess", new Gson().toJson(data));
                List<ImageOrVideoPathEntity> dataList = data.getData();
                // Each returned URL goes into the entry at the index equal to the number of
                // entries that already have a URL. For a list [uploaded, local, local], the first
                // result fills index 1 and the second fills index 2, so results land in order
                // while uploaded entries come first.
                for (int i = 0; i < dataList.size(); i++) {
                    ImageOrVideoPathEntity imageOrVideoPathEntity = dataList.get(i);
                    if (!imageUrls.isEmpty()) {
                        int uploadedCount = countUploadedImages();
                        if (imageUrls.size() > uploadedCount) {
                            imageUrls.get(uploadedCount).setUrl(imageOrVideoPathEntity.getUrl());
                        }
                    }
                }

                LogUtils2.logDebug("Community-richEditText", "urlListByImageText : " + new Gson().toJson(imageUrls));
                Editable editable = contentEditText.getText();
                Log.d("Community-richEditText", editable.toString());
                String html = Html.toHtml(editable);
                Log.d("Community-richEditText", html);
                // Each emoji placeholder tag in the HTML is replaced by its URL followed by an
                // inline style. The style text closes the src quote and opens a style attribute
                // whose closing quote comes from the original src attribute.
                for (ReplaceEntity replaceEntity : replaceEntities) {
                    if (replaceEntity.getTag().contains("")) {
                        html = html.replace(replaceEntity.getTag(), replaceEntity.getUrl() + "\" style=\"width:60px;height:60px;");
                    }
                }
                Log.d("Community-richEditText", decodeHtmlEntities(html));

                // Passing true makes validateInput publish the post if the checks pass.
                validateInput(decodeHtmlEntities(html), true);
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> data) {
                Log.d("Community-onFailed", new Gson().toJson(data));
                Toast.makeText(CommunityPublishImageTextActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();
                progress_layout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
            }

            @Override
            public void onProgress(float progress, long total, int id) {
                super.onProgress(progress, total, id);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progress_layout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
            }

            @Override
            public void onErrorCode(int errorCode) {
                progress_layout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
                Log.d("Community-errorCode", errorCode + "");
            }
        });
    }

    /**
     * Counts the entries whose URL is non-empty. uploadFiles uses the count as the index of the
     * next entry to fill.
     */
    private int countUploadedImages() {
        int uploadedCount = 0;
        for (int j = 0; j < imageUrls.size(); j++) {
            if (!TextUtils.isEmpty(imageUrls.get(j).getUrl())) {
                uploadedCount++;
            }
        }
        return uploadedCount;
    }

    /**
     * The publish entry point, used by the button and again after phone binding.
     */
    public void submitPost() {
        // The verification data is stored in preferences as a JSON string. A missing string or one
        // without a bound phone sends the user to BindPhoneActivity, and the result re-enters this
        // method.
        String accVerify = DefaultPrefs.getInstance().getString("key_account_verify", "");
        if (TextUtils.isEmpty(accVerify)) {
            startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_BIND_PHONE);
        } else {
            UserVerifyStatusData verifyData = new Gson().fromJson(accVerify, UserVerifyStatusData.class);
            String bindPhone = verifyData.getBindPhone();
            if (TextUtils.isEmpty(bindPhone)) {
                startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_BIND_PHONE);
            } else {
                // When some grid pictures are still local, the input is checked first without
                // publishing; the button is disabled and the upload started only if the check
                // passes. The post is then sent from the upload callback.
                if (imageUrls.size() > 0 && hasPendingLocalImages()) {
                    if (validateInput("", false)) {
                        pushButton.setEnabled(false);
                        uploadImages();
                    }
                } else {
                    // With nothing to upload, the HTML is built and published right away, with the
                    // same emoji rewriting and entity decoding as the upload path.
                    String content = Html.toHtml(contentEditText.getText());
                    Log.d("Community-richEditText", content);
                    for (ReplaceEntity replaceEntity : replaceEntities) {
                        if (replaceEntity.getTag().contains("")) {
                            content = content.replace(replaceEntity.getTag(), replaceEntity.getUrl() + "\" style=\"width:60px;height:60px;");
                        }
                    }
                    Log.d("Community-richEditText ", decodeHtmlEntities(content));
                    validateInput(decodeHtmlEntities(content), true);
                }
            }
        }
    }

    /**
     * Returns true only when title, body and at least one topic are present and no risk dialog is
     * shown. When isPushPost is true it also starts pushPost, so a false result means nothing was
     * sent.
     */
    public boolean validateInput(String content, boolean isPushPost) {
        String title = titleEditText.getText().toString();
        String optText = contentEditText.getText().toString();
        // Empty title is checked first, then empty body text, then missing topics; only the first
        // failure is reported.
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showReplacingToast("");
            return false;
        } else if (TextUtils.isEmpty(optText)) {
            ToastUtils.showReplacingToast("");
            return false;
        } else if (topicsNameList == null || topicsNameList.size() < 1) {
            ToastUtils.showReplacingToast("");
            return false;
        }
        final String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        final long riskWarningDialogTime = DefaultPrefs.getInstance().getLong("risk_warning_dialog_time" + accountName, 0L);
        final long nowMills = System.currentTimeMillis();

        // A stored time of -1 means "do not show again". Otherwise the dialog is due once more
        // than two days have passed since the stored time. With nothing stored the default of 0
        // makes it due at once; a record from three days ago gives 259,200,000 > 172,800,000, so
        // it is due.
        boolean isShowPhoneAndQQRiskDialog = (riskWarningDialogTime != -1) && (nowMills - riskWarningDialogTime) > riskWarningInterval;
        if (isShowPhoneAndQQRiskDialog && (Validator.containsLongNumber(title) || Validator.containsLongNumber(optText))) {
            final RiskWarningDialog dialog = new RiskWarningDialog(CommunityPublishImageTextActivity.this);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Ticking the box stores -1 and mutes the warning for this account name.
                    // Otherwise the current time is stored and the dialog waits another two days.
                    long timeMillis = dialog.isChecked() ? -1 : nowMills;
                    DefaultPrefs.getInstance().putLong("risk_warning_dialog_time" + accountName, timeMillis);
                }
            });
            dialog.show();
            // Returning false stops the publish, so after the dialog the user has to press publish
            // again.
            return false;
        }

        // The overlay and disabled button block a second submit until pushPost's callback enables
        // it again.
        if (isPushPost) {
            progress_layout.setVisibility(View.VISIBLE);
            pushButton.setEnabled(false);
            pushPost(content);
        }
        return true;
    }

    /**
     * Sends the finished post. content is the decoded HTML body, and the request fields come from
     * the current form state.
     */
    public void pushPost(String content) {
        Log.d("Community-param-content", "content:" + content);
        int[] screenSize = SystemUtils.getScreenSize(true);
        // The body goes as Base64 of the platform-default bytes. Base64.DEFAULT inserts line
        // breaks into long output.
        String postContent = Base64.encodeToString(content.getBytes(), Base64.DEFAULT);
        String rawName = DefaultPrefs.getInstance().getString("key_account_name", "");
        String account = StringUtils.encode(rawName);
        // Grid URLs are joined with commas in grid order.
        String url = joinImageUrls();
        String topicsListJson = new Gson().toJson(topicsNameList);

        Log.d("Community-param", "account:" + account);
        Log.d("Community-param", "title:" + titleEditText.getText().toString());
        Log.d("Community-param", "regionId:" + regionId);
        Log.d("Community-param", "postId:" + postId);
        Log.d("Community-param", "screenSize:" + screenSize[0] + "*" + screenSize[1]);
        Log.d("Community-param", "imageUrlStr:" + url);
        Log.d("Community-param", "topicsListJson:" + topicsListJson);
        hideKeyboard();
        // buildParams turns the parameter list into the header map sent with the request. Values
        // are added in a fixed sequence: device id, encoded account, the number 3, postId, title,
        // body, image URLs, two empty values, region, topics JSON and activeId.
        HashMap<String, String> headers = ApiUrlBuilder.buildParams("", new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addParam(account)
                .addIntParam(3)
                .addParam(postId)
                .addParam(titleEditText.getText().toString())
                .addParam(postContent)
                .addParam(url)
                .addParam("")
                .addParam("")
                .addIntParam(regionId)
                .addParam(topicsListJson)
                .addParam(activeId));

        // Setting the method to 1 and turning the cache off means every publish reaches the
        // server.
        new HttpRequester.RequestBuilder().setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(headers)
                .setUseCache(false)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<PushPostResult>>() {
                    @Override
                    public void onSuccess(BaseDataResult<PushPostResult> data, boolean isCache) {
                        Log.d("Community-onSuccess", new Gson().toJson(data));
                        progress_layout.setVisibility(View.GONE);
                        // The success event is posted for every successful response, including the
                        // posting-interval message below.
                        BusProvider.post(new PushPostSuccessEvent());
                        // When the server's message is the posting-interval text, the activity
                        // stays open so the user can retry. Any other success leaves the screen.
                        if("发帖间隔请大于20秒".equals(data.getMsg())){
                            Toast.makeText(CommunityPublishImageTextActivity.this, "发帖间隔请大于20秒", Toast.LENGTH_SHORT).show();
                        }else{
                            Toast.makeText(CommunityPublishImageTextActivity.this, "", Toast.LENGTH_SHORT).show();
                            String postUrl = data.getData().getPostUrl();
                            // A new post opens its page in the web view; an edited post instead
                            // asks listeners to reload, since the post is already open.
                            if (!isEditMode) {
                                CommonWebviewActivity.startWithUrl(CommunityPublishImageTextActivity.this, postUrl);
                            }else{
                                BusProvider.post(new ReloadEvent());
                            }
                            finish();
                        }
                        // Runs on both branches, so the button is usable again even when the
                        // activity is finishing.
                        pushButton.setEnabled(true);
                    }

                    // Server-side rejection: the server's message is shown, and the form stays as
                    // it was for another attempt.
                    @Override
                    public void onFailed(BaseDataResult<PushPostResult> data) {
                        progress_layout.setVisibility(View.GONE);
                        Toast.makeText(CommunityPublishImageTextActivity.this, data.getMsg() + "", Toast.LENGTH_SHORT).show();
                        Log.d("Community-onFailed", new Gson().toJson(data));
                        pushButton.setEnabled(true);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                        progress_layout.setVisibility(View.GONE);
                        pushButton.setEnabled(true);
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        Log.d("Community-errorCode", errorCode + "");
                        progress_layout.setVisibility(View.GONE);
                        pushButton.setEnabled(true);
                    }
                }, "");
    }

    /**
     * 拼接图片链接
     */
    private String joinImageUrls() {
        // Joins the URLs with commas, without a trailing comma. For example, URLs a and b give
        // "a,b", and an empty grid gives an empty string.
        String url = "";
        for (int i = 0; i < imageUrls.size(); i++) {
            ImageUrl imageUrl = imageUrls.get(i);
            if (i == 0) {
                url = imageUrl.getUrl();
            } else {
                url = url + "," + imageUrl.getUrl();
            }
        }
        return url;
    }

    /**
     * The body is focused before the request because showSoftInput acts on the view given.
     * SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        int flags = InputMethodManager.SHOW_FORCED;
        contentEditText.requestFocus();
        imm.showSoftInput(contentEditText, flags);
    }

    /**
     * Hides the keyboard using the window token of whichever view holds focus.
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // With no focused view, a new unattached View is used so getWindowToken still has an
        // object to call.
        View toFocus = getCurrentFocus();
        if (toFocus == null) {
            toFocus = new View(this);
        }
        imm.hideSoftInputFromWindow(toFocus.getWindowToken(), 0);
    }

    /**
     * Dispatches every click registered through findViewAttachOnclick and the explicit
     * setOnClickListener calls in bindViews.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.imageView_select:
                // 打开图片选择
                openPictureSelector(com.luck.picture.lib.config.PictureMimeType.ofImage());
                break;
            case R.id.video_select:
                // 打开视频选择
                openPictureSelector(com.luck.picture.lib.config.PictureMimeType.ofVideo());
                break;
            case R.id.richEditText:
            case R.id.title_edittext:
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                break;
            case R.id.comment_back:
                onBackPressed();
                break;
            case R.id.iv_area_arrow:
            case R.id.select_special_area:// 选择专区
                Intent selectRegionIntent = new Intent(CommunityPublishImageTextActivity.this, SelectRegionActivity.class);
                selectRegionIntent.putExtra("isHideTopic", true);
                startActivityForResult(selectRegionIntent, REQUEST_SELECT_REGION);
                break;
            case R.id.emoji_linear_layout:
                hideKeyboard();
                // The panel appears 100 ms after the keyboard is asked to hide, so the two do not
                // show at the same time.
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);
                break;
            case R.id.btn_push:
                submitPost();
                break;
            // The current topics are converted to the picker's type and sent with a limit of five.
            // The picker's result replaces the list in onActivityResult.
            case R.id.topic_linear_layout:
                Intent selectTopicIntent = new Intent(CommunityPublishImageTextActivity.this, SelectGambitActivity.class);
                List<SelectRegionTopicBean> topicBeans = new ArrayList<>();
                for (int i = 0; i < topicsNameList.size(); i++) {
                    PostDetailBean.TopicsNameArr topicsNameArr = this.topicsNameList.get(i);
                    SelectRegionTopicBean topicBean = new SelectRegionTopicBean();
                    topicBean.setTopicsName(topicsNameArr.getTopicsName());
                    topicBean.setTopicsId(topicsNameArr.getTopicsId());
                    topicBeans.add(topicBean);
                }
                selectTopicIntent.putExtra("topicBeans", (Serializable) topicBeans);
                selectTopicIntent.putExtra("maxTopicCount", 5);
                startActivityForResult(selectTopicIntent, REQUEST_SELECT_TOPIC);
                break;
        }
    }

    /**
     * Only gaining focus closes the panel; losing focus leaves it as it is.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus && emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Loads src with Glide, draws the inflated rich_editor_image layout into a bitmap, and sets
     * the result as a span over textStart to textEnd in spannable. Emoji become inline spans whose
     * source is the tag; pictures become clickable block spans whose source is the URL.
     */
    public void insertImageSpan(@NonNull final com.yuruiyin.richeditor.model.BlockImageSpanVm builder, SpannableString spannable, final String src,
                                int textStart, int textEnd, final String textTag, final com.yuruiyin.richeditor.callback.OnImageClickListener clickListener) {
        final View rootView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView image = rootView.findViewById(R.id.image);
        final ImageView video_play_image = rootView.findViewById(R.id.ivVideoIcon);
        final TextView name = rootView.findViewById(R.id.tvGifOrLongImageMark);
        contentEditText.getRichUtils();
        // Both memory and disk caches are skipped, so every call loads the image again. The work
        // finishes later in onResourceReady, not before this method returns.
        Glide.with(this)
                .load(src)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                        Log.d("Community-url", src);
                        image.setImageBitmap(resource);
                        image.setCornerRadius(10);
                        video_play_image.setVisibility(View.GONE);
                        name.setVisibility(builder.isGif() ? View.VISIBLE : View.GONE);

                        final int MAX_LONG_IMAGE_HEIGHT = getResources().getDimensionPixelSize(R.dimen.px551);
                        final int EMOJI_SIZE = getResources().getDimensionPixelSize(R.dimen.px120);

                        // 调整控件
                        ViewGroup.LayoutParams params = image.getLayoutParams();

                        // Emoji are sized to the px120 dimension. The tag as source is what
                        // Html.toHtml writes into the img src, so the replaceEntities rewriting
                        // can find it later.
                        if (src.contains("emotion")) {
                            params.width = EMOJI_SIZE;
                            params.height = EMOJI_SIZE;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(rootView, EMOJI_SIZE, MAX_LONG_IMAGE_HEIGHT);
                            com.yuruiyin.richeditor.span.InlineImageSpan resImageSpan = new com.yuruiyin.richeditor.span.InlineImageSpan(CommunityPublishImageTextActivity.this,
                                    com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(rootView), builder);
                            resImageSpan.setSource(textTag);
                            spannable.setSpan(resImageSpan, textStart,
                                    textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            // Pictures are drawn at 1080 by the px551 dimension, whatever their
                            // own proportions.
                            params.width = 1080;
                            params.height = MAX_LONG_IMAGE_HEIGHT;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(rootView, 1080, MAX_LONG_IMAGE_HEIGHT);
                            com.yuruiyin.richeditor.span.BlockImageSpan imageSpan = new com.yuruiyin.richeditor.span.BlockImageSpan(CommunityPublishImageTextActivity.this,
                                    com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(rootView), builder);
                            imageSpan.setSource(src);

                            spannable.setSpan(imageSpan, textStart,
                                    textEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                            imageSpan.setOnClickListener(clickListener);
                        }
                        // Every finished load sets the shared copy back into the editor. Each load
                        // therefore also brings in the spans set by the loads that finished before
                        // it.
                        contentEditText.setText(spannable);
                    }
                });

    }

    // 将 &#...; 形式的字符实体还原为字符
    private String decodeHtmlEntities(String entityString) {
        // Html.toHtml writes non-ASCII characters as &#N; entities. This method turns each such
        // entity back into its character, copies the text between entities, and returns a string
        // with no "&#" unchanged. For example, "a&#65;b" yields "a", then "A" from "&#65;", then
        // the trailing "b", giving "aAb".
        if (entityString == null || entityString.length() == 0) {
            return entityString;
        }
        StringBuffer out = new StringBuffer();
        int last = 0;
        int startPos = 0;
        int endpos = 0;
        // The loop ends once no further "&#" is found; startPos then becomes -1, and the text
        // after the last entity is appended before the loop stops.
        while (startPos > -1) {
            if (startPos == 0) {
                int idx1 = entityString.indexOf("&#");
                if (startPos != idx1) {
                    startPos = idx1;
                }
                if (startPos > 0) {
                    out.append(entityString.substring(0, startPos));
                }
                if (startPos == -1) {
                    return entityString;
                }
            }
            startPos += 2;
            endpos = entityString.indexOf(";", startPos);
            if (endpos != -1) {
                String status = entityString.substring(startPos - 2, endpos + 1);
                try {
                    out.append(Html.fromHtml(status));
                } catch (NumberFormatException ne) {
                    ne.printStackTrace();
                }
            }
            // Text between one entity's semicolon and the next "&#" is copied only when it is
            // non-empty. A gap of 1 means the entities are adjacent.
            startPos = entityString.indexOf("&#", endpos);
            if (startPos - endpos > 1) {
                out.append(entityString.substring(endpos + 1, startPos));
            }
            if (startPos == -1) {
                last = entityString.length();
                endpos += 1;
                if (endpos != last) {
                    out.append(entityString.substring(endpos, last));
                }
            }
        }
        return out.toString();
    }

    /**
     * The form closes at once only when title, body and grid are all empty. Otherwise a
     * confirmation dialog appears, and only its ok button closes the form.
     */
    @Override
    public void onBackPressed() {
        String title = titleEditText.getText().toString();
        String content = contentEditText.getText().toString();
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(content) && imageUrls.size() <= 0) {
            finish();
        } else {
            new WxBindFailDialog(CommunityPublishImageTextActivity.this)
                    .setTitle(getString(R.string.warning_exit_post_edit))
                    .setContent(null)
                    .setOkText(getString(R.string.exit_ok))
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.ok) {
                                finish();
                            }
                        }
                    }).show();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_publish_image_text_release;
    }
}
