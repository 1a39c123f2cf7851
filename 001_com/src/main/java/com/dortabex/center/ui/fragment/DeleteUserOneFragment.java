/*
 * First step of account deletion: a header and an apply button that starts the next step. Pressing
 * apply launches the screen registered under 4227 and finishes the hosting activity.
 */
package com.dortabex.center.ui.fragment;

import android.view.View;

import com.dortabex.center.R;
import com.dortabex.center.ui.fragment.base.BaseFragment;

public class DeleteUserOneFragment extends BaseFragment {

    public static DeleteUserOneFragment newInstance() {
        return new DeleteUserOneFragment();
    }

    @Override
    public void initViews(View view) {
        headerTitleRes(R.string.user_info_delete_user);
        findViewWithListener(R.id.btn_apply);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        switch (view.getId()) {
            case R.id.btn_apply:
                FragmentLauncher.startFragment(getActivity(), 4227);
                // When the fragment is no longer attached, the next screen is still requested but
                // nothing is finished.
                if (getActivity() != null) {
                    getActivity().finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected boolean useHeaderBar() {
        return true;
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_delete_user_one;
    }
}
