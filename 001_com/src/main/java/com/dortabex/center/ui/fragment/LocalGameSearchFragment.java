/*
 * Lets the user search installed apps by label and mark each one as added to, or removed from, the
 * game list kept by InjectGameManager. onLoadData starts LoadAppsTask, which runs
 * collectInstalledApps off the main thread and stores the result in resultApps once it is done.
 * The search button, or the keyboard's Done action, then filters resultApps into the base class's
 * items list, and the adapter shows each match as an AddGameItemView row. Clicking a row's add
 * button changes InjectGameManager, the row's AppInfos flag and addedPackages together, and then
 * posts a PackageUninstallEvent. A search run before the task finishes matches against the
 * initially empty resultApps, so it shows the empty state.
 */
package com.dortabex.center.ui.fragment;

import android.content.pm.ApplicationInfo;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.AppInfos;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.PackageUninstallEvent;
import com.dortabex.center.common.bean.CommonItemType;
import com.dortabex.center.ui.recycler.CommonAdapter;
import com.dortabex.center.ui.recycler.ItemViewFactory;
import com.dortabex.center.ui.recycler.ItemViewHolder;
import com.dortabex.center.ui.fragment.base.BaseListFragment;
import com.dortabex.center.ui.inject.InjectGameManager;
import com.dortabex.center.ui.widget.AddGameItemView;
import com.dortabex.center.utils.PackageUtils;
import com.dortabex.center.utils.StringHelper;
import com.dortabex.center.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Both the search results and the add/remove toggles live in the base class's items list and the
 * shared allApps, addedPackages and resultApps fields.
 */
public class LocalGameSearchFragment extends BaseListFragment implements View.OnClickListener {
    /**搜索框*/
    private EditText searchEdit;
    private TextView searchButton;
    private CommonAdapter adapter;
    /**所有本地应用*/
    private List<AppInfos> allApps = new ArrayList<>();
    /**添加了的应用*/
    private List<String> addedPackages = new ArrayList<>();
    private List<AppInfos> resultApps = new ArrayList<>();

    public static LocalGameSearchFragment newInstance() {
        return new LocalGameSearchFragment();
    }

    @Override
    protected void onPreCreate() {
        super.onPreCreate();
    }

