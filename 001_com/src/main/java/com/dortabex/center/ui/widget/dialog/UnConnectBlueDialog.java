/*
 * Shows a not-connected prompt as an Activity, using the dialog_no_connect layout, with a "don't
 * show again" toggle, two close buttons and a connect button. On creation it starts loading the
 * HandleInfo list from the handlelist endpoint, with caching enabled, and keeps any returned page
 * in handleInfoPage. Cancel, the tv_know button and connect each write the never_connect_window
 * preference when the toggle is on, then finish the Activity. Only the two close paths call
 * ZApplication.onConnectTipClosed. Connect opens a fragment with four rows of the loaded list, but
 * only if the list has arrived.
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

public class UnConnectBlueDialog extends Activity implements View.OnClickListener{

    /**
     * This is flipped by the rl_select row. It is saved only when one of the three buttons closes
     * the Activity, so a Back press does not save it.
     */
    private boolean dontShowAgain;
    private ImageView selectIcon;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_no_connect);
        initViews();
        // Until onSuccess has stored a page, the connect button opens nothing and only closes the
        // Activity.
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
                    DefaultPrefs.getInstance().putBoolean("never_connect_window", true);
                }
                UnConnectBlueDialog.this.finish();
                ZApplication.onConnectTipClosed();
                break;
            case R.id.tv_know:
                if (dontShowAgain) {
                    DefaultPrefs.getInstance().putBoolean("never_connect_window", true);
                }
                UnConnectBlueDialog.this.finish();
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
                        // Rows are taken by position: index 0 goes to data, 3 to datagatt, 2 to
                        // datayouota and 1 to datawuota. The page therefore needs at least four
                        // rows; with fewer, get throws and the launch is skipped.
                        args.putSerializable("data", (Serializable) handleInfoPage.getRows().get(0));
                        args.putSerializable("datagatt", (Serializable) handleInfoPage.getRows().get(3));
                        args.putSerializable("datayouota", (Serializable) handleInfoPage.getRows().get(2));
                        args.putSerializable("datawuota", (Serializable) handleInfoPage.getRows().get(1));
                        // Mode 0 separates this prompt from UnConnectBlueDialog2, which sends mode
                        // 1 with the same keys.
                        args.putInt("mode", 0);
                        args.putBoolean("check", true);
                        FragmentLauncher.openFragment4117(ZApplication.getAppContext(), args);
                    }
                }catch (Exception e){

                }

                // Any exception above has already been caught and dropped, so this preference
                // write and finish still run whether or not the fragment opened.
                if (dontShowAgain) {
                    DefaultPrefs.getInstance().putBoolean("never_connect_window", true);
                }
                UnConnectBlueDialog.this.finish();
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
        // The cache key depends only on the endpoint name and an empty string, not on the device
        // or app parameters added to the URL.
        String url = ApiUrlBuilder.buildUrl(AppUrls.getPubUrl(), "handlelist", paramBuilder);
        new HttpRequester.RequestBuilder()
                .setUseCache(true)
                .setCacheKey(ApiUrlBuilder.hashParams("handlelist",""))
                .setCacheDuration(604800000)
                .setRequestUrl(url)
                .build()
                .executeWithTag(new ResponseCallback<PageItem<HandleInfo>>() {
                    // A failure leaves handleInfoPage null, so the connect button then just closes
                    // the Activity.
                    @Override
                    public void onFailed(PageItem<HandleInfo> pageItem) {
                    }

                    @Override
                    public void onSuccess(PageItem<HandleInfo> pageItem, boolean isCache) {
                        // Cached and fresh results are stored the same way, and whichever call
                        // comes last replaces the page.
                        handleInfoPage = pageItem.getData();
                    }
                },"handlelist");
    }
}
