/*
 * Lists the signed-in user's saved key templates, grouped by game. onLoadData does nothing when no
 * account name is stored. Otherwise it shows the state view, fetches userKeyEXKey with a cache key
 * and passes the rows through InjectKeyManager.prepareMappings. It then turns each game that has
 * at least one joystick template into a CustomTemplateTitle holding one CustomKeyTemplate per
 * template. Each successful load builds a new KeyTemplateAdapter. Loads run again after any
 * activity result and on each MyKeyEvent, but not on resume.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.google.gson.Gson;
import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.CustomTemplateTitle;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.api.ResponseCallback;
import com.dortabex.center.business.network.http.api.request.RequestBuilder;
import com.dortabex.center.business.network.http.api.request.RequestExecutor;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.KeyTemplateAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.InjectKeyManager;
import com.dortabex.center.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 *  键盘模板
 */
public class KeyTemplateFragment extends BaseFragment {
    private RecyclerView recyclerView;
    private KeyTemplateAdapter adapter;
    /**
     * Holds the rows from the latest successful load, after prepareMappings has run on them.
     */
    private List<KeyMappingData> keyList;
    public Boolean hintPending=true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViews(View rootView) {
        headerTitle(getString(R.string.my_key));
        // The adapter is attached only once data arrives, so until then the list has no adapter.
        recyclerView=(RecyclerView) findView(R.id.rv_key);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        String accountName= StringUtils.decode(PreferenceManager.getInstance().getString("key_account_name", ""));
        // Without an account this returns before touching the state view, so whatever was shown
        // stays.
        if(TextUtils.isEmpty(accountName)){
            return;
        }

        stateView.setVisibility(View.VISIBLE);

        // Extra params follow the base params, then come six empty values.
        RequestBuilder requestBuilder=new RequestBuilder().begin().addBaseParams().addExtraParams().
                add("").add("").add("").add("").add("").add("");

        String url= UrlBuilder.buildUrl(AppContext.getInstance(),"userKeyEXKey",requestBuilder);

        new RequestExecutor().
                setRequestKey(createRequestKey(new String[]{UrlBuilder.getUrl("userKeyEXKey")})).
                setShowDialog(false).
                setRefresh(true).
                setCacheKey(UrlBuilder.getUrl("userKeyEXKey","my_virtual_key")).
                setParams(url).
                build().
                execute(new ResponseCallback<PageItem<KeyMappingData>>() {
                    @Override
                    public void onSuccess(final PageItem<KeyMappingData> keyMappingDataPageItem, boolean b) {
                        LogUtils.log("VirtualKeyFragment",new Gson().toJson(keyMappingDataPageItem),700);

                        keyList = keyMappingDataPageItem.getData().getRows();
                        // The loop below reads the list prepareMappings returns, not the raw rows.
                        keyList=InjectKeyManager.getInstance().prepareMappings(keyList);
                        List<CustomTemplateTitle> titles=new ArrayList<>();
                        for (KeyMappingData item:keyList){
                            CustomTemplateTitle customTemplateTitle=new CustomTemplateTitle();
                            customTemplateTitle.setImg(item.getIcon());
                            customTemplateTitle.setGameName(item.getGameName());

                            List<CustomKeyTemplate> customKeyTemplates=new ArrayList<>();

                            List<KeyMappingData.JoystickTemplate> joystickTemplateList=item.getJoystickTemplateList();
                            // Games with a null or empty template list get no title, so titles can
                            // be shorter than keyList. For example, three games of which only one
                            // has two templates yield one title with two entries.
                            if(joystickTemplateList!=null&&joystickTemplateList.size()>0){
                                for (KeyMappingData.JoystickTemplate joystickTemplate:joystickTemplateList){
                                    CustomKeyTemplate customKeyTemplate=new CustomKeyTemplate();
                                    // Every template entry gets a copy of its game's name, package
                                    // and id next to that template's own name and key data.
                                    customKeyTemplate.setGameName(item.getGameName());
                                    customKeyTemplate.setPackageName(item.getPackName());
                                    customKeyTemplate.setGameId(item.getGameId());
                                    customKeyTemplate.setTemplateName(joystickTemplate.getTemplateName());
                                    customKeyTemplate.setKeyTemplate(joystickTemplate.getKeyTemplate());
                                    customKeyTemplates.add(customKeyTemplate);
                                }

                                customTemplateTitle.setTemplates(customKeyTemplates);
                                titles.add(customTemplateTitle);
                            }
                        }

                     // The empty state covers both a response with no rows and rows where no game
                     // has templates.
                     if(titles.size()<1){
                         showEmptyState();
                     }else{
                         // Each load creates a new adapter instead of updating the old one; it
                         // gets the fragment as well as the activity.
                         adapter = new KeyTemplateAdapter(KeyTemplateFragment.this, getActivity(), titles);
                         recyclerView.setAdapter(adapter);
                         showContentState();
                     }
                    }

                    @Override
                    public void onResultError(PageItem<KeyMappingData> keyMappingDataPageItem) {
                        LogUtils.log("VirtualKeyFragment",new Gson().toJson(keyMappingDataPageItem),700);
                        // An error result is logged the same way as a success and then shown as
                        // empty.
                        showEmptyState();
                    }

                    @Override
                    public void onNetError(int errorCode) {
                        super.onNetError(errorCode);
                        // Network errors show the error view for that code instead of the empty
                        // state.
                        showError(errorCode);
                    }

                    @Override
                    public void onFailed() {
                        super.onFailed();
                        showEmptyState();
                    }

                },"userKeyEXKey");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads after any activity result, whatever its request or result code.
        onLoadData();
    }

    @Subscribe
    public void refreshKey(MyKeyEvent myKeyEvent){
        // Each MyKeyEvent delivered by the Otto bus triggers a full reload.
        onLoadData();
    }

    @Override
    protected boolean shouldRefreshOnResume() {
        // No reload on resume; besides the initial load, data is refreshed only by activity
        // results and MyKeyEvent.
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.handlekeyfragment;
    }
}
