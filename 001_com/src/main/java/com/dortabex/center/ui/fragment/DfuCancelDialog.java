package com.dortabex.center.ui.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;

import com.dortabex.center.ui.service.DfuService;

/**
 * Asks whether to stop the firmware update that its activity paused before showing it. Yes aborts
 * the DFU service and tells the activity (a DfuCancelListener); no, or dismissing, resumes the
 * transfer.
 */
public class DfuCancelDialog extends DialogFragment {

    public interface DfuCancelListener {
        void onCancel();
    }

    public static DfuCancelDialog newInstance() {
        return new DfuCancelDialog();
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage("确定要取消升级吗？")
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        sendAction(DfuService.ACTION_ABORT);
                        if (getActivity() instanceof DfuCancelListener) {
                            ((DfuCancelListener) getActivity()).onCancel();
                        }
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                })
                .create();
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendAction(DfuService.ACTION_RESUME);
    }

    private void sendAction(int action) {
        Intent intent = new Intent(DfuService.BROADCAST_ACTION);
        intent.putExtra(DfuService.EXTRA_ACTION, action);
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }
}
