/*
 * Presents a full-screen dialog for a gifted card, with a layout that depends on the card's
 * receive status. onCreate inflates the layout and sizes the window, while view lookup and binding
 * run in show() after super.show(). Each call to show() therefore binds the views again and
 * reloads the card image. Status 2 offers a claim button. Claiming sends the activity, card and
 * sharing-user ids to the server and, on success, switches to a received layout filled from the
 * stored account. Statuses 1 and 3 show the invalid text.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.ActivityGiftsCardDetailBean;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.UserInfo;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

public class ObtainCardDialog extends Dialog {
    /**
     * Supplied by the caller and never replaced; every view update reads from it.
     */
    private ActivityGiftsCardDetailBean cardDetail;

    private Context context;

    private ImageView backgroundImage;

    private View congratulationsImage;

    private TextView messageText;

    private ImageView cardIcon;


    private View receivedLayout;
    private ImageView avatarView;
    private TextView userNameText;//昵称

    private TextView invalidText;

    private ImageView claimNowImage;


    public ObtainCardDialog(Context context, ActivityGiftsCardDetailBean cardDetail) {
        super(context, R.style.dialog_window_anim2);
        this.context = context;
        this.cardDetail = cardDetail;

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.obtain_card_dialog);
        setCanceledOnTouchOutside(false);
        // Outside touches don't cancel the dialog; the close icon's handler dismisses it.
        adjustWindowSize();

    }

    private void initViews() {
        findViewById(R.id.iv_close_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        backgroundImage = ((ImageView) findViewById(R.id.image));
        congratulationsImage = findViewById(R.id.congratulations_you_image);
        messageText = ((TextView) findViewById(R.id.text));
        cardIcon = ((ImageView) findViewById(R.id.icon_card_image));
        receivedLayout = (findViewById(R.id.received_layout));
        avatarView = ((ImageView) findViewById(R.id.iv_avatar));
        userNameText = ((TextView) findViewById(R.id.user_name));
        invalidText = ((TextView) findViewById(R.id.invalid_text));

        this.claimNowImage = ((ImageView) findViewById(R.id.claim_now_image));
        claimNowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                claimCard();
            }
        });
        Glide.with(getContext()).load(cardDetail.getCardImage()).into(cardIcon);
        updateViewsByStatus();
    }

    /**
     * Any status other than 1, 2 or 3 changes no visibility, leaving the views as the layout
     * inflates them.
     */
    private void updateViewsByStatus() {
        if (cardDetail.getReceiveStatus() == 1) {
            showInvalidLayout();
        } else if (cardDetail.getReceiveStatus() == 2) {
            showSentCard();
        } else if (cardDetail.getReceiveStatus() == 3) {
            showInvalidLayout();
        }

    }

    @Override
    public void show() {
        // super.show() runs onCreate on the first call, so the content view exists only after it
        // returns. That is why initViews must follow it.
        super.show();
        initViews();

    }

    private void claimCard() {


        // Success switches to the received layout without checking the isSucceed flag. Failure
        // toasts the server's message and leaves the layout unchanged.
        ApiClient.getInstance().receiveActivityGiftsCard(cardDetail.getActivityId(), cardDetail.getCardId(), cardDetail.getShareUserId(), new ResponseCallback<BaseResult>() {
            @Override
            public void onSuccess(BaseResult entry, boolean isSucceed) {
                ToastUtils.showReplacingToast("领取成功");
                showReceivedLayout();
            }

            @Override
            public void onFailed(BaseResult entry) {
                ToastUtils.showReplacingToast(entry.getMsg());
            }
        });
    }


    private void showSentCard() {
        congratulationsImage.setVisibility(View.VISIBLE);
        claimNowImage.setVisibility(View.VISIBLE);
        invalidText.setVisibility(View.GONE);
        receivedLayout.setVisibility(View.GONE);


        // String concatenation renders a null nickname or card name as the text "null".
        String message = cardDetail.getGiftNickName() + "赠送了你一张 " + cardDetail.getCardName();
        messageText.setText(message);
    }

    private void showReceivedLayout() {
        congratulationsImage.setVisibility(View.GONE);
        claimNowImage.setVisibility(View.GONE);
        invalidText.setVisibility(View.GONE);
        receivedLayout.setVisibility(View.VISIBLE);

        // These receive fields are only logged; the avatar and name shown below come from the
        // stored account JSON instead.
        LogUtils2.logDebug("showReceivedLayout-log" + "" + cardDetail.getReceivePortrait());
        LogUtils2.logDebug("showReceivedLayout-log" + "" + cardDetail.getReceiveNickName());


        String accountJson = DefaultPrefs.getInstance().getString("key_account_info", "");
        // With no stored account JSON, the avatar and name keep their layout defaults. Otherwise
        // Gson maps the JSON onto UserInfo.DataBean, and icon_login_def1 is passed as the default
        // image.
        if (!TextUtils.isEmpty(accountJson)) {
            Gson g = new Gson();
            UserInfo.DataBean d = g.fromJson(accountJson, UserInfo.DataBean.class);

            GlideUtils.loadImageTransformed(avatarView, d.getPortrait(), R.mipmap.icon_login_def1);
            userNameText.setText(d.getNickname());
        }


    }

    private void showInvalidLayout() {
        congratulationsImage.setVisibility(View.GONE);
        claimNowImage.setVisibility(View.GONE);
        invalidText.setVisibility(View.VISIBLE);
        receivedLayout.setVisibility(View.GONE);
    }


    /**
     * Stretches the window to the default display's full pixel width and height as reported by
     * DisplayMetrics.
     */
    public void adjustWindowSize() {
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        WindowManager wm = dialogWindow.getWindowManager();
        DisplayMetrics d = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(d);
        lp.width = d.widthPixels;
        lp.height = d.heightPixels;
        dialogWindow.setAttributes(lp);
    }

}
