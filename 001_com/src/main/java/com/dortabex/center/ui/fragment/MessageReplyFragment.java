/*
 * Lists the user's reply messages and lets the user answer one from a bottom input panel that can
 * hold emojis and one uploaded image. onLoadData fetches page pageIndex with 10 rows, fills the
 * list and posts four unread counts on the event bus. Tapping reply on a row stores that row in
 * selectedRow and opens the panel. submitReply checks the text, the upload state, the phone
 * binding and a risk warning, turns the editor's HTML back into text and calls postReply for the
 * stored row. The flags keyboardShown, emojiShown, pickingImage and skipNextCallback are shared
 * between the click handlers and keyboardListener to decide when the panel and the emoji grid stay
 * visible.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.Gson;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.yuruiyin.richeditor.RichEditText;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppConfig;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseDataResult1;
import com.dortabex.center.bean.EmojiChildrenData;
import com.dortabex.center.bean.ImageOrVideoPathEntity;
import com.dortabex.center.bean.ImageVm;
import com.dortabex.center.bean.MessageCenterEntity;
import com.dortabex.center.bean.ReplaceEntity;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.MessageCenterRedDotEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.activity.BindPhoneActivity;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.callback.ConfirmCallback;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.widget.CommonEmojiLayout;
import com.dortabex.center.ui.widget.MessageCenterCommonItemView;
import com.dortabex.center.ui.widget.dialog.RiskWarningDialog;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.KeyboardHeightHelper;
import com.dortabex.center.utils.ToastUtils;
import com.dortabex.center.utils.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 消息中心，回复
 */
public class MessageReplyFragment extends RecyclerFragment {
    private View bottomLayout;
    private CommonEmojiLayout emojiLayout;
    private ImageView emojiButton;
    private View imageLayout;
    private ImageView selectImage;
    private ProgressBar uploadProgress;
    private View cancelView;
    private RichEditText editText;
    private ImageView image;
    private ImageView deleteImage;
    private RelativeLayout allLayout;
    /**
     * Empty while there is no image or while an upload is running. It is set from a successful
     * upload and cleared by delete, by a new upload and after each submit.
     */
    private String imageUrl = "";

    /**
     * Set only by a row's reply click, and postReply reads it directly, so a submit needs a row to
     * have been tapped first.
     */
    private MessageCenterEntity.MessageCenterRows selectedRow;
    private CommonAdapter adapter;
    /**
     * Set when a media result arrives and cleared by the delete button. Together with uploading,
     * it blocks a submit while the image is still being sent.
     */
    private boolean hasImage;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return initAdapter();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Holds one tag and URL pair per inserted emoji. submitReply uses them to swap each tag for
     * its image URL in the HTML and then empties the list.
     */
    private List<ReplaceEntity> replaces = new ArrayList<>();
    /**
     * When false, the next keyboard callback is skipped and the flag is set back to true. Nothing
     * in the code shown sets it to false.
     */
    private boolean skipNextCallback = true;
    /**
     * Used both to start BindPhoneActivity and to retry submitReply when that activity returns
     * RESULT_OK.
     */
    private final int bindPhoneRequestCode = 291;
    /**
     * 3600 × 24 × 2 × 1000 = 172,800,000 ms, which is two days between risk warnings.
     */
    long riskWarningInterval = 3600L * 24L * 2L * 1000L;

    public static MessageReplyFragment newInstance() {
        return new MessageReplyFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_message_center_reply;
    }

    @Override
    protected boolean useStateView() {
        return true;
    }

    @Override
    public void initViews(View view) {
        super.initViews(view);
        setPullRefreshEnabled(false);
        setupItemAdapter();
        bindInputViews();
        // From how the two callbacks set keyboardShown, onConfirm is handled as the keyboard
        // appearing and onCancel as it going away.
        KeyboardHeightHelper.assistActivityWithListener(getActivity(), true, keyboardListener);
    }

