/*
 * Hosts a game-type list with an inline search mode: the search icon swaps the title for a text
 * field and swaps the home fragment panel for a search-results fragment panel. Each non-empty text
 * change asks OpenApiClient for suggestions, which appear in a RecyclerView with the typed keyword
 * highlighted. Tapping a suggestion or the search button hands the keyword to the search fragment.
 * Back leaves search mode when it is open, otherwise it closes the activity. The shared counter
 * suggestRequestId ties these paths together so that outdated suggestion responses are dropped.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcSearchSuggest;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.ui.adapter.base2.CommonViewHolder;
import com.dortabex.center.ui.adapter.base2.SimpleAdapter;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.ui.fragment.TencentGameSearchFragment2;
import com.dortabex.center.ui.fragment.GameTypeListFragment;
import com.dortabex.center.ui.widget.ExEditText;

import java.util.ArrayList;
import java.util.List;

public class TencentGameTypeActivity extends BaseImmersiveFragmentActivity {

    private TextView titleView;
    private View backButton;
    private View searchLayout;
    private ExEditText searchEditText;
    private TencentGameSearchFragment2 searchFragment;

    private LinearLayout suggestsContainer;
    private RecyclerView suggestsList;
    private SimpleAdapter suggestAdapter;

    /**
     * Latest suggestion list from a successful response; replaced by an empty list when the server
     * returns none.
     */
    private List<String> suggestions;
    private ImageView searchIcon;
    /**
     * Current search text, refreshed on every text change and on search-button taps; the adapter
     * reads it at bind time to pick the substring to highlight.
     */
    private String keyword;
    /**
     * Generation counter for suggestion requests: loadSuggests, search and leaving search mode all
     * bump it, so only the newest in-flight request may still update the list.
     */
    private int suggestRequestId;
    private View homePanel;
    private View searchPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, TencentGameTypeActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        readIntent();

        searchIcon = findView(R.id.icon_search);
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enters search mode: hides the title and icon, shows the field and the search
                // panel, then focuses the field and raises the keyboard.
                titleView.setVisibility(View.GONE);
                searchIcon.setVisibility(View.GONE);
                searchLayout.setVisibility(View.VISIBLE);
                showPanel(1);
                searchEditText.requestFocus();
                showSoftInput(searchEditText);
            }
        });

        backButton = findView(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A visible search layout means search mode is active, so back exits that mode
                // instead of finishing the activity.
                if (searchLayout.getVisibility() == View.VISIBLE) {
                    titleView.setVisibility(View.VISIBLE);
                    searchIcon.setVisibility(View.VISIBLE);
                    searchLayout.setVisibility(View.GONE);
                    suggestsContainer.setVisibility(View.GONE);
                    // Bumping the counter makes any suggestion response still in flight fail its
                    // id check.
                    suggestRequestId++;
                    searchEditText.setTextSilently("", true);
                    showPanel(0);
                    // Keyboard hiding is queued with a 50 ms delay rather than run inline.
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftInput(searchEditText);
                        }
                    }, 50);
                } else {
                    finish();
                }


            }
        });
        titleView = findView(R.id.tvTitle);

        searchLayout = findView(R.id.search_layout);
        searchEditText = findView(R.id.edSearch);

        TextView searchButton = findView(R.id.tvSearch);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                keyword = searchEditText.getText().toString();
                // An empty field does nothing; a non-empty one runs the search and closes the
                // suggestion list.
                if (!TextUtils.isEmpty(keyword)) {
                    search(keyword);
                    suggestsContainer.setVisibility(View.GONE);
                    ZApplication.runDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideSoftInput(searchEditText);
                        }
                    }, 50);
                }
            }
        });

        searchEditText.setTextChangeListener(new ExEditText.TextChangeListener() {

            @Override
            public void onBeforeChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void onAfterChanged(Editable s) {
                keyword = s.toString();
                // Suggestions are requested only for non-empty text, so clearing the field sends
                // no request.
                if (!TextUtils.isEmpty(keyword)) {
                    loadSuggests(keyword);
                }
            }
        });


        homePanel = findView(R.id.fragment_layout_1);
        searchPanel = findView(R.id.fragment_layout_2);
        suggestsList = findView(R.id.search_suggests_recyclerView);
        suggestsContainer = findView(R.id.search_suggests);
        setupContent();
    }

    /**
     * 0 shows the home panel; any other value shows the search panel.
     */
    private void showPanel(int current) {
        if (current == 0) {
            homePanel.setVisibility(View.VISIBLE);
            searchPanel.setVisibility(View.GONE);
        } else {
            homePanel.setVisibility(View.GONE);
            searchPanel.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Bumps the counter first, so suggestions requested before the search are not shown over its
     * results.
     */
    private void search(String keyword) {
        suggestRequestId++;
        searchFragment.search(keyword);
    }

    /**
     * Places the game-type list in the first container and the search fragment in the second. The
     * search fragment is kept in a field because search() calls it directly.
     */
    private void setupContent() {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.fragment_c1, new GameTypeListFragment());
        searchFragment = new TencentGameSearchFragment2();
        transaction.replace(R.id.fragment_c2, searchFragment);
        try {
            transaction.commit();
        } catch (IllegalArgumentException e) {
            transaction.commitAllowingStateLoss();
        }

        // The adapter is created only once; later suggestion lists are pushed through setItems.
        if (suggestAdapter == null) {
            suggestAdapter = new SimpleAdapter<String>(this, R.layout.item_tencent_game_search_suggest, suggestions) {
                @Override
                protected void bindViewHolder(CommonViewHolder holder, @SuppressLint("RecyclerView") final String item, int position) {
                    TextView textView = holder.getView(R.id.text);
                    String lightStr;
                    // Every occurrence of the current keyword is wrapped in a red font tag and
                    // rendered through Html.fromHtml. For example, keyword "war" and item "star
                    // wars" become "star <font color="#E6002D">war</font>s". Items without the
                    // keyword are shown unchanged.
                    if (item != null && item.contains(keyword)) {
                        lightStr = item.replace(keyword, "<font color=\"#E6002D\">" + keyword + "</font>");
                    } else {
                        lightStr = item;
                    }
                    textView.setText(Html.fromHtml(lightStr));
                    holder.getView(R.id.layout).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Copies the suggestion into the field, moves the cursor to its end,
                            // then searches with it and closes the list.
                            searchEditText.setTextSilently(item, false);
                            searchEditText.setSelection(item.length());
                            if (!TextUtils.isEmpty(item)) {
                                search(item);
                                suggestsContainer.setVisibility(View.GONE);
                            }

                        }
                    });
                }
            };
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            suggestsList.setLayoutManager(layoutManager);
            suggestsList.setAdapter(suggestAdapter);
        }
    }

    private void loadSuggests(String query) {
        // Captures this request's id. For example, typing "a" then "ab" sends ids 1 and 2; if the
        // reply for 1 arrives last, 1 != 2 and it is discarded.
        final int requestId = ++suggestRequestId;
        OpenApiClient.getInstance().searchSuggest(query, new TcDataCallback<TcBaseDataResponse<TcSearchSuggest>>() {

            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onSuccess(
                    TcBaseDataResponse<TcSearchSuggest> response, boolean fromCache) {
                if (requestId != suggestRequestId) {
                    return;
                }

                TcSearchSuggest data = response.getBody();
                // A ret of 0 counts as success; any other value, or a missing body, hides the
                // list.
                if (data != null && data.getRet() == 0) {
                    suggestions = data.getSuggests();
                    // Only a non-empty list opens the container. A null or empty list is replaced
                    // by an empty one and the container is hidden.
                    if (suggestions != null && suggestions.size() > 0) {
                        suggestsContainer.setVisibility(View.VISIBLE);
                        if (suggestAdapter != null) {
                            suggestAdapter.setItems(suggestions);
                        }
                    } else {
                        suggestions = new ArrayList<>();
                        suggestsContainer.setVisibility(View.GONE);
                    }
                } else {
                    suggestsContainer.setVisibility(View.GONE);
                }

            }

            @Override
            public void onError(Exception e) {
                // Any request failure hides the suggestion list.
                suggestsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onRawResponse(String json) {
                // Do nothing.
            }
        });
    }

    private void readIntent() {
        Intent intent = getIntent();

    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int vid = view.getId();
    }

    // 弹该页面的软键盘
    public void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // A null view is ignored; otherwise the keyboard is requested for that view with no flags.
        if (view != null) {
            imm.showSoftInput(view, 0);
        }
    }

    // 隐藏该页面的软键盘
    public void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null) {
            // Uses the view's window token, so the view must be attached to a window for the call
            // to take effect.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    protected int getLayoutRes() {
        // Layout holding the title bar, the search field, the suggestion list and both fragment
        // panels.
        return R.layout.activity_game_type;
    }
}
