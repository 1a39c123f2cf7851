/*
 * Receives the outcome of a QQ share through the Tencent IUiListener callbacks and shows a toast
 * for each outcome. Only a completed share posts a ShareEvent tagged "qq" with the given content
 * to the event bus before its toast. The no-argument constructor leaves that content null.
 */
package com.dortabex.center.ui.callback;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.dortabex.center.R;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.ShareEvent;
import com.dortabex.center.utils.ToastUtils;

public class QqShareListener implements IUiListener {

    private String shareContent;

    public QqShareListener() {
    }

    public QqShareListener(String shareContent) {
        this.shareContent = shareContent;
    }

    @Override
    public void onCancel() {
        ToastUtils.showToastResource(R.string.share_cancle);
    }

    @Override
    public void onComplete(Object object) {
        BusProvider.post(new ShareEvent("qq", shareContent));
        ToastUtils.showToastResource(R.string.share_success);
    }

    @Override
    public void onError(UiError error) {
        ToastUtils.showToastResource(R.string.share_error);
    }
}
