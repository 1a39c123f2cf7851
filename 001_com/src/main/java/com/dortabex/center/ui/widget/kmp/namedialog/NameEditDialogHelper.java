/*
 * Shows a full-screen create/rename dialog as an overlay window. A single shared instance keeps
 * the WindowManager and the context from its first creation. showEditName builds a
 * MappingModuleDialog holding an EditText, picks a window type for the Android version and device,
 * and adds the dialog to the window manager. OK hands the typed text to the ResultCallback, while
 * close and cancel go through dismiss, which removes the window.
 */
package com.dortabex.center.ui.widget.kmp.namedialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.EditText;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.ui.widget.dialog.MappingModuleDialog;
import com.dortabex.center.utils.DeviceInfo2;
import com.dortabex.center.utils.RomUtils;
import com.dortabex.center.utils.ScreenUtils;

public class NameEditDialogHelper {

    /**
     * Created once; later getInstance calls return it and ignore their context argument.
     */
    private static NameEditDialogHelper instance;
    private WindowManager windowManager;
    private LayoutParams layoutParams;
    private Context context;
    private MappingModuleDialog dialog;

    /**
     * Both fields come from the first context given and are reused for every dialog shown.
     */
    private NameEditDialogHelper(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        this.context = context;

    }

    public static NameEditDialogHelper getInstance(Context context) {
        if (instance == null) {
            synchronized (NameEditDialogHelper.class) {
                if (instance == null) {
                    instance = new NameEditDialogHelper(context);
                }
            }
        }

        return instance;
    }

    /**
     * Each call builds a new dialog and stores it in the field, so dismiss acts on the most recent
     * one; isRename only picks the title.
     */
    public void showEditName(String name, boolean isRename, final ResultCallback callback) {
        try {
            dialog = new MappingModuleDialog(context);
            dialog.resetScrollWeight();
            dialog.setTitleText(isRename?"修改名称":"创建名称");
            dialog.setContentText("");
            dialog.setIsNeedOkBtnClose(false);
            View view = LayoutInflater.from(context).inflate(R.layout.key_lib_edit_name_view, null);
            final EditText editText = (EditText) view.findViewById(R.id.editText);
            // Prefilled text is capped at 15 characters: a 20-character name keeps its first 15.
            // The cursor is then put after the last character, so typing appends.
            if(!TextUtils.isEmpty(name) && name.length()>15){
                name = name.substring(0,15);
            }
            editText.setText(name);
            if(!TextUtils.isEmpty(name)){
                editText.setSelection(name.length());
            }
            dialog.setCustomView(view);

            dialog.setOnButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.mapping_dialog_close) {
                        dismiss();
                    } else if (v.getId() == R.id.mapping_dialog_cancel) {
                        dismiss();
                    } else if (v.getId() == R.id.mapping_dialog_ok) {
                        // OK does not dismiss here; the callback gets the raw text, which may be
                        // empty, and the caller decides when to call dismiss.
                        if(callback!=null){
                            callback.onNameConfirmed(editText.getText().toString());
                        }

                    }
                }
            });

            layoutParams = new LayoutParams();
            layoutParams.format = PixelFormat.TRANSPARENT;
            ScreenUtils.applyNotchLayout(layoutParams);

            // With the AppState flag set, API 26 and up use TYPE_APPLICATION_OVERLAY and lower
            // versions use TYPE_PRIORITY_PHONE. Without it, above API 23 vivo devices and ROMs
            // that RomUtils reports get TYPE_PRIORITY_PHONE and the rest get TYPE_PHONE, while API
            // 23 and below get TYPE_PRIORITY_PHONE.
            if (AppState.isAndroidOreoOrLater) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    layoutParams.type = LayoutParams.TYPE_APPLICATION_OVERLAY;
                } else {
                    layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
                }
            } else {
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                    if (DeviceInfo2.getManufacturer().contains("vivo") || RomUtils.needsPhoneWindowType()) {
                        layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
                    } else {
                        layoutParams.type = LayoutParams.TYPE_PHONE;
                    }
                } else {
                    layoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
                }
            }
            layoutParams.x = 0;
            layoutParams.y = 0;
            layoutParams.width = LayoutParams.MATCH_PARENT;
            layoutParams.height = LayoutParams.MATCH_PARENT;
            layoutParams.gravity = Gravity.CENTER;

            windowManager.addView(dialog, layoutParams);
        } catch (Throwable throwable) {
            // A dialog with no parent was never added, so the reference is dropped first and
            // dismiss does not call removeView on a view the window manager never held.
            if (dialog != null && dialog.getParent() == null) {
                dialog = null;
            }
            dismiss();
        }
    }


    /**
     * Clearing the field afterwards makes later calls do nothing until the next showEditName.
     */
    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            windowManager.removeView(dialog);
            dialog = null;
        }
    }


    public interface ResultCallback{
        void onNameConfirmed(String name);
    }




}
