/*
 * Collects a feedback report and posts it to the server. The report holds one category picked from
 * a server-loaded list, a required text body and up to five images. Categories arrive through
 * onLoadData into questions, which the question grid adapter reads. Images come either from the
 * "path" argument at start or from the image picker's result, and land in uploadImages and
 * selectedPaths, which are shared with the image grid adapter. Pressing post validates on the main
 * thread, then encodes the images and reads the form on a low-priority background task, which
 * calls submitFeedback. Success sets activity result 8199 and finishes; the failure callbacks
 * re-enable the post button and dismiss the progress dialog.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FeedbackQuestionData;
import com.dortabex.center.bean.FeedbackShowUploadEvent;
import com.dortabex.center.bean.FeedbackUploadImageData;
import com.dortabex.center.business.concurrent.TaskScheduler;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.FeedbackUploadAdapter;
import com.dortabex.center.ui.adapter.FeedbackQuestionAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.dialog.ProgressDialogUtil;
import com.dortabex.center.ui.tools.GlideImageLoader;
import com.dortabex.center.utils.BitmapUtils;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FeedbackFragment extends BaseFragment {
    private RecyclerView questionList;
    /**
     * Category items shared by reference with questionAdapter. Their isSelected flags are read at
     * post time, both to validate and to choose selectedQuestionId.
     */
    private List<FeedbackQuestionData.DataBean> questions = new ArrayList<>();
    private FeedbackQuestionAdapter questionAdapter;
    private ImageView uploadButton;
    private TextView postButton;
    private EditText contentEdit;
    /**
     * Images queued for upload. Each entry carries only a phone path, which imageAdapter displays
     * and the background encoding loop reads.
     */
    private List<FeedbackUploadImageData> uploadImages = new ArrayList<>();
    private RecyclerView imageList;
    private ImagePicker imagePicker;
    private ArrayList<ImageItem> selectedImages;
    private FeedbackUploadAdapter imageAdapter;
    /**
     * imagesJson is reset to "" at the start of each post, so a post without images sends an empty
     * string rather than a JSON array.
     */
    private String accountName, selectedQuestionId, imagesJson = "";
    private String imagePath;
    /**
     * Rebuilt on every post that has images, holding one Base64 string per successfully encoded
     * image.
     */
    private ArrayList<String> base64Images;
    /**
     * Paths of the current images, handed to imageAdapter and to the picker as its preselected
     * set. It is cleared and rebuilt whenever the image set is replaced.
     */
    private ArrayList<String> selectedPaths = new ArrayList<>();

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_feedback_edit_new;
    }

    @Override
    public void onPreCreate() {
        // The optional "path" argument preloads one image; attachPathImage consumes it at the end
        // of initViews.
        Bundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString("path");
        }
    }

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    public FeedbackFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.user_info_help);
        questionList = (RecyclerView) findViewById(R.id.rvBaseRecycler1);
        uploadButton = (ImageView) findViewById(R.id.iv_feedback_upload);
        postButton = (TextView) findViewById(R.id.tv_feedback_post);
        contentEdit = (EditText) findViewById(R.id.et_feedback);
        imageList = (RecyclerView) findViewById(R.id.rvBaseRecycler2);
        questionAdapter = new FeedbackQuestionAdapter(getActivity(), questions);
        if (questionList == null) throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        // Categories are laid out in two columns, and the images below in five, one row for the
        // picker's five-image limit.
        questionList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        questionList.setHasFixedSize(true);
        questionList.setAdapter(questionAdapter);
        imageAdapter = new FeedbackUploadAdapter(getActivity(), uploadImages, selectedPaths);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });
        if (imageList == null)
            throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        imageList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        imageList.setHasFixedSize(true);
        imageList.setAdapter(imageAdapter);
        // Validation stays on the main thread: at least one category must be selected and the
        // trimmed text must be non-empty, otherwise a toast explains and nothing is sent.
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelect = false;
                // The loop stops at the first selected category with isSelect true. An empty list
                // leaves isSelect false, so posting is refused until categories have loaded.
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).isSelected()) {
                        isSelect = true;
                        break;
                    } else {
                        isSelect = questions.get(i).isSelected();
                    }
                }
                if (!isSelect) {
                    ToastUtils.showReplacingToast(getString(R.string.not_choose_report));
                    return;
                }
                if (TextUtils.isEmpty(contentEdit.getText().toString().trim())) {
                    ToastUtils.showReplacingToastRes(R.string.feedback_hint_str);
                    return;
                }
                // The dialog and the disabled button block a second post until restorePostButton
                // or a response callback undoes them.
                ProgressDialogUtil.show(getContext(), getString(R.string.sending));
                postButton.setEnabled(false);
                // Image decoding and encoding run off the main thread, and this task then calls
                // submitFeedback directly from the background.
                ZApplication.runLowPriority(new Runnable() {
                    @Override
                    public void run() {
                        Bitmap pic = null;
                        imagesJson = "";
                        // Picked images are sent as a JSON array of Base64-encoded PNGs
                        if (uploadImages != null && uploadImages.size() > 0) {
                            base64Images = new ArrayList<>();
                            for (int i = 0; i < uploadImages.size(); i++) {
                                try {
                                    // Each image is loaded with BitmapUtils.loadBitmap using 160
                                    // as its second argument, then written as PNG at quality 100
                                    // into an in-memory stream.
                                    pic = BitmapUtils.loadBitmap(uploadImages.get(i).getPhonePath(), 160);
                                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                    // A single unloadable image aborts the whole post: the user is
                                    // asked to re-pick, the button is restored and nothing is
                                    // sent.
                                    if (pic == null) {
                                        ToastUtils.showReplacingToast(getString(R.string.rechoose_pics));
                                        restorePostButton();
                                        return;
                                    }
                                    pic.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                    // Only non-empty output is added, so an image that compresses
                                    // to zero bytes is skipped silently and the array can be
                                    // shorter than uploadImages.
                                    if (baos.size() > 0) {
                                        byte[] imageByte = baos.toByteArray();
                                        String base64 = android.util.Base64.encodeToString(imageByte, android.util.Base64.DEFAULT);
                                        base64Images.add(base64);
                                    }
                                    baos.reset();
                                    if (baos != null) baos.close();
                                    // Recycling each bitmap right after it is encoded keeps at
                                    // most one decoded image alive in this loop.
                                    if (pic != null && !pic.isRecycled()) {
                                        pic.recycle();
                                    }
                                    System.gc();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            Gson gson = new Gson();
                            // For example, two encoded images produce a JSON array of two strings,
                            // which is later passed to submitFeedback as imageList.
                            imagesJson = gson.toJson(base64Images);
                        }
                        try {
                            if (questions != null) {
                                // The loop does not stop at the first match, so if several
                                // categories are flagged, the last one in list order becomes
                                // selectedQuestionId.
                                for (int i = 0; i < questions.size(); i++) {
                                    if (questions.get(i).isSelected()) {
                                        selectedQuestionId = questions.get(i).getId();
                                    }
                                }
                            }
                            String content = contentEdit.getText().toString();
                            submitFeedback(content, imagesJson, selectedQuestionId);
                        } catch (NullPointerException e) {
                            e.printStackTrace();
                            restorePostButton();
                        }
                    }
                });
            }
        });
        // This must run after imageAdapter exists, because attachPathImage notifies it.
        attachPathImage();
    }

    /**
     * Posts to the main thread because its callers run on the background task, where views must
     * not be touched.
     */
    private void restorePostButton() {
        ZApplication.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                postButton.setEnabled(true);
                ProgressDialogUtil.dismiss();
            }
        });
    }

    /**
     * When the fragment was opened with a path, any queued images are replaced by that single
     * image and the upload button is hidden. It stays the only attachment unless a
     * FeedbackShowUploadEvent shows the button again.
     */
    private void attachPathImage() {
        if (imagePath != null) {
            if (uploadImages != null && uploadImages.size() > 0) {
                uploadImages.clear();
            }
            selectedPaths.clear();
            uploadButton.setVisibility(View.GONE);
            FeedbackUploadImageData data = new FeedbackUploadImageData();
            data.setPhonePath(imagePath);
            uploadImages.add(data);
            selectedPaths.add(imagePath);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadFeedbackStyles();
    }

    /**
     * Requests the category list, sending the device id and the decoded stored account name, with
     * caching turned off through setUseCache(false).
     */
    private void loadFeedbackStyles() {
        ParamBuilder paramBuilder = new ParamBuilder()
                .addDeviceId()
                .addParam(StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", "")));
        final String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "feedbackstyle", paramBuilder);
        new RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.getNetworkTypeCode("feedbackstyle")))
                .setRequestUrl(url).setUseCache(false).build().executeWithTag(new ResponseCallback<FeedbackQuestionData>(this) {
            @Override
            public void onSuccess(FeedbackQuestionData data, boolean isUsingCacheData) {
                // Both branches clear the flag, so every loaded category starts unselected and the
                // user must pick one. Items are appended to questions rather than replacing them.
                // A null list leaves the view state unchanged.
                if (data.getData() != null) {
                    for (int i = 0; i < data.getData().size(); i++) {
                        if (i == 0) {
                            data.getData().get(i).setSelected(false);
                        } else {
                            data.getData().get(i).setSelected(false);
                        }
                    }
                    questions.addAll(data.getData());
                    questionAdapter.notifyDataSetChanged();
                    showContentState();
                }
            }

            @Override
            public void onFailed(FeedbackQuestionData data) {
                // Shows the server's message and switches to the empty state.
                ToastUtils.showReplacingToast(data.getMsg());
                showEmptyState();
            }


            @Override
            public void onEmptyData() {
                showEmptyState();
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                // Any error code shows the error state; only -9996 also shows the network-check
                // toast.
                showError(0);
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.check_network);
                }
            }
        }, "feedbackstyle");
    }

    /**
     * imageList is the JSON built by the post task ("" when there are no images), and fbType is
     * the selected category id. The fields are sent as a header map built by
     * ApiUrlBuilder.buildParams to the public URL with method 1.
     */
    private void submitFeedback(String content, String imageList, String fbType) {
        try {
            accountName = StringUtils.decode(DefaultPrefs.getInstance().getString("key_account_name", ""));
            // Fields are positional, so the order of the addParam calls defines the request.
            // Inserting or removing one shifts every field after it. The content is Base64-encoded
            // before it is added.
            HashMap<String, String> headers = ApiUrlBuilder.buildParams(
                    "feedback",
                    new ParamBuilder()
                            .addDeviceId()
                            .addParam(accountName)
                            .addParam("10010")
                            .addParam(new String(Base64.encode(content.getBytes(), Base64.DEFAULT)))
                            .addAppInfo()
                            .addParam("")
                            .addParam(AppVersionUtils.getVersion(getContext()))
                            .addParam(imageList)
                            .addParam(fbType)
                            .addParam(DeviceInfo2.getModel())
                            .addParam(AppState.feedbackExtra));
            new RequestBuilder().setTag(createRequestKey(ApiUrlBuilder.getNetworkTypeCode("feedback")))
                    .setMethod(1).setRequestUrl(AppUrls.getPubUrl()).setHeaders(headers).build().executeWithTag(new ResponseCallback<FeedbackUploadImageData>(this) {
                @Override
                public void onSuccess(FeedbackUploadImageData data, boolean isUsingCacheData) {
                    try {
                        postButton.setEnabled(true);
                        ProgressDialogUtil.dismiss();
                        // A success response with null data only re-enables the button, and the
                        // activity stays open.
                        if (data.getData() != null) {
                            ToastUtils.showReplacingToastRes(R.string.feedback_ok);
                            getActivity().setResult(8199);
                            getActivity().finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailed(FeedbackUploadImageData data) {
                    try {
                        postButton.setEnabled(true);
                        ProgressDialogUtil.dismiss();
                        ToastUtils.showReplacingToast(data.getMsg());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onErrorCode(int errorCode) {
                    super.onErrorCode(errorCode);
                    try {
                        postButton.setEnabled(true);
                        ProgressDialogUtil.dismiss();
                        if (errorCode == -9996) {
                            ToastUtils.showReplacingToastRes(R.string.check_network);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, "feedback");
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    postButton.setEnabled(true);
                    ProgressDialogUtil.dismiss();
                    ToastUtils.showReplacingToast(getString(R.string.pic_too_big));
                    if (uploadImages != null && uploadImages.size() > 0) {
                        uploadImages.clear();
                    }
                    if (selectedImages != null && selectedImages.size() > 0) {
                        selectedImages.clear();
                    }
                    if (uploadButton != null) uploadButton.setVisibility(View.VISIBLE);
                    if (imageAdapter != null) imageAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * The picker is fetched through getInstance, so its options are set again on each open: camera
     * on, a rectangular 800x800 crop focus, 1000x1000 output, and multi-select up to five.
     * selectedPaths marks earlier choices as selected, and request code 100 is the one
     * onActivityResult checks.
     */
    private void openImagePicker() {
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(true);
        imagePicker.setSelectLimit(5);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        imagePicker.setFocusHeight(800);
        imagePicker.setFocusWidth(800);
        imagePicker.setOutPutY(1000);
        imagePicker.setOutPutX(1000);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        intent.putExtra("selected_img", selectedPaths);
        startActivityForResult(intent, 100);
    }

    @com.squareup.otto.Subscribe
    public void feedbackShowUploadEvent(FeedbackShowUploadEvent event) {
        uploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Accepts only request 100 with result code 1004 and non-null data. The result replaces
        // the whole previous image set rather than adding to it.
        if (resultCode == 1004 && data != null && requestCode == 100) {
            try {
                if (uploadImages != null && uploadImages.size() > 0) {
                    uploadImages.clear();
                }
                if (selectedImages != null && selectedImages.size() > 0) {
                    selectedImages.clear();
                }
                selectedPaths.clear();
                selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                // Picking exactly five images, the picker's limit, hides the upload button.
                if (selectedImages.size() == 5) uploadButton.setVisibility(View.GONE);
                if (selectedImages != null && selectedImages.size() > 0) {
                    for (int i = 0; i < selectedImages.size(); i++) {
                        FeedbackUploadImageData imageData = new FeedbackUploadImageData();
                        imageData.setPhonePath(selectedImages.get(i).path);
                        uploadImages.add(imageData);
                        selectedPaths.add(selectedImages.get(i).path);
                    }
                    imageAdapter.notifyDataSetChanged();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onDestroy() {
        // removeCallbacksAndMessages(null) clears every pending callback and message on the
        // handler returned by TaskScheduler, not just those posted by this fragment.
        if (TaskScheduler.getHandler() != null) {
            TaskScheduler.getHandler().removeCallbacksAndMessages(null);
        }
        if (questions != null) {
            questions.clear();
            // Clearing and then nulling the list drops the fragment's references to the loaded
            // categories before the base class tears down.
            questions = null;
        }
        super.onDestroy();
    }
}
