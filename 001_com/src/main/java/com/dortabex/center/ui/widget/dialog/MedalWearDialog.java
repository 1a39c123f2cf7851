/*
 * Shows one medal's details and an action button whose meaning depends on the medal's state.
 * initView2 fills the icon, points, optional physical reward with its code, and the title, then
 * branches on getIsObtain. With value 2 it grays the icon and uses type to pick a description and
 * a label that leads elsewhere. Any other value shows the obtain date and a wear or unwear label
 * chosen by getIsWear. onClick repeats the same branching to open the matching publish or sign-in
 * screen, or to post a wear change through requestWear, then dismisses. The WearDismissListener
 * runs from onDestroy, on every teardown, not only after the action button.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.MedalListData;
import com.dortabex.center.business.manager.GrayscaleManager;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.ActivePageActivity;
import com.dortabex.center.ui.activity.CommunityPublishKeyPostActivity;
import com.dortabex.center.ui.activity.CommunityPublishPostActivity;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.LinkThirdUtils;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fields come from the three-argument constructor. If the system recreates the fragment with the
 * no-arg one, medal, type and showGetMark are not restored, and it closes in initView2.
 */
@SuppressLint("ValidFragment")
public class MedalWearDialog extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Null only when the fragment was built with the no-arg constructor.
     */
    private MedalListData.MedalListDTO medal;
    /**
     * Selects the text and target for the getIsObtain 2 path. Values 1 and 2 lead to post
     * publishing, 3 to key-layout publishing and 4 to sign-in. Value 5 only sets a closing text,
     * and other values keep the layout's description and label.
     */
    private int type;
    /**
     * When true the marker over the icon is shown; otherwise the marker keeps the layout's
     * visibility.
     */
    private boolean showGetMark;

    private ImageView medalIcon;
    private ImageView medalGetIcon;
    private TextView titleView;
    private TextView descView;
    private TextView coinsView;
    private TextView addedRewardView;
    private TextView actionView;
    private TextView addedRewardDescView;
    private TextView rewardCodeView;
    private LinearLayout addedRewardLayout;
    private LinearLayout rewardCodeLayout;

    public MedalWearDialog() {
    }

    public MedalWearDialog(MedalListData.MedalListDTO medal, int type, boolean showGetMark) {
        this.medal = medal;
        this.type = type;
        this.showGetMark = showGetMark;
    }

    @Override
    protected void initView2(View view) {
        // Listeners are bound before the null check, so the views are wired even when the dialog
        // then closes at once.
        ViewFinder.findViewAndBind(view, R.id.iv_close, this);
        medalIcon = (ImageView) ViewFinder.findView(view, R.id.iv_medal);
        medalGetIcon = (ImageView) ViewFinder.findView(view, R.id.iv_medal_get);
        titleView = (TextView) ViewFinder.findView(view, R.id.tv_medal_title);
        descView = (TextView) ViewFinder.findView(view, R.id.tv_medal_desc);
        coinsView = (TextView) ViewFinder.findView(view, R.id.tv_coins_get);
        addedRewardDescView = (TextView) ViewFinder.findView(view, R.id.tv_added_reward_desc);
        rewardCodeView = (TextView) ViewFinder.findView(view, R.id.tv_reward_code);
        addedRewardLayout = (LinearLayout) ViewFinder.findView(view, R.id.added_reward_layout);
        rewardCodeLayout = (LinearLayout) ViewFinder.findView(view, R.id.reward_code_layout);
        addedRewardView = (TextView) ViewFinder.findView(view, R.id.tv_added_reward_get);
        actionView = (TextView) ViewFinder.findViewAndBind(view, R.id.tv_action, this);
        ViewFinder.findViewAndBind(view, R.id.tv_copy_reward, this);
        ViewFinder.findViewAndBind(view, R.id.iv_copy_reward, this);
        if (medal == null) {
            dismiss();
            return;
        }
        GlideUtils.loadImageWithResId(medalIcon, medal.getIcon(), R.drawable.bg_medal_item_view);
        if (showGetMark) {
            medalGetIcon.setVisibility(View.VISIBLE);
        }
        // Points are shown as the number followed by a fixed label, e.g. 50 becomes "50" plus the
        // label.
        coinsView.setText(medal.getPoint() + "星河积分");
        // The physical reward row and its badge show only when the entity reward text is
        // non-empty. The code row then depends separately on the reward code.
        if (!TextUtils.isEmpty(medal.getEntityReward())) {
            addedRewardLayout.setVisibility(View.VISIBLE);
            addedRewardView.setText(medal.getEntityReward());
            addedRewardDescView.setVisibility(View.VISIBLE);
            // Runs after layout, when getLocationInWindow and getWidth hold measured values rather
            // than zero. The badge moves to the row's right edge minus px30 and above the row's
            // top by px16. For example, a row at x=100 with width 400 and px30 of 30 gives
            // translationX 470.
            addedRewardLayout.post(new Runnable() {
                @Override
                public void run() {
                    int[] position = new int[2];
                    addedRewardLayout.getLocationInWindow(position);
                    addedRewardDescView.setTranslationX(position[0] + addedRewardLayout.getWidth() - getResources().getDimensionPixelSize(R.dimen.px30));
                    addedRewardDescView.setTranslationY(position[1] - getResources().getDimensionPixelSize(R.dimen.px16));
                }
            });
            // Without a code the badge gets the delivery-time text and the wide background. With a
            // code, the code row is shown and the badge gets the redeemable text and the regular
            // background.
            if (TextUtils.isEmpty(medal.getEntityRewardCode())) {
                addedRewardDescView.setText("7个工作日内发放");
                addedRewardDescView.setBackgroundResource(R.mipmap.bg_medal_in_use_wide);
            } else {
                rewardCodeLayout.setVisibility(View.VISIBLE);
                rewardCodeView.setText("兑换码：" + medal.getEntityRewardCode());
                addedRewardDescView.setText("可兑换");
                addedRewardDescView.setBackgroundResource(R.mipmap.bg_medal_in_use);
            }
        }
        String title = medal.getTitle();
        titleView.setText(title);
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(title);
        while (m.find()) {
            String num = m.group();
            int index = title.indexOf(num);
            if (index >= 0) {
                SpannableString span = new SpannableString(title);
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0025")), index, index+num.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                titleView.setText(span);
            }
        }
        // getIsObtain 2 selects the prompt path; every other value is handled as an obtained
        // medal.
        if (medal.getIsObtain() == 2) {
            GrayscaleManager.getInstance().applyGrayFilter(medalIcon);
            // The remaining duration is formatted as text into the type's string resource.
            String residueDurationText = String.valueOf(medal.getResidueDuration());
            if (type == 1) {
                descView.setText(String.format(getResources().getString(R.string.medal_type_post), residueDurationText));
                actionView.setText("发布帖子");
            } else if (type == 2) {
                descView.setText(String.format(getResources().getString(R.string.medal_type_hot), residueDurationText));
                actionView.setText("发布帖子");
            } else if (type == 3) {
                descView.setText(String.format(getResources().getString(R.string.medal_type_download), residueDurationText));
                actionView.setText("发布键位");
            } else if (type == 4) {
                descView.setText(String.format(getResources().getString(R.string.medal_type_sign_in), residueDurationText));
                actionView.setText("去签到");
            } else if (type == 5) {
                descView.setText("感恩相伴，愿我们继续一路同行");
                actionView.setText("继续同行");
            }
        } else {
            String obtainDate = medal.getObtainDate();
            if (TextUtils.isEmpty(obtainDate)) {
                descView.setText("恭喜你获得一枚新勋章");
            } else {
                descView.setText(String.format(getResources().getString(R.string.medal_get_date), obtainDate));
            }
            // getIsWear 1 gives the unwear label in the stroked style; any other value gives the
            // wear label in the filled style.
            if (medal.getIsWear() == 1) {
                actionView.setText("取消佩戴");
                actionView.setBackground(getResources().getDrawable(R.drawable.bg_cccccc_stroke_r48));
                actionView.setTextColor(getResources().getColor(R.color.color_252525));
            } else {
                actionView.setText("佩戴勋章");
                actionView.setBackground(getResources().getDrawable(R.drawable.bg_ff0025_circular));
                actionView.setTextColor(getResources().getColor(R.color.white));
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_action:
                // Same branch conditions as initView2, so the label shown and the action taken
                // match. Type 5 and types outside 1 to 4 only dismiss.
                if (medal.getIsObtain() == 2) {
                    if (type == 1 || type == 2) {
                        CommunityPublishPostActivity.start((Context) getActivity());
                    } else if (type == 3) {
                        CommunityPublishKeyPostActivity.start((Context) getActivity());
                    } else if (type == 4) {
                        Activity activity = getActivity();
                        ActivePageActivity.launch(activity, AppUrls.signInUrl);
                    }
                } else {
                    // Wear state 1 sends 2 and anything else sends 1, matching the label shown.
                    // The request is not awaited, and dismiss follows at once.
                    if (medal.getIsWear() == 1) {
                        requestWear(2);
                    } else {
                        requestWear(1);
                    }
                }
                dismiss();
                break;
            case R.id.tv_copy_reward:
            case R.id.iv_copy_reward:
                // Copies the reward code to the clipboard, confirms with a toast and opens a page
                // through LinkThirdUtils; the dialog stays open.
                if (getActivity() != null) {
                    ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                    clipboard.setText(medal.getEntityRewardCode());
                    ToastUtils.showToast("复制成功");
                    LinkThirdUtils.openLink("https://shop.example/reward");
                }
                break;
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_medal_wear;
    }

    /**
     * The parameter type shadows the field and is 1 or 2 as chosen in onClick. Builds header
     * params for the userMedalWear call from the device id, the stored account name after
     * StringUtils.normalize, the medal id and this value, in that order. It then executes without
     * cache, passing 1 to setMethod.
     */
    private void requestWear(int type) {
        String userId = DefaultPrefs.getInstance().getString("key_account_name", "");
        userId = StringUtils.normalize(userId);
        HashMap<String, String> params = ApiUrlBuilder.buildParams("userMedalWear", new HttpRequester.ParamBuilder().addDeviceId().addParam(userId).addIntParam(medal.getId()).addIntParam(type));
        new HttpRequester.RequestBuilder()
                .setRequestUrl(AppUrls.getPubUrl())
                .setMethod(1)
                .setHeaders(params)
                .setUseCache(false)
                .build()
                .execute(new ResponseCallback<BaseDataResult<Object>>() {
                    @Override
                    public void onSuccess(BaseDataResult<Object> response, boolean isCacheData) {
                    }

                    @Override
                    public void onFailed(BaseDataResult<Object> errorMsg) {
                    }
                });
    }

    /**
     * The listener runs after super.onDestroy on every teardown, including the immediate close for
     * a missing medal.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    /**
     * Optional; when null, teardown calls nothing.
     */
    private WearDismissListener dismissListener;

    public interface WearDismissListener {
        void onDismiss();
    }

    public void setDismissListener(WearDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }
}
