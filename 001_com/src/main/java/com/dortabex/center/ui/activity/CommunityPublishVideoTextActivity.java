/*
 * Lets a user compose or edit a community video post, which has a title, a rich-text body with
 * emoji and inline images, a video with a cropped cover, a region and a list of topics, and then
 * uploads the media and submits the post. bindViews wires the views and, when the intent carries a
 * PostDetailBean, fillFromPost and rebuildImageSpans restore the post into the editor. A picked
 * video goes through handleMedia, then openImageCrop, then the crop result in onActivityResult,
 * which together set the local cover and video paths. publish checks phone binding and then either
 * compresses and uploads media (uploadVideo, then uploadFiles) or goes straight to
 * checkPublishable and submitPost. The local/remote pairs localVideoPath/remoteVideoUrl and
 * localCoverPath/videoCoverUrl decide whether an upload is needed, and emojiEntities maps
 * placeholder tags in the editor HTML to emoji URLs that are swapped in before submission.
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
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.video.compress.listener.ProgressListener;
import com.video.compress.VideoCompressor;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.gson.Gson;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.entity.LocalMedia;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.ui.ImageCropActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.mabeijianxi.smallvideorecord2.FileUtils;
import com.makeramen.roundedimageview.RoundedImageView;
import com.yuruiyin.richeditor.RichEditText;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.application.AppUrls;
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
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PushPostSuccessEvent;
import com.dortabex.center.business.otto.ReloadEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.callback.SimpleTextWatcher;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.tools.GlideImageLoader;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.VideoUploadView;
import com.dortabex.center.ui.widget.WordWrapLayout;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.ui.widget.dialog.WxBindFailDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.HtmlUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.Validator;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.SystemUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.SneakyThrows;

public class CommunityPublishVideoTextActivity extends BaseImmersiveFragmentActivity implements View.OnFocusChangeListener {

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult;
     * mediaRequestCode is the only one used for the gallery picker, while the cover crop is
     * launched with its own code 1002 and recognised by result code 1004.
     */
    private final int topicRequestCode = 292;
    private final int regionRequestCode = 289;
    private final int bindPhoneRequestCode = 291;
    private final int mediaRequestCode = 307;
    private WordWrapLayout topicLayout;
    private View lineView;
    private RichEditText contentEdit;
    private ScrollView scrollView;
    private CommonEmojiLayout emojiLayout;
    /**
     * Each entry pairs a tag, used as the image source of an inserted emoji span, with the emoji's
     * URL. The delete-key listener prunes entries whose tag no longer appears in the editor HTML,
     * and before submission each tag in the HTML is replaced by its URL.
     */
    private List<ReplaceEntity> emojiEntities = new ArrayList<>();
    /**
     * Holds the last region returned by the region picker; only its id, name and icon are copied
     * out, into regionId, specialAreaText and regionSelectView.
     */
    private SelectRegionTopicBean selectedRegion;
    private List<ImageUrl> imageUrls = new ArrayList<>();
    private View progressLayout;
    private View rootView;
    private View pushButton;
    private ImageView regionTypeView;
    private EditText titleEdit;
    private TextView specialAreaText;
    /**
     * Zero means no region is chosen; it is set either from a positive region id in the restored
     * post or from the region picker, and it is sent as an integer parameter in submitPost.
     */
    private int regionId = 0;
    /**
     * Topics attached to the post. fillFromPost, the topic picker result and the chip close
     * buttons all edit this list, and checkPublishable rejects the post while it is empty.
     */
    private List<PostDetailBean.TopicsNameArr> topics = new ArrayList<>();
    /**
     * Taken from the restored post and sent unchanged as the last request parameter; it stays
     * empty for a new post.
     */
    private String activeId = "";

    /**
     * Opens an empty composer; no postDetailBean extra is set, so bindViews skips restoring a
     * post.
     */
    public static void start4(Context context) {
        Intent intent = new Intent(context, CommunityPublishVideoTextActivity.class);
        context.startActivity(intent);
    }

    /**
     * Passes the post to restore. Whether title, body and cover are restored depends on the bean's
     * own isEdit flag, not on which starter was used.
     */
    public static void startEdit(Context context, PostDetailBean postDetailBean) {
        Intent intent = new Intent(context, CommunityPublishVideoTextActivity.class);
        intent.putExtra("postDetailBean", postDetailBean);
        context.startActivity(intent);
    }

    /**
     * Created when the activity is constructed, so it posts to the main thread's looper; it runs
     * the delayed span rebuild, the delayed upload start and the delayed handling of the finished
     * compression.
     */
    private Handler handler = new Handler();
    private boolean isEdit;
    private PostDetailBean postDetail;
    private String postId;
    /**
     * 48 hours in milliseconds: 48 × 60 × 60 × 1000 = 172,800,000 ms, the minimum gap between two
     * risk warnings for the same account.
     */
    private final long riskWarningInterval = 48 * 60 * 60 * 1000L;
    private TextView titleCountText;
    /**
     * Remote cover URL. It is cleared when a new cover is cropped and filled from the upload
     * response, so an empty value next to a non-empty localCoverPath means the cover still needs
     * uploading.
     */
    private String videoCoverUrl = "";
    /**
     * Path of the cropped cover image. It is sent as "file0" in every upload, and onBackPressed
     * treats it as unsaved work.
     */
    private String localCoverPath = "";
    private VideoUploadView videoUploadView;
    /**
     * Remote video URL from the restored post or the upload response; handleMedia clears it when a
     * new video is picked, which makes publish upload the local file.
     */
    private String remoteVideoUrl = "";
    /**
     * Set only when the cover crop returns, by promoting selectedVideoPath, so a picked video
     * counts as chosen only after its cover has been cropped.
     */
    private String localVideoPath = "";
    /**
     * Video path from the gallery, held until the cover crop finishes and then copied into
     * localVideoPath.
     */
    private String selectedVideoPath = "";
    private ImagePicker imagePicker;
    private ImageView regionSelectView;
    /**
     * Output file of the compressor. It is written on the background thread in uploadVideo and
     * read again when the completed upload map is built.
     */
    private String compressedVideoPath;
    /**
     * Last compression progress reported. Once it reaches 1, later progress callbacks are ignored
     * so the upload starts only once; failure and submit results reset it to 0.
     */
    private float uploadProgress;


    @Override
    protected void bindViews() {
        // The post extra is read first so that the fields it fills (topics, activeId, cover and
        // video URLs) are ready before fillFromPost runs at the end of this method.
        super.bindViews();
        Serializable serializableExtra = getIntent().getSerializableExtra("postDetailBean");

        if (serializableExtra != null) {
            postDetail = (PostDetailBean) serializableExtra;
            activeId = postDetail.getActiveId();
            // A null topic list from the bean is ignored, so topics keeps its empty list and is
            // never null here.
            if (postDetail.getTopicsNameArr() != null) {
                topics = postDetail.getTopicsNameArr();
            }
            isEdit = postDetail.isEdit();
            postId = postDetail.getPostId();
            videoCoverUrl = postDetail.getVideoCover();
            remoteVideoUrl = postDetail.getVideoUrl();
        }
        // Applies the project's fullscreen keyboard-height adjustment to this activity before any
        // views are wired.
        KeyboardHeightHelper.assistActivityFullscreen(this, true);
        findViewAttachOnclick(R.id.imageView_select);
        findViewAttachOnclick(R.id.video_select);
        findViewAttachOnclick(R.id.iv_emoji);
        findViewAttachOnclick(R.id.comment_back);
        findViewAttachOnclick(R.id.iv_area_arrow);
        titleEdit = (EditText) findView(R.id.title_edittext);
        titleEdit.setOnClickListener(this);
        titleCountText = (TextView) findView(R.id.tv_title_count);
        // Updates the title counter text. The coloured span covers the first one or two characters
        // of that text, chosen from the digit count of the title length: a 9-character title gives
        // a span of 1 and a 12-character title gives 2.
        titleEdit.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                if (!TextUtils.isEmpty(s)) {

                    int length = s.length() >= 10 ? 2 : 1;
                    String str = String.format("", s.length());

                    SpannableString content = new SpannableString(str);
                    content.setSpan(new ForegroundColorSpan(ContextCompat.getColor(CommunityPublishVideoTextActivity.this, R.color
                            .color_252525)), 0, length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    titleCountText.setText(content);
                } else {
                    String str = String.format("", 0);
                    titleCountText.setText(str);
                }
            }
        });
        scrollView = (ScrollView) findView(R.id.scrollView);
        contentEdit = (RichEditText) findViewAttachOnclick(R.id.richEditText);
        rootView = (View) findView(R.id.root);
        // The root view takes focus so that neither text field starts focused; onResume repeats
        // this after the scroll.
        rootView.requestFocus();
        titleEdit.setOnFocusChangeListener(this);
        contentEdit.setOnFocusChangeListener(this);
        specialAreaText = (TextView) findViewAttachOnclick(R.id.select_special_area);
        regionSelectView = (ImageView) findViewAttachOnclick(R.id.iv_select_region);
        regionTypeView = (ImageView) findViewAttachOnclick(R.id.iv_region_type);
        findViewAttachOnclick(R.id.topic_linear_layout);
        lineView = (View) findView(R.id.line_view);
        topicLayout = (WordWrapLayout) findView(R.id.word_wrap_layout);
        findViewAttachOnclick(R.id.emoji_linear_layout);
        emojiLayout = (CommonEmojiLayout) findView(R.id.emoji_layout);
        // An emoji is inserted as a block image whose source is the current time in milliseconds
        // as a string. The same tag is recorded with the emoji URL so the tag can be swapped for
        // the URL when the post is submitted.
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData data) {
                ImageVm imageVm = new ImageVm();
                String tag = "" + System.currentTimeMillis();
                insertEmoji(imageVm, false, data.getEmotionImage(), tag);
                ReplaceEntity replaceEntity = new ReplaceEntity();
                replaceEntity.setTag(tag);
                replaceEntity.setUrl(data.getEmotionImage());
                emojiEntities.add(replaceEntity);
            }

            @Override
            public void onDone() {
                // Done closes the emoji panel and returns focus and the keyboard to the body
                // editor.
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                showKeyboard();
            }
        });
        pushButton = (View) findViewAttachOnclick(R.id.btn_push);
        progressLayout = findViewById(R.id.progress_layout);
        progressLayout.setOnClickListener(this);

        // After a delete key, the body is rendered to HTML and every emoji entry whose tag is no
        // longer in it is dropped. The loop runs from the end so that removing an entry does not
        // shift the indexes still to be visited.
        contentEdit.setIKeyListener(new RichEditText.IKeyListener() {
            @Override
            public void onKey(View view, int line, KeyEvent event) {
                if (KeyEvent.KEYCODE_DEL == event.getKeyCode()) {
                    String richText = Html.toHtml(contentEdit.getText());
                    List<ReplaceEntity> list = emojiEntities;
                    for (int i = list.size() - 1; i >= 0; i--) {
                        ReplaceEntity replaceEntity = list.get(i);
                        if (!richText.contains(replaceEntity.getTag())) {
                            emojiEntities.remove(replaceEntity);
                        }
                    }
                }
            }
        });
        // Sets up the shared ImagePicker for cropping covers: Glide loading, no camera, and a
        // rectangular crop whose focus frame and output are both 562 × 992 pixels. openImageCrop
        // relies on this setup.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusWidth(562);
        imagePicker.setFocusHeight(992);
        imagePicker.setOutPutX(562);
        imagePicker.setOutPutY(992);
        videoUploadView = (VideoUploadView) findViewById(R.id.video_upload_view);
        // Cover actions from the upload widget: id 2 picks a new video and id 1 picks an image;
        // both open the single-selection picker with mediaRequestCode.
        videoUploadView.setListener(new VideoUploadView.OnCoverActionListener() {
            @Override
            public void onCoverAction(int id) {

                if (id == 2) {
                    openPicker(com.luck.picture.lib.config.PictureMimeType.ofVideo(), mediaRequestCode,1);
                } else if (id == 1) {
                    openPicker(com.luck.picture.lib.config.PictureMimeType.ofImage(), mediaRequestCode,1);
                }
            }
        });
        // Runs last because it writes into the views bound above.
        fillFromPost();

    }


    /**
     * Title, body and cover are restored only in edit mode, while region and topics are restored
     * whenever a post was passed in.
     */
    private void fillFromPost() {
        PostDetailBean post = this.postDetail;
        if (post != null) {
            if (this.isEdit) {
                String title = post.getTitle();
                if (!TextUtils.isEmpty(title)) {
                    titleEdit.setText(title);
                }
                String content = this.postDetail.getContentHtml();
                Log.d("Community-content",content);
                // The video tag found in the body HTML is replaced by an img whose source is the
                // literal "video". Html.fromHtml then turns it into an ImageSpan that
                // rebuildImageSpans recognises and leaves untouched.
                String originUrl = HtmlUtils.findVideoTag(content);
                if (originUrl!=null){
                    Log.d("Community-filter",originUrl);
                    content=content.replace(originUrl,"<img src=\"video\">");
                }
                contentEdit.setText(Html.fromHtml(content));
                contentEdit.setLongClickable(true);
                contentEdit.setTextIsSelectable(false);
                // rebuildImageSpans runs 500 ms later on the main-thread handler, after the HTML
                // set above is already in the editor.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        rebuildImageSpans();
                    }
                },500);
                // A remote cover from the post is shown with the cover chooser; localCoverPath
                // stays empty, so publish does not upload the cover again.
                if (!TextUtils.isEmpty(videoCoverUrl)){
                    videoUploadView.setCover(videoCoverUrl);
                    videoUploadView.showCoverChooser();
                }

            }

            // 加载所属地区和话题，可编辑
            if (Validator.isPositiveInteger(post.getRegionId())) {
                // The region id is parsed only when the validator accepts it as a positive
                // integer; otherwise regionId stays 0 and the region row is left as it is.
                regionId = Integer.parseInt(post.getRegionId());
            }
            // 已选择地区时显示地区
            if (this.regionId> 0) {

                String regionName = this.postDetail.getRegionName();
                String regionImg = this.postDetail.getRegionImg();
                regionSelectView.setVisibility(View.VISIBLE);
                GlideUtils.loadRoundedImageWithDrawable(regionSelectView, regionImg, 12, null);
                specialAreaText.setText(regionName);
            }
            // 帖子关联的话题
            List<PostDetailBean.TopicsNameArr> topicsList = topics;
            // Without topics, the topic chips and their divider line are hidden.
            if (topicsList != null && topicsList.size() > 0) {

                showTopics();
            } else {
                topicLayout.setVisibility(View.GONE);
                lineView.setVisibility(View.GONE);
            }
        }
    }

    private void showTopics() {
        // Rebuilds every chip from topics on each call, so the views always match the list.
        topicLayout.removeAllViews();
        for (int i = 0; i < topics.size(); i++) {
            final int position = i;
            PostDetailBean.TopicsNameArr topicsNameArr = topics.get(i);
            View itemView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.topic_selected_item, null);
            String topicDataName = topicsNameArr.getTopicsName();
            TextView nameView = (TextView) itemView.findViewById(R.id.topic_item_name);
            nameView.setText(topicDataName);
            View currentItemCloseImage = itemView.findViewById(R.id.topic_item_image);
            // Each close button removes its own index and redraws. Because every redraw captures
            // fresh indexes, removing item 0 of three turns the old item 1 into position 0.
            currentItemCloseImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    topics.remove(position);
                    showTopics();
                }
            });
            topicLayout.addView(itemView);
        }
        // The chip area and its divider line are shown only while at least one topic remains.
        if (topics.size() > 0) {
            topicLayout.setVisibility(View.VISIBLE);
            lineView.setVisibility(View.VISIBLE);
        } else {
            topicLayout.setVisibility(View.GONE);
            lineView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted to the scroll view so it runs after layout: the page is scrolled to the top and
        // the root view takes focus back from the editors.
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(ScrollView.FOCUS_UP);
                rootView.requestFocus();
            }
        });
    }

    /**
     * Turns the plain ImageSpans produced by Html.fromHtml into the editor's own image spans. The
     * first pass inserts a newline before every image that is neither the video placeholder nor an
     * emoji. spanned is the editor's own text object, so span positions read afterwards already
     * include those newlines. The second pass copies the text and replaces each span through
     * insertImageSpan.
     */
    public void rebuildImageSpans() {
        final Spanned spanned = contentEdit.getText();
        ImageSpan[] imageSpans = spanned.getSpans(0, spanned.length(), ImageSpan.class);
        for (ImageSpan imageSpan : imageSpans) {

            String url = imageSpan.getSource();
            int start = spanned.getSpanStart(imageSpan);
            //在图片前插入换行符
            if (!"video".equals(url) && !url.contains("emotion")){
                contentEdit.getText().insert(start,"\n");
            }
        }
        Editable editable = contentEdit.getText();
        SpannableString spannableString=new SpannableString(editable);
        // imageSpans still holds the spans collected before the newlines were inserted; their
        // current start and end are read again from spanned for each one.
        for (ImageSpan imageSpan : imageSpans) {

            String url = imageSpan.getSource();
            int start = spanned.getSpanStart(imageSpan);
            int end = spanned.getSpanEnd(imageSpan);
            // The "video" placeholder keeps its original span; every other image is replaced.
            if (!"video".equals(url)){

                ImageVm imageVm = new ImageVm();
                com.yuruiyin.richeditor.model.BlockImageSpanVm imageOptions = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(imageVm);
                imageOptions.setLong(false);
                String tag = "";
                if (url.contains("emotion")){
                    // Emoji are sized by the px120 dimension and registered under a new tag, so
                    // restored emoji are replaced by their URL on submit just like newly inserted
                    // ones.
                    imageOptions.setWidth(getResources().getDimensionPixelSize(R.dimen.px120));
                    ReplaceEntity replaceEntity=new ReplaceEntity();
                    // The tag adds the list size to the current time so that emoji restored in one
                    // pass get different tags: at time T with 2 existing entries the next tag is
                    // T+2 and the one after is T+3.
                    tag=""+(System.currentTimeMillis()+emojiEntities.size());
                    replaceEntity.setTag(tag);
                    replaceEntity.setUrl(url);
                    emojiEntities.add(replaceEntity);
                }else if (url.contains(".gif") || url.contains(".GIF")) {
                    imageOptions.setGif(true);
                    imageOptions.setWidth(1080);
                } else {
                    imageOptions.setGif(false);
                    imageOptions.setWidth(1080);
                }

                // The old span is removed from the copy before insertImageSpan sets a new one over
                // the same start and end.
                spannableString.removeSpan(imageSpan );
                String finalTag = tag;
                Log.d("Community-Clickable","imageSrc:"+url);
                // Clicking a restored image opens a preview of that single image at index 0;
                // clicks on emoji are ignored.
                insertImageSpan(imageOptions,spannableString,url,start,end,finalTag,new com.yuruiyin.richeditor.callback.OnImageClickListener() {
                    @Override
                    public void onClick(com.yuruiyin.richeditor.span.BlockImageSpan imageSpan) {
                        if (url.contains("emotion")){
                            return;
                        }
                        List<LocalMedia> selectList = new ArrayList<>();
                        LocalMedia localMedia = new LocalMedia();
                        localMedia.setPath(url);
                        selectList.add(localMedia);
                        PictureSelector.create(CommunityPublishVideoTextActivity.this)
                                .openGallery(com.luck.picture.lib.config.PictureMimeType.ofImage())
                                .enableCrop(false);
                        PictureSelector.create(CommunityPublishVideoTextActivity.this).externalPicturePreview(0,selectList);
                    }
                });
            }
        }
    }

    /**
     * Opens the gallery for the given media type with between 1 and num items. Camera captures go
     * to AppConfig.PICTURE_DIR, recording is capped at 300 seconds, and GIFs are allowed only for
     * request code 188, which this activity never passes.
     */
    public void openPicker(int mimeType,int requestCode,int num) {


        PictureSelector.create(this)
                .openGallery(mimeType)
                .theme(R.style.picture_default_style)
                .maxSelectNum(num)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(1)
                .previewImage(true)
                .previewVideo(true)
                .enablePreviewAudio(false)
                .isCamera(true)
                .isZoomAnim(true)
                .setOutputCameraPath(AppConfig.PICTURE_DIR)
                .enableCrop(false)
                .videoQuality(1)
                .glideOverride(160, 160)
                .isGif(requestCode==188)
                .openClickSound(false)
                .compressGrade(4)
                .minimumCompressSize(1024)
                .compressMaxKB(500)
                .recordVideoSecond(300)
                .forResult(requestCode);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is dispatched by request code; the crop activity's result arrives with
        // result code 1004 and is handled in the else branch.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case regionRequestCode:
                    selectedRegion = (SelectRegionTopicBean) data.getSerializableExtra("selectRegionTopicBean");
                    String regionName = selectedRegion.getRegionName();
                    String regionIcon = selectedRegion.getRegionIcon();
                    // An empty region id maps to 0 and hides the region icon; the region name text
                    // is left unchanged in that case.
                    regionId = TextUtils.isEmpty(selectedRegion.getRegionId()) ? 0 : Integer.parseInt(selectedRegion.getRegionId());
                    if (regionId == 0) {

                        regionSelectView.setVisibility(View.GONE);
                    } else {

                        regionSelectView.setVisibility(View.VISIBLE);
                        GlideUtils.loadRoundedImageWithDrawable(regionSelectView, regionIcon, 12, null);
                        specialAreaText.setText(regionName);
                    }
                    break;
                case topicRequestCode:

                    // The picker result replaces the whole topic list rather than merging with it.
                    // A null result leaves the current topics as they are.
                    List<SelectRegionTopicBean> topicBeans = (List<SelectRegionTopicBean>) data.getSerializableExtra
                            ("topicBeans");
                    if (topicBeans != null) {

                        if (this.topics == null) {
                            this.topics = new ArrayList<>();
                        }
                        this.topics.clear();
                        for (int i = 0; i < topicBeans.size(); i++) {
                            SelectRegionTopicBean selectRegionTopicBean = topicBeans.get(i);
                            PostDetailBean.TopicsNameArr topicsNameArr = new PostDetailBean.TopicsNameArr();
                            topicsNameArr.setTopicsName(selectRegionTopicBean.getTopicsName());
                            topicsNameArr.setTopicsId(selectRegionTopicBean.getTopicsId());
                            this.topics.add(topicsNameArr);
                        }
                        showTopics();
                    }
                    break;
                // Binding a phone number succeeded, so the publish attempt that triggered it is
                // retried.
                case bindPhoneRequestCode:

                    publish();
                    break;
                case mediaRequestCode:
                    // Each selected item goes through handleMedia; the picker is always opened
                    // with a maximum of 1, so this is one item in practice.
                    List<LocalMedia> resultLocalMedia = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0, len = resultLocalMedia.size(); i < len; i++) {
                        handleMedia(resultLocalMedia.get(i));
                    }

                    break;
                default:
                    break;
            }
        } else if (resultCode == 1004) {
            if (data != null) {
                ArrayList<ImageItem> images = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                localCoverPath = images.get(0).path;
                videoCoverUrl = "";
                if (!TextUtils.isEmpty(selectedVideoPath)){

                    localVideoPath = selectedVideoPath;
                }
                videoUploadView.setCover(localCoverPath);
                videoUploadView.showCoverChooser();
            }
        }
    }

    @SneakyThrows
    private void handleMedia(LocalMedia localMedia) {
        int type = com.luck.picture.lib.config.PictureMimeType.isPictureType(localMedia.getPictureType());
        String path = localMedia.getPath();
        if (TextUtils.isEmpty(path)) {
            return;
        }
        // Videos over 50 MB are rejected: 1024 × 1024 × 50 = 52,428,800 bytes, so a 60 MB file
        // shows the size toast and returns.
        if (type == 2 && FileUtils.getFileSize(path) > 1024*1024*50){
            Toast.makeText(this, "视频大小不能超过50M", Toast.LENGTH_SHORT).show();
            return;
        }

        if (!Validator.fileExists(path)) {
            LogUtils2.logError("文件可能不存在了~");
            return;
        }
        switch (type) {
            case 1:
                // A picked image goes straight to cropping as a cover; no video path changes.
                openImageCrop(path);
                break;
            case 2:
                // The nearest sync frame at 2,000,000 µs (2 seconds) is saved to a file and sent
                // to cropping as the video's cover. The remote URL is cleared so the newly picked
                // video will be uploaded.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(path);
                Bitmap frameAtTime = retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                openImageCrop(SystemUtils.saveBitmap(this, frameAtTime));
                retriever.release();
                remoteVideoUrl="";
                selectedVideoPath = path;
                break;

            default:
                break;
        }
    }

    /**
     * Replaces the picker's selection with this single image and opens ImageCropActivity with
     * request 1002. The cropped path comes back in onActivityResult under result code 1004.
     */
    private void openImageCrop(String mediaPath) {

        ImageItem imageItem = new ImageItem();
        imageItem.path = mediaPath;
        imagePicker.clearSelectedImages();
        imagePicker.addSelectedImageItem(0, imageItem, true);
        Intent intent = new Intent(this, ImageCropActivity.class);
        startActivityForResult(intent, 1002);
    }

    /**
     * Inserts an emoji as a 180-wide block image whose source is the given tag; the caller records
     * the tag-to-URL pair.
     */
    private void insertEmoji(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject imageVm, Boolean isGOrLongImg, String emotion,
                             String tag) {
        com.yuruiyin.richeditor.model.BlockImageSpanVm imageOptions = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(imageVm);
        imageOptions.setLong(isGOrLongImg);
        imageOptions.setWidth(180);
        contentEdit.insertBlockImage(imageOptions, emotion, tag);
    }

    /**
     * Starts media upload 100 ms later. The cover is always sent as "file0". With a local video, a
     * background thread compresses it to half its width, height and bitrate, so 1920 × 1080 at
     * 8,000,000 becomes 960 × 540 at 4,000,000, and the result is added as "file1" before
     * uploadFiles runs on the main thread.
     */
    public void uploadVideo() {
        progressLayout.setVisibility(View.VISIBLE);
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {

                final Map<String, File> files = new HashMap<>();
                files.put("file0", new File(localCoverPath));

                if (!TextUtils.isEmpty(localVideoPath)){

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                retriever.setDataSource(localVideoPath);
                                String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                                String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                                String bitrate = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                                // Missing metadata makes parseInt throw, which lands in the catch
                                // block below and uploads the original file instead.
                                int ibitRate = Integer.parseInt(bitrate);
                                int videoWidth = Integer.parseInt(width)/2;
                                int videoHeight = Integer.parseInt(height)/2;

                                String compressFolderPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                                    "";
                                File fileGzip = new File(compressFolderPath);
                                if (!fileGzip.exists()) {
                                    fileGzip.mkdirs();
                                }
                                // The output file name is the current time in milliseconds inside
                                // the folder built above.
                                long fileName = System.currentTimeMillis();
                                compressedVideoPath = compressFolderPath + "/" + fileName+"";
                                VideoCompressor.with(getApplicationContext())
                                        .input(localVideoPath)//源文件路径
                                        .output(compressedVideoPath)
                                        .width(videoWidth)
                                        .height(videoHeight)
                                        .bitrate(ibitRate/2)
                                        .progressListener(new ProgressListener() {
                                            @Override
                                            public void onProgress(float percent) {
                                                Log.d("Community-log-progress",percent+"");
                                                // Once a progress of 1 has been recorded, further
                                                // callbacks return at once, so the completion branch
                                                // and the upload run only once.
                                                if (uploadProgress==1){

                                                    return;
                                                }
                                                uploadProgress=percent;
                                                if (percent==1){

                                                    File file = new File(compressedVideoPath);
                                                    Log.d("Community-log--file","exists : "+file.exists()+"  length "+file.length());

                                                    // The compressed file is added to the map and
                                                    // uploaded 2 seconds after the 100% callback, by way
                                                    // of the main-thread handler and then
                                                    // runOnMainThread.
                                                    handler.postDelayed(new Runnable() {
                                                        @Override
                                                        public void run() {

                                                            File file1 = new File(compressedVideoPath);
                                                            Log.d("Community-log--file1","exists : "+file1.exists()+"  length "+file1.length());

                                                            files.put("file1", new File(compressedVideoPath));
                                                            ZApplication.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {

                                                                    uploadFiles(files);
                                                                }
                                                            });
                                                        }
                                                    },2*1000L);
                                                }
                                            }
                                        }).start();

                            } catch (Exception e) {
                                e.printStackTrace();
                                // On any failure during metadata reading or compression, the
                                // original video is uploaded as "file1" and the progress is reset.
                                files.put("file1", new File(localVideoPath));
                                uploadProgress=0;
                                ZApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        uploadFiles(files);
                                    }
                                });
                            }
                        }
                    }).start();
                }else {

                    // Without a local video, only the cover is uploaded.
                    uploadFiles(files);
                }
            }
        },100);
    }

    private void uploadFiles(Map<String, File> files) {

        // The upload widget switches to progress mode, and onProgress below feeds it the upload
        // percentage.
        videoUploadView.showUploadProgress();
        ApiClient.getInstance().uploadBbsImage(files, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> baseDataResult, boolean fromCache) {
                LogUtils2.logDebug("Community-uploadCoverFile-onSuccess:" + new Gson().toJson(baseDataResult));
                // Each returned entity with a non-empty videoCover is taken as the video and
                // supplies remoteVideoUrl; every other entity supplies the cover URL. This fills
                // both halves of the local/remote pairs before the post is submitted.
                List<ImageOrVideoPathEntity> entities = baseDataResult.getData();
                for (int i = 0; i < entities.size(); i++) {
                    ImageOrVideoPathEntity entity = entities.get(i);
                    if (!TextUtils.isEmpty(entity.getVideoCover())){
                        remoteVideoUrl= entity.getUrl();
                    }else {
                        videoCoverUrl = entity.getUrl();
                    }
                }
                Editable editable = contentEdit.getText();
                LogUtils2.logDebug("Community-richEditText " + editable.toString());
                String richText = Html.toHtml(editable);
                if (emojiEntities.size() > 0) {
                    for (ReplaceEntity replaceEntity : emojiEntities) {
                        // Swaps each tag for its URL plus a style fragment: Html.toHtml writes
                        // <img src="T">, and replacing T with URL + '"
                        // style="width:60px;height:60px;' yields <img src="URL"
                        // style="width:60px;height:60px;">.
                        if (replaceEntity.getTag().contains("")) {
                            richText = richText.replace(replaceEntity.getTag(), replaceEntity.getUrl() +
                                "\" style=\"width:60px;height:60px;");
                        }
                    }
                }
                LogUtils2.logDebug("Community-richEditText " + decodeHtmlEntities(richText));
                // Runs the checks again with isSubmit true, so the post is sent right after a
                // successful upload unless a check fails.
                checkPublishable(decodeHtmlEntities(richText),true);
                videoUploadView.showUploadSuccess();
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> baseDataResult1) {
                LogUtils2.logDebug("Community-uploadCoverFile-onFailed " + new Gson().toJson(baseDataResult1));
                Toast.makeText(CommunityPublishVideoTextActivity.this, baseDataResult1.getMsg(), Toast.LENGTH_SHORT).show();
                // A failed upload hides the overlay, resets progress and re-enables publishing;
                // the URLs stay empty, so the next publish uploads again.
                progressLayout.setVisibility(View.GONE);
                uploadProgress=0f;
                pushButton.setEnabled(true);
                videoUploadView.showUploadFailure();
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
                videoUploadView.showUploadFailure();
            }

            @Override
            public void onProgress(float progress, long current, int count) {
                super.onProgress(progress, current, count);
                LogUtils2.logDebug("Community-uploadCoverFile-setProgress progress : " + progress);
                videoUploadView.setProgress(progress);
            }

            @Override
            public void onErrorCode(int status) {
                LogUtils2.logDebug("Community-uploadCoverFile-errorCode " + status);
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
                videoUploadView.showUploadFailure();
            }
        });
    }

    public void publish() {
        //判断是否绑定手机号
        final String accountVerifyInfo = DefaultPrefs.getInstance().getString("key_account_verify", "");
        if (!TextUtils.isEmpty(accountVerifyInfo)) {
            Gson gson = new Gson();
            UserVerifyStatusData userVerifyStatusData = gson.fromJson(accountVerifyInfo,
                    UserVerifyStatusData.class);
            String bindPhoneNum = userVerifyStatusData.getBindPhone();
            if (TextUtils.isEmpty(bindPhoneNum)) {
                // 跳转绑定手机号
                Intent intent = new Intent(CommunityPublishVideoTextActivity.this, BindPhoneActivity.class);
                startActivityForResult(intent, bindPhoneRequestCode);
            } else {
                //该用户绑定了手机，可以发帖
                if ((!TextUtils.isEmpty(localVideoPath) && TextUtils.isEmpty(remoteVideoUrl)) || (!TextUtils.isEmpty
                        (localCoverPath) && TextUtils.isEmpty(videoCoverUrl))){

                    if (checkPublishable("",false)) {
                        pushButton.setEnabled(false);
                        uploadVideo();
                    }
                }else {

                    // Everything is already remote, so the body HTML gets the same tag-to-URL
                    // replacement as after an upload and is submitted directly.
                    Editable editable = contentEdit.getText();
                    String richText = Html.toHtml(editable);
                    Log.d("Community-richEditText",richText);
                    if (emojiEntities.size() > 0) {
                        for (ReplaceEntity replaceEntity : emojiEntities) {
                            if (replaceEntity.getTag().contains("")) {
                                richText = richText.replace(replaceEntity.getTag(), replaceEntity.getUrl() +
                                    "\" style=\"width:60px;height:60px;");
                            }
                        }
                    }
                    Log.d("Community-richEditText ", decodeHtmlEntities(richText));
                    checkPublishable(decodeHtmlEntities(richText),true);
                }
            }
        } else {
            // 跳转绑定手机号
            Intent intent = new Intent(CommunityPublishVideoTextActivity.this, BindPhoneActivity.class);
            startActivityForResult(intent, bindPhoneRequestCode);
        }
    }

    public boolean checkPublishable(String richText,boolean isSubmit) {
        // Checks run in order: a video (remote or local), then title, content and at least one
        // topic. The first failure shows a toast and returns false.
        String titleStr = titleEdit.getText().toString();
        String contentStr = contentEdit.getText().toString();
        if (TextUtils.isEmpty(remoteVideoUrl) && TextUtils.isEmpty(localVideoPath)) {

            ToastUtils.showReplacingToast("");
            return false;
        }
        if (TextUtils.isEmpty(titleStr)) {
            ToastUtils.showReplacingToast("");
            return false;
        } else if (TextUtils.isEmpty(contentStr)) {
            ToastUtils.showReplacingToast("");
            return false;
        } else if (topics == null || topics.size() < 1) {
            ToastUtils.showReplacingToast("");
            return false;
        }
        // 标题或内容含有长串数字时弹出风险提示，48小时内不重复提示
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        String riskWarningPrefsKey = "risk_warning_dialog_time" + accountName;
        final long lastShowTime = DefaultPrefs.getInstance().getLong(riskWarningPrefsKey, 0L);
        final long now = System.currentTimeMillis();
        // The warning shows only if it was not turned off, more than 48 hours have passed since
        // the last one, and the title or body has a long number. With the last one 50 hours ago it
        // shows; with 10 hours ago the check passes.
        if (lastShowTime != -1L
                && now - lastShowTime > riskWarningInterval
                && (Validator.containsLongNumber(titleStr) || Validator.containsLongNumber(contentStr))) {
            // 显示不能发帖
            final RiskWarningDialog riskWarningDialog = new RiskWarningDialog(this);
            riskWarningDialog.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    boolean checked = riskWarningDialog.isChecked();
                    // Closing the dialog stores -1 if the box is ticked and otherwise the time the
                    // check ran. This call returns false either way, so the user must press
                    // publish again.
                    long showTime = checked ? -1L : now;
                    // 如果勾选了不再提示，记录值为-1，之后不再显示
                    DefaultPrefs.getInstance().putLong(riskWarningPrefsKey, showTime);
                }
            });
            riskWarningDialog.show();
            return false;
        } else {
            // With isSubmit false, only the checks run and true is returned; publish uses this
            // before starting an upload.
            if (isSubmit){
                progressLayout.setVisibility(View.VISIBLE);
                pushButton.setEnabled(false);
                submitPost(richText);
            }
            return true;
        }
    }


    public void submitPost(String richText) {
        Log.d("Community-param-content", "content:" + richText);
        // The screen size is only logged and is not part of the request.
        final int[] sreenSize = SystemUtils.getScreenSize(true);
        // The body HTML is encoded with the platform default charset and Base64.DEFAULT, which
        // wraps lines every 76 output characters.
        String contentBase64 = Base64.encodeToString(richText.getBytes(), Base64.DEFAULT);

        String account = StringUtils.encode(DefaultPrefs.getInstance().getString("key_account_name", ""));
        String topicsListJson = new Gson().toJson(topics);
        Log.d("Community-param", "account:" + account);
        Log.d("Community-param", "title:" + titleEdit.getText().toString());
        Log.d("Community-param", "regionId:" + regionId);
        Log.d("Community-param", "postId:" + postId);
        Log.d("Community-param", "screenSize:" + sreenSize[0] + "*" + sreenSize[1]);
        Log.d("Community-param", "topicsListJson:" + topicsListJson);
        hideKeyboard();

        String itemId = "";
        // Parameters are added in a fixed sequence: device id, encoded account, the constant 4,
        // post id, title, Base64 body, an empty value, video URL, cover URL, region id, topic JSON
        // and active id. Reordering changes what buildParams receives at each position.
        HashMap<String, String> headers = ApiUrlBuilder.buildParams(itemId, new HttpRequester.ParamBuilder().addDeviceId
                ().addParam(account).addIntParam(4).addParam(postId).addParam(titleEdit.getText()
                .toString()).addParam(contentBase64).addParam("").addParam(remoteVideoUrl).addParam(videoCoverUrl)
                .addIntParam(regionId).addParam(topicsListJson).addParam(activeId));

        HttpRequester request = new HttpRequester.RequestBuilder().setRequestUrl(AppUrls.getPubUrl
                ()).setMethod(1).setHeaders(headers).setUseCache(false).build();
        request.executeWithTag(new ResponseCallback<BaseDataResult<PushPostResult>>() {

            @Override
            public void onSuccess(BaseDataResult<PushPostResult> baseDataResult, boolean fromCache) {

                Log.d("Community-onSuccess", new Gson().toJson(baseDataResult));
                progressLayout.setVisibility(View.GONE);
                uploadProgress =0;
                // PushPostSuccessEvent is posted for every successful response, including the
                // interval message handled just below.
                BusProvider.post(new PushPostSuccessEvent());
                // When the server message equals this fixed text, it is shown as a toast and the
                // screen stays open.
                if ("\u53d1\u5e16\u95f4\u9694\u8bf7\u5927\u4e8e20\u79d2".equals(baseDataResult.getMsg())) {
                    Toast.makeText(CommunityPublishVideoTextActivity.this, "\u53d1\u5e16\u95f4\u9694\u8bf7\u5927\u4e8e20\u79d2", Toast
                            .LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CommunityPublishVideoTextActivity.this, "", Toast.LENGTH_SHORT).show();
                    String postUrl = baseDataResult.getData().getPostUrl();
                    // A new post opens its page in the web view; an edited post posts ReloadEvent
                    // instead. Both then close this screen.
                    if (!isEdit) {
                        CommonWebviewActivity.startWithUrl(CommunityPublishVideoTextActivity.this, postUrl);
                    } else {
                        BusProvider.post(new ReloadEvent());
                    }
                    finish();
                }
                // Re-enabled in every success path, including after finish().
                pushButton.setEnabled(true);
            }

            @Override
            public void onFailed(BaseDataResult<PushPostResult> baseDataResult) {
                // Failures keep all entered data and the uploaded URLs, so a retry only resubmits.
                uploadProgress =0;
                progressLayout.setVisibility(View.GONE);
                Toast.makeText(CommunityPublishVideoTextActivity.this, "" + baseDataResult.getMsg(), Toast
                        .LENGTH_SHORT).show();
                Log.d("Community-onFailed", new Gson().toJson(baseDataResult));
                pushButton.setEnabled(true);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
            }

            @Override
            public void onErrorCode(int errorCode) {

                Log.d("Community-errorCode", "" + errorCode);
                progressLayout.setVisibility(View.GONE);
                pushButton.setEnabled(true);
            }
        }, "");
    }

    public void showKeyboard() {
        // Focuses the body editor before forcing the keyboard open, so typing after the emoji
        // panel closes goes into the body.
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        contentEdit.requestFocus();
        inputMethodManager.showSoftInput(contentEdit, InputMethodManager.SHOW_FORCED);
    }

    public void hideKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (inputMethodManager == null) {
            return;
        }
        // When nothing has focus, a new view stands in so the call still has a view to ask for a
        // window token.
        View focus = getCurrentFocus();
        if (focus == null) {
            focus = new View(this);
        }

        //取消键盘显示
        inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {


            case R.id.iv_area_arrow:
            case R.id.select_special_area:
                // The region picker is told to hide its topic part; its result is handled under
                // regionRequestCode.
                Intent regionIntent = new Intent(CommunityPublishVideoTextActivity.this, SelectRegionActivity.class);
                regionIntent.putExtra("isHideTopic", true);
                startActivityForResult(regionIntent, regionRequestCode);
                break;
            case R.id.topic_linear_layout:
                Intent topicIntent = new Intent(CommunityPublishVideoTextActivity.this, SelectGambitActivity.class);
                // Current topics are converted to picker beans so the picker starts with them
                // selected, and it is limited to 5 topics.
                List<SelectRegionTopicBean> selectedBeans = new ArrayList<>();
                for (int i = 0; i < topics.size(); i++) {
                    final PostDetailBean.TopicsNameArr topicsNameArr = topics.get(i);
                    SelectRegionTopicBean selectRegionTopicBean = new SelectRegionTopicBean();
                    selectRegionTopicBean.setTopicsName(topicsNameArr.getTopicsName());
                    selectRegionTopicBean.setTopicsId(topicsNameArr.getTopicsId());
                    selectedBeans.add(selectRegionTopicBean);
                }
                topicIntent.putExtra("topicBeans", (ArrayList) selectedBeans);
                topicIntent.putExtra("maxTopicCount", 5);
                startActivityForResult(topicIntent, topicRequestCode);
                break;
            case R.id.iv_emoji:
            case R.id.emoji_linear_layout:
                // The keyboard is hidden first and the emoji panel appears 100 ms later.
                hideKeyboard();
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        emojiLayout.setVisibility(View.VISIBLE);
                    }
                }, 100);

                break;
            case R.id.btn_push:
                publish();

                break;
            case R.id.comment_back:
                onBackPressed();
                break;
            case R.id.title_edittext:
            // Tapping either text field closes the emoji panel.
            case R.id.richEditText:
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                }
                break;

        }
    }


    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        // Any watched field gaining focus closes the emoji panel, matching the tap handling in
        // onClick.
        if (hasFocus && emojiLayout.getVisibility() == View.VISIBLE) {
            emojiLayout.setVisibility(View.GONE);
        }
    }


    /**
     * 插入图片ImageSpan
     */
    public void insertImageSpan(@NonNull final com.yuruiyin.richeditor.model.BlockImageSpanVm editor,
                                SpannableString spannable,final String imageUrl, int start, int end,String tag,
                                final com.yuruiyin.richeditor.callback.OnImageClickListener listener) {
        // Loads the image with Glide, with memory and disk caching off, and in the callback
        // renders a small layout into a bitmap. Emoji become an InlineImageSpan whose source is
        // the tag; other images become a clickable BlockImageSpan whose source is the URL. Each
        // completed load sets its span on the shared spannable and puts the whole spannable back
        // into the editor.
        View parentView = getLayoutInflater().inflate(R.layout.rich_editor_image, null);
        final RoundedImageView imageView = (RoundedImageView) parentView.findViewById(R.id.image);
        final ImageView videoIcon = (ImageView) parentView.findViewById(R.id.ivVideoIcon);
        final TextView gifMark = (TextView) parentView.findViewById(R.id.tvGifOrLongImageMark);
        contentEdit.getRichUtils();
        Glide.with(this)
                .load(imageUrl)
                .asBitmap()
                .skipMemoryCache(true)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap bitmap, com.bumptech.glide.request.animation.GlideAnimation<? super Bitmap> c) {
                        Log.d("Community-url",imageUrl);
                        imageView.setImageBitmap(bitmap);
                        imageView.setCornerRadius(10);
                        videoIcon.setVisibility(View.GONE);
                        gifMark.setVisibility(editor.isGif() ? View.VISIBLE : View.GONE);
                        // Emoji are drawn at px120 by px120 inside a layout px120 wide and px551
                        // tall; other images use a 1080 × px551 layout.
                        final int originalHeight = getResources().getDimensionPixelSize(R.dimen.px551);
                        final int emotionHeight = getResources().getDimensionPixelSize(R.dimen.px120);
                        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
                        if (imageUrl.contains("emotion")){
                            layoutParams.width = emotionHeight;
                            layoutParams.height = emotionHeight;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(parentView, emotionHeight, originalHeight);
                            com.yuruiyin.richeditor.span.InlineImageSpan imageSpan =
                                    new com.yuruiyin.richeditor.span.InlineImageSpan(CommunityPublishVideoTextActivity.this,
                                            com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(parentView), editor);
                            // The emoji span keeps the tag as its source, so the tag-to-URL
                            // replacement in publish and uploadFiles finds it in the HTML.
                            imageSpan.setSource(tag);
                            spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }else {
                            layoutParams.width = 1080;
                            layoutParams.height = originalHeight;
                            com.yuruiyin.richeditor.utils.ViewUtil.layoutView(parentView, 1080, originalHeight);
                            com.yuruiyin.richeditor.span.BlockImageSpan imageSpan =
                                    new com.yuruiyin.richeditor.span.BlockImageSpan(CommunityPublishVideoTextActivity.this,
                                            com.yuruiyin.richeditor.utils.ViewUtil.getBitmap(parentView), editor);
                            imageSpan.setSource(imageUrl);
                            spannable.setSpan(imageSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            imageSpan.setOnClickListener(listener);
                        }
                        // Because the spannable is reset into the editor after every load, images
                        // whose load has not finished yet have no span at their position until
                        // their own callback runs.
                        contentEdit.setText(spannable);
                    }
                });
    }


    /**
     * 将html中的&#数字实体还原为字符
     */
    private String decodeHtmlEntities(String paramString) {
        // Rebuilds the string, passing each "&#…;" entity through Html.fromHtml and copying the
        // text between entities unchanged. A null or empty input is returned as is, and input with
        // no "&#" is returned unchanged. For "x&#65;y" it appends "x", then "A", then the tail
        // "y", giving "xAy".
        if ((paramString == null) || (paramString.length() == 0)) {
            return paramString;
        }
        StringBuffer localStringBuffer = new StringBuffer();
        int i = 0;
        int j;
        int k;
        while (i > -1) {
            // The first pass copies the text before the first entity; when that entity starts at
            // index 0 nothing is copied.
            if (i == 0) {
                k = paramString.indexOf("&#");
                if (i != k) {
                    i = k;
                }
                if (i > 0) {
                    localStringBuffer.append(paramString.substring(0, i));
                }
                if (i == -1) {
                    return paramString;
                }
            }
            k = paramString.indexOf(";", i + 2);
            if (k != -1) {
                String str = paramString.substring(i, k + 1);
                try {
                    localStringBuffer.append(Html.fromHtml(str));
                } catch (NumberFormatException localNumberFormatException) {
                    localNumberFormatException.printStackTrace();
                }
            }
            // The next search starts at the previous ';', and the text between the two entities is
            // copied only when it is at least one character long.
            i = paramString.indexOf("&#", k);
            if (i - k > 1) {
                localStringBuffer.append(paramString.substring(k + 1, i));
            }
            // After the last entity, the rest of the string after its ';' is copied, unless the
            // ';' was the final character.
            if (i == -1) {
                j = paramString.length();
                if (k + 1 != j) {
                    localStringBuffer.append(paramString.substring(k + 1, j));
                }
            }
        }
        return localStringBuffer.toString();
    }

    @Override
    public void onBackPressed() {
        // The screen closes at once only when title, body and local cover are all empty; otherwise
        // a confirmation dialog is shown.
        if (TextUtils.isEmpty(titleEdit.getText().toString()) && TextUtils.isEmpty(contentEdit.getText().toString()) && TextUtils.isEmpty(localCoverPath)) {
            finish();
        } else {
            new WxBindFailDialog(this).setTitle(getString(R.string.warning_exit_post_edit)).setContent(null).setOkText(getString(R.string.exit_ok)).setOnConfirmListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the dialog's OK button closes the screen; any other button leaves
                        // the draft open.
                        if (view.getId() == R.id.ok) {
                            finish();
                        }
                    }
                }
            ).show();
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_community_publish_video_text_release;
    }
}
