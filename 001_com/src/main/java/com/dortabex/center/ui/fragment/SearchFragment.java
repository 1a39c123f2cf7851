/*
 * Drives the search screen. The list area, made in createAdapter, shows search history and
 * hot-search tags through a SearchAdapter. Typing two or more characters swaps the hot layout for
 * a panel of related game names fetched from the "association" endpoint. onLoadData fills the
 * history from SearchHistory and requests hot keys from "searchkey", and a CommonEvent of type 6
 * requests them again. Submitting by the search button or the keyboard's Done action logs the key,
 * stores it in history and opens the result page. A few exact inputs act as local commands that
 * toggle a preference or show debug panels instead of querying.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.AssociationBean;
import com.dortabex.center.bean.BaseRowResult;
import com.dortabex.center.bean.LogTagEntity;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.SearchTag;
import com.dortabex.center.bean.SearchkeyBean;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.manager.LogTagManager;
import com.dortabex.center.business.manager.SearchHistory;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.adapter.LogTagAdapter;
import com.dortabex.center.ui.adapter.SearchAdapter;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.inject.FloatWindowManager;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * searchHistoryAdapter is assigned only in createAdapter. initViews guards it against null, while
 * onResume, onLoadData and the network callbacks use it directly.
 */
public class SearchFragment extends BaseListFragment implements View.OnClickListener {
    private SearchAdapter searchHistoryAdapter;

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    private EditText searchEdit;
    private TextView searchButton;
    /**
     * Taken from the "position" argument and passed to SearchAdapter and to
     * FragmentLauncher.openSearchResult when the user submits a key; it stays 0 when no arguments
     * are set.
     */
    private int position;
    private View hotLayout;
    private View relationLayout;
    private LinearLayout relationGameContainer;
    private View atcLogLayout;
    private EditText logEdit;
    private RecyclerView recyclerView5;
    private LogTagAdapter logAdapter;
    /**
     * Holds the same list object given to LogTagAdapter, so flipping an entity's selected flag
     * here changes what the adapter draws once notifyDataSetChanged runs.
     */
    private List<LogTagEntity> logTags;

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
        Bundle b = getArguments();
        if (b != null) {
            position = b.getInt("position");
        }
    }

    @Override
    public void initViews(View container) {
        super.initViews(container);
        searchEdit = (EditText) findViewById(R.id.edSearch);
        searchButton = (TextView) findViewById(R.id.tvSearch);

        searchButton.setOnClickListener(this);

        findViewWithListener(R.id.ivBack);

        // The mode is set on the host activity's window, so the whole activity pans rather than
        // resizes while the keyboard is open.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        if (null != searchHistoryAdapter) {
            searchHistoryAdapter.setSearchEdit(searchEdit);
        }
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done takes the same path as tapping the search button; returning false leaves
                // the event unconsumed, so the editor's default handling still runs.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(searchButton);
                }
                return false;
            }
        });
        hotLayout = findViewById(R.id.layout);
        relationLayout = findViewById(R.id.layout_relation);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Two or more characters switch to the related-games panel, and each further
                // change sends a new request. For example, "a" keeps the hot layout, and "ab"
                // shows the panel and queries "ab".
                if (s.length() > 1) {
                    hotLayout.setVisibility(View.GONE);
                    relationLayout.setVisibility(View.VISIBLE);
                    String key = s.toString();
                    handleSearchInput(key);
                } else {
                    hotLayout.setVisibility(View.VISIBLE);
                    relationLayout.setVisibility(View.GONE);
                }

            }
        });
        relationGameContainer = (LinearLayout) findViewById(R.id.relation_game_container);
        atcLogLayout = findViewById(R.id.atc_log_layout);
        logEdit = (EditText) findViewById(R.id.log_et);
        Button logEntet = (Button) findViewById(R.id.log_btn);
        logEntet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = logEdit.getText().toString();
                // Blank input is ignored; otherwise the text is added to LogTagManager's selected
                // set, and the tag list on screen is not refreshed here.
                if (!TextUtils.isEmpty(content)) {
                    LogTagManager.getInstance().addSelected(content);
                }
            }
        });

        //获取recyclerview
        recyclerView5 = (RecyclerView) findViewById(R.id.recycleview);
        //初始化adapter
        setupLogTags();
    }

    private void setupLogTags(){
        recyclerView5.setLayoutManager(new WrapContentLinearLayoutManager(getContext()));

        recyclerView5.setHasFixedSize(true);
        logTags = LogTagManager.getInstance().getLogTags();
        logAdapter = new LogTagAdapter(getContext(), logTags);
        recyclerView5.setAdapter(logAdapter);
        logAdapter.setOnTagClickListener(new LogTagAdapter.OnTagClickListener() {
            @Override
            public void onTagClick(View view, int position) {
                // Clicks are ignored if LogTagManager returned no list.
                if (logTags == null) {
                    return;
                }
                LogTagEntity tag = logTags.get(position);

                // Deselecting removes the tag from the manager and deletes the log files stored
                // under its text; selecting only adds it, and the redraw below shows either
                // change.
                if (tag.isSelected()) {
                    tag.setSelected(false);
                    LogTagManager.getInstance().removeSelected(tag.getText());
                    LogUtils2.deleteLogFiles(tag.getText());
                } else {
                    tag.setSelected(true);
                    LogTagManager.getInstance().addSelected(tag.getText());
                }

                logAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     *
     * 获取搜索页面 热搜信息
     */
    @com.squareup.otto.Subscribe
    public void commonEvent(CommonEvent event){
        // Only event type 6 is handled; it requests the hot-search keys again, the same request
        // onLoadData makes.
        if (event.getEventType()==6){
            loadHotSearch(1);
        }
    }

    /**
     * 显示相关游戏
     *
     * @param list 数据
     * @param key  关键字
     */
    private void showRelationGames(List<AssociationBean> list, String key) {
        // Old rows are cleared first so results from earlier keystrokes don't pile up.
        relationGameContainer.removeAllViews();
        if (null != list) {

            for (AssociationBean bean : list) {
                final AssociationBean association = bean;
                View view = LayoutInflater.from(getContext()).inflate(R.layout.search_relation_game_layout, null);

                TextView gameTextView = (TextView) view.findViewById(R.id.game_name_text);

                String gamename = bean.getGamename();
                // Each occurrence of the key is wrapped in a red font tag that Html.fromHtml then
                // renders. For example, name "Star War" with key "Star" becomes "<font
                // color="#E6002D">Star</font> War".
                if (null != bean.getGamename() && bean.getGamename().contains(key)) {
                    gamename = bean.getGamename().replace(key, "<font color=\"#E6002D\">" + key + "</font>");
                }
                gameTextView.setText(Html.fromHtml(gamename));

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tapped suggestion opens the results for its full game name, always at
                        // position 0 instead of the fragment's position field.
                        FragmentLauncher.openSearchResult(getContext(), association.getGamename(),0);
                    }
                });

                relationGameContainer.addView(view);
            }

        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Redraws on return, so keys stored in SearchHistory while away, such as from the result
        // page, are shown.
        searchHistoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // History comes straight from SearchHistory, and hot keys follow through an asynchronous
        // request.
        List<String> list = SearchHistory.getInstance().getHistory();
        searchHistoryAdapter.setHistory(list);
        searchHistoryAdapter.notifyDataSetChanged();
        loadHotSearch(0);
    }


    /**
     * 加载游戏搜索关键字
     */
    private void loadHotSearch(final int position) {
        String url;
        ParamBuilder builder = new ParamBuilder();
        builder.addDeviceId().addAppInfo().addIntParam(10).addIntParam(1);

        url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "searchkey", builder);
        // Tag and cache key are hashes of the endpoint name alone, and forceNetwork makes each
        // call go to the server.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("searchkey")}))
                .setRequestUrl(url)//
                .setCacheKey(ApiUrlBuilder.hashParams("searchkey"))
                .setForceNetwork(true).build()
                .executeWithTag(new ResponseCallback<BaseRowResult<SearchkeyBean>>() {
            @Override
            public void onSuccess(BaseRowResult<SearchkeyBean> o, boolean isCached) {
                Gson gson = new Gson();
                String jsonString = gson.toJson(o);
                Log.d("data-log", "" + jsonString);
                // The hot tags and the whole SearchkeyBean are both handed to the adapter before
                // the content state is shown.
                List<SearchTag> list = o.getData().getHotSearchKey();
                searchHistoryAdapter.setHotTags(list);

                SearchkeyBean searchkeyBean = o.getData();
                searchHistoryAdapter.setSearchKey(o.getData());
                showContentState();


            }

            @Override
            public void onFailed(BaseRowResult<SearchkeyBean> o) {
                // Failure only shows the server message; the current list state is kept.
                ToastUtils.showReplacingToast(o.getMsg());
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                showError(code);
            }
        }, "searchkey");
    }

    /**
     * Exact-match commands are checked first, and each returns before any network request. Only
     * other text reaches the association query.
     */
    private void handleSearchInput(final String input) {
        // Turns the "train_sampling_debug" preference on and sends an action to
        // FloatWindowManager; the matching off-command below only clears the preference.
        if ("开启压枪图片训练".equals(input)) {
            DefaultPrefs.getInstance().putBoolean("train_sampling_debug",true);
            FloatWindowManager.getInstance().sendAction("train_sampling_debug1");
            ToastUtils.showReplacingToast("已开启压枪图片训练！");
            return;
        }

        if ("关闭压枪图片训练".equals(input)) {
            DefaultPrefs.getInstance().putBoolean("train_sampling_debug",false);
            ToastUtils.showReplacingToast("已关闭压枪图片训练！");
            return;
        }


        // These four commands only toggle visibility: two for the log-tag input row and two for
        // the tag RecyclerView.
        if("open_atclog".equals(input)){
            atcLogLayout.setVisibility(View.VISIBLE);
            return;
        }

        if("close_atclog".equals(input)){
            atcLogLayout.setVisibility(View.GONE);
            return;
        }

        if("data_log".equals(input)){
            recyclerView5.setVisibility(View.VISIBLE);
            return;
        }

        if("close_data_log".equals(input)){
            recyclerView5.setVisibility(View.GONE);
            return;
        }

        String url;
        Log.d("association-data-log", "" + input);
        ParamBuilder builder = new ParamBuilder();
        builder.addDeviceId().addParam(input);

        url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "association", builder);
        // Tag and cache key don't include the input, so every query shares one key.
        new RequestBuilder()
                .setTag(createRequestKey(new String[]{ApiUrlBuilder.hashParams("association")}))
                .setRequestUrl(url).setCacheKey(ApiUrlBuilder.hashParams("association"))
                .setForceNetwork(true)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<AssociationBean>>() {
            @Override
            public void onSuccess(PageItem<AssociationBean> o, boolean isCached) {
                List<AssociationBean> list = o.getData().getRows();
                Gson gson = new Gson();
                String jsonString = gson.toJson(list);
                Log.d("association-data-log", "" + jsonString);


                // Rows from index 1 onward are shown, and the first row is left out. For example,
                // rows [A, B, C] display B and C, and a single row leaves the panel visible but
                // empty.
                if (null != list && list.size() > 0) {
                    AssociationBean first = list.get(0);
                    List<AssociationBean> list2 = new ArrayList<>();
                    for (int i = 0; i < list.size(); i++) {
                        AssociationBean bean = list.get(i);
                        if (i != 0) {
                            list2.add(bean);
                        }
                    }

                    showRelationGames(list2, input);
                } else {
                    // An empty list, a failure, an empty response and an error code all fall back
                    // to the hot layout.
                    hotLayout.setVisibility(View.VISIBLE);
                    relationLayout.setVisibility(View.GONE);
                }

            }

            @Override
            public void onFailed(PageItem<AssociationBean> o) {
                hotLayout.setVisibility(View.VISIBLE);
                relationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                hotLayout.setVisibility(View.VISIBLE);
                relationLayout.setVisibility(View.GONE);
            }

            @Override
            public void onErrorCode(int code) {
                super.onErrorCode(code);
                hotLayout.setVisibility(View.VISIBLE);
                relationLayout.setVisibility(View.GONE);
            }
        }, "association");


    }

    @Override
    protected RecyclerView.Adapter createAdapter() {

        // Stores the adapter in the field the rest of the fragment uses.
        searchHistoryAdapter = new SearchAdapter(getActivity(), position);
        return searchHistoryAdapter;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (v.getId() == R.id.tvSearch) {
            // The text is trimmed, so input of only spaces counts as empty and gets the toast.
            String key = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                ToastUtils.showReplacingToastRes(R.string.search_null_tip);
                return;
            }

            // The key is logged as an event and appended to the log with the "6." prefix before it
            // is stored in history.
            AnalyticsReporter.reportEvent("search_click", key);
            //log添加搜索
            AnalyticsReporter.getInstance().appendLog("6." + key);
            SearchHistory.getInstance().addHistory(key);
            searchHistoryAdapter.notifyDataSetChanged();
            // Passes this fragment's position, which SearchResultFragment reads as its starting
            // tab.
            FragmentLauncher.openSearchResult(getActivity(), key,position);
        }
    }

    @Override
    protected boolean useSearchHeader() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_search;
    }
}
