/*
 * Shows a feedback form: a two-column grid of question types loaded from the "feedbackstyle"
 * endpoint, a text box, and up to five attached images picked through ImagePicker or passed in as
 * the "path" argument. Pressing post first checks on the main thread that a question is selected
 * and text is entered. It then Base64-encodes each image on a background thread into a JSON array
 * and sends it with the text and question id to the "feedback" endpoint. The uploadImages and
 * imagePaths lists are shared with FeedbackUploadAdapter and the image picker. They are edited in
 * place and then followed by notifyDataSetChanged, and the posting code reads them on the
 * background thread.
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

import com.squareup.otto.Subscribe;
import com.google.gson.Gson;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.FeedbackQuestionData;
import com.dortabex.center.bean.FeedbackShowUploadEvent;
import com.dortabex.center.bean.FeedbackUploadImageData;
import com.dortabex.center.business.concurrent.MainHandler;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.http.base.request.RequestBuilder;
import com.dortabex.center.business.network.http.base.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.VersionUtils;
import com.dortabex.center.ui.adapter.FeedbackQuestionAdapter;
import com.dortabex.center.ui.adapter.FeedbackUploadAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.tools.GlideImageLoader;
import com.dortabex.center.ui.widget.dialog.LoadingDialog;
import com.dortabex.center.utils.DrawableUtils;
import com.dortabex.center.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 意见反馈处理类
 */
public class FeedbackEditFragment extends BaseFragment {
    private RecyclerView questionList, imageList;
    private FeedbackQuestionAdapter questionAdapter;
    private FeedbackUploadAdapter imageAdapter;
    private ImageView uploadButton;
    private TextView postButton;
    private EditText feedbackEdit;
    /**
     * questionId is written on the background thread just before submitFeedback; imagePath is the
     * optional image path from the fragment arguments.
     */
    private String questionId, accountName,imagePath;
    /**
     * Filled once by loadFeedbackStyles; each item's selected flag is the only record of which
     * question type the user chose.
     */
    private List<FeedbackQuestionData.DataBean> questions = new ArrayList<>();
    /**
     * One entry per attached image; only getPhonePath is read when posting, so this list decides
     * which files get encoded.
     */
    private List<FeedbackUploadImageData> uploadImages = new ArrayList<>();
    /**
     * Rebuilt on every post and serialized into imagesJson; images that fail to encode are left
     * out of it rather than stopping the post.
     */
    private ArrayList<String> encodedImages;
    private String imagesJson = "";

