/*
 * Lists the signed-in user's saved key templates in a vertical RecyclerView, grouped by game.
 * onLoadData fetches the user's key mappings from the userKeyMouseKey endpoint. Each game that has
 * joystick templates becomes a title row holding one entry per template. The rows go to a
 * KeyTemplateAdapter2, or the empty state is shown when there are none. The editable flag is kept
 * in a field so it reaches the current adapter and any adapter built by a later load. A returning
 * activity result or a MyKeyEvent reloads the whole list.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.CustomKeyTemplate;
import com.dortabex.center.bean.CustomTemplateTitle;
import com.dortabex.center.bean.KeyMappingData;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.http.base.ApiRequest;
import com.dortabex.center.business.network.http.base.ResponseCallback;
import com.dortabex.center.business.network.url.UrlBuilder;
import com.dortabex.center.business.otto.MyKeyEvent;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.ui.adapter.KeyTemplateAdapter2;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.inject.InjectKeyboardManager;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HandleKeyFragment extends BaseFragment {
    public Boolean enabled=true;

    private RecyclerView recyclerView;
    private List<KeyMappingData> keyMappingList;
    private KeyTemplateAdapter2 keyMappingAdapter;

    /**
     * Pick mode for the list; it is stored so an adapter created after setEditable still receives
     * it.
     */
    private boolean editable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void initViews(View rootView) {
        headerTitle(getString(R.string.my_key));

        recyclerView = (RecyclerView) findView(R.id.rv_key);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
    }

    @Override
    public void onLoadData() {
        super.onLoadData();
        // The account name is normalized before the emptiness test. With no usable name the method
        // returns before the state view is shown, so nothing is requested and the screen keeps its
        // current state.
        String accountName = PreferenceManager.getInstance().getString("key_account_name", "");
        String userId = StringUtils.normalize(accountName);
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        stateView.setVisibility(View.VISIBLE);
        ApiRequest.RequestBuilder builder = new ApiRequest.RequestBuilder();
        String url = UrlBuilder.buildUrl(AppContext.getContext(), "userKeyMouseKey", builder.addCommon().addAccount().addDevice());
        // Each call sends a fresh encrypted request with caching off. The callback below always
        // ends in one of three outcomes: content, the empty state or showError.
        new ApiRequest.RequestExecutor().setRequestKey(createRequestKey(new String[]{UrlBuilder.apiKey("userKeyMouseKey")})).useCache(false).encrypt(true).cacheKey(UrlBuilder.cacheKey("userKeyMouseKey", "")).url(url).build().execute(new ResponseCallback<PageItem<KeyMappingData>>() {

            @Override
            public void onSuccess(PageItem<KeyMappingData> result, boolean fromCache) {


                // The normalized list replaces keyMappingList on every successful load.
                keyMappingList = InjectKeyboardManager.getInstance().normalizeMappingList(result.getData().getRows());
                List<CustomTemplateTitle> rowss = new ArrayList<>();
                Iterator<KeyMappingData> iterator = keyMappingList.iterator();
                while(iterator.hasNext()) {
                    KeyMappingData keyMappingData = iterator.next();
                    CustomTemplateTitle customTemplateTitle = new CustomTemplateTitle();
                    customTemplateTitle.setImg(keyMappingData.getIcon());
                    customTemplateTitle.setGameName(keyMappingData.getGameName());
                    List<CustomKeyTemplate> list = new ArrayList();

                    List<KeyMappingData.JoystickTemplate> joystickTemplateList = keyMappingData.getJoystickTemplateList();
                    // A game with a null or empty template list gets no title row, so a response
                    // in which no game has templates ends in the empty state. Example: three games
                    // where only one has two templates yield one title holding two entries.
                    if (joystickTemplateList != null&&joystickTemplateList.size()>0) {
                        Iterator<KeyMappingData.JoystickTemplate> iterator1 = joystickTemplateList.iterator();
                        while (iterator1.hasNext()) {

                            KeyMappingData.JoystickTemplate template = iterator1.next();
                            // Each entry carries its game's name, package and id alongside the
                            // template's own name and key data.
                            CustomKeyTemplate customKeyTemplate = new CustomKeyTemplate();
                            customKeyTemplate.setGameName(keyMappingData.getGameName());
                            customKeyTemplate.setPackageName(keyMappingData.getPackName());
                            customKeyTemplate.setGameId(keyMappingData.getGameId());
                            customKeyTemplate.setTemplateName(template.getTemplateName());
                            customKeyTemplate.setKeyTemplate(template.getKeyTemplate());

                            list.add(customKeyTemplate);
                        }
                        customTemplateTitle.setTemplates(list);
                        rowss.add(customTemplateTitle);
                    }

                }
                if (rowss.size() < 1) {
                    showEmptyState();
                } else {
                    // A new adapter is built on every load, taking the editable flag as it stands
                    // at that moment.
                    keyMappingAdapter = new KeyTemplateAdapter2(HandleKeyFragment.this, HandleKeyFragment.this.getActivity(), rowss,editable);
                    recyclerView.setAdapter(keyMappingAdapter);
                    showContentState();
                }



            }

            @Override
            public void onFailed(PageItem<KeyMappingData> result) {
                showEmptyState();
            }

            @Override
            public void onError(int errorCode) {
                super.onError(errorCode);

                showError(errorCode);
            }

            @Override
            public void onEmpty() {
                super.onEmpty();
                showEmptyState();

            }
        },"userKeyMouseKey");

    }

    /**
     * Any returning result reloads the list, whatever its request and result codes.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        onLoadData();
    }

    /**
     * Updates an adapter that already exists. If none exists yet, the stored flag is applied when
     * onLoadData builds one.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        if (keyMappingAdapter != null) {
            keyMappingAdapter.setPickMode(editable );

        }

    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.handlekeyfragment;
    }



    /**
     * KeyFragment posts this event after an activity result once an account name is present; the
     * handler reloads the list.
     */
    @com.squareup.otto.Subscribe
    public void refreshKey(MyKeyEvent event)    {
        onLoadData();
    }
}
