/*
 * Shows the user's game list with an activation status header, inside a LinearLayout inflated from
 * game_list_view. Construction binds the views, sets the tip text from the controller mode, and
 * calls refresh(). refresh() updates the activation icon and warning from SocketClient.isConnect,
 * then asks GameListManager for games. Each callback funnels into setData, which falls back to the
 * "MineAllGame" cache, sorts by the later of launch and add time, drops repeated package names,
 * and shows either the list or the empty state with its add-game button. The clickPermitted and
 * eventEnabled flags are shared with callers and with event-bus events.
 */
package com.dortabex.center.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.otto.Subscribe;
import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.business.manager.AppAddTimeManager;
import com.dortabex.center.business.manager.AppLaunchTimeManager;
import com.dortabex.center.business.manager.GameInfoListCache;
import com.dortabex.center.business.manager.GameListManager;
import com.dortabex.center.business.otto.CommonEvent;
import com.dortabex.center.common.bean.GameInfoList;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.fwTouch.ble.FwTouchBleManager;
import com.dortabex.center.ui.adapter.LocalGameAdapter;
import com.dortabex.center.ui.activity.ActivateMappingPageActivity;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GameListView extends LinearLayout implements View.OnClickListener {

    private TextView tipText;
    private ImageView activateIcon;
    private RecyclerView gameList;
    private MultiStateView stateView;

    private List<GameInfoList> gameItems = new ArrayList<>();
    private LocalGameAdapter gameAdapter;

    private LinearLayout warningLayout;
    private TextView addGameButton;

    private View tipFirstView;
    private View arrowView;

    /**
     * Passed to GameListManager.refreshGameList on every load; the shown code only ever sets it to
     * true.
     */
    private boolean needRefresh = true;
    /**
     * Set to true when the user is sent to add a game or to the app settings. Callers read it with
     * getClickPermissions and reset it with setClickPermissions.
     */
    private boolean clickPermitted;
    /**
     * Controls whether onNotEnoughApps shows the permission dialog. commonEventChange clears it
     * for event type 15 and sets it for type 16.
     */
    boolean eventEnabled;

    public GameListView(Context context) {
        this(context, null);
    }

    public GameListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GameListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Runs once from the constructor. refresh() is called at the end, so the first load starts as
     * soon as the view is built.
     */
    private void initViews() {
        LayoutInflater.from(getContext()).inflate(R.layout.game_list_view, this);


        tipText = (TextView) findViewById(R.id.tip_ex);
        tipFirstView = findViewById(R.id.tv_tip1);
        arrowView = findViewById(R.id.iv_arrow);
        // The ids passed with this to ViewFinder.findWithClick are the ones handled in onClick.
        activateIcon = (ImageView) ViewFinder.findWithClick(this, R.id.iv_activate,this);
        stateView = (MultiStateView) findViewById(R.id.state_view);
        gameList =  (RecyclerView) findViewById(R.id.list_game);
        ViewFinder.findWithClick(this, R.id.add_game,this);
        warningLayout = (LinearLayout) ViewFinder.findWithClick(this, R.id.warning_layout,this);

        // The adapter shares the gameItems list itself, so setData changes that list in place and
        // then calls notifyDataSetChanged; it never replaces the reference.
        gameAdapter = new LocalGameAdapter(getContext(), gameItems);
        gameList.setLayoutManager(new LinearLayoutManager(getContext()));
        gameList.setAdapter(gameAdapter);
        gameList.setHasFixedSize(true);
        // Nested scrolling is off, so the list moves with its scrolling parent instead of
        // scrolling on its own.
        gameList.setNestedScrollingEnabled(false);

        // The same choice is made in updateTipView. Controllers with FwTouch support show their
        // mapping or native mode and hide the first tip and the arrow. Other controllers show the
        // activation hint with both views visible.
        if (BluetoothDeviceUtils.isSupportFwTouch()) {
            boolean mappingMode = FwTouchBleManager.getInstance().isMode21();
            String msg = "当前手柄免激活，模式：" + (mappingMode ? "映射模式" : "原生模式");
            tipFirstView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            tipText.setText(msg);
        } else {
            String msg = "激活后，映射模式下可使用按键宏等功能。";
            tipText.setText(msg);
            tipFirstView.setVisibility(VISIBLE);
            arrowView.setVisibility(VISIBLE);
        }

        refresh();

    }

    public void refresh() {
        updateActivateState();
        loadGames();
    }

    /**
     * SocketClient.isConnect is a static flag. When it is false, the warning row is visible and
     * the not-activated icon is shown.
     */
    public void updateActivateState() {
        warningLayout.setVisibility(SocketClient.isConnect ? View.GONE : View.VISIBLE);
        activateIcon.setImageResource(SocketClient.isConnect ? R.mipmap.icon_activated : R.mipmap.icon_nonactivated);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.add_game:
            case R.id.btn_add_game:
                // Set before leaving the view, so the host can tell that the user left on purpose.
                clickPermitted = true;
                FragmentLauncher.openFragment4216(ZApplication.getAppContext());
                break;
            case R.id.iv_activate:
            case R.id.warning_layout:
                // The activation page opens only when not connected; an already activated icon
                // ignores taps.
                if (!SocketClient.isConnect) {
                    ActivateMappingPageActivity.start(getContext());
                }
                break;
        }

    }

    public boolean getClickPermissions(){
        return clickPermitted;
    }

    public void setClickPermissions(boolean clickPermitted){
        this.clickPermitted = clickPermitted;
    }

    public void updateTipView() {
        if (BluetoothDeviceUtils.isSupportFwTouch() && tipText != null) {
        boolean mappingMode = FwTouchBleManager.getInstance().isMode21();
        String msg = "当前手柄免激活，模式：" + (mappingMode ? "映射模式" : "原生模式");
            tipFirstView.setVisibility(GONE);
            arrowView.setVisibility(GONE);
            tipText.setText(msg);
        } else {
            String msg = "激活后，映射模式下可使用按键宏等功能。";
            tipText.setText(msg);
            tipFirstView.setVisibility(VISIBLE);
            arrowView.setVisibility(VISIBLE);
        }
    }


    /**
     * Otto event-bus handler; it receives events only while this view is registered on the bus.
     * Event types other than 15 and 16 leave eventEnabled unchanged.
     */
    @Subscribe
    public void commonEventChange(CommonEvent event) {
        if (event.getEventType() == 15) {
            eventEnabled = false;
        } else if (event.getEventType() == 16) {
            eventEnabled = true;
        }
    }


    private void loadGames() {
        LogUtils2.logDebug("XXXXXXXXXXXX   MineGameManager.getInstance().getMineGameList(refresh, new MineGameManager.LoadDataListener()");
        // Every callback ends in setData. onLoaded caches a non-empty result as "MineAllGame" and
        // writes an empty list otherwise. onEmpty empties the cache, so its setData(null) finds
        // nothing and shows the empty state.
        GameListManager.getInstance().refreshGameList(needRefresh, new GameListManager.GameListCallback() {
            @Override
            public void onLoaded(List<GameInfoList> gameInfoLists) {
                if (gameInfoLists != null && gameInfoLists.size() > 0) {
                    //更新数据到缓存。
                    GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", gameInfoLists);
                } else {
                    GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", new ArrayList<>());
                }
                setData(gameInfoLists);
            }

            @Override
            public void onFailed(BaseResult baseResult) {
               // onFailed and onErrorCode leave the cache as it is, so setData(null) shows the last
               // cached games.
               setData(null);
            }

            @Override
            public void onEmpty() {
                GameInfoListCache.getInstance().saveGameInfoList("MineAllGame", new ArrayList<>());
                setData(null);
            }

            @Override
            public void onErrorCode(int frequency) {
                setData(null);
            }

            @Override
            public void onNotEnoughApps() {
                // The list is updated first. The dialog appears only while eventEnabled is true,
                // and its confirm button marks clickPermitted before opening the app settings.
                setData(null);
                if (eventEnabled) {
                    new AlertDialog.Builder(getContext())
                            .setTitle(StringHelper.getStringRes(R.string.apply_permission))
                            .setMessage(StringHelper.getStringRes(R.string.get_app_list_permission))
                            .setPositiveButton(StringHelper.getStringRes(R.string.btn_commit), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface di, int i) {
                                    clickPermitted = true;
                                    SystemUtils.openAppSettings(getContext());
                                }
                            })
                            .create()
                            .show();
                }
            }
        });
    }

    /**
     * A null or empty argument falls back to the cached "MineAllGame" list. If that is also null
     * or empty, the view switches to state 3 and clears gameItems. Example: onFailed after an
     * earlier successful load of 4 games shows those 4 cached games again.
     */
    private void setData(List<GameInfoList> gameInfoList) {
        List<GameInfoList> tempList = null;
        if (gameInfoList == null || gameInfoList.size() <=0) {
            tempList =  GameInfoListCache.getInstance().getGameInfoList("MineAllGame");
        } else {
            tempList = gameInfoList;
        }
        if (tempList != null && gameItems != null && tempList.size() > 0) {
            stateView.setViewState(0);
            gameItems.clear();
            gameItems.addAll(tempList);
            // Sorting comes before dedupeGames, which keeps the first copy of each package, so the
            // copy that survives is the one sorted highest.
            sortByLaunchTime();
            if (gameItems != null && gameItems.size() > 1) {
                dedupeGames();
            }
            gameAdapter.notifyDataSetChanged();
        } else {
            stateView.setViewState(3);
            // State 3's view is looked up only once. Its btn_add_game is bound to this, which
            // onClick handles like add_game.
            if (addGameButton == null) {
                View errorView = stateView.getView(3);
                if (errorView != null) {
                    addGameButton = (TextView) errorView.findViewById(R.id.btn_add_game);
                    addGameButton.setOnClickListener(this);
                }
            }
            if (gameAdapter != null) {
                if (gameItems != null) {
                    gameItems.clear();
                }
                gameAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reused scratch list. During dedupeGames it collects the games being kept, not the ones
     * removed.
     */
    List<GameInfoList> deleteList = new ArrayList<>();
    /**
     * 执行数据去重
     */
    private void dedupeGames() {
        deleteList.clear();
        for (int i = 0; i < gameItems.size(); i++) {
            GameInfoList game = gameItems.get(i);
            if (!containsPackage(game.getPackname())) {
                deleteList.add(game);
            }
        }
        gameItems.clear();
        gameItems.addAll(deleteList);
    }

    /**
     * Linear search of deleteList, which holds the entries kept so far.
     */
    private boolean containsPackage(String packagename) {
        boolean isExist = false;
        for (int i = 0; i < deleteList.size(); i++) {
            GameInfoList game = deleteList.get(i);
            if (packagename != null && packagename.equals(game.getPackname())) {
                isExist = true;
                break;
            }
        }
        return isExist;
    }


    /**
     * First, each game's launch time is overwritten from AppLaunchTimeManager records with the
     * same package. Then AppAddTimeManager records raise it to the add time if that is later.
     * Example: launched at 100 and added at 200 gives 200, so a newly added game rises to the top.
     */
    private void sortByLaunchTime() {
        if (gameItems != null) {
            List<AppLaunchTimeManager.AppLaunchTimeRecord> temp = AppLaunchTimeManager.getInstance().getRecords();
            for (int i = temp.size() - 1; i >= 0; i--) {
                AppLaunchTimeManager.AppLaunchTimeRecord record = temp.get(i);
                for (int j = gameItems.size() - 1; j >= 0; j--) {
                    GameInfoList gameInfoListBean = gameItems.get(j);
                    if (gameInfoListBean.getPackname().equals(record.getPackageName())) {
                        gameInfoListBean.setLaunchTime(record.getLaunchTime());
                    }
                }
            }
            List<AppAddTimeManager.AppAddTimeRecord> tempAdd = AppAddTimeManager.getInstance().getRecords();
            for (int i = tempAdd.size() - 1; i >= 0; i--) {
                AppAddTimeManager.AppAddTimeRecord record = tempAdd.get(i);
                for (int j = gameItems.size() - 1; j >= 0; j--) {
                    GameInfoList gameInfoListBean = gameItems.get(j);
                    if (gameInfoListBean.getPackname().equals(record.getPackageName())) {
                        //用添加时间和启动时间中较晚的一个
                        gameInfoListBean.setLaunchTime(Math.max(record.getAddTime(), gameInfoListBean.getLaunchTime()));
                    }
                }
            }

            Collections.sort(gameItems, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return compareGames((GameInfoList) o1, (GameInfoList) o2);
                }

                private int compareGames(GameInfoList g1, GameInfoList g2) {
                    // Sorts newest launch time first; equal launch times fall back to newer
                    // install time first. Example: launch times 300 and 200 put 300 first. With
                    // equal launch times, install times 50 and 80 put 80 first.
                    if (g2.getLaunchTime() > g1.getLaunchTime()) {
                        return 1;
                    } else if (g2.getLaunchTime() == g1.getLaunchTime()) {
                        if (g2.getInstanllTime() == g1.getInstanllTime()) {
                            return 0;
                        }
                        return (g2.getInstanllTime() - g1.getInstanllTime()) < 0 ? -1 : 1;
                    }
                    return -1;
                }
            });
        }
    }

    public void refreshActivateState() {
        updateActivateState();
    }

    /**
     * 重新加载游戏列表
     */
    public void reloadGames() {
        // Identical to refreshGames: both force needRefresh and reload without touching the
        // activation state.
        needRefresh = true;
        loadGames();
    }

    /**
     * 刷新游戏列表
     */
    public void refreshGames(){
        needRefresh = true;
        loadGames();
    }
}
