/*
 * Shows a full-screen dialog for the game stored as JSON under the "appInfo" preference, with
 * buttons to close it or start that game, and a list of related games fetched from the server.
 * onCreate parses the game first because setupViews and the request both read gameInfo. setupViews
 * must also run before loadAboutGames, because it creates the adapter field that the success
 * callback updates. The request sends the game's package name and a JSON list of installed
 * packages. A successful reply replaces the list's data; other outcomes are only logged, so the
 * list stays empty.
 */
package com.dortabex.center.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.dortabex.center.R;
import com.dortabex.center.application.AppContext;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.business.manager.MineGameManager;
import com.dortabex.center.business.network.http.request.ApiRequest;
import com.dortabex.center.business.network.http.request.ResponseCallback;
import com.dortabex.center.business.network.util.UrlBuilder;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.prefs.PreferenceManager;
import com.dortabex.center.ui.adapter.GameListAdapter;
import com.dortabex.center.utils.GameOpenUtils;
import com.dortabex.center.utils.ImageLoaderUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class RecommendGameDialog extends Dialog{
    private List<GameInfoList> gameList = new ArrayList<>();
    private GameInfoList gameInfo;
    private Context context;
    private GameListAdapter adapter;

    public RecommendGameDialog(Context context) {
        super(context, R.style.dialog_window_anim2);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle rBundle) {
        setContentView(R.layout.recommend_game_layout_dialog);
        // Taps outside the dialog do not close it; the finish button dismisses it.
        setCanceledOnTouchOutside(false);

        String appInfo = PreferenceManager.getInstance().getString("appInfo","");
        // The preference must hold GameInfoList JSON; the package name, icon path and name used
        // below all come from this object.
        gameInfo = new Gson().fromJson(appInfo, GameInfoList.class);

        setupViews();
        // Runs after setContentView, once the window content is set, and stretches the window to
        // the screen size.
        adjustDialogSize();

        String installedPackages = MineGameManager.getInstance().buildInstalledPackagesJson();
        loadAboutGames(gameInfo.getPackname(), installedPackages);

    }

    private void setupViews() {
        ((TextView)findViewById(R.id.finish)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ((TextView)findViewById(R.id.open)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the game but leaves the dialog open.
                GameOpenUtils.startGame(getContext(), gameInfo);
            }
        });
        ImageLoaderUtils.loadRoundedImage((ImageView)findViewById(R.id.image), gameInfo.getIconpath(), 30, R.mipmap.logo_dortabex);
        ((TextView)findViewById(R.id.game_name)).setText(""+gameInfo.getGamename());
        ((TextView)findViewById(R.id.game_name1)).setText(""+gameInfo.getGamename());

        RecyclerView recyclerView = (RecyclerView)findViewById(R.id.recyclerview);
        WrapContentLinearLayoutManager layoutManager = new WrapContentLinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(createAdapter());

    }

    private void loadAboutGames(String packName, String packs) {
        int mPage = 1;
        // Page 1 with 9 items; this first page is the only one requested here.
        int pageSize   = 9;
        String action = "aboutGameList";
        // Parameters are positional: the package name comes before the page size, and the
        // installed-packages JSON comes after it.
        HashMap<String, String> params = UrlBuilder.buildParams(action,
                new ApiRequest.RequestBuilder()
                        .defaults()
                        .addParam(packName)
                        .pageSize(pageSize)
                        .addParam(packs));

        new ApiRequest.RequestExecutor()
                .setContext(AppContext.getContext())
                .setParams(params)
                .setPage(mPage)
                .setCacheEnabled(true)
                .build()
                .execute(new ResponseCallback<PageItem<GameInfoList>>() {
                    @Override
                    public void onSuccess(PageItem<GameInfoList> data, boolean hasMore) {
                        Log.d("aboutGame-log", "onSuccess: "+ new Gson().toJson(data));
                        // The reply's rows replace gameList as a whole and go to the adapter,
                        // which was built with the earlier empty list.
                        gameList = data.getData().getRows();
                        adapter.updateGames(gameList);
                    }

                    @Override
                    public void onFailed(PageItem<GameInfoList> pageItem) {
                        Log.d("aboutGame-log", "onFailed: "+ new Gson().toJson(pageItem));
                    }

                    @Override
                    public void onEmpty() {
                        super.onEmpty();
                        Log.d("aboutGame-log", "onEmpty");
                    }

                    @Override
                    public void onError(int errorCode) {
                        super.onError(errorCode);
                        Log.d("aboutGame-log", "onError: "+ errorCode);
                    }

                    @Override
                    public void onResponse(String response, int errorCode) {
                        super.onResponse(response, errorCode);
                        Log.d("aboutGame-log", "response: "+ response);
                    }
                }, action);
    }

    private RecyclerView.Adapter createAdapter() {

        adapter = new GameListAdapter(getContext(), gameList);

        return adapter;
    }

    public void adjustDialogSize() {
        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        WindowManager windowManager = window.getWindowManager();
        DisplayMetrics displayMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        // Uses the display's full pixel width and height, for example 1080 by 1920 on such a
        // screen, so the dialog covers the whole display.
        params.width = displayMetrics.widthPixels;
        params.height = displayMetrics.heightPixels;

        window.setAttributes(params);
    }

}
