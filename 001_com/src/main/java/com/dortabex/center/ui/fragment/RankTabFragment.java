/*
 * Builds the rank screen: a left list of game types loaded from the "gameAllType" endpoint, three
 * rank tabs, and a child RankGameFragment that shows the games. Each tab click or type click
 * updates the shared rankType, gameTypeId and gameTypeFlag fields and sends them to the child
 * through updateRank. A type whose flag is 2 goes as the platform with game type 0; any other type
 * goes as the game type with platform 0. When the type list arrives, a "全部" entry with id 0 and
 * flag 0 is put first and the screen resets to the new-game tab.
 */
package com.dortabex.center.ui.fragment;

import android.graphics.Typeface;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.bean.GameType;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.ui.adapter.GameTypeAdapter;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.ui.widget.RecycleView;
import com.dortabex.center.ui.widget.WrapContentLinearLayoutManager;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;

public class RankTabFragment extends BaseFragment {
    private View hotLine;
    private View downLine;
    private View newGameLine;
    private TextView hotText;
    private TextView downText;
    private TextView newGameText;
    private RecycleView rankList;
    private GameTypeAdapter typeAdapter;
    private List<GameType> gameTypes;
    /**
     * Attached as a child in initGameFragment. All click handlers and the type-list callback send
     * their filters to it.
     */
    private RankGameFragment gameFragment;
    /**
     * 1 is the new-game tab, which setupRankViews highlights at startup. The hot tab is 2 and the
     * down tab is 3.
     */
    private int rankType = 1;
    /**
     * The id and flag of the selected type. The flag decides whether the id reaches the child as
     * the game type or as the platform.
     */
    private int gameTypeId;
    private int gameTypeFlag;

    public static RankTabFragment newInstance() {
        return new RankTabFragment();
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_rank1;
    }

    @Override
    public void initViews(View contentView) {

        headerTitleRes(R.string.index_tag_rank);
        setupRankViews();
    }