    private void bindInputViews() {
        allLayout = (RelativeLayout) findViewById(R.id.allLayout);
        allLayout.requestFocus();
        editText = (RichEditText) findViewById(R.id.editText);
        editText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showKeyboard(editText);
            }
        });
        bottomLayout = findViewById(R.id.edit_bottom_layout);
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the panel also hides the emoji grid and resets emojiShown, so the emoji
                // button works again the next time.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    if (emojiLayout.getVisibility() == View.VISIBLE) {
                        emojiLayout.setVisibility(View.GONE);
                        emojiShown = false;
                    }
                    hideKeyboard();
                }
            }
        });
        uploadProgress = (ProgressBar) findViewById(R.id.pb_upload);
        imageLayout = findViewById(R.id.image_layout);
        image = (ImageView) findViewById(R.id.image);
        View submitBtn = findViewById(R.id.btn_push);
        submitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitReply();
            }
        });
        selectImage = (ImageView) findViewById(R.id.select_image);
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before the gallery opens, so the keyboard-hidden callback that follows does
                // not hide the panel. Both callbacks clear the flag again.
                pickingImage = true;
                if (emojiLayout.getVisibility() == View.VISIBLE) {
                    emojiLayout.setVisibility(View.GONE);
                    emojiShown = false;
                }
                openPictureSelector(PictureMimeType.ofImage());
            }
        });
        emojiButton = (ImageView) findViewById(R.id.iv_emoji);
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.d("TAG-ttt-log", "onClick: " + emojiShown);
                // The button only acts while the grid is hidden. emojiShown must be true before
                // toggleEmojiPanel runs, because that method checks it.
                if (!emojiShown) {
                    emojiShown = true;
                    toggleEmojiPanel();
                }
            }
        });
        emojiLayout = (CommonEmojiLayout) findViewById(R.id.emoji_layout);
        emojiLayout.setClickListener(new CommonEmojiLayout.EmojiClickListener() {
            @Override
            public void onEmojiSelected(EmojiChildrenData emojiChildrenData) {
                ImageVm imageVm = new ImageVm();
                // The time-based tag is what gets inserted into the editor. submitReply later
                // finds that tag in the HTML and replaces it with the emoji's image URL.
                String tag = "emoji_tag" + System.currentTimeMillis();
                insertEmoji(imageVm, false,
                        emojiChildrenData.getEmotionImage(), tag);

                ReplaceEntity replaceEntity = new ReplaceEntity();
                replaceEntity.setTag(tag);
                replaceEntity.setUrl(emojiChildrenData.getEmotionImage());
                replaces.add(replaceEntity);
            }

            @Override
            public void onDone() {
                // Going back to the keyboard also clears emojiShown inside showKeyboard.
                showKeyboard(editText);
            }
        });
        cancelView = findViewById(R.id.cancle);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike a tap on the panel itself, cancel leaves emojiShown and the emoji grid's
                // visibility as they were.
                if (bottomLayout.getVisibility() == View.VISIBLE) {
                    bottomLayout.setVisibility(View.GONE);
                    hideKeyboard();
                }
            }
        });
        deleteImage = (ImageView) findViewById(R.id.delete_image);
        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removes the attachment, so the next submit sends an empty image URL, and flag 2
                // restores the editor's four minimum lines.
                imageLayout.setVisibility(View.GONE);
                setEditMinLines(2);
                imageUrl = "";
                hasImage = false;
            }
        });
        setEditMinLines(2);
    }

    private void setupItemAdapter() {
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parent) {
                // Every view type gets a MessageCenterCommonItemView, because the list holds only
                // one kind of row.
                return new MessageCenterCommonItemView(getContext());
            }

            @Override
            public void bindView(ItemViewHolder viewHolder, CommonItemType item, int position) {
                MessageCenterEntity.MessageCenterRows rows = (MessageCenterEntity.MessageCenterRows) item;
                MessageCenterCommonItemView itemView = (MessageCenterCommonItemView) viewHolder.itemView;
                itemView.bind(rows, 1, new MessageCenterCommonItemView.OnReplyClickListener() {
                    @Override
                    public void onReplyClick(MessageCenterEntity.MessageCenterRows rows) {
                        // Remembers which message is being answered and opens the input panel with
                        // the keyboard.
                        selectedRow = rows;
                        bottomLayout.setVisibility(View.VISIBLE);
                        showKeyboard(editText);
                    }
                });
            }
        });
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Requests the current pageIndex with 10 rows per page.
        ApiClient.getInstance().getUserMessageList(pageIndex, 10, 1, new ResponseCallback<BaseDataResult<MessageCenterEntity>>() {
            @Override
            public void onSuccess(BaseDataResult<MessageCenterEntity> data, boolean isCache) {
                MessageCenterEntity messageCenterEntity = data.getData();
                List<MessageCenterEntity.MessageCenterRows> list = messageCenterEntity.getRows();
                // An empty row list shows the empty state instead of applying the page, and in
                // that case no unread counts are posted.
                if (list.isEmpty()) {
                    showEmptyState();
                } else {
                    // Hands over the total page count and the current page number from the
                    // response, together with the rows. The unread counts are posted on the bus
                    // only after this.
                    applyListData(messageCenterEntity.getTotalpage(), messageCenterEntity.getPage(), list, isCache);

                    if (items != null) {
                        for (int i = 0; i < items.size(); i++) {
                            MessageCenterEntity.MessageCenterRows messageCenterRows = (MessageCenterEntity.MessageCenterRows) items.get(i);
                            if (messageCenterRows != null) {
                                messageCenterRows.getContentStr();
                                messageCenterRows.getReplyContentStr();
                            }
                        }
                    }
                    //发送未读消息数量
                    BusProvider.post(new MessageCenterRedDotEvent(data.getData().getUnread0(), data.getData().getUnread1(),
                            data.getData().getUnread2(), data.getData().getUnread3()));
                }
            }

            @Override
            public void onFailed(BaseDataResult<MessageCenterEntity> data) {
                // Both a failed response and empty data fall back to the empty state. Only
                // onErrorCode shows an error.
                showEmptyState();
            }

            @Override
            public void onErrorCode(int errorCode) {
                showError(errorCode);
            }

            @Override
            public void onEmptyData() {
                showEmptyState();
            }
        });
    }

    // 是否选图
    private boolean pickingImage = false;
    // 表情界面显示
    private boolean emojiShown = false;
    // 键盘是否显示
    boolean keyboardShown = false;

    /**
     * Example: the user taps the emoji button while typing. emojiShown becomes true and the
     * keyboard is hidden, so onCancel runs with keyboardShown true. Its first branch is skipped
     * because emojiShown is set, and the second branch shows both the panel and the grid.
     */
    private ConfirmCallback keyboardListener = new ConfirmCallback() {
        @Override
        public void onCancel() {
            if (!skipNextCallback) {
                skipNextCallback = true;
                return;
            }
            if (keyboardShown) {
                if ((!pickingImage) && (!emojiShown)) {
                    bottomLayout.setVisibility(View.GONE);
                    emojiLayout.setVisibility(View.GONE);
                }
            }
            if (emojiShown) {
                bottomLayout.setVisibility(View.VISIBLE);
                emojiLayout.setVisibility(View.VISIBLE);
            }
            keyboardShown = false;
            pickingImage = false;
        }

        @Override
        public void onConfirm() {
            if (!skipNextCallback) {
                skipNextCallback = true;
                return;
            }
            if (!keyboardShown) {
                // When the keyboard appears, the panel is shown if it was hidden. The grid is
                // hidden unless emojiShown is set, and showKeyboard normally clears it first.
                bottomLayout.setVisibility(View.VISIBLE);
            }
            if (!emojiShown) {
                emojiLayout.setVisibility(View.GONE);
            }
            keyboardShown = true;
            pickingImage = false;

        }
    };

    protected CommonAdapter initAdapter() {
        adapter = new CommonAdapter(getContext(), items);
        // Sets the text shown once no further pages remain.
        adapter.setNoMoreText("已加载全部");
        return adapter;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private boolean uploading = false;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK is handled, so a cancelled gallery or phone binding leaves the panel
        // state untouched.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // Matches forResult(188) in openPictureSelector. Each returned item goes through
                // handleMediaResult and starts its own upload.
                case 188:
                    List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                    for (int i = 0; i < selectList.size(); i++) {
                        handleMediaResult(selectList.get(i));
                    }
                    break;
                case bindPhoneRequestCode:
                    // After the phone has been bound, the submit is retried with the text still in
                    // the editor.
                    submitReply();
                    break;
            }
        }
    }

    private void handleMediaResult(LocalMedia selectList) {
        hasImage = true;
        int i = PictureMimeType.isPictureType(selectList.getPictureType());
        // Only picture results are handled, and only when the file type check reports "gif" or
        // "static_image" is the preview shown and the upload started.
        if (i == 1) {// 图片
            Log.d("CommunityReleas####", "path:" + selectList.getPath());
            String imgExtension = com.yuruiyin.richeditor.utils.FileUtil.getFileType(selectList.getPath());
            if ("gif".equals(imgExtension) || "static_image".equals(imgExtension)) {
                imageLayout.setVisibility(View.VISIBLE);
                // Flag 1 drops the minimum lines to 0 so the editor shrinks while the image
                // preview is visible.
                setEditMinLines(1);
                GlideUtils.loadImage(image, selectList.getPath());
                uploadImage(selectList.getPath());
            }
        }

    }

    /**
     * 上传帖子图片到服务器
     */
    public void uploadImage(String path) {
        // While uploading is true, submitReply() refuses to post. The delete button is hidden
        // while the upload runs.
        uploadProgress.setVisibility(View.VISIBLE);
        deleteImage.setVisibility(View.GONE);
        uploading = true;
        // Clearing the URL first means an earlier image's URL is not sent if this upload fails.
        imageUrl = "";
        Map<String, File> map = new HashMap<>();
        // The file is sent under the form key "file".
        map.put("file", new File(path));
        ApiClient.getInstance().uploadBbsImage(map, new ResponseCallback<BaseDataResult1<ImageOrVideoPathEntity>>() {
            @Override
            public void onSuccess(BaseDataResult1<ImageOrVideoPathEntity> data1, boolean isCache) {
                Log.d("CommunityWeb-onSuccess", new Gson().toJson(data1));
                List<ImageOrVideoPathEntity> list = data1.getData();
                // Only the first returned URL is used. An empty list still ends the upload, and
                // the reply is then posted with no image URL.
                if (list != null && list.size() > 0) {
                    ImageOrVideoPathEntity imageOrVideoPathEntity = list.get(0);
                    imageUrl = imageOrVideoPathEntity.getUrl();
                }
                uploadProgress.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                uploading = false;
            }

            @Override
            public void onFailed(BaseDataResult1<ImageOrVideoPathEntity> data1) {
                Log.d("CommunityWeb-onFailed", new Gson().toJson(data1));
                // The failure paths undo the progress state the same way and show the same toast.
                uploadProgress.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                uploadProgress.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }

            @Override
            public void onErrorCode(int errorCode) {
                uploadProgress.setVisibility(View.GONE);
                deleteImage.setVisibility(View.VISIBLE);
                uploading = false;
                ToastUtils.showReplacingToast("图片上传失败");
            }
        });
    }

    // 发布内容
    private void submitReply() {
        // The text is checked first, then the upload, then phone binding, then the risk warning.
        // Any failing check stops the submit before any text is changed.
        String content = editText.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showReplacingToast("请输入回复内容");
            return;
        }
        if (hasImage && uploading) {
            ToastUtils.showReplacingToast("图片上传中");
            return;
        }
        // 是否绑定手机号
        String accountVerifyJson = DefaultPrefs.getInstance().getString("key_account_verify", "");
        // No stored verify data, or a stored record without a bound phone, both send the user to
        // BindPhoneActivity.
        if (!TextUtils.isEmpty(accountVerifyJson)) {
            UserVerifyStatusData accountVerify = new Gson().fromJson(accountVerifyJson, UserVerifyStatusData.class);
            String bindPhone = accountVerify.getBindPhone();
            if (TextUtils.isEmpty(bindPhone)) {
                Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
                startActivityForResult(intent, bindPhoneRequestCode);
                return;
            } else {
                String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
                // The key includes the account name, so each account keeps its own time. Stored
                // values are 0 when never shown, the time of the last warning, or -1 once the
                // dialog was closed with its box checked, and -1 stops the warning for good.
                long lastDialogTime = DefaultPrefs.getInstance().getLong("risk_warning_dialog_time" + accountName, 0L);
                final long now = System.currentTimeMillis();
                // Example: a warning stored at time T is skipped until more than T + 172,800,000
                // ms has passed. After that it is shown again only if Validator finds a long
                // number in the text.
                if (lastDialogTime != -1L && now - lastDialogTime > riskWarningInterval && Validator.containsLongNumber(content)) {
                    RiskWarningDialog dialog = new RiskWarningDialog(getActivity());
                    dialog.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The dialog only records its time here. The submit has already
                            // returned, so the user must press send again.
                            long lastTime = dialog.isChecked() ? -1 : now;
                            DefaultPrefs.getInstance().putLong("risk_warning_dialog_time" + accountName, lastTime);
                        }
                    });
                    dialog.show();
                    return;
                }
            }
        } else {
            Intent intent = new Intent(getActivity(), BindPhoneActivity.class);
            startActivityForResult(intent, bindPhoneRequestCode);
            return;
        }

        // Html.toHtml keeps the editor's spans. Each emoji tag in the result is replaced by its
        // URL followed by a quote and a style, so the emoji is sized 60 by 60 pixels.
        String htm = Html.toHtml(editText.getText());
        for (ReplaceEntity entity : replaces) {
            if (entity.getTag().contains("emoji_tag")) {
                String url = entity.getUrl() + "\" style=\"width:60px;height:60px;";
                htm = htm.replace(entity.getTag(), url);
            }
        }
        if (bottomLayout.getVisibility() == View.VISIBLE) {
            hideKeyboard();
            bottomLayout.setVisibility(View.GONE);
        }

        imageLayout.setVisibility(View.GONE);
        setEditMinLines(2);
        String realContent = decodeHtmlEntities(htm) + "||" + imageUrl;
        // The editor is cleared before the request is made, and the same decoded HTML is computed
        // again for the request.
        editText.setText("");
        //把内容上传到后端
        postReply(decodeHtmlEntities(htm), imageUrl);
        // Image and emoji state are reset as soon as the request is started, whatever it returns.
        imageUrl = "";
        replaces.clear();
    }

    private void setEditMinLines(int flag){
        // Any flag other than 1 sets four minimum lines.
        if (flag == 1){
            editText.setMinLines(0);
        }else {
            editText.setMinLines(4);
        }
    }

    private void postReply(String content, String images) {
        // Maps the row's operate type to the reply type: 1 gives 2, 3 gives 3, and every other
        // value gives 0.
        int replyType = 0;
        int operateType = selectedRow.getOperateType();
        if (operateType == 1) {
            replyType = 2;
        }
        if (operateType == 3) {
            replyType = 3;
        }
        // Sends the text and image URL with the post, comment and reply ids taken from
        // selectedRow.
        ApiClient.getInstance().commentBbsPost(content, selectedRow.getPostId(), selectedRow.getCommentId(),
                selectedRow.getReplyId(), replyType, images, new ResponseCallback<BaseDataResult<Object>>() {
                    @Override
                    public void onSuccess(BaseDataResult<Object> result, boolean cache) {
                        // Success and failure both just show the server's message.
                        ToastUtils.showReplacingToast(result.getMsg());
                    }

                    @Override
                    public void onFailed(BaseDataResult<Object> resultData) {
                        ToastUtils.showReplacingToast(resultData.getMsg());
                    }

                    @Override
                    public void onResponse(String responseString, int errorCode) {
                        super.onResponse(responseString, errorCode);
                        String logInfo = StringUtils.convert(responseString);
                    }
                });
    }

    /**
     * 打开相册
     */
    public void openPictureSelector(int type) {
        // One item at most, unless type equals PictureMimeType.ofImage(). The select button always
        // passes that value, which allows 2.
        int maxNum = 1;
        if (type == PictureMimeType.ofImage()) {
            maxNum = 2;
        }
        // The result comes back to onActivityResult under 188, and photos taken with the camera
        // are saved in AppConfig.PICTURE_DIR.
        PictureSelector.create(this)
                .openGallery(type)
                .theme(R.style.picture_default_style)//主题样式设置
                .maxSelectNum(1)
                .minSelectNum(1)
                .imageSpanCount(4)
                .selectionMode(maxNum)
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
                .forResult(188);//结果回调onActivityResult code
    }

    /**
     * 插入表情
     */
    private void insertEmoji(com.yuruiyin.richeditor.model.IBlockImageSpanObtainObject image, Boolean isGif, String url, String tag) {
        com.yuruiyin.richeditor.model.BlockImageSpanVm config = new com.yuruiyin.richeditor.model.BlockImageSpanVm<>(image);
        config.setLong(isGif);
        // Emoji blocks are inserted 180 wide. The only caller passes false for isGif.
        config.setWidth(180);
        editText.insertBlockImage(config, url, tag);
    }

    /**
     * 显示输入法软键盘
     */
    public void showKeyboard(EditText et) {
        // Clearing emojiShown lets the keyboard-shown callback hide the grid and lets the emoji
        // button open it again.
        emojiShown = false;
        et.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
    }

    /**
     * 隐藏键盘
     */
    public void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // Uses the editor's window token, so the keyboard is hidden for this window whichever view
        // has focus.
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);//自动隐藏软件盘
    }

    /**
     * 隐藏键盘并显示表情
     */
    public void toggleEmojiPanel() {
        hideKeyboard();
        // The grid is shown only if the caller has already set emojiShown.
        if (emojiShown) {
            bottomLayout.setVisibility(View.VISIBLE);
            emojiLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 解码html字符
     */
    private String decodeHtmlEntities(String str) {
        // Html.toHtml writes non-ASCII characters as numeric entities, and this turns each &#N;
        // back into its character while copying everything else, e.g. "x&#65;y" → "xAy". Null and
        // empty input are returned as they are.
        if (str == null || str.length() == 0) {
            return str;
        }
        StringBuffer buffer = new StringBuffer();
        int begin = 0, over; //记录ASCII字符首尾的位置
        while (begin > -1) {
            // Runs only on the first pass. It copies any text before the first "&#" and returns
            // the input unchanged when there is none.
            if (begin == 0) {
                int differ = str.indexOf("&#");
                if (begin != differ) {
                    begin = differ;
                }
                if (begin > 0) {
                    String temp = str.substring(0, begin);
                    buffer.append(temp);
                }
                if (begin == -1) {
                    return str;
                }
            }
            // An entity ends at the first ';' found after its "&#".
            over = str.indexOf(";", begin + 2);  //ASCII字符的末位
            if (over != -1) {
                //截取ASCII字符，并转换为Unicode,追加到buffer中去，否则只需保留不可识别的原样
                String chars = str.substring(begin, over + 1);
                try {
                    //防止转换ascall报错
                    buffer.append(Html.fromHtml(chars));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
            // Example "&#65;&#66;" (length 10): the first ';' is at 4 and "A" is appended. The
            // next "&#" is at 5, and 5 - 4 is not more than 1, so no text is copied between them.
            // The ';' at 9 adds "B".
            begin = str.indexOf("&#", over);
            if (begin - over > 1) {
                buffer.append(str.substring(over + 1, begin)); //追加非ASCII字符
            }
            if (begin == -1) {
                int differ = str.length();
                // Continuing the example: begin is -1, over becomes 10, which equals the length,
                // so no tail is added and the result is "AB".
                if (++over != differ) {   //还有未识别的字符
                    buffer.append(str.substring(over, differ));
                }
            }
        }
        return buffer.toString();
    }

}
