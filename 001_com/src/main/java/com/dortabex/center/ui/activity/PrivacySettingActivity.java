/*
 * Shows six privacy switches and keeps them in step with the server's privacy record. bindViews
 * wires each switch to write "1" or "0" into its status field and call saveSettings, then calls
 * loadSettings to fetch the current values. saveSettings sends nothing until a load has succeeded
 * and set settingsLoaded; after that it sends all six fields at once. Both the load reply and the
 * save reply write the server's values back into the fields, the switches and the stored
 * recShowStatus preference. A failed save starts a fresh load, so the screen falls back to what
 * the server holds.
 */
package com.dortabex.center.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.CompoundButton;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.PrivacySettingData;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.widget.SwitchButton;

public class PrivacySettingActivity extends BaseImmersiveFragmentActivity {

    private SwitchButton medalSwitch;
    private SwitchButton likeSwitch;
    private SwitchButton replySwitch;
    private SwitchButton fansSwitch;
    private SwitchButton followSwitch;
    private SwitchButton recommendSwitch;
    /**
     * All six start as "1" until loadSettings answers; no save is sent before that.
     */
    private String followShowStatus = "1";
    private String fansShowStatus = "1";
    private String likeShowStatus = "1";
    private String medalShowStatus = "1";
    private String replyShowStatus = "1";
    private String recShowStatus = "1";
    /**
     * Set only by a successful loadSettings reply with non-null data, and never cleared, so once
     * it is true every later toggle sends a save. While it is false, a toggle starts another load
     * instead.
     */
    private boolean settingsLoaded;

    /**
     * 跳转到隐私设置界面
     **/
    public static void start(Context context) {
        context.startActivity(new Intent(context, PrivacySettingActivity.class));
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_privacy_setting;
    }