    private ImagePicker imagePicker;
    private ArrayList<ImageItem> selectedImages;
    /**
     * Paths of the attached images, kept in step with uploadImages and handed to the picker as
     * "selected_img" so earlier picks show as already selected.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();

    public static FeedbackEditFragment newInstance() {
        return new FeedbackEditFragment();
    }

    @Override
    public void onPreCreate() {
        // Arguments are optional; without a "path" entry imagePath stays null and
        // showImageFromArguments does nothing.
        final Bundle bundle = getArguments();
        if (bundle != null) {
            imagePath = bundle.getString("path");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.user_info_help);
        questionList = (RecyclerView) findView(R.id.rvBaseRecycler1); //问题列表
        uploadButton = (ImageView) findView(R.id.iv_feedback_upload); //上传
        postButton = (TextView) findView(R.id.tv_feedback_post); //发送
        feedbackEdit = (EditText) findView(R.id.et_feedback);
        imageList = (RecyclerView) findView(R.id.rvBaseRecycler2);//上传的图片展示

        // The adapter receives the questions list itself, so later addAll plus
        // notifyDataSetChanged is enough to show loaded items.
        questionAdapter = new FeedbackQuestionAdapter(getActivity(), questions);
        // Both lists must exist in the layout; a missing view stops the screen with an
        // IllegalArgumentException rather than failing later.
        if (questionList == null) {
            throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        }

        questionList.setLayoutManager(new GridLayoutManager(getActivity(), 2));
        questionList.setHasFixedSize(true);
        questionList.setAdapter(questionAdapter);

        imageAdapter = new FeedbackUploadAdapter(getActivity(), uploadImages, imagePaths);
        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openImagePicker();
            }
        });

        if (imageList == null) {
            throw new IllegalArgumentException(getString(R.string.recyclerview_exception));
        }
        // Five columns match the picker's select limit of five, so a full selection fits on one
        // row.
        imageList.setLayoutManager(new GridLayoutManager(getActivity(), 5));
        imageList.setHasFixedSize(true);
        imageList.setAdapter(imageAdapter);

        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes as soon as any question is flagged; with an empty questions list the flag
                // stays false and the user is told to choose one.
                boolean isQuestionSelected = false;
                for (int i = 0; i < questions.size(); i++) {
                    if (questions.get(i).isSelected()) {
                        isQuestionSelected = true;
                        break;
                    } else {
                        isQuestionSelected = questions.get(i).isSelected();
                    }
                }
                if (!isQuestionSelected) {
                    //问题类型未选中
                    ToastUtils.showToastReplacing(getString(R.string.not_choose_report));
                    return;
                } else if (TextUtils.isEmpty(feedbackEdit.getText().toString().trim())) {
                    //反馈信息未填写
                    ToastUtils.showToastResourceReplacing(R.string.feedback_hint_str);
                    return;
                } else {
                    //有问题类型选中，有反馈信息输入

                    LoadingDialog.show( getContext(), getString(R.string.sending));
                    // Disabled until a result or failure path re-enables it, so one tap sends at
                    // most one request at a time.
                    postButton.setEnabled(false);
                    // Decoding and encoding bitmaps happens off the main thread; anything that
                    // touches views from here is posted back with runOnMainThread.
                    ZApplication.runInBackground(new Runnable() {
                        @Override
                        public void run() {
                            // Reset on each post so an earlier attempt's images are never resent;
                            // with no images the empty string is sent.
                            imagesJson = "";
                            if (null != uploadImages && uploadImages.size() > 0) {
                                encodedImages = new ArrayList<String>();
                                for (int i = 0; i < uploadImages.size(); i++) {
                                    try {
                                        // Each file is decoded through DrawableUtils with the
                                        // argument 160 before compression.
                                        Bitmap bitmap = DrawableUtils.decodeBitmap(  uploadImages.get(i).getPhonePath(), 160);
                                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                                        // A file that cannot be decoded ends the whole run: UI is
                                        // restored on the main thread, the user is asked to pick
                                        // again, and nothing is sent.
                                        if(null == bitmap){
                                            ZApplication.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    postButton.setEnabled(true);
                                                    LoadingDialog.dismiss();
                                                    ToastUtils.showToastReplacing(getString(R.string.rechoose_pics));
                                                }
                                            });
                                            return;
                                        }
                                        // PNG is lossless, so Android ignores the quality value of
                                        // 100 here.
                                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                                        if (baos.size() > 0) {
                                            byte[] bytes = baos.toByteArray();
                                            // Base64.DEFAULT wraps output with line breaks; the
                                            // string goes into the JSON array as produced.
                                            String res = Base64.encodeToString(bytes, Base64.DEFAULT);
                                            encodedImages.add(res);
                                        }
                                        // Stream and bitmap are released after each image so large
                                        // pictures are not all held at once.
                                        baos.reset();
                                        baos.close();
                                        if (null != bitmap && !bitmap.isRecycled()) {
                                            bitmap.recycle();
                                        }
                                        System.gc();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                // With three encoded images the result is a JSON array of three
                                // strings, in the same order as uploadImages.
                                Gson gson = new Gson();
                                //使用Gson序列化集合
                                imagesJson = gson.toJson(encodedImages);
                            }

                            try {
                                // If several items were selected the loop keeps overwriting, so
                                // the last selected one in list order is sent.
                                if (null != questions) {
                                    for (int i = 0; i < questions.size(); i++) {
                                        if (questions.get(i).isSelected()) {
                                            questionId = questions.get(i).getId();
                                        }
                                    }
                                }
                                String content = feedbackEdit.getText().toString();
                                //上传反馈的图片以及问题id
                                submitFeedback(content, imagesJson, questionId);

                            } catch (NullPointerException e) {
                                // On a null reference the request is not sent; the button and
                                // dialog are restored on the main thread so the user can retry.
                                e.printStackTrace();
                                ZApplication.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        postButton.setEnabled(true);
                                        LoadingDialog.dismiss();
                                    }
                                });
                            }
                        }
                    });
                }
            }
        });
        // Runs after imageAdapter and uploadButton are set up, since it updates both.
        showImageFromArguments();
    }

    /**
     * Turns the "path" argument into the single attached image and hides the upload button, so
     * that image cannot be replaced through the picker.
     */
    private void showImageFromArguments() {
        if(null != imagePath){
            if(null != uploadImages && uploadImages.size() > 0){
                uploadImages.clear();
            }
            imagePaths.clear();
            uploadButton.setVisibility(View.GONE);
            FeedbackUploadImageData data = new FeedbackUploadImageData();
            data.setPhonePath(imagePath);
            uploadImages.add(data);
            imagePaths.add(imagePath);
            imageAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // Question types are loaded each time onLoadData runs; results are appended to questions.
        loadFeedbackStyles();
    }

    private void loadFeedbackStyles() {
        final RequestBuilder builder = new RequestBuilder()
                .withCommonParams()
                .add(StringUtils.decode( PreferenceManager.getInstance().getString("key_account_name", "")));
        // The account name saved under "key_account_name" is passed through StringUtils.decode and
        // added after the common parameters.
        final String url = UrlBuilder.buildUrl(AppContext.get(), "feedbackstyle", builder);
        RequestExecutor requestExecutor = new RequestExecutor();
        requestExecutor.setRequestKey(createRequestKey(new String[]{UrlBuilder.getApiName("feedbackstyle")}))
                .setUrl(url)
                .setCacheEnabled(false)
                .build()
                .execute(new ResponseCallback<FeedbackQuestionData>(this) {
                    @Override
                    public void onSuccess(FeedbackQuestionData response, boolean isCache) {
                        // All loaded items start unselected, whichever position they have, so the
                        // user must pick a type before posting.
                        if (response.getData() != null) {
                            for (int i = 0; i < response.getData().size(); i++) {
                                if (i == 0) {
                                    response.getData().get(i).setSelected(false);
                                } else {

                                    response.getData().get(i).setSelected(false);
                                }
                            }
                            questions.addAll(response.getData());
                            questionAdapter.notifyDataSetChanged();
                            // The content view is only shown when data arrived; a null data field
                            // leaves the current state as it is.
                            showContentState();
                        }

                    }

                    @Override
                    public void onFailure(FeedbackQuestionData response) {
                        ToastUtils.showToastReplacing(response.getMsg());
                        showEmptyState();
                    }

                    @Override
                    public void onEmpty() {
                        showEmptyState();
                    }

                    @Override
                    public void onError(int errorType) {
                        super.onError( errorType);
                        // Every error shows the error state; only error type -9996 also gets the
                        // check_network message.
                        showError(0);
                        if (errorType == -9996) {
                            ToastUtils.showToastResourceReplacing(R.string.check_network);
                        }
                    }
                }, "feedbackstyle");
    }


    /**
     * Called on the background thread from the post handler. The text is Base64-encoded into the
     * request, and after startExtraParams an empty string, the app version name, the image JSON
     * and the question id follow in that order.
     */
    private void submitFeedback(String content, String imageValue, String questionId) {
        try {
            // Read again here so the post uses the current stored account name.
            accountName = StringUtils.decode( PreferenceManager.getInstance().getString("key_account_name", ""));
            HashMap<String, String> sb = UrlBuilder.buildParams(
                    "feedback",
                    new RequestBuilder()
                            .withCommonParams()
                            .add(accountName)
                            .add("10010")
                            .add(new String(Base64.encode(content.getBytes(), Base64.DEFAULT)))
                            .startExtraParams()
                            .add("")
                            .add(VersionUtils.getVersionName(getContext()))
                            .add(imageValue)
                            .add(questionId));
            RequestExecutor requestExecutor = new RequestExecutor();
            // setMethod(1) with a parameter map, unlike the URL-only style request, so the image
            // data travels in the request parameters.
            requestExecutor.setRequestKey(createRequestKey(new String[]{UrlBuilder.getApiName("feedback")}))
                    .setMethod(1)
                    .setContext(AppContext.get())
                    .setParams(sb)
                    .build()
                    .execute(new ResponseCallback<FeedbackUploadImageData>(this) {
                        @Override
                        public void onSuccess(FeedbackUploadImageData response, boolean isCache) {
                            try {
                                postButton.setEnabled(true);
                                LoadingDialog.dismiss();
                                // Only a response with data counts as sent: the activity gets
                                // result 8199 and closes; otherwise only the dialog and button are
                                // reset.
                                if (response.getData() != null) {
                                    ToastUtils.showToastResourceReplacing(R.string.feedback_ok);
                                    // getActivity can be null if the fragment is already detached;
                                    // the surrounding catch keeps that from crashing the callback.
                                    getActivity().setResult(8199);
                                    getActivity().finish();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(FeedbackUploadImageData response) {
                            try {
                                postButton.setEnabled(true);
                                LoadingDialog.dismiss();
                                ToastUtils.showToastReplacing(response.getMsg());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(int errorType) {
                            super.onError(errorType);
                            try {
                                postButton.setEnabled(true);
                                LoadingDialog.dismiss();
                                if (errorType == -9996) {
                                    ToastUtils.showToastResourceReplacing(R.string.check_network);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }, "feedback");

        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            // Building the parameters with large images can exhaust memory; recovery drops every
            // attached image and shows the upload button again so the user can choose smaller
            // ones.
            ZApplication.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    postButton.setEnabled(true);
                    LoadingDialog.dismiss();
                    ToastUtils.showToastReplacing(getString(R.string.pic_too_big));
                    if (uploadImages != null && uploadImages.size() > 0) {
                        uploadImages.clear();
                    }
                    if (selectedImages != null && selectedImages.size() > 0) {
                        selectedImages.clear();
                    }
                    if (uploadButton != null) {
                        uploadButton.setVisibility(View.VISIBLE);
                    }

                    if (imageAdapter != null) {
                        imageAdapter.notifyDataSetChanged();
                    }
                }
            });

        }


    }

    /**
     * 打开图片选择器
     */
    private void openImagePicker() {
        // ImagePicker is a shared instance, so each setting is applied again before every launch.
        imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(true);
        imagePicker.setCrop(true);
        imagePicker.setMultiMode(true);
        // With the limit of five, onActivityResult hides the upload button once exactly five
        // images come back.
        imagePicker.setSelectLimit(5);
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);
        // The 800 focus box and the 1000 output size are the crop area and output size settings
        // passed to ImagePicker.
        imagePicker.setFocusHeight(800);
        imagePicker.setFocusWidth(800);
        imagePicker.setOutPutY(1000);
        imagePicker.setOutPutX(1000);
        Intent intent = new Intent(getContext(), ImageGridActivity.class);
        intent.putExtra("selected_img", imagePaths);
        // Request code 100 must match the check in onActivityResult, or the picked images are
        // ignored.
        startActivityForResult(intent, 100);
    }


    /**
     * Otto event handler that shows the upload button again.
     */
    @Subscribe
    public void feedbackShowUploadEvent(FeedbackShowUploadEvent event) {
        uploadButton.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1004 with request code 100 and non-null data replaces the attachments;
        // any other result leaves them unchanged.
        if (resultCode == 1004) {
            if (data != null && requestCode == 100) {
                try {
                    // The new selection replaces the old one entirely; since imagePaths was passed
                    // as "selected_img", earlier picks can come back in it.
                    if (null != uploadImages && uploadImages.size() > 0) {
                        uploadImages.clear();
                    }
                    if (null != selectedImages && selectedImages.size() > 0) {
                        selectedImages.clear();
                    }
                    imagePaths.clear();
                    selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
                    // Picking five images hides the upload button; picking three leaves it
                    // visible.
                    if (selectedImages.size() == 5) {
                        uploadButton.setVisibility(View.GONE);
                    }
                    if (null != selectedImages && selectedImages.size() > 0) {
                        for (int i = 0; i < selectedImages.size(); i++) {
                            FeedbackUploadImageData data1 = new FeedbackUploadImageData();
                            data1.setPhonePath(selectedImages.get(i).path);
                            uploadImages.add(data1);
                            imagePaths.add(selectedImages.get(i).path);
                        }
                        imageAdapter.notifyDataSetChanged();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        // Drops pending main-thread posts so queued runnables do not run after the fragment is
        // gone.
        if (null != MainHandler.getHandler()) {
            MainHandler.getHandler().removeCallbacksAndMessages(null);
        }
        // The list is nulled here, which is why the posting code checks questions for null before
        // reading it.
        if (null != questions) {
            questions.clear();
            questions = null;
        }
        super.onDestroy();
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        // The layout must provide every view id looked up in initViews.
        return R.layout.fragment_feedback_edit_new;
    }
}
