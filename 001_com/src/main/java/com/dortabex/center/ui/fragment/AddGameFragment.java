/*
 * Lists installed apps in a recycler so the user can add them to, or remove them from, the
 * injected game set, with a header row at the top. initViews sets up the item factory and click
 * handling on the adapter that createAdapter built, then starts LoadAppsTask. That task runs
 * getAppList in the background, and its post-execute step swaps the result into the shared items
 * list and refreshes the adapter. Tapping a row updates InjectGameManager, flips the item's added
 * flag and posts a package event. Adding also reports the package and records the add time;
 * removing looks up the app type before reporting. mNeedRefresh makes the next onResume reload the
 * list.
 */
package com.dortabex.center.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dortabex.center.R;
import com.dortabex.center.api.OpenApiClient;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppInfos;
import com.dortabex.center.bean.BaseResult;
import com.dortabex.center.bean.GeneralBean;
import com.dortabex.center.bean.TcAppType;
import com.dortabex.center.bean.TcBaseDataResponse;
import com.dortabex.center.bean.TcEventA13Value;
import com.dortabex.center.business.callback.TcDataCallback;
import com.dortabex.center.business.manager.AppAddTimeManager;
import com.dortabex.center.business.manager.GameStatisticsManager;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.request.callback.ParamBuilder;
import com.dortabex.center.business.network.request.callback.RequestBuilder;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.RecyclerFragment;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.AddGameItemView;
import com.dortabex.center.utils.LogUtils2;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AddGameFragment extends RecyclerFragment {

    /**
     * Assigned only in newAdapter. initViews and the row click handlers dereference it, so the
     * adapter must exist before initViews runs.
     */
    private CommonAdapter mCommonAdapter;

    /**
     * Scratch list of game rows collected by getAppList. It is cleared at the start of each load
     * and then copied into the returned result.
     */
    private List<AppInfos> mList = new ArrayList<>();

    /**
     * Set when the permission dialog sends the user to app settings, so that the next onResume
     * reloads the app list once on return.
     */
    private boolean mNeedRefresh;

    @Override
    protected RecyclerView.Adapter createAdapter() {
        return newAdapter();
    }

    public static AddGameFragment newInstance() {
        return new AddGameFragment();
    }

    @Override
    public void initViews(View parent) {
        super.initViews(parent);
        headerTitle(StringHelper.getStringRes(R.string.add_local_game));
        setPullRefreshEnabled(false);

        showSearchIcon(true, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FragmentLauncher.startFragment(getActivity(), 4162);
            }
        });

        // Type 2001 is the header row, inflated from item_addgame_head, and 2002 is an app row.
        // getAppList tags rows with these same codes; any other type yields a null view.
        mCommonAdapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int recItemType, final ViewGroup parent) {
                View v = null;
                switch (recItemType) {
                    case 2001:
                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addgame_head, null);
                        break;
                    case 2002:
                        v = new AddGameItemView(parent.getContext());
                        break;
                }
                return v;
            }

            @Override
            public void onBindType2002(ItemViewHolder holder, CommonItemType item, int pos) {
                final AddGameItemView addGameItemView = (AddGameItemView) holder.itemView;
                final AppInfos gi = (AppInfos) item;
                addGameItemView.setData(gi);
                addGameItemView.addView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        try {
                            // The button's current label decides the action. Text equal to the add
                            // string adds the app; any other text removes it.
                            if (addGameItemView.addView.getText().toString().equals(StringHelper.getStringRes(R.string.add))) {
                                InjectGameManager.getInstance().addInstalledApp(gi.getApplicationInfo());
                                gi.setAdd(true);
                                // Adding reports the package to the localGame endpoint and stores
                                // the time it was added.
                                reportLocalGame(gi.getApplicationInfo().packageName);
                                AppAddTimeManager.getInstance().recordAppAddTime(gi.getApplicationInfo().packageName);
                            } else {
                                InjectGameManager.getInstance().removeInstalledApp(gi.getApplicationInfo());
                                gi.setAdd(false);
                                // Type 1 marks a removal. checkAppType sends the removal event
                                // only if the server maps this package to type 2.
                                checkAppType(gi.getApplicationInfo().packageName, 1);
                            }
                            // The whole list is refreshed so the toggled row redraws with its new
                            // state. The package event is then posted for both add and remove.
                            mCommonAdapter.notifyDataSetChanged();
                            BusProvider.post(new PackageUninstallEvent(gi.getApplicationInfo().packageName));
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int pos) {

            }
        });
        loadApps();
    }

    /**
     * Asks the open API for the type of the single package pkg. A removal event is sent only when
     * ret is 0, the map holds pkg, its value is 2 and type is 1. For example, pkg mapped to 2 with
     * type 1 reports; pkg mapped to 3, or missing from the map, does nothing. Errors are ignored.
     */
    private void checkAppType(String pkg, int type) {
        OpenApiClient.getInstance().getAppTypes(new TcDataCallback<TcBaseDataResponse<TcAppType>>() {
            @Override
            public void onSuccess(final TcBaseDataResponse<TcAppType> result, boolean fromCache) {
                TcAppType bean = result.getBody();
                LogUtils2.logDebugChecked("openGetAppType " + result);
                if (bean.getRet() == 0) {
                    Map<String, Integer> map = bean.getAppTypes();
                    if (null != map) {
                        Integer appType = map.get(pkg);
                        if (appType != null && appType == 2 && type == 1) {
                            GameStatisticsManager.getInstance().reportRemove(new TcEventA13Value().addPkg(pkg));
                        }
                    }

                }
            }

            @Override
            public void onRawResponse(String result) {
                LogUtils2.logDebugChecked("openGetAppType result " + result);
            }

            @Override
            public void onError(Exception e) {
            }
        }, new String[]{pkg});
    }

    /**
     * Each call runs a new AsyncTask and earlier loads are not cancelled, so overlapping loads
     * each overwrite items when they finish.
     */
    private void loadApps() {
        new LoadAppsTask().execute();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mNeedRefresh) {
            // The flag is cleared before loading, so each trip to settings causes one reload.
            mNeedRefresh = false;
            loadApps();
        }
    }

    /**
     * Runs on the background thread of LoadAppsTask. It builds rows from two sources, each
     * filtered to packages that have a launcher activity, and returns the header followed by those
     * rows.
     */
    public List<AppInfos> getAppList() {
        final List result = new ArrayList();
        try {
            if (items == null) return null;
            // The list is rebuilt into a fresh result, so a reload never duplicates rows.
            mList.clear();
            // 处理第一组数据
            if (items == null) {
                items = new ArrayList<>();
            }
            if (mList == null) {
                mList = new ArrayList<>();
            }
            // First source: injected games keyed by package name. Each entry becomes a row marked
            // as added with type 2002, and is skipped when its package has no launcher activity.
            final Map<String, ApplicationInfo> macApps = InjectGameManager.getInstance().getMineGame().getInfos();
            for (Map.Entry<String, ApplicationInfo> entry : macApps.entrySet()) {
                // 所有数据均为已添加
                AppInfos appInfos = new AppInfos();
                appInfos.setAdd(true);
                appInfos.setRecItemType(2002);
                appInfos.setApplicationInfo(entry.getValue());
                // 过滤不可用的应用
                if (!PackageUtils.hasLauncherActivity(ZApplication.getAppContext(), entry.getKey())) continue;
                mList.add(appInfos);
            }
            // 处理第二组数据
            List<AppInfos> infos = InjectGameManager.getInstance().getAppInfos();
            // An empty second source leads to a dialog asking for the app-list permission. In that
            // case nothing is added to result, so an empty list is returned with no header and no
            // rows.
            if (infos.isEmpty()) {
                // getAppList runs in doInBackground, so the dialog is built inside a runnable
                // handed to ZApplication.runDelayed with a 10 ms delay. Confirming sets
                // mNeedRefresh and opens app settings.
                ZApplication.runDelayed(new Runnable() {
                    @Override
                    public void run() {
                        new AlertDialog.Builder(getActivity())
                                .setTitle(getResources().getString(R.string.apply_permission))
                                .setMessage(getResources().getString(R.string.get_app_list_permission))
                                .setPositiveButton(getResources().getString(R.string.btn_commit), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        mNeedRefresh = true;
                                        SystemUtils.openAppSettings(getActivity());
                                    }
                                }).create().show();
                    }
                }, 10);
            } else {
                // Rows from this source keep their own added flag; only the item type is set here.
                for (AppInfos appInfos : infos) {
                    // 过滤不可用的应用
                    if (!PackageUtils.hasLauncherActivity(ZApplication.getAppContext(), appInfos.getApplicationInfo().packageName))
                        continue;
                    appInfos.setRecItemType(2002);
                    mList.add(appInfos);
                }
                // 添加标头
                result.add(0, new GeneralBean(2001));
                result.addAll(mList);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This returns a new list; onPostExecute copies it into the adapter's items on the UI
        // thread and notifies.
        return result;
    }


    /**
     * The adapter wraps the shared items list. Later changes to items, followed by
     * notifyDataSetChanged, show up without replacing the adapter.
     */
    protected CommonAdapter newAdapter() {
        mCommonAdapter = new CommonAdapter(getActivity(), items);
        return mCommonAdapter;
    }

    /**
     * 上报消息
     */
    private void reportLocalGame(final String pkg) {
        // The localGame request carries the device id, manufacturer, model, Wi-Fi MAC, app version
        // code, OS release and pkg, in that order. Every callback result is ignored, so the report
        // is fire-and-forget.
        ParamBuilder paramBuilder = new ParamBuilder().addDeviceId()
                .addParam(DeviceInfo2.getManufacturer())
                .addParam(DeviceInfo2.getModel())
                .addParam(DeviceInfo2.getWifiMacAddress(ZApplication.getAppContext()))
                .addIntParam(DeviceInfo2.getVersionCode(ZApplication.getAppContext()))
                .addParam(DeviceInfo2.getReleaseVersion())
                .addParam(pkg);
        String requestUrl = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "localGame", paramBuilder);
        RequestBuilder requestBuilder = new RequestBuilder()
                .setCacheKey(ApiUrlBuilder.getNetworkTypeCode("localGame"))
                .setRequestUrl(requestUrl);
        requestBuilder.build().execute(new ResponseCallback<BaseResult>() {

            @Override
            public void onEmptyData() {
                super.onEmptyData();

            }

            @Override
            public void onSuccess(BaseResult result, boolean fromCache) {

            }

            @Override
            public void onFailed(BaseResult result) {

            }
        });
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    public class LoadAppsTask extends AsyncTask<String, Integer, List<AppInfos>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AppInfos> doInBackground(String... params) {
            return getAppList();
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
        }

        @Override
        protected void onPostExecute(final List<AppInfos> data) {
            super.onPostExecute(data);
            if (items == null) return;
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    items.clear();
                    items.addAll(data);
                    showContentState();
                    mCommonAdapter.notifyDataSetChanged();
                }
            }, 10);
        }
    }
}
