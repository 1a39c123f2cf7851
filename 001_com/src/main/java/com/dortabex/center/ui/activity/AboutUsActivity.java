package com.dortabex.center.ui.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.common.util.AppVersionUtils;
import com.dortabex.center.ui.fragment.base.BaseImmersiveFragmentActivity;
import com.dortabex.center.utils.SystemUtils;

/**
 * "About us" from the Me tab: the app's version, and the user agreement, privacy policy and ICP
 * record pages in WebViewActivity.
 */
public class AboutUsActivity extends BaseImmersiveFragmentActivity {

    @Override
    protected int getLayoutRes() {
        return R.layout.activity_about_us;
    }

    @Override
    protected void bindViews() {
        super.bindViews();
        initImmersive(this);
        findViewAttachOnclick(R.id.ivBack);
        findViewAttachOnclick(R.id.about_agreement);
        findViewAttachOnclick(R.id.about_privacy);
        findViewAttachOnclick(R.id.about_icp);
        TextView versionText = findView(R.id.about_version);
        versionText.setText("V" + AppVersionUtils.getVersionName(this));
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.about_agreement:
                openWebPage(SystemUtils.getVersionLabel(this), ((TextView) v).getText().toString());
                break;
            case R.id.about_privacy:
                openWebPage(AppState.privacyPolicyUrl, ((TextView) v).getText().toString());
                break;
            case R.id.about_icp:
                openWebPage(AppUrls.icpRecordUrl, ((TextView) v).getText().toString());
                break;
            default:
                break;
        }
    }

    private void openWebPage(String url, String barTitle) {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("barTitle", barTitle);
        intent.putExtra("showTitleBar", true);
        startActivity(intent);
    }
}
