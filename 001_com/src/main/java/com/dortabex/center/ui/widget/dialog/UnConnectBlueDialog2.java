/*
 * Shows a second variant of the not-connected prompt as an Activity, using the dialog_no_connect2
 * layout, with the same toggle, close buttons and connect button. When created, it begins loading
 * the HandleInfo list from the handlelist endpoint through the caching requester and stores any
 * page in handleInfoPage. Cancel, tv_know and connect each save the no_support_connect_window
 * preference when the toggle is on, then finish the Activity. Only the cancel and tv_know paths
 * report closing through ZApplication.onConnectTipClosed. Connect opens the same fragment as
 * UnConnectBlueDialog, but with mode 1, and only after the list has loaded.
 */
package com.dortabex.center.ui.widget.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.bean.HandleInfo;
import com.dortabex.center.bean.PageItem;
import com.dortabex.center.bean.PageItemData;
import com.dortabex.center.business.network.request.callback.HttpRequester;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.network.url.ApiUrlBuilder;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.ui.fragment.FragmentLauncher;

import java.io.Serializable;

public class UnConnectBlueDialog2 extends Activity implements View.OnClickListener{

    /**
     * The rl_select row toggles this value. It is written to preferences only when a button closes
     * the Activity; Back skips it.
     */
    private boolean dontShowAgain;
    private ImageView selectIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_connect2);
        initViews();
        // The request is sent as soon as the views are ready. If connect is tapped before a page
        // arrives, it skips the launch and just finishes.
        loadHandleList();
    }

    private void initViews() {
        selectIcon = (ImageView) findViewById(R.id.iv_select);

        findViewById(R.id.action_cancel).setOnClickListener(this);
        findViewById(R.id.to_connect).setOnClickListener(this);
        findViewById(R.id.tv_know).setOnClickListener(this);
        findViewById(R.id.rl_select).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.action_cancel:
                if (dontShowAgain) {
                    DefaultPrefs.getInstance().putBoolean("no_support_connect_window", true);
                }
                UnConnectBlueDialog2.this.finish();
                ZApplication.onConnectTipClosed();
                break;
            case R.id.tv_know:
                if (dontShowAgain) {
                    DefaultPrefs.getInstance().putBoolean("no_support_connect_window", true);
                }
                UnConnectBlueDialog2.this.finish();
                ZApplication.onConnectTipClosed();
                break;
            case R.id.rl_select:
                dontShowAgain = !dontShowAgain;
                updateSelectIcon();
                break;
            case R.id.to_connect:
                try {
                    Bundle args = new Bundle();
                    if(handleInfoPage != null) {
                        // Rows are read by fixed index: 0 goes to data, 3 to datagatt, 2 to
                        // datayouota and 1 to datawuota. A page with fewer than four rows makes
                        // get throw, and the catch below skips the launch.
                        args.putSerializable("data", (Serializable) handleInfoPage.getRows().get(0));
                        args.putSerializable("datagatt", (Serializable) handleInfoPage.getRows().get(3));
                        args.putSerializable("datayouota", (Serializable) handleInfoPage.getRows().get(2));
                        args.putSerializable("datawuota", (Serializable) handleInfoPage.getRows().get(1));
                        // Mode 1 marks this variant; UnConnectBlueDialog sends 0 with otherwise
                        // identical arguments.
                        args.putInt("mode", 1);
                        args.putBoolean("check", true);
                        FragmentLauncher.openFragment4117(ZApplication.getAppContext(), args);
                    }
                }catch (Exception e){

                }

                // Exceptions from building or launching have already been swallowed, so the
                // preference write and finish still run.
                if (dontShowAgain) {
                    DefaultPrefs.getInstance().putBoolean("no_support_connect_window", true);
                }
                UnConnectBlueDialog2.this.finish();
                break;
        }
    }

    private void updateSelectIcon() {
        selectIcon.setVisibility(dontShowAgain ? View.VISIBLE : View.GONE);
    }

    private PageItemData<HandleInfo> handleInfoPage;

    private void loadHandleList(){
        HttpRequester.ParamBuilder paramBuilder = new HttpRequester.ParamBuilder()
                .addDeviceId()
                .addAppInfo();
        // The cache key is built only from the endpoint name and an empty string, so it does not
        // change with the device or app parameters in the URL.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handlelist", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handlelist",""))
                .setCacheDuration(604800000)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<HandleInfo>>() {
                    // A failed request is ignored, and handleInfoPage keeps its previous value,
                    // which is null if nothing has loaded yet.
                    @Override
                    public void onFailed(PageItem<HandleInfo> pageItem) {
                    }

                    @Override
                    public void onSuccess(PageItem<HandleInfo> pageItem, boolean isCache) {
                        // Both cached and network results overwrite the stored page, so the last
                        // delivered one is used.
                        handleInfoPage = pageItem.getData();
                    }
                },"handlelist");
    }
}