    @Override
    protected void bindViews() {
        super.bindViews();
        View back = findView(R.id.ivBack);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Each of the six listeners below works the same way: checked maps to "1", unchecked to
        // "0", and then the whole set is saved, not just the changed field. For example,
        // unchecking the follow switch while the others are on sends follow "0" and the other five
        // "1".
        followSwitch = (SwitchButton) findView(R.id.switch_follow);
        followSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    followShowStatus = "1";
                } else {
                    followShowStatus = "0";
                }
                saveSettings();
            }
        });
        fansSwitch = (SwitchButton) findView(R.id.switch_fans);
        fansSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    fansShowStatus = "1";
                } else {
                    fansShowStatus = "0";
                }
                saveSettings();
            }
        });
        replySwitch = (SwitchButton) findView(R.id.switch_reply);
        replySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    replyShowStatus = "1";
                } else {
                    replyShowStatus = "0";
                }
                saveSettings();
            }
        });
        likeSwitch = (SwitchButton) findView(R.id.switch_like);
        likeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    likeShowStatus = "1";
                } else {
                    likeShowStatus = "0";
                }
                saveSettings();
            }
        });
        medalSwitch = (SwitchButton) findView(R.id.switch_medal);
        medalSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    medalShowStatus = "1";
                } else {
                    medalShowStatus = "0";
                }
                saveSettings();
            }
        });
        recommendSwitch = (SwitchButton) findView(R.id.tencent_game_recommend_switch);
        recommendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    recShowStatus = "1";
                } else {
                    recShowStatus = "0";
                }
                saveSettings();
            }
        });
        // Runs last, once all six switch fields are assigned, because the load callback writes to
        // every one of them.
        loadSettings();
    }

    /**
     * Sends the full current set of six statuses, so callers need not say which switch changed.
     * Before the first successful load it sends nothing and starts a load instead, so a toggle
     * made too early is overwritten by the server's values rather than saved.
     */
    public void saveSettings() {
        if (!settingsLoaded) {
            loadSettings();
            return;
        }
        String accountName = StringUtils.sanitize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // The params carry no names, so the order of this chain (device id, account, then follow,
        // fans, like, medal, reply, recommend) is the order they are handed to buildUrl. Changing
        // the order changes what each position sends.
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId().addParam(accountName)
                .addParam(followShowStatus).addParam(fansShowStatus)
                .addParam(likeShowStatus).addParam(medalShowStatus)
                .addParam(replyShowStatus).addParam(recShowStatus);
        // The URL is built on the public base URL with the action name "userPrivacyEditSave",
        // which is also the tag passed to executeWithTag below.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userPrivacyEditSave", paramBuilder);
        HttpRequester.RequestBuilder builder = new HttpRequester.RequestBuilder();
        builder.setRequestUrl(url)
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {

                    @Override
                    public void onSuccess(BaseDataResult<PrivacySettingData> response,
                                          boolean isCached) {
                        // The save reply carries the stored settings, and these replace the local
                        // fields. If the server kept a different value from the one just toggled,
                        // the switch moves back to match it.
                        PrivacySettingData data = response.getData();
                        followShowStatus = data.getFollowShowStatus();
                        // setCheckedImmediatelyNoEvent is used for every switch here and in
                        // loadSettings. The checked-change listeners above each call saveSettings,
                        // so a programmatic update that fired them would send another save.
                        followSwitch.setCheckedImmediatelyNoEvent(followShowStatus.equals("1"));
                        fansShowStatus = data.getFansShowStatus();
                        fansSwitch.setCheckedImmediatelyNoEvent(fansShowStatus.equals("1"));
                        replyShowStatus = data.getReplyShowStatus();
                        replySwitch.setCheckedImmediatelyNoEvent(replyShowStatus.equals("1"));
                        likeShowStatus = data.getLikeShowStatus();
                        likeSwitch.setCheckedImmediatelyNoEvent(likeShowStatus.equals("1"));
                        medalShowStatus = data.getMedalShowStatus();
                        medalSwitch.setCheckedImmediatelyNoEvent(medalShowStatus.equals("1"));
                        recShowStatus = data.getRecShowStatus();
                        recommendSwitch.setCheckedImmediatelyNoEvent(recShowStatus.equals("1"));
                        // Only the recommend status is written to DefaultPrefs, under
                        // "recShowStatus", and this happens before CommonEvent(24) is posted on
                        // the bus, so a subscriber handling that event reads the new value.
                        DefaultPrefs.getInstance().putString("recShowStatus", recShowStatus);
                        BusProvider.post(new CommonEvent(24));
                    }

                    @Override
                    public void onResponse(String response, int errorCode) {
                        super.onResponse(response, errorCode);
                        StringUtils.sanitize(response);
                    }

                    // On failure the server values are loaded again to restore the fields and
                    // switches.
                    @Override
                    public void onFailed(BaseDataResult<PrivacySettingData> response) {
                        loadSettings();
                    }
                }, "userPrivacyEditSave");
    }

    /**
     * Fetches the stored settings through ApiClient and applies them to the six fields and
     * switches in the same order as a save reply. Null data returns early and leaves
     * settingsLoaded false, so the next toggle asks for the data again.
     */
    public void loadSettings() {
        ApiClient.getInstance().getUserPrivacy(new ResponseCallback<BaseDataResult<PrivacySettingData>>() {
            @Override
            public void onSuccess(BaseDataResult<PrivacySettingData> response, boolean isCached) {
                PrivacySettingData data = response.getData();
                if (data == null) {
                    return;
                }
                followShowStatus = data.getFollowShowStatus();
                followSwitch.setCheckedImmediatelyNoEvent(followShowStatus.equals("1"));
                fansShowStatus = data.getFansShowStatus();
                fansSwitch.setCheckedImmediatelyNoEvent(fansShowStatus.equals("1"));
                replyShowStatus = data.getReplyShowStatus();
                replySwitch.setCheckedImmediatelyNoEvent(replyShowStatus.equals("1"));
                likeShowStatus = data.getLikeShowStatus();
                likeSwitch.setCheckedImmediatelyNoEvent(likeShowStatus.equals("1"));
                medalShowStatus = data.getMedalShowStatus();
                medalSwitch.setCheckedImmediatelyNoEvent(medalShowStatus.equals("1"));
                recShowStatus = data.getRecShowStatus();
                recommendSwitch.setCheckedImmediatelyNoEvent(recShowStatus.equals("1"));
                DefaultPrefs.getInstance().putString("recShowStatus", recShowStatus);
                // Set only after all six fields and the preference are written, so saveSettings
                // can rely on each field holding a server value.
                settingsLoaded = true;
            }

            // A failed load changes nothing: settingsLoaded keeps its value and the switches stay
            // where they are.
            @Override
            public void onFailed(BaseDataResult<PrivacySettingData> response) {
            }

            @Override
            public void onResponse(String response, int errorCode) {
                super.onResponse(response, errorCode);
                StringUtils.sanitize(response);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

}
