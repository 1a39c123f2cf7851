/*
 * Shows the user's prize exchange records from the server, with a second tab for explanatory
 * content and a link to customer service. onLoadData and the empty-view image both call
 * loadExchangeRecords, and every outcome of that request ends in showRecords. showRecords leaves
 * the loading state and either fills the shared items list or shows the empty view. Switching tabs
 * only swaps text styles and the record layout's visibility; no request is made.
 */
package com.dortabex.center.ui.fragment;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.ExchangePrizesBean;
import com.dortabex.center.bean.SpecialDataBean;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.StringUtils;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.widget.PrizesRecordItemView;

import java.util.ArrayList;

public class PrizesRecordFragment extends BaseFragment {
    private TextView recordTab;
    private TextView explainTab;
    private TextView customerServiceText;
    private RelativeLayout recordLayout;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private RecyclerView recordList;

    /**
     * True while the record tab is styled as active; both tab clicks check it, so tapping the
     * active tab again does nothing.
     */
    private boolean recordTabSelected = true; // 选项卡状态
    /**
     * Filled only in showRecords and handed to the adapter; it must hold only ExchangePrizesBean
     * items, because bindView casts every item to that type.
     */
    private ArrayList<CommonItemType> items = new ArrayList<>();
    private CommonAdapter adapter;

    public static PrizesRecordFragment newInstance() {
        return new PrizesRecordFragment();
    }


    @Override
    public void initViews(View rootView) {

        recordTab = (TextView) ViewFinder.findWithClick(rootView, R.id.prizes_record_text, this);
        explainTab = (TextView) ViewFinder.findWithClick(rootView, R.id.prizes_explain_text, this);
        ViewFinder.findWithClick(rootView, R.id.prizes_customer_service, this);
        customerServiceText = (TextView) ViewFinder.find(rootView, R.id.prizes_customer_service_text);
        recordLayout = (RelativeLayout) ViewFinder.find(rootView, R.id.prizes_record_relative);
        emptyView = (View) ViewFinder.find(rootView, R.id.prizes_record_empty_view);
        emptyImage = (ImageView) ViewFinder.findWithClick(rootView, R.id.rlEmpty_img, this);
        emptyText = (TextView) ViewFinder.find(rootView, R.id.video_emty_tv);
        recordList = (RecyclerView) ViewFinder.find(rootView, R.id.prizes_record_recycler);

        setupRecordList();
    }

    private void setupRecordList() {
        headerTitleRes(R.string.prizes_record_title);

        recordList.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new CommonAdapter(getContext(), items);
        // Every view type gets a PrizesRecordItemView, so the list has a single kind of row.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int viewType, ViewGroup parant) {
                return new PrizesRecordItemView(getContext());
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType itemType, int position) {
                ExchangePrizesBean item = (ExchangePrizesBean) itemType;

                PrizesRecordItemView itemView = (PrizesRecordItemView) holder.getItemView();
                itemView.setData(item);
            }
        });

        recordList.setAdapter(adapter);

        // The icon is sized to a square with the px55 dimension on each side, and placed left of
        // the text with 10 pixels of padding.
        Drawable drawable = getResources().getDrawable(R.mipmap.prizes_customer_service);
        int dp27 = getResources().getDimensionPixelOffset(R.dimen.px55);
        //这一步必须要做,否则不会显示.
        drawable.setBounds(0, 0, dp27, dp27);
        customerServiceText.setCompoundDrawablePadding(10);
        customerServiceText.setCompoundDrawables(drawable, null, null, null);
    }

    @Override
    protected void onLoadData() {
        loadExchangeRecords();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.prizes_customer_service:
                // Opens the page for code 4102 through FragmentLauncher, using the activity as
                // context.
                FragmentLauncher.startFragment((Context) getActivity(), 4102);
                break;
            case R.id.prizes_record_text:
                // Acts only when the explain tab is active: moves the highlight color and bold
                // face back to this tab and shows the record layout.
                if (!recordTabSelected) {
                    recordTab.setTextColor(getResources().getColor(R.color.color_fe1d49));
                    explainTab.setTextColor(getResources().getColor(R.color.color_000000));

                    recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    explainTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

                    recordLayout.setVisibility(View.VISIBLE);

                    recordTabSelected = true;
                }
                break;
            case R.id.prizes_explain_text:
                // Mirror of the record case; hiding the record layout leaves the list and empty
                // view in whatever state they had.
                if (recordTabSelected) {
                    recordTab.setTextColor(getResources().getColor(R.color.color_000000));
                    explainTab.setTextColor(getResources().getColor(R.color.color_fe1d49));

                    recordTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    explainTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                    recordLayout.setVisibility(View.GONE);

                    recordTabSelected = false;
                }
                break;
            case R.id.rlEmpty_img:
                // Retry from the empty view shows loading first, and showRecords later replaces it
                // with the content state whatever the result.
                showLoadingState();
                loadExchangeRecords();
                break;
        }
    }


    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_exchange_prizes_record;
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    private void loadExchangeRecords() {
        // Both values default to an empty string and pass through StringUtils.convert; the
        // parameters are added in the order device id, account name, user id.
        String gameName = DefaultPrefs.getInstance().getString("key_account_name", "");
        gameName = StringUtils.convert(gameName);
        String userId = DefaultPrefs.getInstance().getString("key_user_id", "");
        userId = StringUtils.convert(userId);

        ParamBuilder builder = new ParamBuilder()
                .addDeviceId().addParam(gameName).addParam(userId);
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "welfareShopExchangeLogList", builder);
        // The cache is off and the network forced, so each load asks the server again; the string
        // after the callback is the request's tag.
        new RequestBuilder()
                .setRequestUrl(url)
                .setUseCache(false).setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<BaseDataResult<SpecialDataBean>>() {
            @Override
            public void onSuccess(final BaseDataResult<SpecialDataBean> result, boolean isCache) {
                // A success without data, a failure, an empty response and an error code all end
                // in showRecords(null), so the loading state always ends.
                if (result != null && result.getData() != null) {
                    showRecords(result.getData());
                } else {
                    showRecords(null);
                }
            }

            @Override
            public void onFailed(BaseDataResult<SpecialDataBean> result) {
                showRecords(null);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showRecords(null);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);

                showRecords(null);
            }
        }, "ExchangeLogList");
    }

    private void showRecords(SpecialDataBean data) {
        // Called first so the screen leaves loading even when there is nothing to show. On an
        // empty result the old items are left in place but hidden behind the empty view; otherwise
        // items are replaced wholesale and the adapter notified.
        showContentState();
        if(data == null || data.getList() == null || data.getList().size() == 0) {
            recordList.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recordList.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);

            items.clear();
            items.addAll(data.getList());
            adapter.notifyDataSetChanged();
        }
    }
}
