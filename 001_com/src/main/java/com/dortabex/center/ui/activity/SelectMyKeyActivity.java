/*
 * Lists the saved key-mapping templates for one game, which is given by the "packName" intent
 * extra. bindViews reads that extra, creates the shared templateList and its adapter, and then
 * requests the account's key mappings. The reply is run through InjectKeyManager.prepareMappings,
 * and the entry for that package is flattened into one CustomKeyTemplate per joystick template
 * before the adapter is notified. Nothing is requested when no account name is stored.
 */
package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.CustomKeyAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragmentActivity;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;

import java.util.ArrayList;
import java.util.List;

public class SelectMyKeyActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;
    private List<CustomKeyTemplate> templateList;
    private CustomKeyAdapter adapter;
    private String packName;

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_select_my_key;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        Intent intent = getIntent();
        packName = intent.getStringExtra("packName");
        // Must run before loadKeyTemplates, because the reply callback appends to templateList and
        // notifies adapter, and both are created here.
        initRecyclerView();
        View backView = findView(R.id.comment_back);
        backView.setOnClickListener(this);
        loadKeyTemplates();
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findView(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new WrapContentLinearLayoutManager(this));
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * The adapter receives this list, and the network callback later adds to the same list object
     * before calling notifyDataSetChanged.
     */
    private RecyclerView.Adapter createAdapter() {
        templateList = new ArrayList<>();
        adapter = new CustomKeyAdapter(this, templateList);
        return adapter;
    }

    public void loadKeyTemplates() {
        String accountName = StringUtils.sanitize(DefaultPrefs.getInstance().getString("key_account_name", ""));
        // With no stored account name the request is skipped and the list stays empty.
        if (TextUtils.isEmpty(accountName)) {
            return;
        }
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo()
                .addAccountName();
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "userkey", paramBuilder);
        HttpRequester.RequestBuilder builder = new HttpRequester.RequestBuilder();
        String cacheKey = ApiUrlBuilder.hashParams("userkey", "key");
        builder.setUseCache(false)
                .setForceNetwork(true)
                .setCacheKey(cacheKey)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<KeyMappingData>>() {

                    @Override
                    public void onSuccess(PageItem<KeyMappingData> response,
                                          boolean isCached) {
                        List<KeyMappingData> datas = response.getData().getRows();
                        // Rows pass through prepareMappings before matching, and its result
                        // replaces datas, so the loop below sees only what that call returns.
                        datas = InjectKeyManager.getInstance().prepareMappings(datas);
                        for (KeyMappingData config : datas) {
                            // Only the first entry whose package name equals packName is used, and
                            // the loop breaks after it. If packName is null or nothing matches, no
                            // rows are added and the adapter is not notified. Each joystick
                            // template of the match becomes one row carrying the game's name,
                            // package and id, so a game with three templates yields three rows.
                            if (config.getPackName().equals(packName)) {
                                List<KeyMappingData.JoystickTemplate> joystickTemplateList = config
                                        .getJoystickTemplateList();
                                if (joystickTemplateList != null
                                        && joystickTemplateList.size() > 0) {
                                    for (KeyMappingData.JoystickTemplate template : joystickTemplateList) {
                                        CustomKeyTemplate customKeyTemplate = new CustomKeyTemplate();
                                        customKeyTemplate.setGameName(config.getGameName());
                                        customKeyTemplate.setPackageName(config.getPackName());
                                        customKeyTemplate.setGameId(config.getGameId());
                                        customKeyTemplate.setTemplateName(template
                                                .getTemplateName());
                                        customKeyTemplate.setKeyTemplate(template
                                                .getKeyTemplate());
                                        templateList.add(customKeyTemplate);
                                    }
                                }
                                // Notified even when the matched game has no templates, in which
                                // case the list stays empty.
                                adapter.notifyDataSetChanged();
                                break;
                            }
                        }
                    }

                    @Override
                    public void onErrorCode(int errorCode) {
                        super.onErrorCode(errorCode);
                    }

                    @Override
                    public void onEmptyData() {
                        super.onEmptyData();
                    }

                    // A failure leaves the list as it was, and nothing is retried.
                    @Override
                    public void onFailed(PageItem<KeyMappingData> response) {
                    }

                }, "userkey");
    }
}
