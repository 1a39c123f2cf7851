/*
 * Shows the signed-in user's profile and sends edits of it to the server. refreshUserInfo fetches
 * the profile by the decoded stored account name, hands it to showUserInfo to fill the rows and
 * remember userCenterData and account, then fetches a user token. Each row click either opens an
 * editor activity whose result comes back through onActivityResult, or opens a dialog whose
 * callback calls the matching request. Name, sex, avatar, birthday, sign and address all go
 * through the single saveUserInfo request, and every successful save stores the returned profile
 * and refreshes again. logout clears stored account state, notifies listeners over the event bus
 * and finishes the host activity.
 */
package com.dortabex.center.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.design.widget.BottomSheetDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.view.CropImageView;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.AppUserTokenData;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.bean.UserCenterData;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.bean.UserVerifyStatusData;
import com.dortabex.center.business.manager.CollectManager;
import com.dortabex.center.business.manager.MessageHistory;
import com.dortabex.center.business.manager.ThemeManager;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.LogoutEvent;
import com.dortabex.center.business.otto.NotificationEvent;
import com.dortabex.center.business.otto.PersonalHomePageEvent;
import com.dortabex.center.business.otto.TokenEvent;
import com.dortabex.center.business.otto.UserInfoChangeEvent;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.activity.BindPhoneActivity;
import com.dortabex.center.ui.activity.ImagePickerActivity;
import com.dortabex.center.ui.activity.ModifyAccountActivity;
import com.dortabex.center.ui.activity.ModifyAddressActivity;
import com.dortabex.center.ui.activity.ModifyBirthdayActivity;
import com.dortabex.center.ui.activity.ModifySexActivity;
import com.dortabex.center.ui.activity.ModifySignActivity;
import com.dortabex.center.ui.activity.NameVerifyActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.tools.GlideImageLoader;
import com.dortabex.center.ui.widget.dialog.EmailDialog;
import com.dortabex.center.ui.widget.dialog.ModifyPasswordDialog;
import com.dortabex.center.utils.EmailUtil;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.PushUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The screen's content depends on a stored preference, so the layout, the looked-up views and the
 * email row all follow thirdPartyLogin; most edit actions stay inert until the first profile fetch
 * has filled userCenterData.
 */
public class ModifyInfoFragment extends BaseFragment {

    /**
     * Set in getLayoutRes together with the layout choice. The third-party layout's password and
     * email views are never looked up, so emailLayout, emailText and emailArrow stay null whenever
     * this is true.
     */
    private boolean thirdPartyLogin;
    private ImageView avatarView;
    private TextView nameText;
    private TextView sexText;
    private TextView signText;
    private TextView verifyText;
    private TextView addressText;
    private TextView emailText;
    private TextView birthdayText;
    private ImageView mobileArrow;
    private ImageView emailArrow;
    private RelativeLayout mobileLayout;
    private RelativeLayout emailLayout;
    private TextView mobileText;

    /**
     * Taken from the library's shared instance in selectAvatar; the crop settings made there apply
     * to the picker activity launched afterwards.
     */
    private com.lzy.imagepicker.ImagePicker imagePicker;
    /**
     * Holds the picker's result list from the last avatar pick; only the first item's path is
     * decoded.
     */
    private ArrayList<ImageItem> selectedImages;
    /**
     * Created only by selectAvatar when an activity is attached; the camera, album and cancel
     * buttons that dismiss it exist only in this dialog's view.
     */
    private BottomSheetDialog avatarDialog;
    /**
     * Copied from the fetched profile in showUserInfo and sent as the first parameter of the save,
     * password and email-bind requests, so those requests need at least one successful refresh
     * first.
     */
    private String account;
    /**
     * Null until the first successful refresh; the edit methods read old values from it and return
     * early while it is null.
     */
    private UserCenterData userCenterData;
    /**
     * The sex value captured when the sex editor opens, compared against the choice on return so
     * that an unchanged choice sends no request.
     */
    private String sexValue;
    /**
     * Request code for BindPhoneActivity; its result only triggers a refresh, because the new
     * phone number arrives with the next profile fetch.
     */
    private final int bindPhoneRequestCode = 2121;

    public static ModifyInfoFragment newInstance() {
        return new ModifyInfoFragment();
    }

