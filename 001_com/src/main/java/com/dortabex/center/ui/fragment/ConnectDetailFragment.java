/*
 * Shows the detail picture for one handle record, with two tab-like buttons under it. onPreCreate
 * reads the record id, item name and header title from the arguments. initViews uses that title
 * for the header and wires both buttons. onLoadData requests the record for that id and the
 * current language, then loads the first row's picture into the image view. The handCheckSelected
 * flag records which button is highlighted; each click swaps the highlight if needed and then
 * opens a follow-up screen.
 */
package com.dortabex.center.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.LocaleManager;
import com.dortabex.center.bean.ConnectDetail;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.activity.CheckHandlerActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.GlideUtils;
import com.dortabex.center.utils.ToastUtils;

public class ConnectDetailFragment extends BaseFragment {
    /**
     * Record id from the "id" argument. It goes into the request parameters and the cache key, and
     * is the only value handed to the FAQ screen.
     */
    private String handleId;
    private TextView handCheckView;
    private TextView faqView;
    /**
     * Starts true, so the first tap on the hand-check button changes no colors and only opens the
     * activity.
     */
    private boolean handCheckSelected = true;
    private ImageView detailImage;
    private String typeName;
    private String itemName;

    /**
     * Sets no arguments. With no bundle at all, the three string fields stay null. A bundle that
     * lacks a key gives an empty string for it instead.
     */
    public static ConnectDetailFragment newInstance() {
        return new ConnectDetailFragment();
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.connect_detail;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    public void onPreCreate() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            handleId = bundle.getString("id", "");
            itemName = bundle.getString("name", "");
            typeName = bundle.getString("typeName", "");
        }
    }

    @Override
    public void initViews(View view) {
        // typeName is filled in onPreCreate, so the header shows the argument's title only if that
        // ran first.
        headerTitle(typeName);
        findViewWithListener(R.id.tv_hand_check);
        detailImage = (ImageView) findViewById(R.id.iv_detail);
        findViewWithListener(R.id.tv_faq);
        handCheckView = (TextView) findViewById(R.id.tv_hand_check);
        faqView = (TextView) findViewById(R.id.tv_faq);
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        HttpRequester.ParamBuilder builder = new HttpRequester.ParamBuilder();
        // The language value is "cn" only when the stored language setting equals 1; every other
        // setting sends "en".
        builder.addDeviceId().addAppInfo()
                .addParam(this.handleId)
                .addVersionCode().addParam((LocaleManager.getLanguageSetting(getContext()) == 1) ? "cn" : "en");
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handleinfo", builder);
        // The tag and the cache key come from the same hash of the endpoint name and the record
        // id, so each record has its own cached response. Because caching is on, onSuccess may be
        // reached with fromCache true.
        HttpRequester requester = new HttpRequester.RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("handleinfo", handleId)))
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handleinfo", handleId))
                .setRequestUrl(url)
                .build();
        requester.executeWithTag(new ResponseCallback<PageItem<ConnectDetail>>() {
            @Override
            public void onSuccess(PageItem<ConnectDetail> object, boolean fromCache) {
                // Only the first row's picture is shown.
                GlideUtils.loadImage(detailImage, object.getData().getRows().get(0).getPic());
            }

            @Override
            public void onFailed(PageItem<ConnectDetail> object) {
                ToastUtils.showReplacingToast(object.getMsg());
            }
        }, "handleinfo");
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Resolves the theme's themeColor attribute to a color resource id. The selected button
        // gets that color as background with white text, and the other button gets the reverse.
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.themeColor, typedValue, true);
        switch (view.getId()) {
            case R.id.tv_hand_check:
                if (!handCheckSelected) {
                    handCheckSelected = true;
                    faqView.setBackgroundColor(getResources().getColor(R.color.cl_while));
                    faqView.setTextColor(getResources().getColor(typedValue.resourceId));

                    handCheckView.setBackgroundColor(getResources().getColor(typedValue.resourceId));
                    handCheckView.setTextColor(getResources().getColor(R.color.cl_while));
                }
                // CheckHandlerActivity opens on every tap, whether or not the highlight changed.
                startActivity(new Intent(getActivity(), CheckHandlerActivity.class));
                break;
            case R.id.tv_faq:
                if (handCheckSelected) {
                    handCheckSelected = false;
                    handCheckView.setBackgroundColor(getResources().getColor(R.color.cl_while));
                    handCheckView.setTextColor(getResources().getColor(typedValue.resourceId));

                    faqView.setBackgroundColor(getResources().getColor(typedValue.resourceId));
                    faqView.setTextColor(getResources().getColor(R.color.cl_while));
                }
                // The FAQ screen receives only the record id.
                Bundle bundle = new Bundle();
                bundle.putString("id", this.handleId);
                FragmentLauncher.openFaq(getContext(), bundle);
                break;
        }
    }
}