    private void setupRankViews() {
        // gameFragment is created before the tab listeners that call it are set.
        initRankList();
        initGameFragment();
        View hot_layout = (View) findViewById(R.id.hot_layout);
        View down_layout = (View) findViewById(R.id.down_layout);
        View new_layout = (View) findViewById(R.id.new_game_layout);
        hotLine = (View) findViewById(R.id.line1);
        downLine = (View) findViewById(R.id.line2);
        newGameLine = (View) findViewById(R.id.line3);
        hotText = (TextView) findViewById(R.id.hot_text);
        downText = (TextView) findViewById(R.id.down_text);
        newGameText = (TextView) findViewById(R.id.new_game_text);

        hot_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Example: the hot tab with a type of id 5 and flag 2 calls updateRank(2, 0, 5);
                // the same type with flag 1 calls updateRank(2, 5, 0).
                rankType = 2;
                selectTab(hotLine, hotText);
                if (gameTypeFlag==2){
                    gameFragment.updateRank(rankType, 0,gameTypeId);
                }else {
                    gameFragment.updateRank(rankType, gameTypeId,0);
                }

            }
        });
        down_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 3;
                selectTab(downLine, downText);
                if (gameTypeFlag==2){
                    gameFragment.updateRank(rankType, 0, gameTypeId);
                }else {
                    gameFragment.updateRank(rankType, gameTypeId,0);
                }

            }
        });
        new_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rankType = 1;
                selectTab(newGameLine, newGameText);
                if (gameTypeFlag==2){
                    gameFragment.updateRank(rankType, 0,gameTypeId);
                }else {
                    gameFragment.updateRank(rankType, gameTypeId,0);
                }

            }
        });
        // Highlights the new-game tab to match rankType's starting value 1. selectTab needs all
        // six views found above.
        selectTab(newGameLine, newGameText);
    }


    private void initRankList() {
        rankList = (RecycleView) findViewById(R.id.left_recycleview);
        rankList.setLayoutManager(new WrapContentLinearLayoutManager(getActivity()));
        rankList.setHasFixedSize(true);
        rankList.setAdapter(createTypeAdapter());
        typeAdapter.setOnTabClickListener(new GameTypeAdapter.OnTabClickListener() {
            @Override
            public void onTabClick(View v, int position) {
                // Clears every type's selection before marking the clicked one, so one stays
                // selected. position indexes gameTypes, the list loadGameTypes swaps in.
                for (GameType gameType : gameTypes) {
                    gameType.setSelected(false);
                }
                GameType gameType = gameTypes.get(position);
                gameType.setSelected(true);
                typeAdapter.notifyDataSetChanged();
                gameTypeId = gameType.getTypeId();
                gameTypeFlag = gameType.getFlag();
                if (gameTypeFlag==2){
                    gameFragment.updateRank(rankType, 0,gameTypeId);
                }else {
                    gameFragment.updateRank(rankType, gameTypeId,0);
                }

            }
        });
    }

    private RecyclerView.Adapter createTypeAdapter() {
        // Starts empty. loadGameTypes later hands the server list to the adapter and reassigns
        // this field, so the click handler indexes the same list the adapter shows.
        gameTypes = new ArrayList<>();
        typeAdapter = new GameTypeAdapter(getContext(), gameTypes);
        return typeAdapter;
    }

    private void initGameFragment() {
        FragmentTransaction trasaction = getChildFragmentManager().beginTransaction();
        gameFragment = new RankGameFragment();
        if (gameFragment != null) {
            trasaction.replace(R.id.content, gameFragment);
        }
        try {
            // Commits even after the state has been saved. If that still throws, a plain commit is
            // tried.
            trasaction.commitAllowingStateLoss();
        } catch (Exception e) {
            trasaction.commit();
        }
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        loadGameTypes();
    }

    private void loadGameTypes() {
        // Asks for the type list with the values 0, 30 and 1 plus app info and version code. The
        // tag and the cache key share one hash.
        ParamBuilder builder = new ParamBuilder()
                .addDeviceId()
                .addIntParam(0)
                .addIntParam(30)
                .addIntParam(1)
                .addAppInfo()
                .addVersionCode();
        String tag = "gameAllType";
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), tag, builder);
        new RequestBuilder()
                .setTag(createRequestKey(ApiUrlBuilder.hashParams("gametype","0","1","30")))
                .setRequestUrl(url)
                .setUseCache(true)
                .setForceNetwork(true)
                .setCacheKey(ApiUrlBuilder.hashParams("gametype","0","1","30"))
                .build()
                .executeWithTag(new ResponseCallback<PageItem<GameType>>() {
            @Override
            public void onSuccess(PageItem<GameType> item, boolean dataFromCache) {
                Log.d("loadTab", "onSuccess: " + new Gson().toJson(item));
                // The server rows become gameTypes, and the "全部" entry is put at index 0 already
                // selected. Adapter positions are therefore one higher than in the server list.
                gameTypes = item.getData().getRows();
                GameType gameType = new GameType();
                gameType.setTypeId(0);
                gameType.setFlag(0);
                gameType.setTypeName("全部");
                gameType.setSelected(true);
                gameTypes.add(0, gameType);
                typeAdapter.setGameTypes(gameTypes);
                // Resets to the new-game tab. Since the "全部" entry has flag 0, this calls
                // updateRank(1, 0, 0).
                rankType = 1;
                selectTab(newGameLine, newGameText);
                gameTypeId = gameType.getTypeId();
                gameTypeFlag = gameType.getFlag();
                if (gameTypeFlag==2){
                    gameFragment.updateRank(rankType, 0,gameTypeId);
                }else {
                    gameFragment.updateRank(rankType, gameTypeId,0);
                }
            }

            @Override
            public void onFailed(PageItem<GameType> item) {
                ToastUtils.showReplacingToast(item.getMsg());
                Log.d("loadTab", "onFailed: " + new Gson().toJson(item));
            }

            @Override
            public void onEmptyData() {
                super.onEmptyData();
                showEmptyState();
                Log.d("loadTab", "onEmpty: " + 1);
            }

            @Override
            public void onErrorCode(int errorCode) {
                super.onErrorCode(errorCode);
                showError(errorCode);
                Log.d("loadTab", "onError: " + errorCode);
                // For the code -9996 a network-error toast is added on top of the error state.
                if (errorCode == -9996) {
                    ToastUtils.showReplacingToastRes(R.string.net_error_text);
                }
            }

            @Override
            public void onResponse(String response, int statusCode) {
                super.onResponse(response, statusCode);
                Log.d("loadTab", "onResponse: " + response);
            }
        }, tag);
    }

    private void selectTab(View lineView, TextView textView) {
        // All three lines go INVISIBLE, which keeps their space, and all texts go back to normal
        // before the chosen pair is shown and bolded. Only one tab looks selected at a time.
        hotLine.setVisibility(View.INVISIBLE);
        downLine.setVisibility(View.INVISIBLE);
        newGameLine.setVisibility(View.INVISIBLE);
        hotText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        downText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        newGameText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        lineView.setVisibility(View.VISIBLE);
        textView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
    }
}