    /**
     * The views looked up here must match the layout picked in getLayoutRes, which reads
     * thirdPartyLogin from the same preference.
     */
    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.user_info_modify);
        findViewWithListener(R.id.rl_photo);
        findViewWithListener(R.id.rl_name);
        findViewWithListener(R.id.rl_sex);
        findViewWithListener(R.id.bt_logout);
        findViewWithListener(R.id.rl_sign);
        findViewWithListener(R.id.rl_birthday);
        findViewWithListener(R.id.tv_delete_user);
        findViewWithListener(R.id.rl_verify);
        findViewWithListener(R.id.rl_address);

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        nameText = (TextView) findViewById(R.id.modify_info_name);
        sexText = (TextView) findViewById(R.id.modify_info_sex);
        birthdayText = (TextView) findViewById(R.id.modify_info_birthday);
        signText = (TextView) findViewById(R.id.modify_info_sign);
        verifyText = (TextView) findViewById(R.id.tv_verify);
        mobileArrow = (ImageView) findViewById(R.id.iv_mobile_arrow);
        mobileLayout = (RelativeLayout) findViewWithListener(R.id.rl_mobilenum);
        mobileText = (TextView) findViewById(R.id.modify_info_mobile);
        addressText = (TextView) findViewById(R.id.modify_info_address);

        if(!thirdPartyLogin) {
            findViewWithListener(R.id.rl_password);
            emailLayout = (RelativeLayout) findViewWithListener(R.id.rl_email);
            emailText = (TextView) findViewById(R.id.modify_info_email);
            emailArrow = (ImageView) findViewById(R.id.iv_email_arrow);
        }

        // The verification status is read from a cached JSON preference rather than fetched, so
        // this label reflects whatever was stored last; an empty or missing entry shows the prompt
        // text.
        String verifyJsonStr = DefaultPrefs.getInstance().getString("key_account_verify", "");
        if (!TextUtils.isEmpty(verifyJsonStr)) {
            UserVerifyStatusData userVerifyStatusData = new Gson().fromJson(verifyJsonStr, UserVerifyStatusData.class);
            // Only an isVerify value of 1 counts as verified, and then the real name is formatted
            // into the label; any other value shows the prompt text.
            if (userVerifyStatusData.getIsVerify() == 1) {
                verifyText.setText(String.format("已认证(%s)", userVerifyStatusData.getRealName()));
            } else {
                verifyText.setText("立即实名认证");
            }
        } else {
            verifyText.setText("立即实名认证");
        }

        // The screen starts with stored view defaults and is filled once this asynchronous fetch
        // returns.
        refreshUserInfo();
    }

    @Override
    protected int getLayoutRes() {
        // The field is assigned here, before initViews reads it, so both methods agree on which
        // layout is in use.
        thirdPartyLogin = DefaultPrefs.getInstance().getBoolean("is_login_third", false);
        if (thirdPartyLogin) {
            return R.layout.fragment_modify_info_third;
        }
        return R.layout.fragment_modify_info;
    }

    @Override
    public void onClick(View v) {
        // The avatar dialog's buttons are bound to this same listener in selectAvatar, which is
        // why their ids appear alongside the screen's own rows.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btn_cancel_choose_avatar:
                avatarDialog.dismiss();
                break;
            case R.id.tv_album:
                // Album picks use request code 101 and camera picks use 100 with the TAKE extra;
                // onActivityResult handles both codes identically.
                startActivityForResult(new Intent(getContext(), ImagePickerActivity.class), 101);
                avatarDialog.dismiss();
                break;
            case R.id.tv_camera:
                Intent intent = new Intent(getActivity(), ImagePickerActivity.class);
                intent.putExtra("TAKE", true);
                startActivityForResult(intent, 100);
                avatarDialog.dismiss();
                break;
            case R.id.rl_verify:
                if (getActivity() != null) {
                    startActivity(new Intent(getActivity(), NameVerifyActivity.class));
                }
                break;
            case R.id.rl_photo:
                selectAvatar();
                break;
            case R.id.rl_name:
                editNickName();
                break;
            case R.id.rl_password:
                editPassword();
                break;
            case R.id.rl_sex:
                editSex();
                break;
            case R.id.rl_birthday:
                editBirthday();
                break;
            case R.id.rl_sign:
                editSign();
                break;
            case R.id.rl_address:
                editAddress();
                break;
            case R.id.rl_mobilenum:
                bindPhone();
                break;
            case R.id.rl_email:
                editEmail();
                break;
            case R.id.tv_delete_user:
                // The numeric argument is passed straight through to the launcher; its meaning
                // lives there.
                FragmentLauncher.startFragment(getActivity(), 4224);
                break;
            case R.id.bt_logout:
                logout();
                break;
            default:
                break;
        }
    }

    private void editSign() {
        // Each editor receives the current value as an extra and its result is matched in
        // onActivityResult by the request code given here: 274 sign, 276 address, 272 name, 275
        // birthday, 273 sex.
        if (userCenterData == null) return;
        String signOld = userCenterData.getSignature();
        Intent intent = new Intent(getActivity(), ModifySignActivity.class);
        intent.putExtra("signOld", signOld);
        startActivityForResult(intent, 274);
    }

    private void editAddress() {
        if (userCenterData == null) return;
        String addressOld = userCenterData.getAddress();
        Intent intent = new Intent(getActivity(), ModifyAddressActivity.class);
        intent.putExtra("addressOld", addressOld);
        startActivityForResult(intent, 276);
    }

    private void selectAvatar() {
        // The circular crop is framed in an 800 by 880 focus area and saved as an 800 by 800
        // image, so the uploaded avatar has a fixed size before it is downsampled in
        // onActivityResult.
        imagePicker = com.lzy.imagepicker.ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());
        imagePicker.setShowCamera(false);
        imagePicker.setCrop(true);
        imagePicker.setSaveRectangle(false);
        imagePicker.setStyle(CropImageView.Style.CIRCLE);
        imagePicker.setFocusWidth(800);
        imagePicker.setFocusHeight(880);
        imagePicker.setOutPutY(800);
        imagePicker.setOutPutX(800);
        if (getActivity() != null) {
            avatarDialog = new BottomSheetDialog(getActivity(), R.style.BottomSheetDialog);
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_modify_avatar, null);
            ViewFinder.bindClick(view, R.id.tv_camera, this);
            ViewFinder.bindClick(view, R.id.tv_album, this);
            ViewFinder.bindClick(view, R.id.btn_cancel_choose_avatar, this);
            // The dialog cannot be dismissed by a touch outside it or by the back key, so it
            // closes only through one of its three buttons, each of which calls dismiss in
            // onClick.
            avatarDialog.setCanceledOnTouchOutside(false);
            avatarDialog.setCancelable(false);
            avatarDialog.setContentView(view);
            avatarDialog.show();
        }
    }

    private void editNickName() {
        if (userCenterData == null) return;
        String nickNameOld = userCenterData.getNickName();
        Intent intent = new Intent(getActivity(), ModifyAccountActivity.class);
        intent.putExtra("nickNameOld", nickNameOld);
        startActivityForResult(intent, 272);
    }

    private void editBirthday() {
        if (userCenterData == null) return;
        String birdyOld = userCenterData.getBirthday();
        Intent intent = new Intent(getActivity(), ModifyBirthdayActivity.class);
        intent.putExtra("birdyOld", birdyOld);
        startActivityForResult(intent, 275);
    }

    private void editSex() {
        if (userCenterData == null) return;
        // Stored in a field because onActivityResult needs this value later to skip a save when
        // the chosen sex equals the current one.
        sexValue = userCenterData.getSex();
        Intent intent = new Intent(getActivity(), ModifySexActivity.class);
        intent.putExtra("sexOld", sexValue);
        startActivityForResult(intent, 273);
    }

    private void editPassword() {
        // The dialog returns the old and new passwords through this callback, and the request is
        // sent from changePassword.
        ModifyPasswordDialog dialog = new ModifyPasswordDialog(new ModifyPasswordDialog.OnPasswordChangeListener() {
            @Override
            public void onPasswordChanged(String oldPassword, String newPassword) {
                changePassword(oldPassword, newPassword);
            }
        });

        dialog.show(getFragmentManager(), "ModifyPasswordDialog");
    }

    private void bindPhone() {
        if (userCenterData == null) return;
        // A phone can only be bound when none is set; once a phone is present, showUserInfo also
        // makes the row unclickable.
        if (TextUtils.isEmpty(userCenterData.getPhone())) {
            startActivityForResult(new Intent(getActivity(), BindPhoneActivity.class), bindPhoneRequestCode);
        }
    }

    private void editEmail() {
        if (userCenterData == null) return;
        // As with the phone, the bind dialog opens only while no email is stored; the entered
        // address and verification code are forwarded to bindEmail.
        if (TextUtils.isEmpty(userCenterData.getEmail())) {
            EmailDialog dialog = new EmailDialog(new EmailDialog.EmailSubmitListener() {
                @Override
                public void onSubmit(String email, String ver) {
                    bindEmail(email, ver);
                }
            });

            dialog.show(getFragmentManager(), "ModifyEmailDialog");
        }
    }

    private void saveUserInfo(String nickName, String sex, String avatar, String birthday, String sign, String address) {
        // Parameters are positional, always in the order account, nickName, sex, avatar, birthday,
        // sign, address; each caller fills the one field it changes and passes empty strings for
        // the rest, so adding a field means keeping this order.
        final HashMap<String, String> map = ApiUrlBuilder.buildParams("userEditSave",
                new HttpRequester.ParamBuilder()
                        .addDeviceId()
                        .addParam(account).addParam(nickName).addParam(sex)
                        .addParam(avatar).addParam(birthday).addParam(sign)
                        .addParam(address));

        new HttpRequester.RequestBuilder().setTag(createRequestKey(new String[]{ApiUrlBuilder.getNetworkTypeCode("userEditSave")}))
                .setMethod(1)
                .setRequestUrl(AppUrls.getPubUrl())
                .setHeaders(map)
                .build()
                .executeWithTag(new ResponseCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo response, boolean isCache) {
                        ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.modify_success));
                        // The sex label is updated from the response before the refresh, using the
                        // same mapping as showUserInfo: 1 is man, 2 is woman, and any other value
                        // leaves the label as it was.
                        String sex = response.getData().getSex();
                        if ("1".equals(sex))
                            sexText.setText(StringHelper.getStringRes(R.string.modify_sex_man));
                        else if ("2".equals(sex))
                            sexText.setText(StringHelper.getStringRes(R.string.modify_sex_woman));
                        String jsonStr = new Gson().toJson(response.getData());
                        Log.d("ModifyInfoFragment", jsonStr);
                        // The returned profile replaces the stored account JSON, and then a full
                        // refresh redraws every row from the server.
                        DefaultPrefs.getInstance().putString("key_account_info", jsonStr);
                        refreshUserInfo();
                    }

                    @Override
                    public void onFailed(UserInfo response) {
                        ToastUtils.showReplacingToast(response.getMsg());
                    }
                }, "edituser");
    }

    private void changePassword(final String oldPassword, final String newPassword) {
        // Sends the account, the old and new passwords, and app info in that order through the
        // same public URL as the profile save.
        final HashMap<String, String> map = ApiUrlBuilder.buildParams("editpwd",
                new HttpRequester.ParamBuilder()
                        .addDeviceId()
                        .addParam(account).addParam(oldPassword).addParam(newPassword).addAppInfo());

        new HttpRequester.RequestBuilder().setTag(createRequestKey(new String[]{ApiUrlBuilder.getNetworkTypeCode("editpwd")}))
                .setMethod(1)
                .setRequestUrl(AppUrls.getPubUrl())
                .setHeaders(map)
                .build()
                .executeWithTag(new ResponseCallback<UserInfo>() {
                    @Override
                    public void onSuccess(UserInfo response, boolean isCache) {
                        ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.modify_success));
                        try {
                            // The new password is kept only in encrypted form; if encryption
                            // throws, both the store and the refresh are skipped and only the
                            // stack trace is printed.
                            DefaultPrefs.getInstance().putString("key_account_pwd", StringUtils.encrypt(newPassword));
                            refreshUserInfo();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailed(UserInfo response) {
                        ToastUtils.showReplacingToast(response.getMsg());
                    }
                }, "editpwd");
    }

    private void bindEmail(String email, String verCode) {
        ApiClient apiClient = ApiClient.getInstance();

        // Binding goes through the shared ApiClient with the account, the code from the dialog and
        // the entered email; the literal 2 is passed as given.
        apiClient.bindAccount(account, verCode, 2, email, new ResponseCallback<UserInfo>() {

            @Override
            public void onSuccess(UserInfo response, boolean isCache) {
                ToastUtils.showReplacingToast(StringHelper.getStringRes(R.string.bind_success));
                String jsonStr = new Gson().toJson(response.getData());
                DefaultPrefs.getInstance().putString("key_account_info", jsonStr);
                // A successful bind refreshes the profile, so the email row switches to the bound
                // address, and also reloads the privacy settings.
                refreshUserInfo();
                refreshPrivacySettings();
            }

            @Override
            public void onFailed(UserInfo response) {
                ToastUtils.showReplacingToast(response.getMsg());
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tells the personal home page listeners that this screen is gone; onDestroyView runs
        // earlier in the fragment lifecycle and has already posted its own change event.
        BusProvider.post(new PersonalHomePageEvent(1));
    }

    private void showUserInfo(UserCenterData data) {
        // Storing the data here is what enables the edit actions, and account must be set before
        // any save or bind request is sent.
        userCenterData = data;

        account = userCenterData.getAccount();
        String avatarUrl = userCenterData.getPortrait();
        String nickName = userCenterData.getNickName();
        String sex = userCenterData.getSex();
        String sign = userCenterData.getSignature();
        String birthday = userCenterData.getBirthday();
        String address = userCenterData.getAddress();

        if (!TextUtils.isEmpty(avatarUrl)) {
            // Relative portrait paths are joined to AppUrls.baseUrl; for example "/img/a.png"
            // becomes baseUrl followed by "/img/a.png", while any value starting with "http" is
            // used as it is.
            if (!avatarUrl.startsWith("http") && !avatarUrl.startsWith("https"))
                avatarUrl = AppUrls.baseUrl + avatarUrl;
            GlideUtils.loadImageTransformed(avatarView, avatarUrl, R.mipmap.photo_user);
        }
        // Empty values leave the row's current text untouched rather than clearing it, except the
        // sign row, which falls back to the not-set text.
        if (!TextUtils.isEmpty(nickName))
            nameText.setText(nickName);
        if (!TextUtils.isEmpty(sex) && sex.equals("1"))
            sexText.setText(StringHelper.getStringRes(R.string.modify_sex_man));
        if (!TextUtils.isEmpty(sex) && sex.equals("2"))
            sexText.setText(StringHelper.getStringRes(R.string.modify_sex_woman));
        if (!TextUtils.isEmpty(sign))
            signText.setText(sign);
        else
            signText.setText(StringHelper.getStringRes(R.string.modify_no_setting));
        // A birthday of "0000-00-00" is treated the same as an empty one and leaves the row as it
        // was.
        if (!TextUtils.isEmpty(birthday)&&!birthday.equals("0000-00-00"))
            birthdayText.setText(birthday);
        if (!TextUtils.isEmpty(address))
            addressText.setText(address);

        String phone = userCenterData.getPhone();

        if (!TextUtils.isEmpty(phone)) {
            // Keeps the first three characters and everything from index 7 on, replacing the
            // middle with four asterisks; for an 11-digit value "12345678901", p1 is "123" and p2
            // is "8901", giving "123****8901".
            String p1 = phone.substring(0, phone.length() - phone.substring(3).length());
            String p2 = phone.substring(7);
            phone = p1 + "****" + p2;
            mobileText.setText(phone);
            // With a phone bound, the row stops responding to clicks and hides its arrow, which
            // matches the empty-phone check in bindPhone.
            mobileLayout.setClickable(false);
            mobileArrow.setVisibility(View.INVISIBLE);
        } else {
            mobileText.setText(StringHelper.getStringRes(R.string.modify_no_setting));
            mobileArrow.setVisibility(View.VISIBLE);
        }

        // The email views exist only in the non-third-party layout, so they are touched only under
        // this check; the row is shown only when the account itself passes EmailUtil.isEmail.
        if (!thirdPartyLogin) {
            final String email = userCenterData.getEmail();
            if (!TextUtils.isEmpty(account) && EmailUtil.isEmail(account)) {
                emailLayout.setVisibility(View.VISIBLE);

                if (TextUtils.isEmpty(email)) {
                    emailText.setText(StringHelper.getStringRes(R.string.modify_no_setting));
                    emailArrow.setVisibility(View.VISIBLE);
                } else {
                    emailText.setText(email);
                    emailArrow.setVisibility(View.INVISIBLE);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both avatar request codes land here, but only with result code 1004 and a non-null
        // intent; this check is a separate if, so the request-code chain below still runs but
        // matches none of these codes.
        if (resultCode == 1004 && data != null && (requestCode == 101 || requestCode == 100)) {
            selectedImages = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");
            // 处理头像。。
            Bitmap bm = null;
            // 新建一个option对象
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Decodes at one quarter of the width and height, so a 4000 by 3000 photo becomes 1000
            // by 750 and needs one sixteenth of the pixel memory.
            options.inSampleSize = 4;
            //根据路径获取选择图片的对象
            bm = BitmapFactory.decodeFile(selectedImages.get(0).path,
                    options);
            ByteArrayOutputStream bout = new ByteArrayOutputStream();
            // If the file cannot be decoded, the method returns before anything is uploaded; the
            // stream is not closed on this path.
            if(bm == null){
                return;
            }
            // 压缩bitmap转为byte数组
            bm.compress(Bitmap.CompressFormat.PNG, 30, bout);
            // The compressed bytes are Base64-encoded with flag 0, which is Base64.DEFAULT and
            // wraps its output into lines; the result is sent as the avatar field of the save
            // request.
            byte[] head = bout.toByteArray();
            // Base64将byte数组解析成String
            final String headimage = Base64.encodeToString(head, 0);
            // 调用上传到服务端方法
            saveUserInfo("", "", headimage, "", "", "");

            try {
                bout.close();
                // The bitmap is recycled only after its bytes have been copied into the stream,
                // because after recycling its pixels can no longer be used.
                bm.recycle();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        if (requestCode == 272) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String accountNew = data
                            .getStringExtra("key_result_name");
                    saveUserInfo(accountNew, "", "", "", "", "");
                    // The change event is posted as soon as the request is sent, before the server
                    // has answered; the same happens for sign, birthday and address below.
                    BusProvider.post(new UserInfoChangeEvent());
                }
            }
        } else if (requestCode == 273) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String sex = data.getStringExtra("key_result_sex");
                    // The editor returns "m" or "w", which are mapped to the server's "1" and "2";
                    // for example, with sexValue "1" and a choice of "m", no request is sent.
                    if (sex.equals("m")) {
                        if (this.sexValue == null
                                || !this.sexValue.equals("1"))
                            saveUserInfo("", "1", "", "", "", "");
                    } else if (sex.equals("w")) {
                        if (this.sexValue == null
                                || !this.sexValue.equals("2"))
                            saveUserInfo("", "2", "", "", "", "");
                    }
                }
            }
        } else if (requestCode == 274) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String sign = data.getStringExtra("key_result_sign");
                    saveUserInfo("", "", "", "", sign, "");
                    BusProvider.post(new UserInfoChangeEvent());
                }
            }
        } else if (requestCode == 275) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String birthday = data
                            .getStringExtra("key_result_birthday");
                    saveUserInfo("", "", "", birthday, "", "");
                    BusProvider.post(new UserInfoChangeEvent());
                }
            }
        } else if (requestCode == 276) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String address = data
                            .getStringExtra("key_result_address");
                    saveUserInfo("", "", "", "", "", address);
                    BusProvider.post(new UserInfoChangeEvent());
                }
            }
        } else if (requestCode == bindPhoneRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // The bind activity has already done the binding, so only a refresh is needed here
                // to show the masked number.
                refreshUserInfo();
            }
        }

    }

    private void logout() {
        // The stored id is read before its key is removed, because logoutYouzan needs the decoded
        // value.
        String youzanId = DefaultPrefs.getInstance().getString("key_user_id", "");
        DefaultPrefs.getInstance().remove("key_user_id");
        DefaultPrefs.getInstance().remove("key_account_name");
        DefaultPrefs.getInstance().remove("key_account_pwd");
        DefaultPrefs.getInstance().remove("key_account_info");
        DefaultPrefs.getInstance().remove("key_account_verify");
        logoutYouzan(StringUtils.decode(youzanId));
        DefaultPrefs.getInstance().remove("yz_open_id");
        DefaultPrefs.getInstance().remove("youzan_key");
        DefaultPrefs.getInstance().remove("youzan_value");
        // Clears every WebView cookie and the push alias so that the next user starts without this
        // session's web or push state.
        CookieManager.getInstance().removeAllCookie();
        PushUtils.clearAlias(); //清除推送绑定的ID
        MessageHistory.getInstance().clearMessages(); //清除消息中心信息
        CollectManager.getInstance().clear();//清除收藏标志
        // Resets the shared ready flag together with the clear, so the collect state is treated as
        // unloaded until it is filled again.
        CollectManager.ready = false;
        AppState.isSwipeEnabled = false;
        AppState.isDialogShowing = false;//退出登陆时无弹框
        BusProvider.post(new NotificationEvent());
        // Theme 0 is saved before LogoutEvent is posted, so listeners reacting to the logout
        // already see that theme saved.
        ThemeManager.getInstance().saveThemeId(0);
        BusProvider.post(new LogoutEvent());
        if (getActivity() != null) {
            // Finishing the host activity is the last step, after all state is cleared and both
            // events are posted.
            getActivity().finish();
        }
    }

    public void logoutYouzan(String uid) {
        // An empty id means there is nothing to log out of, so no request is built.
        if(TextUtils.isEmpty(uid))
            return;

        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder().addDeviceId().addParam(uid);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "yzLogout", paramBuilder);
        // Sent with the cache off and network forced; both callbacks are empty, so a failure has
        // no effect on the local logout.
        new HttpRequester.RequestBuilder().setRequestUrl(url).setUseCache(false).setForceNetwork(true).build().executeWithTag(new ResponseCallback<BaseResult>() {

            @Override
            public void onSuccess(BaseResult response, boolean isCache) {

            }

            @Override
            public void onFailed(BaseResult response) {

            }
        }, "yzLogout");
    }

    public void refreshUserInfo() {
        // The stored account name is decoded before use; when the key is missing, an empty string
        // is decoded and sent.
        String account = DefaultPrefs.getInstance().getString("key_account_name", "");
        String uid = StringUtils.decode(account);
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder().addDeviceId().addParam(uid);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userCenter", paramBuilder);
        new HttpRequester.RequestBuilder().setRequestUrl(url).setForceNetwork(true).build().executeWithTag(new ResponseCallback<BaseDataResult<UserCenterData>>() {
            @Override
            public void onSuccess(BaseDataResult<UserCenterData> response, boolean isCache) {

                // showUserInfo runs before loadUserToken, so the token request is sent only after
                // the profile has been fetched and shown.
                showUserInfo(response.getData());
                loadUserToken();
            }

            @Override
            public void onFailed(BaseDataResult<UserCenterData> response) {

            }

            @Override
            public void onResponse(String response, int TtrackId) {
                super.onResponse(response, TtrackId);
                // The decoded response is not kept; the parsed data still reaches onSuccess
                // through the superclass handling.
                StringUtils.decode(response);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
            }

            @Override
            public void onEmptyData() {

            }
        }, "userCenter");
    }

    public void refreshPrivacySettings() {
        ApiClient apiClient = ApiClient.getInstance();
        apiClient.getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> response, boolean isCache) {

                PrivacySettingData data = response.getData();

                if (data != null) {
                    // Only recShowStatus is copied into preferences, and only when the response
                    // has data; the failure callback is empty, so a stored value stays as it was.
                    DefaultPrefs.getInstance().put("recShowStatus", data.getRecShowStatus());
                }
            }

            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> response) {

            }
        });
    }

    private void loadUserToken() {
        ApiClient apiClient= ApiClient.getInstance();
        apiClient.getUserToken(new ResponseCallback<BaseDataResult<AppUserTokenData>>() {
            @Override
            public void onSuccess(BaseDataResult<AppUserTokenData> response, boolean isCache) {
                AppUserTokenData data = response.getData();
                LogUtils2.saveLogFile("getUserToken ："+"11", "testLog");
                if(data != null) {
                    String token = data.getToken();
                    LogUtils2.saveLogFile("getUserToken ："+"received", "testLog");
                    long expireTime = data.getExpireTime();
                    // Token and expiry are stored together before TokenEvent is posted, so
                    // subscribers can read both values at once; when data is null, nothing is
                    // stored or posted.
                    DefaultPrefs.getInstance().putString("user_token", token);
                    DefaultPrefs.getInstance().putLong("expireTime", expireTime);
                    BusProvider.post(new TokenEvent());
                }
            }

            @Override
            public void onFailed(BaseDataResult<AppUserTokenData> response) {

            }

        });
    }

    @Override
    protected boolean useHeaderBar() {
        // Tells the base fragment to show the header bar whose title is set in initViews.
        return true;
    }

    @Override
    protected boolean shouldAutoLoad() {
        // Tells the base fragment to load this screen on its own, without waiting for an outside
        // trigger.
        return true;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Posted each time the view is torn down, so listeners re-read the profile even when no
        // edit was saved.
        BusProvider.post(new UserInfoChangeEvent());
    }
}
