/*
 * Shows the screen after a successful prize exchange. The exchange_prizes_finish and
 * exchange_nonuse buttons close the hosting activity, and exchange_use opens the url passed in the
 * arguments in YouzanWebActivity.
 */
package com.dortabex.center.ui.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.common.util.ViewFinder;
import com.dortabex.center.ui.activity.YouzanWebActivity;
import com.dortabex.center.ui.fragment.base.BaseFragment;
import com.dortabex.center.utils.ToastUtils;

public class PrizesSucceedFragment extends BaseFragment {
    private String url;


    public static PrizesSucceedFragment newInstance() {
        return new PrizesSucceedFragment();
    }

    @Override
    public void initViews(View rootView) {
        ViewFinder.findWithClick(rootView, R.id.exchange_prizes_finish, this);
        ViewFinder.findWithClick(rootView, R.id.exchange_nonuse, this);
        ViewFinder.findWithClick(rootView, R.id.exchange_use, this);

        // url stays null when no arguments were given, and the use button then shows an error.
        readArguments();
    }

    private void readArguments(){
        Bundle bundle = getArguments();
        if (bundle != null) {
            url = bundle.getString("url");
        }
    }

    @Override
    protected void onLoadData() {
        // Nothing is fetched, so the content is shown at once.
        showContentState();
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.exchange_prizes_finish:
            case R.id.exchange_nonuse:
                getActivity().finish();
                break;
            case R.id.exchange_use:
                // A null or empty url shows an error toast instead of opening the page.
                if(!TextUtils.isEmpty(url)) {
                    YouzanWebActivity.start(getContext(), url);   //进入有赞页面
                } else {
                    ToastUtils.showReplacingToast("跳转链接错误");
                }
                break;
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return false;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_exchange_prizes_succeed;
    }

}
