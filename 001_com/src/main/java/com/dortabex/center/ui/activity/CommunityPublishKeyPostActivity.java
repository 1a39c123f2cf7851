/*
 * Builds and publishes a community post that carries a cover image or video, rich text with inline
 * pictures and emoji, one or more key mapping entries, and a region or topic. The static start
 * helpers pass Intent extras that parseIntentExtras reads to prefill the screen; in edit mode the
 * post's HTML is reloaded and its image spans rebuilt. Each inserted picture or emoji is recorded
 * as a ReplaceEntity whose tag string is placed in the editor, so the HTML produced by Html.toHtml
 * holds the tag where the image source should be, and the tag is swapped for the real URL at
 * publish time. Publishing runs checkAndPublish, then phone binding if needed, a validation-only
 * call, startUpload (which compresses a video on a worker thread), uploadCoverFiles,
 * uploadContentFiles, a second validateAndPublish with the finished HTML, and finally submitPost.
 * The fields coverUrl, videoUrl, uploadProgress and the two entity lists carry state between these
 * asynchronous steps.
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
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.video.compress.listener.ProgressListener;
import com.video.compress.VideoCompressor;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.makeramen.roundedimageview.RoundedImageView;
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
import com.dortabex.center.bean.CloudKeyBean;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PushPostResult;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.SelectRegionTopicBean;
import com.dortabex.center.bean.UploadImageEntity;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.builder.ParamsBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ReloadEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.callback.SimpleTextWatcher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.tools.GlideImageLoader;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.KeyShareLayout;
import com.dortabex.center.ui.widget.ExLessInterceptionHorizontalScrollView;
import com.dortabex.center.ui.widget.RoundImageView;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.RichTextUtils;
import com.dortabex.center.utils.Validator;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

/**
 * Also serves as the focus listener for the title and content editors, so either one gaining focus
 * hides the emoji panel.
 */
public class CommunityPublishKeyPostActivity extends BaseImmersiveFragmentActivity implements View.OnFocusChangeListener {
    private TextView titleCountText;
    private EditText titleEditText;
    private TextView regionNameText;
    private ImageView regionTypeIcon;
    private ImageView uploadResultIcon;


    private View pushButton;
    private View progressLayout;


    /**
     * 选择图片的最大个数
     */
    private static final int SELECT_MAX = 10;
    private ImageView regionIcon;
    private CommonEmojiLayout emojiLayout;

    /**
     * Plain launch with no extras: regionId and topicsId stay 0, so regionOrTopicSelected stays
     * false until the user picks one through SelectRegionActivity.
     */
    public static void start(Context mContext) {
        Intent toIntent = new Intent(mContext, CommunityPublishKeyPostActivity.class);
        mContext.startActivity(toIntent);
    }

    /**
     * keyMappingData is raw JSON that addKeysFromCloud later parses into KeyMappingData;
     * cloudKeyBean travels as a Serializable extra and is read back with getSerializableExtra
     * under "cloud_data".
     */
    public static void startWithKeyMapping(Context mContext, String keyMappingData, CloudKeyBean cloudKeyBean) {
        Intent toIntent = new Intent(mContext, CommunityPublishKeyPostActivity.class);
        toIntent.putExtra("mapping_data", keyMappingData);
        toIntent.putExtra("cloud_data", cloudKeyBean);
        mContext.startActivity(toIntent);
    }

    /**
     * Region and topic ids are passed as strings; parseIntentExtras parses each only when
     * Validator.containsLongNumber accepts it, and when both are above 0 the region is shown and
     * the topic name is ignored.
     */
    public static void startWithRegionTopic(Context mContext, String regionId, String regionIconUrl, String regionName, String topicId, String topicName) {
        Intent toIntent = new Intent(mContext, CommunityPublishKeyPostActivity.class);
        toIntent.putExtra("regionId", regionId);
        toIntent.putExtra("regionName", regionName);
        toIntent.putExtra("regionImg", regionIconUrl);
        toIntent.putExtra("topicsId", topicId);
        toIntent.putExtra("topicsName", topicName);
        mContext.startActivity(toIntent);
    }

    /**
     * Same as startWithRegionTopic, plus activeId, which submitPost sends as the last request
     * parameter; the other launchers leave this extra absent, so parseIntentExtras reads null for
     * it.
     */
    public static void startWithRegionTopicActive(Context mContext, String regionId, String regionIconUrl, String regionName, String topicId, String topicName,String activeId) {
        Intent toIntent = new Intent(mContext, CommunityPublishKeyPostActivity.class);
        toIntent.putExtra("regionId", regionId);
        toIntent.putExtra("regionName", regionName);
        toIntent.putExtra("regionImg", regionIconUrl);
        toIntent.putExtra("topicsId", topicId);
        toIntent.putExtra("topicsName", topicName);
        toIntent.putExtra("activeId", activeId);
        mContext.startActivity(toIntent);
    }

