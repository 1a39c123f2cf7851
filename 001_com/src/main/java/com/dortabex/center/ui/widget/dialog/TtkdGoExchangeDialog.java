/*
 * Asks the user to confirm spending points on one item, showing the current points and the item's
 * cost. Tapping exchange sends an exchange request with the item id, and both success and failure
 * post a TTKDExchangeEvent on the bus. On success it opens TtkdExchangeSuccessDialog, tells the
 * listener and closes. On failure with code "1021" it swaps the exchange button for a go-task
 * button and stays open; any other failure opens TtkdExchangeFailDialog and closes. Go-task opens
 * CreativeOfficerWebActivity with 2 and finishes the host activity.
 */
package com.dortabex.center.ui.widget.dialog;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.api.ApiClient;
import com.dortabex.center.bean.BaseDataResult;
import com.dortabex.center.bean.TTKDExchangeResult;
import com.dortabex.center.bean.TTKDGoodsListBean;
import com.dortabex.center.business.network.request.callback.ResponseCallback;
import com.dortabex.center.business.otto.BusProvider;
import com.dortabex.center.business.otto.TTKDExchangeEvent;
import com.dortabex.center.common.util.ViewUtils;
import com.dortabex.center.ui.activity.CreativeOfficerWebActivity;

/**
 * 前往兑换商品的对话框
 */
@SuppressLint("ValidFragment")
public class TtkdGoExchangeDialog extends BaseDialogFragment implements View.OnClickListener {

    private TextView coinNumView, coinCostView, goTaskView, goExchangeView;
    private TTKDGoodsListBean goods;
    /**
     * Only displayed; nothing here compares it with the item's cost.
     */
    private int coinPoint;
    private ExchangeListener listener;

    public TtkdGoExchangeDialog() {
    }

    public void setListener(ExchangeListener listener) {
        this.listener = listener;
    }

    public TtkdGoExchangeDialog(TTKDGoodsListBean goods, int coinPoint) {
        this.goods = goods;
        this.coinPoint = coinPoint;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_ttkd_go_exchange;
    }

    @Override
    protected void initView2(View view) {
        ViewUtils.find(view, R.id.iv_close, this);
        goTaskView = (TextView) ViewUtils.find(view, R.id.tv_go_task, this);
        goExchangeView = (TextView) ViewUtils.find(view, R.id.tv_go_exchange, this);
        coinCostView = (TextView) ViewUtils.find(view, R.id.tv_coin_cost);
        coinNumView = (TextView) ViewUtils.find(view, R.id.tv_coin_num);
        // Set before the goods check, so the points show even if the dialog then closes.
        coinNumView.setText("当前星火积分" + String.valueOf(coinPoint));
        // Without goods, as after the no-argument constructor, the dialog closes without filling
        // in the cost.
        if (goods == null) {
            dismiss();
            return;
        }
        coinCostView.setText(goods.getPoint() + "");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                dismiss();
                break;
            case R.id.tv_go_exchange:
                ApiClient.getInstance().exchangeUserGoods(goods.getId(), new ResponseCallback<BaseDataResult<TTKDExchangeResult>>() {
                    @Override
                    public void onSuccess(BaseDataResult<TTKDExchangeResult> result, boolean isFromCache) {
                        // The event is posted on both the success and failure paths, before any
                        // follow-up dialog is shown.
                        BusProvider.post(new TTKDExchangeEvent());
                        // When the fragment has no activity, the success dialog is skipped, but
                        // the listener is still notified and this dialog dismissed.
                        if (getActivity() != null) {
                            // If getData is null, the success dialog closes itself in its
                            // initView2.
                            new TtkdExchangeSuccessDialog(result.getData(), goods.getIcon(), goods.getName()).show(getActivity().getSupportFragmentManager(), "TTKDExchangeSuccessDialog");
                        }
                        if (listener != null) {
                            listener.onExchangeSuccess();
                        }
                        dismiss();
                    }

                    @Override
                    public void onFailed(BaseDataResult<TTKDExchangeResult> result) {
                        BusProvider.post(new TTKDExchangeEvent());
                        // Only this code keeps the dialog open: the exchange button is hidden and
                        // the go-task button is shown in its place.
                        if (result.getCode().equals("1021")) {
                            goTaskView.setVisibility(View.VISIBLE);
                            goExchangeView.setVisibility(View.GONE);
                        } else {
                            if (getActivity() != null) {
                                new TtkdExchangeFailDialog(goods.getIcon(), goods.getName()).show(getActivity().getSupportFragmentManager(), "TTKDExchangeFailDialog");
                            }
                            dismiss();
                        }
                    }
                });
                break;
            case R.id.tv_go_task:
                CreativeOfficerWebActivity.open(getActivity(), 2);
                // The host activity is finished right after the web activity is launched.
                getActivity().finish();
                break;
        }
    }


    /**
     * 兑换的回调
     */
    public interface ExchangeListener {
        public void onExchangeSuccess();
    }
}