    @Override
    public void initViews(View v) {
        super.initViews(v);
        searchEdit = findViewById(R.id.edSearch);
        searchEdit.setHint("");
        searchButton = findViewById(R.id.tvSearch);
        searchButton.setOnClickListener(this);
        // Returning false leaves the Done action unconsumed, so the keyboard's default handling
        // still runs after the search.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    onClick(searchButton);
                }
                return false;
            }
        });
        // The adapter field is assigned only in createAdapter, so createAdapter must already have
        // run when initViews reaches this line.
        adapter.setItemViewFactory(new ItemViewFactory() {
            @Override
            public View createView(int itemViewType, ViewGroup parent) {
                // Type 2001 inflates the header layout and 2002 builds an app row; every row that
                // collectInstalledApps produces is tagged 2002, and any other type yields no view.
                switch (itemViewType) {
                    case 2001:
                        return LayoutInflater.from(parent.getContext()).inflate(R.layout.item_addgame_head, null);
                    case 2002:
                        return new AddGameItemView(parent.getContext());
                    default:
                        return null;
                }
            }

            @Override
            public void onBindType2002(ItemViewHolder holder, final CommonItemType item, final int position) {
                final AddGameItemView itemView = ((AddGameItemView) holder.itemView);
                final AppInfos appInfo = ((AppInfos) item);
                itemView.setData(appInfo);
                itemView.addView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // Whether to add or remove is decided from the label the button
                            // currently shows, compared with the "add" string resource, not from
                            // appInfo's own add flag.
                            if (itemView.addView.getText().toString().equals(StringHelper.getStringRes(R.string.add))) {
                                InjectGameManager.getInstance().addInstalledApp(appInfo.getApplicationInfo());
                                appInfo.setAdd(true);
                                // addedPackages is a plain list, so repeated adds can store a
                                // package twice; remove below drops only the first matching entry.
                                addedPackages.add(appInfo.getApplicationInfo().packageName);
                            } else {
                                InjectGameManager.getInstance().removeInstalledApp(appInfo.getApplicationInfo());
                                appInfo.setAdd(false);
                                addedPackages.remove(appInfo.getApplicationInfo().packageName);
                            }
                            // Refreshes every row, so each AddGameItemView is rebound through
                            // setData and its button label follows the new add flag.
                            adapter.notifyDataSetChanged();
                            // The same event type is posted for both adding and removing, carrying
                            // the toggled package name.
                            BusProvider.post(new PackageUninstallEvent(appInfo.getApplicationInfo().packageName));
                        }catch (Throwable th) {
                            th.printStackTrace();
                        }
                    }
                });
            }

            @Override
            public void bindView(ItemViewHolder holder, CommonItemType item, int position) {

            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onLoadData() {
        super.onLoadData();
        // The task finishes later, and its result fills only resultApps, not the visible items
        // list. The content state shown here therefore does not wait for the load.
        new LoadAppsTask().execute();
        showContentState();
    }

    @Override
    protected RecyclerView.Adapter createAdapter() {
        adapter = new CommonAdapter(getActivity(), items);
        return adapter;
    }

    /**
     * Runs on the AsyncTask's background thread and rebuilds allApps and addedPackages from
     * scratch. Apps already in the user's game collection come first, flagged as added. Then every
     * app from InjectGameManager.getAppInfos follows, keeping the flag each one already has. Apps
     * without a launcher activity are skipped in both passes. Any exception is printed and yields
     * an empty list, because the copy into apps happens only at the end.
     */
    public List<AppInfos> collectInstalledApps() {
        List<AppInfos> apps = new ArrayList<>();
        try {
            allApps.clear();
            addedPackages.clear();
            if (addedPackages == null){
                addedPackages = new ArrayList<>();
            }
            if (allApps == null){
                allApps = new ArrayList<>();
            }
            /*
             * 已添加的应用
             */
            for (Map.Entry<String, ApplicationInfo> entry : InjectGameManager.getInstance().getMineGame().getInfos().entrySet()) {
                AppInfos infos = new AppInfos();
                infos.setAdd(true);
                infos.setRecItemType(2002);
                infos.setApplicationInfo(entry.getValue());
                // The launcher check uses the map key, while addedPackages records the
                // ApplicationInfo's packageName.
                if (!PackageUtils.hasLauncherActivity( ZApplication.getAppContext(),entry.getKey() )) continue;
                allApps.add(infos);
                addedPackages.add(entry.getValue().packageName);
            }
            /**
             * 本地所有应用
             */
            for (AppInfos appInfos: InjectGameManager.getInstance().getAppInfos()) {
                // These AppInfos objects come straight from InjectGameManager, so setting their
                // item type changes the shared instances.
                if (!PackageUtils.hasLauncherActivity(ZApplication.getAppContext(), appInfos.getApplicationInfo().packageName)) continue;
                appInfos.setRecItemType(2002);
                allApps.add(appInfos);
            }
            // Returns a separate list, so later changes to allApps do not affect resultApps.
            apps.addAll(allApps);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return apps;
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (view.getId() == R.id.tvSearch) {
            // The input is trimmed, so a query of only spaces counts as empty, shows a toast and
            // leaves the current list unchanged.
            String key = searchEdit.getText().toString().trim();
            if (TextUtils.isEmpty(key)) {
                ToastUtils.showToastRes(R.string.search_null_tip);
                return;
            }
            if (items == null) items = new ArrayList<>();
            // Each search replaces the shown items entirely rather than narrowing the previous
            // results.
            items.clear();
            if (resultApps != null) {
                for (AppInfos infos: resultApps) {
                    // Case-sensitive substring match on the label the PackageManager loads; for
                    // example "Ra" matches "Racing" but not "racing".
                    if (infos.getApplicationInfo().loadLabel(getContext().getPackageManager()).toString().contains(key)) {
                        items.add(infos);
                    }
                }
            }
            if (items.size() > 0) {
                showContentState();
            } else {
                showEmptyState();
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 加载本地应用
     */
    public class LoadAppsTask extends AsyncTask<String, Integer, List<AppInfos>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected List<AppInfos> doInBackground(String... strings) {
            return loadApps(strings);
        }

        protected void onProgressUpdate(Integer... progress) {
            handleProgress(progress);
        }

        @Override
        protected void onPostExecute(List<AppInfos> appInfos) {
            onLoaded(appInfos);
        }

        /**
         * 加载数据
         */
        protected List<AppInfos> loadApps(String... strings) {
            return collectInstalledApps();
        }

        protected void handleProgress(Integer... progress) {
            super.onProgressUpdate(progress);
        }

        protected void onLoaded(List<AppInfos> appListInfos) {
            // Replaces the reference instead of copying, so later searches filter exactly the list
            // the task returned.
            resultApps = appListInfos;
        }
    }

    @Override
    protected boolean useSearchHeader() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_local_game_search;
    }
}