    /**
     * @param title     标题
     * @param content   内容
     * @param coverUrl  帖子的封面Url
     * @param videoUrl  帖子的视频Url
     * @param regionId  帖子所属的专区所Id,TopicId话题Id和regionId二选一，必选一个
     * @param regionImg 帖子所属的专区所头像
     * @param regionName  帖子所属的专区所Name
     * @param topicsId 帖子所属的话题Id,TopicId话题Id和regionId二选一，必选一个
     * @param topicsName 帖子所属的话题Name
     * @param keyMap    帖子的多键键位列表数据
     * @param keyJson    帖子的单键JSon数据
     * @param postId    帖子的Id
     * @param isEdit    是否编辑帖子
     */
    public static void startForEdit(Context mContext, String title, String content, String coverUrl, String videoUrl, String regionId,
                                    String regionImg, String regionName, String topicsId, String topicsName,String keyMap, String keyJson, String postId, boolean isEdit) {
        // Edit mode: isEdit hides the key selector, keyMap is a JSON list of CloudKeyBean shown as
        // key views, and a non-empty keyJson is sent as the mapping data exactly as given instead
        // of encoding keyDataList.
        Intent toIntent = new Intent(mContext, CommunityPublishKeyPostActivity.class);
        toIntent.putExtra("coverUrl", coverUrl);
        toIntent.putExtra("videoUrl", videoUrl);
        toIntent.putExtra("title", title);
        toIntent.putExtra("content", content);
        toIntent.putExtra("regionId", regionId);
        toIntent.putExtra("regionName", regionName);
        toIntent.putExtra("regionImg", regionImg);
        toIntent.putExtra("topicsId", topicsId);
        toIntent.putExtra("topicsName", topicsName);
        toIntent.putExtra("keyMap", keyMap);
        toIntent.putExtra("keyJson", keyJson);
        toIntent.putExtra("postId", postId);
        toIntent.putExtra("isEdit", isEdit);
        mContext.startActivity(toIntent);
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        KeyboardHeightHelper.assistActivityFullscreen(this, true);

        findViewAttachOnclick(R.id.imageView_select);
        //键位选择
        keySelectIcon = findViewAttachOnclick(R.id.iv_key_select);
        keySelectText = findViewAttachOnclick(R.id.tv_key_select);

        findViewAttachOnclick(R.id.iv_emoji);
        findViewAttachOnclick(R.id.comment_back);
        findViewAttachOnclick(R.id.iv_area_arrow);
        titleEditText = findView(R.id.title_edittext);
        titleEditText.setOnClickListener(this);
        titleCountText = findView(R.id.tv_title_count);
        // Updates the "n/30" counter while the title is typed; only the digits of the current
        // length are colored.
        titleEditText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {

                    // pos is the digit count of the length for lengths 1 to 99, for example 7
                    // gives "7/30" with one colored character and 12 gives "12/30" with two; an
                    // empty title falls through to plain "0/30" with no span.
                    final int pos = s.length() >= 10 ? 2 : 1;
                    String sContent = String.format("%s/30", s.length());
                    SpannableString spannableString = new SpannableString(sContent);
                    spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommunityPublishKeyPostActivity.this, R.color.color_252525)), 0, pos, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleCountText.setText(spannableString);
                } else titleCountText.setText(String.format("%s/30", 0));
            }
        });
        // The content editor is registered for clicks as well, so tapping it reaches onClick and
        // closes the emoji panel.
        contentEditText = findViewAttachOnclick(R.id.richEditText);
        titleEditText.requestFocus();
        titleEditText.setOnFocusChangeListener(this);
        contentEditText.setOnFocusChangeListener(this);


        regionNameText = findViewAttachOnclick(R.id.select_special_area);
        regionIcon = findViewAttachOnclick(R.id.iv_select_region);
        regionTypeIcon = findViewAttachOnclick(R.id.iv_region_type);

        emojiLayout = findView(R.id.emoji_layout);
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData emojiChildrenData) {
                // Each emoji is inserted with a unique "emoji_tag" plus current-millisecond tag as
                // its image source; the matching ReplaceEntity lets publish code find that tag in
                // the HTML and put the emoji URL in its place.
                ImageVm imageVm = new ImageVm();
                String emojiTag = "emoji_tag" + System.currentTimeMillis();
                insertRichImageWithTag(imageVm, false, emojiChildrenData.getEmotionImage(), emojiTag);
                ReplaceEntity replaceEntity = new ReplaceEntity();
                replaceEntity.setTag(emojiTag);
                replaceEntity.setUrl(emojiChildrenData.getEmotionImage());
                emojiEntities.add(replaceEntity);
            }

            @Override
            public void onDone() {
                // Closing the emoji panel moves focus to the content editor and brings up the soft
                // keyboard through showKeyboard.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                showKeyboard();
            }
        });
        pushButton = findViewAttachOnclick(R.id.btn_push);
        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);

        chooseCoverDefaultLayout = findViewAttachOnclick(R.id.choose_cover_default_layout);

        chooseCoverLayout = findViewAttachOnclick(R.id.choose_cover_layout);
        coverImage = findView(R.id.iv_cover);
        uploadResultIcon = findView(R.id.iv_upload_result);
        videoTipsLayout = findView(R.id.video_tips_layout);
        chooseCoverBottomLayout = findView(R.id.choose_cover_bottom_layout);
        uploadProgressBar = findView(R.id.pb_upload);
        uploadDescText = findView(R.id.tv_upload_desc);
        reUploadButton = findViewAttachOnclick(R.id.btn_re_upload);
        changeCoverButton = findViewAttachOnclick(R.id.btn_change_cover);
        changeVideoButton = findViewAttachOnclick(R.id.btn_change_video);

        horizontalKeysScrollView = findViewAttachOnclick(R.id.horizontal_keys_layout);
        keysChooseLayout = findViewAttachOnclick(R.id.keys_choose_layout);

        // Has to run after every findView above, because it writes extras straight into these
        // views and adds key views to keysChooseLayout.
        parseIntentExtras();

        contentEditText.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View view, int keyCode, KeyEvent event) {
                /**
                 * editText监听Backspace（delete）键的删除
                 */
                if (KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    // On each delete key the editor is serialized to HTML and any picture or emoji
                    // whose tag no longer appears is dropped, so deleted items are neither
                    // uploaded nor counted against the limit.
                    String content = Html.toHtml(contentEditText.getText());
                    /**
                     * 对已插入的html里面含有imageSpanURL 进行排查，可能有多个，有可能是图片和gif和emo，都需要匹配
                     */
                    for (int i = imageEntities.size() - 1; i >= 0; i--) {
                        ReplaceEntity entity = imageEntities.get(i);

                        if (!content.contains(entity.getTag())) {
                            imageEntities.remove(entity);
                        }
                    }
                    for (int j = emojiEntities.size() - 1; j >= 0; j--) {
                        ReplaceEntity replaceEntity = emojiEntities.get(j);

                        if (!content.contains(replaceEntity.getTag())) {
                            emojiEntities.remove(replaceEntity);
                        }
                    }
                }
            }
        });

        // Configures the ImagePicker crop screen used by startImageCrop; the crop frame and the
        // output are both 562 by 992 pixels, so the saved cover keeps that shape and size.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);                         //显示拍照按钮
        imagePicker.setCrop(true);                           //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(false);                          //是否按矩形区域保存
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(562);                    //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(992);                   //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(562);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(992);
    }

    private TextView uploadDescText;
    private TextView changeCoverButton;
    private TextView changeVideoButton;
    private TextView reUploadButton;
    private ExLessInterceptionHorizontalScrollView horizontalKeysScrollView;
    private LinearLayout keysChooseLayout;
    /**
     * Key entries in display order, newest first: either a parsed KeyMappingData or a CloudKeyBean
     * template. submitPost serializes this list with Gson unless keyJson is set, and onClick caps
     * it at 9 entries.
     */
    private List<Object> keyDataList = new ArrayList<>();
    /**
     * Request code for inserting body pictures, as opposed to requestCodeSelectMedia, which picks
     * the cover image or video.
     */
    private static final int REQUEST_CODE_SELECT = 188;
    private RelativeLayout chooseCoverDefaultLayout;
    private RelativeLayout chooseCoverLayout;
    private RoundImageView coverImage;
    private LinearLayout videoTipsLayout;
    private RelativeLayout chooseCoverBottomLayout;
    private ProgressBar uploadProgressBar;

    /**
     * 0 means no region or topic; after region selection a regionId of 0 is treated as a topic
     * choice.
     */
    private int regionId = 0;
    private int topicsId=0;
    private String topicsName="";
    private SelectRegionTopicBean selectedRegionTopic;///选择的区所
    /**
     * Set whenever a region or topic is applied from extras or from the selection screen;
     * validateAndPublish refuses to publish while it is false.
     */
    private boolean regionOrTopicSelected;
    private boolean isEdit;
    /**
     * Video to compress and upload; it is filled from selectedVideoPath only when the crop result
     * for the cover comes back, so a picked video counts only after its cover has been cropped.
     */
    private String localVideoPath = "";
    private String videoUrl = "";
    private String coverUrl = "";
    /**
     * Last compression progress; once it reaches 1 later callbacks return early so the upload is
     * scheduled once, and it is set back to 0 when an upload fails or a post succeeds.
     */
    private float uploadProgress;
    private String selectedVideoPath = "";
    /**
     * Temporary compressed video file, removed by deleteCompressedVideo after submitPost gets any
     * response.
     */
    private String compressedVideoPath;///压缩后的视频路径
    private String selectedImagePath = "";///选择的封面图片路径
    private ImagePicker imagePicker;
    private String postId;
    private TextView keySelectText;
    private String keyJson="";
    private ImageView keySelectIcon;
    private final int requestCodeSelectRegion = 289;///选择专区的请求码
    private final int requestCodeBindPhone = 291;///绑定手机的请求码
    private final int requestCodeSelectKeys = 8200;
    private final int requestCodeSelectMedia = 0x0101;
    /**
     * Body pictures in insertion order, each with its tag, local path and, after upload, its URL;
     * uploadContentFiles matches upload results to entries by index.
     */
    private List<ReplaceEntity> imageEntities = new ArrayList<>();
    /**
     * Emoji inserted in the editor; their URL is already known, so only the tag-to-URL swap is
     * needed at publish time.
     */
    private List<ReplaceEntity> emojiEntities = new ArrayList<>();
    /**
     * Created with the no-argument constructor while the activity is built, so it posts to the
     * main thread's looper.
     */
    private Handler mainHandler = new Handler();

    private Gson gson = new Gson();
    private String activeId="0";

    private void parseIntentExtras() {
        Intent intentExtra = getIntent();
        isEdit = intentExtra.getBooleanExtra("isEdit", false);

        // Overwrites the "0" default; when the extra is absent this becomes null.
        activeId = getIntent().getStringExtra("activeId");

        // Edit mode restores cover, video state, title, content and keys from the extras.
        if (isEdit) {//如果是编辑帖子就隐藏这个键位图
            keySelectIcon.setVisibility(View.GONE);
            keySelectText.setVisibility(View.GONE);
            coverUrl = intentExtra.getStringExtra("coverUrl");
            videoUrl = intentExtra.getStringExtra("videoUrl");
            if (!TextUtils.isEmpty(coverUrl)) {
                chooseCoverLayout.setVisibility(View.VISIBLE);
                Glide.with(this).load(coverUrl).into(coverImage);
            }
            if (!TextUtils.isEmpty(videoUrl)) {
                videoTipsLayout.setVisibility(View.VISIBLE);
                changeCoverButton.setVisibility(View.VISIBLE);
                reUploadButton.setVisibility(View.VISIBLE);
            }
            String title = intentExtra.getStringExtra("title");
            if (!TextUtils.isEmpty(title)) {
                titleEditText.setText(title);
            }

            postId = intentExtra.getStringExtra("postId");
            String content = intentExtra.getStringExtra("content");
            LogUtils2.logDebug("Community-content " + content);
            if (!TextUtils.isEmpty(content)) {
                // The video markup is swapped for an img whose source is "video", so Html.fromHtml
                // gives it an ImageSpan that processEditorImages recognizes and leaves alone.
                String videoTagFilter = RichTextUtils.findVideoTag(content);
                if (videoTagFilter != null) {
                    LogUtils2.logDebug("Community-filter " + videoTagFilter);
                    content = content.replace(videoTagFilter, "<img src=\"video\">");
                }

                contentEditText.setText(Html.fromHtml(content));
                contentEditText.setLongClickable(true);
                contentEditText.setTextIsSelectable(false);

                // The spans are rebuilt 500 ms later on the main thread rather than right after
                // setText.
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processEditorImages();
                    }
                }, 500);
            }

            try {
                keyJson = intentExtra.getStringExtra("keyJson");
                String keyMap = intentExtra.getStringExtra("keyMap");
                // If keyMap is null or not a valid JSON list, the list is null or parsing throws,
                // and the catch below logs the problem so editing goes on with no key views.
                List<CloudKeyBean> keyList=gson.fromJson(keyMap, new TypeToken<List<CloudKeyBean>>(){}.getType());
                horizontalKeysScrollView.setVisibility(View.VISIBLE);

                // Goes backwards because addKeyShareView inserts at index 0, so the views end up
                // in the list's order. These entries are not added to keyDataList; in edit mode
                // the mapping is carried by keyJson.
                for (int i = keyList.size() - 1; i >= 0; i--) {
                    addKeyShareView(null, keyList.get(i));
                }
            } catch (Exception e) {
                LogUtils2.logError("键位列表数据出错：" + e.getMessage());
            }
        }

        // Region and topic ids are parsed only when the extra passes the number check; anything
        // else leaves the 0 default.
        if (Validator.containsLongNumber(intentExtra.getStringExtra("regionId")))
            regionId = Integer.parseInt(intentExtra.getStringExtra("regionId"));
        if (Validator.containsLongNumber(intentExtra.getStringExtra("topicsId")))
            topicsId = Integer.parseInt(intentExtra.getStringExtra("topicsId"));
        if(regionId>0) {
            String regionName = intentExtra.getStringExtra("regionName");
            String regionIconUrl = intentExtra.getStringExtra("regionImg");
            regionIcon.setVisibility(View.VISIBLE);
            GlideUtils.loadRoundedImageWithDrawable(regionIcon, regionIconUrl, 12, null);
            regionNameText.setText(regionName);
            regionOrTopicSelected = true;
        }else if(topicsId>0){
            topicsName= intentExtra.getStringExtra("topicsName");
            regionIcon.setVisibility(View.GONE);
            regionNameText.setText("#" + topicsName + "#");
            regionOrTopicSelected = true;
        }

        // Set only by startWithKeyMapping; adds that key entry to the list and the scroll row.
        CloudKeyBean cloudKeyBean = (CloudKeyBean) intentExtra.getSerializableExtra("cloud_data");
        if (cloudKeyBean != null) addKeysFromCloud(cloudKeyBean, intentExtra.getStringExtra("mapping_data"));

    }

    /**
     * Replaces the image spans of the loaded content with rich editor image spans
     */
    public void processEditorImages() {
        // Replaces the plain ImageSpans made by Html.fromHtml with the rich editor's spans, in two
        // passes over the same span array.
        Spanned spanned = (Spanned) contentEditText.getText();
        ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(),
                ImageSpan.class);
        // First pass inserts a newline before every picture span (not video, not emoji). The spans
        // belong to the editor's Editable, so their positions move with the inserted text and the
        // second pass reads the updated positions.
        for (ImageSpan span : imageSpans) {
            String url = span.getSource();
            int start = spanned.getSpanStart(span);
            if (!"video".equals(url) && !url.contains("emotion")) {
                contentEditText.getText().insert(start, "\n");
            }
        }

        Editable editable = contentEditText.getText();
        // The editor text is copied, each old span is removed from the copy, and
        // addRichEditorImageSpan later sets the new span over the same start and end range.
        SpannableString spannableString = new SpannableString(editable);
        for (final ImageSpan span : imageSpans) {
            String url = span.getSource();
            int start = spanned.getSpanStart(span);
            int end = spanned.getSpanEnd(span);

            if (!"video".equals(url)) {
                ImageVm imageVm = new ImageVm();
                BlockImageSpanVm<ImageVm> richEditorImage = new BlockImageSpanVm<>(imageVm);
                richEditorImage.setLong(false);
                String emojiTag = "";
                // Emoji get a tag such as "emoji_tag<ms>_2_", where the entity count keeps tags
                // apart when several are made in the same millisecond. The tag becomes the span
                // source, so the HTML later holds the tag where publish code expects it.
                if (url.contains("emotion")) {
                    richEditorImage.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                    ReplaceEntity replaceEntity = new ReplaceEntity();
                    emojiTag = "emoji_tag" + System.currentTimeMillis() + "_" + emojiEntities.size() + "_";
                    replaceEntity.setTag(emojiTag);
                    replaceEntity.setUrl(url);
                    emojiEntities.add(replaceEntity);
                } else {
                    // Ordinary pictures keep an empty emojiTag and their existing URL as the span
                    // source, and are not added to imageEntities, so the URL stays in the HTML as
                    // it is at publish time.
                    if (url.contains(".gif") || url.contains(".GIF")) {
                        richEditorImage.setGif(true);
                        richEditorImage.setWidth(1080);
                    } else {
                        richEditorImage.setGif(false);
                        richEditorImage.setWidth(1080);
                    }
                }
                spannableString.removeSpan(span);

                addRichEditorImageSpan(richEditorImage, spannableString, url, start, end, emojiTag, new com.yuruiyin.richeditor.callback.OnImageClickListener() {
                    @Override
                    public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan richEditorImageSpan) {
                        // Emoji spans ignore clicks; any other picture opens a one-item preview of
                        // its URL.
                        if (url.contains("emotion")) return;

                        List<LocalMedia> list = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(url);
                        list.add(localMedia);
                        PictureSelector.create(CommunityPublishKeyPostActivity.this).openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage()).enableCrop(false);
                        PictureSelector.create(CommunityPublishKeyPostActivity.this).externalPicturePreview(0, list);
                    }
                });
            }
        }

    }

    /**
     * Opens the PictureSelector gallery. Body pictures (REQUEST_CODE_SELECT) use multi-select mode
     * 2 with GIFs allowed, and for an image picker the limit becomes SELECT_MAX minus the images
     * already in the HTML, so 3 present leaves up to 7. Cover and video picks use single mode 1.
     */
    public void openPicker(int mimeType, int requestCode) {

        String toHtml = Html.toHtml(contentEditText.getText());
        int size = RichTextUtils.countImages(toHtml);
        int maxSelectNum = SELECT_MAX;
        boolean isContentImage = false;
        int selectionMode = 1;

        if (requestCode == REQUEST_CODE_SELECT) {
            isContentImage = true;
            selectionMode = 2;
            if (mimeType == com.luck.picture.lib.config.PictureMimeType.ofImage()) {
                // With 10 or more images already present this comes out 0 or below; addPickedImage
                // refuses extra images in that case anyway.
                maxSelectNum = SELECT_MAX - size; // 已插入图片自动减去
            }
        }
        PictureSelector.create(this)
                .openGallery(mimeType)
                .theme(R.style.picture_default_style)
                .maxSelectNum(maxSelectNum)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(selectionMode)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(AppConfig.PICTURE_DIR)
                .enableCrop(false)
                .videoQuality(1)
                .glideOverride(160, 160)
                .isGif(isContentImage)
                .openClickSound(false)
                .compressGrade(4)
                .minimumCompressSize(1024).compressMaxKB(500)
                .recordVideoSecond(300)
                .forResult(requestCode);
    }

    /**
     * Body pictures and cover media come back with RESULT_OK; the cover crop and the key selection
     * are recognized by their result codes instead.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SELECT: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        addPickedImage(selectList.get(i));
                    }

                }
                break;
                case requestCodeSelectMedia: {
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        addPickedMedia(selectList.get(i));
                    }

                }
                break;
                case requestCodeSelectRegion: {
                    selectedRegionTopic = (SelectRegionTopicBean) data.getSerializableExtra("selectRegionTopicBean");
                    String selectedRegionName = selectedRegionTopic.getRegionName();
                    String selectedRegionIconUrl = selectedRegionTopic.getRegionIcon();
                     topicsName=selectedRegionTopic.getTopicsName();
                     // Empty ids from the selection become 0; a region id of 0 means a topic was
                     // picked, shown as "#name#" with no icon.
                     regionId=TextUtils.isEmpty(selectedRegionTopic.getRegionId())?          0:Integer.parseInt(selectedRegionTopic.getRegionId());
                     topicsId=TextUtils.isEmpty(selectedRegionTopic.getTopicsId())?          0:Integer.parseInt(selectedRegionTopic.getTopicsId());
                    if(regionId==0) {//如果点击的是话题
                        regionIcon.setVisibility(View.GONE);
                        regionNameText.setText("#" + topicsName + "#");
                    }else {
                        regionIcon.setVisibility(View.VISIBLE);
                        GlideUtils.loadRoundedImageWithDrawable(regionIcon, selectedRegionIconUrl, 12, null);
                        regionNameText.setText(selectedRegionName);
                    }

                    regionOrTopicSelected = true;

                }
                break;
                case requestCodeBindPhone: {
                    // Phone binding succeeded, so the publish attempt that was cut short starts
                    // again.
                    checkAndPublish();
                }
                break;
                default:
                    break;
            }
        } else if (resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                chooseCoverLayout.setVisibility(View.VISIBLE);

                selectedImagePath = images.get(0).path;
                // selectedVideoPath is not cleared when a plain image is picked, so changing only
                // the cover keeps a video chosen earlier.
                if (!TextUtils.isEmpty(selectedVideoPath)) {//如果有视频才去赋值，否则视频路径仍然为空
                    localVideoPath = selectedVideoPath;
                }
                Glide.with(this).load(selectedImagePath).into(coverImage);
                // Without a video only the re-upload button is offered; with a video the
                // change-cover and change-video buttons are offered instead.
                if (TextUtils.isEmpty(localVideoPath)) {
                    changeVideoButton.setVisibility(View.GONE);
                    changeCoverButton.setVisibility(View.GONE);
                    reUploadButton.setVisibility(View.VISIBLE);
                } else {
                    changeCoverButton.setVisibility(View.VISIBLE);
                    changeVideoButton.setVisibility(View.VISIBLE);
                    reUploadButton.setVisibility(View.GONE);
                }
                videoTipsLayout.setVisibility(TextUtils.isEmpty(localVideoPath) ? View.GONE : View.VISIBLE);
                chooseCoverBottomLayout.setVisibility(View.GONE);

            }
        } else if (resultCode == 8200) {
            if (data != null) {
                CloudKeyBean cloudKeyBean = (CloudKeyBean) data.getSerializableExtra("cloud_data");
                addKeysFromCloud(cloudKeyBean, data.getStringExtra("mapping_data"));
            }
        }
    }

    /**
     * Inserts one picked picture into the body unless SELECT_MAX images are already in the HTML.
     */
    private void addPickedImage(LocalMedia localMedia) {
        String content = Html.toHtml(contentEditText.getText());

        int size = RichTextUtils.countImages(content);
        if (size >= SELECT_MAX) {
            Toast.makeText(CommunityPublishKeyPostActivity.this, "最多上传" + SELECT_MAX + "张图片", Toast.LENGTH_SHORT).show();
            return;
        }
        String path = localMedia.getPath();
        UploadImageEntity entity = new UploadImageEntity();
        entity.setUrl(path);
        String imageType = com.yuruiyin.richeditor.utils.FileUtil.getFileType(path);

        // Only files that the rich editor's FileUtil classifies as "gif" or "static_image" are
        // inserted; any other type is skipped without a message.
        if ("gif".equals(imageType) || "static_image".equals(imageType)) {//判断是否是GIF或静态图片
            ImageVm imageVm = new ImageVm();
            // Tags look like "image_tag<ms>_<n>_"; the trailing underscore stops "…_1_" from
            // matching inside "…_12_" when String.replace swaps tags for URLs, which matters when
            // several pictures from one result share a millisecond.
            String imageTag = "image_tag" + System.currentTimeMillis() + "_" + imageEntities.size() + "_";
            insertRichImage(path, imageVm, false, imageTag);
            ReplaceEntity entry = new ReplaceEntity();
            entry.setTag(imageTag);
            entry.setPath(path);
            imageEntities.add(entry);
        }
    }


    @SneakyThrows
    private void addPickedMedia(LocalMedia localMedia) {
        int pictureType = com.luck.picture.lib.config.PictureMimeType.isPictureType(localMedia.getPictureType());
        String path = localMedia.getPath();
        if (TextUtils.isEmpty(path)) return;
        if (pictureType == 2) {
            // 52428800 bytes is 50 × 1024 × 1024, the largest video accepted.
            if (FileUtils.getFileSize(path) > 52428800) {//视频大小不能大于50M
                Toast.makeText(this, "视频大小不能超过50M", Toast.LENGTH_SHORT).show();
                return;

            }
        }
        if (!Validator.fileExists(path)) {//判断该路径是否存在
            LogUtils2.logError("文件可能不存在了~");
            return;
        }


        switch (pictureType) {
            case 1:
                //直接跳转到裁剪的界面
                startImageCrop(path);

                break;
            case 2:
                // For a video, the sync frame closest to 2,000,000 microseconds (2 s) is saved as
                // a bitmap file and opened in the crop screen as the cover. The video path is kept
                // in selectedVideoPath until the crop comes back.
                MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                mmr.setDataSource(path);
                startImageCrop(SystemUtils.saveBitmap(this, mmr.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC)));
                mmr.release();
                selectedVideoPath = path;
                break;
            default:
                break;
        }


    }

    /**
     * Puts the single image into ImagePicker's selection, replacing any earlier one, and opens
     * ImageCropActivity. Request code 1002 has no case in onActivityResult's switch; the cropped
     * cover is read in the branch keyed on result code 1004.
     */
    private void startImageCrop(String path) {
        ImageItem imageItem = new ImageItem();
        imageItem.path=path;
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, imageItem, true);
        Intent intent = new Intent(this,ImageCropActivity.class);
        startActivityForResult(intent,1002);
    }

    /**
     * 根据json数据及未解析出来的json数据来添加到一个水平滚动控件里面
     */
    private void addKeysFromCloud(CloudKeyBean cloudKeyBean, String cloudKeyJson) {
        horizontalKeysScrollView.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(cloudKeyJson)) {
            KeyMappingData keyMappingData = new Gson().fromJson(cloudKeyJson, KeyMappingData.class);
            if (keyMappingData != null) {
                keyDataList.add(0, keyMappingData);
                addKeyShareView(keyMappingData, cloudKeyBean);

            }

        } else {
            keyDataList.add(0, cloudKeyBean.getTemplate());
            addKeyShareView(null, cloudKeyBean);
        }
    }

    /**
     * Makes one key card. Its tag is the object the delete callback uses to remove the matching
     * entry from keyDataList; for a CloudKeyBean it removes getTemplate(), the same value
     * addKeysFromCloud stored.
     */
    private void addKeyShareView(KeyMappingData keyMappingData, CloudKeyBean cloudKeyBean) {
        KeyShareLayout keyShareLayout = new KeyShareLayout(this);

        if (keyMappingData != null) {
            keyShareLayout.setTag(keyMappingData);
        } else {
            keyShareLayout.setTag(cloudKeyBean);
        }

        keyShareLayout.bind(cloudKeyBean, !isEdit, new KeyShareLayout.OnDeleteListener() {
            @Override
            public void onDeleteClick(View v) {
                keysChooseLayout.removeView(v);
                Object deleteObj = v.getTag();
                if (deleteObj instanceof KeyMappingData) {
                    KeyMappingData keyMappingData = (KeyMappingData) deleteObj;
                    keyDataList.remove(keyMappingData)
                    ;
                } else if (deleteObj instanceof CloudKeyBean) {
                    CloudKeyBean cloudKeyBean = (CloudKeyBean) deleteObj;
                    keyDataList.remove(cloudKeyBean.getTemplate());
                }
                // Hides the key row once the last entry is removed.
                if (keyDataList.isEmpty()) {
                    horizontalKeysScrollView.setVisibility(View.GONE);
                }
            }
        });


        // Adding at index 0 keeps the on-screen order the same as keyDataList, newest first.
        keysChooseLayout.addView(keyShareLayout, 0);
    }

    /**
     * Inserts a 1080-wide block image whose tag stands for its URL in the HTML; tapping it
     * previews the local file unless the span is marked long.
     */
    private void insertRichImage(String path, com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageVm, Boolean edit, String imageTag) {
        BlockImageSpanVm richEditorImage = new BlockImageSpanVm<>(imageVm);
        richEditorImage.setLong(edit);
        richEditorImage.setWidth(1080);
        contentEditText.insertBlockImage(path, richEditorImage, new com.yuruiyin.richeditor.callback.OnImageClickListener() {
            @Override
            public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan richEditorImageSpan) {
                if (!richEditorImageSpan.getBlockImageSpanVm().isLong()) {
                    List<LocalMedia> list = new ArrayList<>();
                    LocalMedia localMedia = new LocalMedia();
                    localMedia.setPath(path);
                    list.add(localMedia);
                    PictureSelector.create(CommunityPublishKeyPostActivity.this).externalPicturePreview(0, list);
                }
            }
        }, imageTag);
    }

    /**
     * Emoji insert: a 180-wide block image with path as its image URL and imageTag as the
     * placeholder tag.
     */
    private void insertRichImageWithTag(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageVm, Boolean edit, String path, String imageTag) {
        BlockImageSpanVm richEditorImage = new BlockImageSpanVm<>(imageVm);
        richEditorImage.setLong(edit);
        richEditorImage.setWidth(180);
        contentEditText.insertBlockImage(richEditorImage, path, imageTag);
    }

    /**
     * Shows the progress overlay and, 100 ms later on the main thread, collects the files and
     * picks one of three paths: compress and upload a video, upload only body pictures when there
     * is no cover, or upload the cover and then the pictures.
     */
    public void startUpload() {
        progressLayout.setVisibility(View.VISIBLE);

        mainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // LinkedHashMap keeps the "file0", "file1"… order of imageEntities, which
                // uploadContentFiles relies on when it maps the returned URLs back by index.
                final Map<String, File> dataFiles = new LinkedHashMap<>();
                final Map<String, File> coverFiles = new HashMap<>();
                // The cover, if picked, is "file0", and a video, if present, is added later as "file1".
                // uploadCoverFiles relies on videoCover in the response, not on this key, to tell
                // the two apart.
                if (!TextUtils.isEmpty(selectedImagePath)) {
                    coverFiles.put("file" + 0, new File(selectedImagePath));
                }

                for (int i = 0; i < imageEntities.size(); i++) {
                    String path = imageEntities.get(i).getPath();
                    if (!TextUtils.isEmpty(path)) {
                        File file = new File(path);
                        dataFiles.put("file" + i, file);
                    }
                }

                // Compression runs on its own thread because MediaMetadataRetriever and the
                // compressor work on the file directly.
                if (!TextUtils.isEmpty(localVideoPath)) {
                    //调用压缩进程
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
                            try {
                                mmr.setDataSource(localVideoPath);
                                int videoWidth = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                                int videoHeight = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                                int videoBitrate = Integer.parseInt(mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
                                // Width, height and bitrate are all halved; for example a
                                // 1920×1080 video at 8,000,000 bps becomes 960×540 at 4,000,000
                                // bps.
                                int fixVideoWidth = videoWidth / 2;
                                int fixVideoHeight = videoHeight / 2;
                                // Output goes to a cache folder on external storage, named by the
                                // current millisecond with an .mp4 suffix.
                                String pathCompressPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/zouyouCache";
                                File pathCompressFile = new File(pathCompressPath);
                                if (!pathCompressFile.exists()) {
                                    pathCompressFile.mkdirs();
                                }
                                long currentTimeMillis = System.currentTimeMillis();
                                compressedVideoPath = pathCompressPath + "/" + currentTimeMillis + ".mp4";
                                VideoCompressor.with(getApplicationContext()).input(localVideoPath).output(compressedVideoPath)
                                        .width(fixVideoWidth)  // 输出宽度
                                        .height(fixVideoHeight)
                                        .bitrate(videoBitrate / 2)
                                        .progressListener(new ProgressListener() {
                                            @Override
                                            public void onProgress(float percent) {
                                                Log.d("Community-log-progress", percent + "");

                                                if (uploadProgress == 1) {
                                                    return;
                                                }
                                                uploadProgress = percent;
                                                // At 100% the upload is scheduled 5000 ms later; the
                                                // compressed file is added as "file1" next to the
                                                // cover and the upload runs on the main thread.
                                                if (percent == 1) {

                                                    mainHandler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            coverFiles.put("file" + 1, new File(compressedVideoPath));
                                                            ZApplication.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    uploadCoverFiles(coverFiles, dataFiles);
                                                                }
                                                            });
                                                        }
                                                    }, 5000);
                                                }
                                            }
                                        }).start();
                            } catch (Exception e) {
                                // If metadata is missing (parseInt on null throws) or compression
                                // fails to start, the original video is uploaded uncompressed.
                                e.printStackTrace();
                                coverFiles.put("file" + 1, new File(localVideoPath));
                                uploadProgress = 0;
                                ZApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        uploadCoverFiles(coverFiles, dataFiles);
                                    }
                                });
                            } finally {
                                try {
                                    mmr.release();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }).start();

                } else if (coverFiles.isEmpty()) {
                    uploadContentFiles(dataFiles);
                } else {
                    uploadCoverFiles(coverFiles, dataFiles);
                }
            }
        }, 100);

    }

    /**
     * 上传封面图片和视频
     *
     * @param coverFiles 封面或封面加视频文件
     * @param dataFiles  帖子的内容图片文件
     */
    private void uploadCoverFiles(final Map<String, File> coverFiles, final Map<String, File> dataFiles) {
        // Uploads the cover, and the video if present, in one request, then continues with the
        // body pictures or publishes directly.
        chooseCoverBottomLayout.setVisibility(View.VISIBLE);
        uploadProgressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance().uploadBbsImage(coverFiles, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> data, boolean isCache) {
                LogUtils2.logDebug("Community-uploadCoverFile-onSuccess:" + new Gson().toJson(data));
                List<ImageOrVideoPathEntity> listData = data.getData();
                for (int i = 0; i < listData.size(); i++) {
                    ImageOrVideoPathEntity imageBean = listData.get(i);
                    // The response is not matched by key: an entry with a non-empty videoCover is
                    // the video, anything else is the cover.
                    if (!TextUtils.isEmpty(imageBean.getVideoCover())) {///根据返回数据中videoCover是否为空来判断，上传的是视频还是图片
                        videoUrl = imageBean.getUrl();
                    } else {
                        coverUrl = imageBean.getUrl();
                    }
                }

                if (dataFiles.size() > 0) {///有内容的图片上传
                    uploadContentFiles(dataFiles);
                } else {
                    Editable editable = contentEditText.getText();
                    LogUtils2.logDebug("Community-richEditText " + editable.toString());
                    String content = Html.toHtml(editable);


                    if (emojiEntities.size() > 0) {
                        for (ReplaceEntity replaceEntity : emojiEntities) {
                            String replaceTag = replaceEntity.getTag();
                            if (replaceTag.contains("emoji_tag")) {
                                // The emoji tag inside src="…" becomes the URL followed by `"
                                // style="width:60px;height:60px;`, so the original closing quote
                                // now closes the style attribute and each emoji renders 60 px
                                // square.
                                content = content.replace(replaceTag, replaceEntity.getUrl() + "\" style=\"width:60px;height:60px;");
                            }
                        }
                    }

                    // html实体字符转为符号
                    LogUtils2.logDebug("Community-richEditText " + decodeHtmlEntities(content));
                    // Runs the full validation again, now with coverUrl set, and submits the post
                    // if it passes.
                    validateAndPublish(decodeHtmlEntities(content), true);
                    showUploadSuccess();
                }
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> data) {
                // Every failure path hides the overlay, resets uploadProgress, re-enables the
                // publish button and shows the failure icon, so the user can retry.
                LogUtils2.logDebug("Community-uploadCoverFile-onFailed " + new Gson().toJson(data));
                Toast.makeText(CommunityPublishKeyPostActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();

                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }

            @Override
            public void onProgress(float progress, long speed, int position) {
                super.onProgress(progress, speed, position);
                uploadProgressBar.setProgress((int) progress);
                // Shows the progress value followed by a literal percent sign; "%%" is the escaped
                // percent in String.format.
                uploadDescText.setText(String.format("上传中 %s %%", progress));
            }

            @Override
            public void onErrorCode(int code) {
                LogUtils2.logDebug("Community-uploadCoverFile-errorCode " + code);
                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }
        });
    }

    /**
     * 上传图片
     */
    private void uploadContentFiles(final Map<String, File> dataFiles) {
        // Uploads the body pictures, writes the returned URLs into imageEntities in order, swaps
        // every picture and emoji tag in the HTML for its URL, decodes numeric entities and
        // submits.
        LogUtils2.logDebug("Community-upload-json" + new Gson().toJson(imageEntities));
        ApiClient.getInstance().uploadBbsImage(dataFiles, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> data, boolean isCache) {
                LogUtils2.logDebug("Community-upload-onSuccess" + new Gson().toJson(data));
                List<ImageOrVideoPathEntity> listData = data.getData();
                for (int i = 0; i < listData.size(); i++) {
                    // Extra response entries beyond the number of entities are ignored.
                    if (imageEntities.size() > i) {
                        imageEntities.get(i).setUrl(listData.get(i).getUrl());
                    }
                }

                Editable editable = contentEditText.getText();
                LogUtils2.logDebug("Community-richEditText " + editable.toString());
                String content = Html.toHtml(editable);
                for (ReplaceEntity replaceEntity : imageEntities) {
                    String replaceTag = replaceEntity.getTag();
                    if (replaceTag.contains("image_tag")) {
                        content = content.replace(replaceTag, replaceEntity.getUrl());

                    }
                }
                for (ReplaceEntity replaceEntity : emojiEntities) {
                    String replaceTag = replaceEntity.getTag();
                    if (replaceTag.contains("emoji_tag")) {
                        content = content.replace(replaceTag, replaceEntity.getUrl() + "\" style=\"width:60px;height:60px;");

                    }
                }

                // html实体字符转为符号
                LogUtils2.logDebug("Community-richEditText " + decodeHtmlEntities(content));
                validateAndPublish(decodeHtmlEntities(content), true);
                showUploadSuccess();


            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> data) {
                LogUtils2.logDebug("Community-upload-onFailed " + new Gson().toJson(data));
                Toast.makeText(CommunityPublishKeyPostActivity.this, data.getMsg(), Toast.LENGTH_SHORT).show();

                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }

            @Override
            public void onProgress(float progress, long speed, int position) {
                super.onProgress(progress, speed, position);
                uploadProgressBar.setProgress((int) progress);
                uploadDescText.setText(String.format("上传中 %s %%", progress));
            }

            @Override
            public void onErrorCode(int code) {
                LogUtils2.logDebug("Community-upload-errorCode " + code);
                progressLayout.setVisibility(View.GONE);
                uploadProgress = 0;
                pushButton.setEnabled(true);
                showUploadFailure();
            }
        });
    }

    /**
     * Swaps the progress bar for the success icon and text; showUploadFailure does the same with
     * the failure icon.
     */
    private void showUploadSuccess() {
        uploadProgressBar.setVisibility(View.GONE);
        uploadResultIcon.setVisibility(View.VISIBLE);
        uploadResultIcon.setImageResource(R.mipmap.icon_upload_cover_success);
        uploadDescText.setText("上传成功");
    }

    private void showUploadFailure() {
        uploadProgressBar.setVisibility(View.GONE);
        uploadResultIcon.setVisibility(View.VISIBLE);
        uploadResultIcon.setImageResource(R.mipmap.icon_upload_cover_fail);
        uploadDescText.setText("上传失败");

    }

    /**
     * Entry point of the publish button. It first requires a bound phone number from the cached
     * verify-status JSON; if the JSON is empty or has no phone, BindPhoneActivity is opened and
     * this method runs again on RESULT_OK.
     */
    public void checkAndPublish() {

        //首先判断是否已有上传图片或视频，以此来判断是否需要上传文件
        String accountVerifyJson = DefaultPrefs.getInstance().getString("key_account_verify", "");

        if (!TextUtils.isEmpty(accountVerifyJson)) {
            UserVerifyStatusData userVerifyStatusData = new Gson().fromJson(accountVerifyJson, UserVerifyStatusData.class);
            String bindPhone = userVerifyStatusData.getBindPhone();
            //如果手机号为空未认证的
            if (TextUtils.isEmpty(bindPhone)) {//这里添加一步认证手机号步骤
                startActivityForResult(new Intent(this, BindPhoneActivity.class), requestCodeBindPhone);
                return;
            }
        } else {
            startActivityForResult(new Intent(this, BindPhoneActivity.class), requestCodeBindPhone);
            return;
        }

        // When any file still needs uploading, this only validates (allPublish false) and then
        // starts the upload chain, which validates again and submits at the end.
        if (imageEntities.size() > 0 || !TextUtils.isEmpty(localVideoPath) || !TextUtils.isEmpty(selectedImagePath)) {
            boolean b = validateAndPublish("", false);///这里只校验，不显示progress也不发布
            if (b) {
                pushButton.setEnabled(false);
                startUpload();
            }

        } else {
            // With nothing to upload, imageEntities is empty here, so only emoji tags get their
            // URLs before the HTML is decoded and submitted.
            Editable editable = contentEditText.getText();
            String content = Html.toHtml(editable);
            LogUtils2.logDebug("Community-richEditText " + content);
            for (ReplaceEntity replaceEntity : imageEntities) {
                String replaceTag = replaceEntity.getTag();
                if (replaceTag.contains("image_tag")) {
                    content = content.replace(replaceTag, replaceEntity.getUrl());

                }
            }
            for (ReplaceEntity replaceEntity : emojiEntities) {
                String replaceTag = replaceEntity.getTag();
                if (replaceTag.contains("emoji_tag")) {
                    content = content.replace(replaceTag, replaceEntity.getUrl() + "\" style=\"width:60px;height:60px;");

                }
            }

            // html实体字符转为符号
            LogUtils2.logDebug("Community-richEditText " + decodeHtmlEntities(content));
            validateAndPublish(decodeHtmlEntities(content), true);
        }
    }

    /**
     * Checks run in order: cover present (uploaded URL or a local crop), title, body text, the
     * risk dialog, keys, region or topic. Each failure shows a toast and returns false. With
     * allPublish true and every check passed, it shows the overlay and calls submitPost.
     */
    public boolean validateAndPublish(final String content, boolean allPublish) {
        if (TextUtils.isEmpty(coverUrl) && TextUtils.isEmpty(selectedImagePath)) {
            ToastUtils.showReplacingToast("请上传封面");
            return false;
        }
        String title = titleEditText.getText().toString();
        String customRichText = contentEditText.getText().toString();
        if (TextUtils.isEmpty(title)) {
            ToastUtils.showReplacingToast("未输入标题");
            return false;
        }
        if (TextUtils.isEmpty(customRichText)) {
            ToastUtils.showReplacingToast("未输入内容");
            return false;
        }

        final String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");

        // The dialog timestamp is stored per account name; -1 means the user chose never to see it
        // again.
        long dialogShowTime = DefaultPrefs.getInstance().getLong("risk_warning_dialog_time" + accountName, 0L);
        final long now = System.currentTimeMillis();
        /**
         * 风险提示 48小时弹一次
         */
        if (dialogShowTime != -1 && now - dialogShowTime > 48 * 60 * 60 * 1000L &&
                (Validator.isPositiveInteger(title) || Validator.isPositiveInteger(customRichText))) {
            final RiskWarningDialog dialog = new RiskWarningDialog(CommunityPublishKeyPostActivity.this);
            dialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A checked box stores -1 to stop the dialog for this account; otherwise the
                    // current time restarts the 48-hour window.
                    long saveTime = dialog.isChecked() ? -1L : now;
                    DefaultPrefs.getInstance().putLong("risk_warning_dialog_time" + accountName, saveTime);
                }
            });
            dialog.show();
            return false;
        }

        // Keys are required unless keyJson came from edit mode; the else-if makes the region check
        // run only when keys are present.
        if (keyDataList.isEmpty() && TextUtils.isEmpty(keyJson)) {
            ToastUtils.showReplacingToast("请上传键位");
            return false;
        } else if (!regionOrTopicSelected) {
            ToastUtils.showReplacingToast("请选择专区或话题");
            return false;
        }

        if (allPublish) {
            progressLayout.setVisibility(View.VISIBLE);
            pushButton.setEnabled(false);
            submitPost(content);

        }

        return true;

    }

    /**
     * Sends the post. The HTML body is Base64 encoded with Base64.DEFAULT, which wraps lines, and
     * the request parameters are appended in a fixed order that ParamsBuilder passes to the
     * "bbsKeyPost" call.
     */
    public void submitPost(String processedRichText) {
        LogUtils2.logDebug("Community-param-content content:" + processedRichText);

        int[] screenSize = SystemUtils.getScreenSize(true);////获取当前用户的屏幕尺寸
        String content = Base64.encodeToString(processedRichText.getBytes(), Base64.DEFAULT);

        String mappingDataJson;
        // A keyJson from edit mode is sent as received; otherwise keyDataList is serialized to
        // JSON and then Base64 encoded.
        if (!TextUtils.isEmpty(keyJson))
            mappingDataJson = keyJson;
        else {
            mappingDataJson = new Gson().toJson(keyDataList);
            LogUtils2.logDebug("Community-param mappingDataListJson:" + mappingDataJson);
            mappingDataJson = Base64.encodeToString(mappingDataJson.getBytes(), Base64.DEFAULT);
        }

        String accountName = StringUtils.encode(DefaultPrefs.getInstance().getString("key_account_name", ""));

        LogUtils2.logDebug("Community-param title:" + titleEditText.getText().toString());
        LogUtils2.logDebug("Community-param regionId:" + regionId);
        LogUtils2.logDebug("Community-param postId:" + postId);
        LogUtils2.logDebug("Community-param screenSize:" + screenSize[0] + "*" + screenSize[1]);
        LogUtils2.logDebug("Community-param topicsId:" + topicsId);
        LogUtils2.logDebug("Community-param topicsName:" + topicsName);
        LogUtils2.logDebug("Community-param coverUrl:" + coverUrl);
        LogUtils2.logDebug("Community-param videoUrl:" + videoUrl);


        hideKeyboard();
        HashMap<String, String> params = ApiUrlBuilder.buildParams("bbsKeyPost", new ParamsBuilder()
                .addCommonParams()
                .append(accountName)
                .append(titleEditText.getText().toString())
                .append(content)

                .append(regionId)
                .append(mappingDataJson)
                .append(postId)
                .append(screenSize[0] + "*" + screenSize[1])
                .append(coverUrl)
                .append(videoUrl)
                 .append(topicsId)
                 .append(topicsName)
                 .append(activeId)
        );

        new RequestBuilder()
                .url(AppUrls.getPubUrl())
                .method(1)
                .params(params)
                .cache(false)
                .build()
                .execute(new ResponseCallback<BaseDataResult<PushPostResult>>() {

                    @Override
                    public void onSuccess(BaseDataResult<PushPostResult> data, boolean isCache) {
                        LogUtils2.logDebug("Community-onSuccess " + new Gson().toJson(data));
                        progressLayout.setVisibility(View.GONE);
                        uploadProgress = 0;

                        BusProvider.post(new PushPostSuccessEvent());
                        // A success response whose message equals this posting-interval text only
                        // shows it as a toast; the screen stays open and the compressed video is
                        // kept.
                        if ("发帖间隔请大于20秒".equals(data.getMsg())) {
                            Toast.makeText(CommunityPublishKeyPostActivity.this, "发帖间隔请大于20秒", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(CommunityPublishKeyPostActivity.this, "发布成功", Toast.LENGTH_SHORT).show();
                            // On a real success the temporary video is deleted; a new post opens
                            // its returned URL in a web view, while an edit posts ReloadEvent, and
                            // the screen then closes.
                            deleteCompressedVideo();
                            PushPostResult responseData = data.getData();
                            String postUrl = responseData.getPostUrl();
                            if (!isEdit)
                                CommonWebviewActivity.startWithUrl(CommunityPublishKeyPostActivity.this, postUrl);
                            else {
                                BusProvider.post(new ReloadEvent());
                            }
                            CommunityPublishKeyPostActivity.this.finish();
                        }

                        pushButton.setEnabled(true);

                    }

                    @Override
                    public void onFailed(BaseDataResult<PushPostResult> data) {
                        // Failure, empty-data and error-code responses all remove the temporary
                        // video and re-enable the publish button.
                        deleteCompressedVideo();
                        progressLayout.setVisibility(View.GONE);
                        uploadProgress = 0;

                        Toast.makeText(CommunityPublishKeyPostActivity.this, "" + data.getMsg(), Toast.LENGTH_SHORT).show();
                        LogUtils2.logDebug("Community-onFailed " + new Gson().toJson(data));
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
                        LogUtils2.logDebug("Community-errorCode " + code);
                        progressLayout.setVisibility(View.GONE);

                        pushButton.setEnabled(true);
                    }
                }, "bbsKeyPost");
    }

    /**
     * Removes the compressed upload copy once it is no longer needed; the user's original video is
     * never touched here.
     */
    private void deleteCompressedVideo() {
        if (!TextUtils.isEmpty(compressedVideoPath)) {
            File file = new File(compressedVideoPath);
            if (file.exists()) {
                file.delete();

            }
        }
    }

    /**
     * Focuses the content editor first, since showSoftInput applies to the view given.
     */
    public void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        contentEditText.requestFocus();
        imm.showSoftInput(contentEditText, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        // When nothing has focus, a new unattached view is used just to get a window token.
        View view = getCurrentFocus();
        if (view == null) view = new View(CommunityPublishKeyPostActivity.this);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Click routing: region selection, publish, body pictures, emoji panel, closing the panel
        // from either editor, back, and the cover or video pickers.
        if (v.getId() == R.id.select_special_area || v.getId() == R.id.iv_area_arrow) {
            startActivityForResult(new Intent(this, SelectRegionActivity.class), requestCodeSelectRegion);
        } else if (v.getId() == R.id.btn_push) {
            checkAndPublish();

        } else if (v.getId() == R.id.imageView_select) {
            openPicker(com.luck.picture.lib.config.PictureMimeType.ofImage(), REQUEST_CODE_SELECT);
        } else if (v.getId() == R.id.iv_emoji) {

            // The keyboard is hidden first and the panel is shown 100 ms later.
            hideKeyboard();
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    emojiLayout.setVisibility(View.VISIBLE);

                }
            }, 100);
        } else if (v.getId() == R.id.title_edittext || v.getId() == R.id.richEditText) {

            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            }

        } else if (v.getId() == R.id.comment_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_re_upload || v.getId() == R.id.choose_cover_default_layout) {
            // Re-upload and the empty cover area accept either an image or a video; the change
            // buttons limit the picker to one kind.
            openPicker(com.luck.picture.lib.config.PictureMimeType.ofAll(), requestCodeSelectMedia);
        } else if (v.getId() == R.id.btn_change_cover) {
            openPicker(com.luck.picture.lib.config.PictureMimeType.ofImage(), requestCodeSelectMedia);
        } else if (v.getId() == R.id.btn_change_video) {
            openPicker(com.luck.picture.lib.config.PictureMimeType.ofVideo(), requestCodeSelectMedia);
        } else if (v.getId() == R.id.iv_key_select || v.getId() == R.id.tv_key_select) {

            // Fewer than 9 entries opens the key chooser, so at most 9 keys can be attached; its
            // result arrives with result code 8200.
            if (keyDataList.size() < 9) {
                FragmentLauncher.openFragment4162ForResult(CommunityPublishKeyPostActivity.this,true, requestCodeSelectKeys);
            } else {
                ToastUtils.showReplacingToast("上传键位不能超过9个");
            }
        }

    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
            if (emojiLayout.getVisibility() == View.VISIBLE) {
                emojiLayout.setVisibility(View.GONE);
            }

        }
    }

    /**
     * Loads the picture with Glide, skipping both the memory and disk caches, renders the inflated
     * item view into a bitmap and sets a rich span over start..end in the shared spannable. The
     * whole editor text is replaced on each load, so spans show up one by one as their images
     * finish.
     */
    public void addRichEditorImageSpan(@NonNull BlockImageSpanVm richEditorImage, SpannableString spannable, String url, int start, final int end, final String emojiTag, final com.yuruiyin.richeditor.callback.OnImageClickListener callback) {
        final View itemView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = itemView.findViewById(R.id.image);
        final ImageView videoIconImage = itemView.findViewById(R.id.ivVideoIcon);
        final TextView gifOrLongImageMark = itemView.findViewById(R.id.tvGifOrLongImageMark);

        contentEditText.getRichUtils();
        Glide.with(this).load(url).asBitmap().skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.NONE).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> glideAnimation) {
                LogUtils2.logDebug("Community-url " + url);
                imageView.setImageBitmap(resource);
                imageView.setCornerRadius(10F);
                videoIconImage.setVisibility(View.GONE);
                gifOrLongImageMark.setVisibility(richEditorImage.isGif() ? View.VISIBLE : View.GONE);
                int rignt = getResources().getDimensionPixelSize(R.dimen.px551);
                int emotionSize = getResources().getDimensionPixelSize(R.dimen.px120);
                ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();

                // Emoji become 120-dimension square inline spans whose source is the emoji tag, so
                // Html.toHtml later writes the tag; other pictures become 1080-wide block spans
                // with their URL as source and the click callback attached.
                if (url.contains("emotion")) {
                    layoutParams.width = emotionSize;
                    layoutParams.height = emotionSize;
                    com.yuruiyin.richeditor.utils.ViewUtil.layoutView(itemView, emotionSize, rignt);
                    com.yuruiyin.richeditor.span.InlineImageSpan richEditorEmojiSpan = new com.yuruiyin.richeditor.span.InlineImageSpan(CommunityPublishKeyPostActivity.this, com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(itemView), richEditorImage);
                    richEditorEmojiSpan.setSource(emojiTag);
                    spannable.setSpan(richEditorEmojiSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                } else {
                    layoutParams.width = 1080;
                    layoutParams.height = rignt;
                    com.yuruiyin.richeditor.utils.ViewUtil.layoutView(itemView, 1080, rignt);
                    com.yuruiyin.richeditor.span.BlockImageSpan richEditorImageSpan = new com.yuruiyin.richeditor.span.BlockImageSpan(CommunityPublishKeyPostActivity.this, com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(itemView), richEditorImage);
                    richEditorImageSpan.setSource(url);
                    spannable.setSpan(richEditorImageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    richEditorImageSpan.setOnClickListener(callback);

                }

                contentEditText.setText(spannable);
            }
        });

    }

    /**
     * 该方法用来将html实体字转为符号
     *
     * @param str 含有html实体字的字串
     * @return 返回html实体字转化为符号的字串
     */
    private String decodeHtmlEntities(String str) {

        // Null and empty input are returned as they are.
        if (str == null || str.length() == 0) {
            return str;
        }
// 替换16进制数
        int beginIndex = 0;
        int endIndex = -1;
        StringBuffer sb = new StringBuffer();
        // Walks the text from one "&#" to the next ";" and decodes each numeric character
        // reference with Html.fromHtml, keeping the text between references as it is. For example
        // "x&#20320;&#22909;y" becomes "x你好y". Input without "&#" is returned unchanged.
        while (beginIndex > -1) {
            // 确認開始位置
            if (beginIndex == 0) {
                beginIndex = str.indexOf("&#");
                if (beginIndex == endIndex) {
                    beginIndex = -1;
                } else {
                    if (beginIndex > 0) {
                        sb.append(str.substring(0, beginIndex));
                    }
                }
            }
            if (beginIndex == -1) {
                return str;
            }

            // 确認結束位置
            endIndex = str.indexOf(";", beginIndex + 2); // "&#"の次の文字からとなる
            if (endIndex != -1) {
                String sentence = str.substring(beginIndex, endIndex + 1);
                try {
                    // HTMLタグの場合、多少処理が必要となる
                    Spanned spanned = Html.fromHtml(sentence);
                    sb.append(spanned);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }

            // 次の開始位置を確認する
            beginIndex = str.indexOf("&#", endIndex);

            // ループの終了
            if ((beginIndex - endIndex) > 1) {
                sb.append(str.substring(endIndex + 1, beginIndex));
            }
            // After the last reference, any text following its ";" is appended before the loop
            // ends.
            if (beginIndex == -1) {
                int size = str.length();
                if (endIndex + 1 != size) {
                    sb.append(str.substring(endIndex + 1, size));
                }
            }
        }
        return sb.toString();


    }

    @Override
    public void onBackPressed() {
        // Leaves at once when title, body and cropped cover are all empty; otherwise a confirm
        // dialog is shown, and only its ok button closes the screen.
        if (TextUtils.isEmpty(titleEditText.getText().toString()) &&
                TextUtils.isEmpty(contentEditText.getText().toString()) && TextUtils.isEmpty(selectedImagePath)) {
            finish();
        } else {
            WxBindFailDialog dialog = new WxBindFailDialog(CommunityPublishKeyPostActivity.this);
            dialog.setTitle(getString(R.string.warning_exit_post_edit))
                    .setContent(null)
                    .setOkText(getString(R.string.exit_ok))
                    .setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (v.getId() == R.id.ok) {
                                finish();
                            }
                        }
                    })
                    .show();
        }
    }

    /**
     * Rich editor for the post body; its Editable holds the image spans and placeholder tags, and
     * Html.toHtml of it is the HTML that gets sent.
     */
    private RichEditText contentEditText;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_key_release;
    }
}
