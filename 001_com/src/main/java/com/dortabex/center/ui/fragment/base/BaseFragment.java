/*
 * Base page that builds its view once, shows loading, empty, error and login states in an optional
 * MultiStateView, and starts data loading through the onLoadData hook. onCreateView inflates
 * getLayoutRes, wrapped in at most one of three header layouts, and caches the result in
 * contentView. With useStateView, setupContent (initViews, then a delayed onLoadData) waits until
 * setUserVisibleHint(true); otherwise it runs at once. The flags userVisible, viewReady,
 * loadFailed and destroyed tie together onCreateView, setUserVisibleHint, onResume, retry and
 * onDestroy. Request keys from createRequestKey are cancelled in onDestroy, and browse timing runs
 * between onResume and onPause.
 */
package com.dortabex.center.ui.fragment.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.LayoutRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.BrowseTimeData;
import com.dortabex.center.business.manager.AnalyticsReporter;
import com.dortabex.center.business.network.NetworkUtils2;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.DrawLayoutEvent;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.common.widget.MultiStateView;
import com.dortabex.center.ui.fragment.FragmentLauncher;
import com.dortabex.center.ui.widget.TitleBar;
import com.dortabex.center.utils.ToastUtils;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

    private TitleBar headerBar;
    protected View contentView;
    protected MultiStateView stateView;
    protected BrowseTimeData browseData;
    protected boolean loadFailed;
    /**
     * Used as a set of keys from createRequestKey: the values are always null, so a repeated key
     * keeps one entry. cancelRequests empties it in onDestroy.
     */
    private Map<String, String> requestKeys = new HashMap<>();
    private boolean userVisible;
    private boolean viewReady;
    private boolean destroyed;

    /**
     * Only read in the useHeaderBar branch of onCreateView, where true hides the back button on
     * the new TitleBar.
     */
    @SuppressWarnings({"unused", "WeakerAccess"})
    protected boolean shouldShowHeaderOnCreate() {
        return false;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registered before super.onCreate and unregistered in onDestroy, so bus events can arrive
        // for the fragment's whole life.
        BusProvider.register(this);
        super.onCreate(savedInstanceState);
        onPreCreate();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        int layoutRes = getLayoutRes();
        // Zero is not a valid layout id, so subclasses that inflate nothing must override
        // onCreateView itself.
        if (layoutRes == 0) {
            throw new IllegalArgumentException("getLayoutRes() returned 0, " +
                    "which is not allowed. "
                    + "If you don't want to use getLayoutRes() but implement your own view for "
                    + "this fragment manually, then you have to override onCreateView();");
        }

        // The view is built once: later calls return the cached contentView without inflating
        // again or calling setupContent.
        if (contentView == null) {
            // Only the first true of useHeaderBar, useIndexHeader and useSearchHeader applies.
            // Each of these wraps the page layout under a header root and creates headerBar, so
            // the header helpers return non-null only in these three cases.
            if (useHeaderBar()) {
                LinearLayout root = (LinearLayout) inflater.inflate(R.layout.head_first, container, false);
                // Inflated with no parent, then added to the header root with MATCH_PARENT params
                // so the page fills the space below the header.
                View view = inflater.inflate(layoutRes, null);
                root.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                contentView = root;
                headerBar = new TitleBar(contentView, this);
                if (shouldShowHeaderOnCreate()) {
                    headerBar.hideBack();
                }
            } else if (useIndexHeader()) {
                LinearLayout root = (LinearLayout) inflater.inflate(R.layout.head_index, container, false);
                View sessionLayout = inflater.inflate(layoutRes, null);
                root.addView(sessionLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                contentView = root;
                headerBar = new TitleBar(contentView, false, this);
            } else if (useSearchHeader()) {
                LinearLayout searchRoot = (LinearLayout) inflater.inflate(R.layout.search_headbar_view, container,
                        false);
                View view = inflater.inflate(layoutRes, null);
                searchRoot.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));

                contentView = searchRoot;
                headerBar = new TitleBar(contentView, true, this);
            } else {
                contentView = inflater.inflate(layoutRes, container, false);
            }
            // May be null when the layout has no stateView, in which case every show...State
            // method returns at once.
            stateView = findViewById(R.id.stateView);
            if (stateView != null) {
                onStateViewInit();
            }
            // With useStateView, content setup waits for visibility: if userVisible is still false
            // here, setupContent runs later from setUserVisibleHint(true) and not from this
            // method.
            if (useStateView()) {
                if (stateView != null && stateView.getView(4) != null) {
                    showLoadingState();
                }
                if (userVisible) {
                    setupContent(contentView);
                }
            } else {
                setupContent(contentView);
            }
        }
        return contentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // viewReady is true only after setupContent has run. In the deferred path this is skipped,
        // and setUserVisibleHint calls onContentViewCreated instead.
        if (viewReady) {
            onContentViewCreated(view);
        }
    }

    /**
     * Each header helper returns null when the layout has no header bar, so callers that chain on
     * the result must check for null first.
     */
    protected TitleBar headerTitleRes(@StringRes int res) {
        if (headerBar == null) {
            return null;
        }
        return headerBar.setTitle(res);
    }

    protected TitleBar headerLeft() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.showSlidingMenu();
    }

    protected TitleBar headerTitle(String title) {
        if (headerBar == null) {
            return null;
        }
        return headerBar.setTitle(title);
    }

    protected TitleBar headerRight() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.showBack();
    }

    protected TitleBar headerAction() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.addDownButton();
    }

    protected TitleBar headerSearch() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.addLeftButton(R.mipmap.ic_search, R.id.searchBtn);
    }

    protected TitleBar headerMenu() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.addCollectButton();
    }

    protected TitleBar headerShare() {
        if (headerBar == null) {
            return null;
        }
        return headerBar.addRightButton(R.mipmap.shuoyou_forward, R.id.shareBtn);
    }

    @SuppressWarnings("unused")
    protected boolean useSearchHeader() {
        return false;
    }

    @SuppressWarnings({"unused", "WeakerAccess"})
    protected boolean useIndexHeader() {
        return false;
    }

    /**
     * 加载数据方法，该函数必须被调用
     */
    private void setupContent(View view) {
        // viewReady is set after initViews, so onResume and setUserVisibleHint treat the page as
        // ready only once its views are bound.
        initViews(view);
        viewReady = true;

        if (shouldAutoLoad()) {
            showLoadingState();
            // onLoadData runs 200 ms later. The destroyed check skips it if onDestroy ran during
            // that delay.
            ZApplication.runDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!destroyed) {
                        onLoadData();
                    }
                }
            }, 200L);
        }
    }

    @SuppressWarnings("unused")
    public void showSearchIcon(Boolean isVisibile) {
        ImageView imageSearch = findViewById(R.id.ivSearch);
        if (imageSearch != null) {
            if (isVisibile) {
                imageSearch.setVisibility(View.VISIBLE);
                imageSearch.setOnClickListener(this);
            }
        }
    }

    public void showSearchIcon(Boolean isVisibile, View.OnClickListener onClickListener) {
        ImageView imageSearch = findViewById(R.id.ivSearch);
        if (imageSearch != null) {
            if (isVisibile) {
                imageSearch.setVisibility(View.VISIBLE);
                imageSearch.setOnClickListener(onClickListener);
            }
        }
    }

    @SuppressWarnings("unused")
    protected boolean shouldAutoLoad() {
        return true;
    }

    protected void setBrowsePageName(String pageName) {
        // Created lazily, so a name set here before onResume is kept by startBrowseTiming.
        if (browseData == null) {
            browseData = new BrowseTimeData();
        }
        browseData.setPageName(pageName);
    }

    public void handleIntent(Intent intent) {

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Recorded even before the view exists, so onCreateView can tell whether to set up content
        // immediately.
        userVisible = isVisibleToUser;
        // 在回到前台或者切换时retry错误页面
        if (isVisibleToUser && contentView != null) {
            // The first visible call sets up a deferred page. Later visible calls only reload if
            // the last load failed and the network is available.
            if (!viewReady) {
                setupContent(contentView);
                onContentViewCreated(contentView);
            } else {
                retryIfFailed();
            }
        }
    }

    /**
     * 初始化界面
     *
     * @param view view
     */
    public abstract void initViews(View view);

    public boolean shouldReload() {
        return false;
    }

    protected boolean useStateView() {
        return false;
    }

    protected boolean shouldClearCache() {
        return true;
    }

    protected boolean useHeaderBar() {
        return false;
    }

    protected <V> V findViewById(@IdRes int id) {
        // The cast is unchecked: a wrong target type fails with ClassCastException at the caller's
        // assignment, not here.
        return (V) ViewFinder.find(contentView, id);
    }

    protected <V> V findViewWithListener(@IdRes int id) {
        // Passing this makes the view's clicks arrive at onClick.
        return (V) ViewFinder.find(contentView, id, this);
    }

    /**
     * The names the pages also use for findViewById and for findViewWithListener (the view's
     * clicks come to onClick).
     */
    protected <V extends View> V findView(@IdRes int id) {
        return (V) ViewFinder.find(contentView, id);
    }

    protected <V extends View> V findClickView(@IdRes int id) {
        return (V) ViewFinder.find(contentView, id, this);
    }

    protected <V extends View> V findClickableView(@IdRes int id) {
        return (V) ViewFinder.find(contentView, id, this);
    }

    /**
     * 加载页面完成后回调
     *
     **/
    @SuppressWarnings({"WeakerAccess", "unused"})
    protected void onContentViewCreated(View view) {
    }

    protected void onEmptyClick() {

    }

    @SuppressWarnings("WeakerAccess")
    protected void onStateViewInit() {
    }


    @Override
    public void onPause() {
        super.onPause();
        // Timing runs only when getPageName is non-empty, the same test onResume uses to start it.
        if (!TextUtils.isEmpty(getPageName())) {
            stopBrowseTiming();
        }
        MobclickAgent.onPause(getContext());
    }

    @SuppressWarnings("unused")
    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(getPageName())) {
            startBrowseTiming();
        }
        MobclickAgent.onResume(getContext());
        // The first resume follows the first load; later ones reload pages that ask for it.
        if (resumedBefore && viewReady && shouldRefreshOnResume()) {
            onLoadData();
        }
        // Set after the check, so the first onResume never reloads, because setupContent already
        // did.
        resumedBefore = true;
    }

    private boolean resumedBefore;

    /**
     * Whether the page loads its data again each time it comes back to the front.
     */
    protected boolean shouldRefreshOnResume() {
        return false;
    }

    protected void startBrowseTiming() {
        // Uses getPageName only when no name was set before. A name given to setBrowsePageName is
        // kept.
        if (browseData == null) {
            setBrowsePageName(getPageName());
        }
        AnalyticsReporter.getInstance().onPageStart(getContext(), browseData);
    }

    protected void stopBrowseTiming() {
        AnalyticsReporter.getInstance().onPageEnd(getContext(), browseData);
    }

    /**
     * 获取页面名称
     *
     * @return null
     **/

    @SuppressWarnings("unused")
    protected String getPageName() {
        // The default null turns browse timing off until a subclass overrides this.
        return null;
    }

    protected void showEmptyState() {
        if (stateView == null) {
            return;
        }
        // A clear loadFailed keeps retryIfFailed from reloading an empty page.
        loadFailed = false;
        stateView.setViewState(3);
        View emptyView = stateView.getView(3);
        if (emptyView == null) {
            return;
        } else {
            // float_btn clicks lead to openFeedback and rlEmpty clicks lead to onEmptyClick,
            // through onClick.
            if (emptyView != null && ViewFinder.find(emptyView, R.id.float_btn) != null) {
                emptyView.findViewById(R.id.float_btn).setOnClickListener(this);
            }
            View view = ViewFinder.find(emptyView, R.id.rlEmpty);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    /**
     * Same as showEmptyState, but it hides the empty text and the layout button and shows the
     * image inside rlEmpty.
     */
    protected void showEmptyStateWithImage() {
        if (stateView == null) {
            return;
        }
        loadFailed = false;
        stateView.setViewState(3);
        View emptyView = stateView.getView(3);
        if (emptyView == null) {
            return;
        } else {
            if (emptyView != null && ViewFinder.find(emptyView, R.id.float_btn) != null) {
                emptyView.findViewById(R.id.float_btn).setOnClickListener(this);
            }
            View view = ViewFinder.find(emptyView, R.id.rlEmpty);
            View txtView = ViewFinder.find(view, R.id.video_emty_tv);
            View button = ViewFinder.find(view, R.id.layout);
            txtView.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            View imgView = ViewFinder.find(view, R.id.rlEmpty_img);
            imgView.setVisibility(View.VISIBLE);
            if (view != null) {
                view.setOnClickListener(this);
            }
        }
    }

    protected void showContentState() {
        if (stateView == null) {
            return;
        }
        // State 0 shows the content. Clearing loadFailed stops later visibility changes from
        // retrying.
        stateView.setViewState(0);
        loadFailed = false;
    }

    public void showLoadingState() {
        if (stateView == null) {
            return;
        }
        // State 4 is the loading view, the same one onCreateView checks for before showing it.
        stateView.setViewState(4);
        if (stateView.getView(4) == null) {
            return;
        }
    }

    protected void showError(int errorCode) {
        if (stateView == null) {
            return;
        }
        // Set before the view switch, so retryIfFailed can reload once the page becomes visible
        // with a network.
        loadFailed = true;
        // -9996 shows the no-network page instead of the generic error page
        if (errorCode != -9996) {
            stateView.setViewState(1);
            View errorView = stateView.getView(1);
            if (errorView == null) {
                return;
            } else {
                if (errorView != null && errorView.findViewById(R.id.tvRetry) != null) {
                    // Both retry buttons, tvRetry and tvRetryNet, lead to retryLoad through
                    // onClick.
                    errorView.findViewById(R.id.tvRetry).setOnClickListener(this);
                }
            }
        } else {
            stateView.setViewState(2);
            View errorView = stateView.getView(2);
            if (errorView == null) {
                return;
            } else {
                if (errorView != null && errorView.findViewById(R.id.tvRetryNet) != null) {
                    errorView.findViewById(R.id.tvRetryNet).setOnClickListener(this);
                }
            }
        }
    }

    protected void showLoginHint(String desc) {
        if (stateView == null) {
            return;
        }
        // State 5. loadFailed is left as it was. The description is set only when the tv_to_login
        // button exists, and that button's clicks go through onClick to openMainPageForResult with
        // 4101.
        stateView.setViewState(5);
        View loginView = stateView.getView(5);
        if (loginView == null) {
            return;
        } else {
            if (loginView != null && loginView.findViewById(R.id.tv_to_login) != null) {
                loginView.findViewById(R.id.tv_to_login).setOnClickListener(this);
                TextView descView = (TextView) loginView.findViewById(R.id.tvDesc);
                descView.setText(desc);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Set first, so a delayed onLoadData from setupContent that has not yet run is skipped.
        destroyed = true;
        BusProvider.unregister(this);
        cancelRequests();
        super.onDestroy();
        // The fragment is passed to the application's ref watcher only when AppState.isLowPower is
        // true.
        if (AppState.isLowPower) {
            ZApplication.getRefWatcher().watch(this);
        }
    }

    /**
     * 加载数据
     *
     **/

    protected void retryLoad() {
        // Unlike setupContent, this calls onLoadData at once with no delay and whether or not
        // shouldAutoLoad is true.
        loadFailed = false;
        showLoadingState();
        onLoadData();
    }

    /**
     * Does nothing by default. Subclasses load here and then call showContentState, showEmptyState
     * or showError.
     */
    protected void onLoadData() {
    }

    /**
     * Builds the key from the fragment's toString plus each extra, each one after a comma. For
     * example, extras "list" and "2" give "<toString>,list,2", and no extras give toString alone.
     * The key is recorded so onDestroy can cancel it.
     */
    protected String createRequestKey(String... extra) {
        StringBuilder sb = new StringBuilder(this.toString());
        if (extra != null) {
            for (String e : extra) {
                sb.append(",").append(e);
            }
        }
        String key = sb.toString();
        requestKeys.put(key, null);
        return key;
    }

    private void cancelRequests() {
        if (requestKeys != null) {
            // When shouldClearCache returns false, nothing is cancelled, but the keys are still
            // dropped.
            if (shouldClearCache()) {
                for (String key : requestKeys.keySet()) {
                    HttpRequester.cancel(key);
                }
            }
            requestKeys.clear();
        }
    }

    /**
     * 加载失败且网络可用时，重新加载数据
     **/
    protected void retryIfFailed() {
        // Both conditions are needed: a failed load with no network stays on its error page.
        if (loadFailed && NetworkUtils2.isNetworkAvailable()) {
            retryLoad();
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks that arrive after the fragment is detached are ignored, since every branch needs
        // the activity or its context.
        if (getActivity() == null)
            return;
        switch (view.getId()) {
            case R.id.ivBack:
                getActivity().onBackPressed();
                break;
            case R.id.iv_sliding_menu:
                BusProvider.post(new DrawLayoutEvent());
                break;
            case R.id.tvRetry:
            case R.id.tvRetryNet:
                retryLoad();
                break;
            case R.id.searchBtn:
                FragmentLauncher.openFragment4113(getActivity(), null);
                break;
            case R.id.help:
                FragmentLauncher.startFragment(getContext(), 4102);
                break;
            case R.id.help2:
                FragmentLauncher.startFragment(getContext(), 4102);
                break;
            case R.id.msgBtn:
                FragmentLauncher.startFragment(getContext(), 4152);
                break;
            case R.id.tv_to_login:
                FragmentLauncher.openMainPageForResult(getActivity(), 4101);
                break;
            case R.id.rlEmpty:
                onEmptyClick();
                break;
            case R.id.float_btn:
                openFeedback();
                break;
            case R.id.ivSearch:
                FragmentLauncher.openFragment4113(getActivity(), null);
                break;
            default:
                break;
        }

    }

    private void openFeedback() {
        // An empty stored account name leads to a toast and openMainPageForResult with 4104.
        // Otherwise openFragment4137ForResult is called with the same request code.
        String accountName = DefaultPrefs.getInstance().getString("key_account_name", "");
        if (TextUtils.isEmpty(accountName)) {
            ToastUtils.showReplacingToastRes(R.string.send_feed_after_login);
            FragmentLauncher.openMainPageForResult(getActivity(), 4104);
        } else {
            FragmentLauncher.openFragment4137ForResult(getActivity(), 4104);
        }
    }

    /**
     * Must return a non-zero layout id, or onCreateView throws.
     */
    @LayoutRes
    protected abstract int getLayoutRes();

    /**
     * Runs after bus registration and super.onCreate, before any view exists.
     */
    @SuppressWarnings("WeakerAccess")
    protected void onPreCreate() {

    }
}
