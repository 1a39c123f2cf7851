package com.dortabex.center.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks for a set of runtime permissions. A request whose reason should be shown explains itself
 * in a dialog first; one refused for good, with promptWhenDenied, offers the app's settings. The
 * activity hands its onRequestPermissionsResult to handleResult, which reports to the callback.
 */
public class PermissionRequester {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * One permission: its label and explanation for the user, its request code, whether it is
     * required, whether its reason is shown before asking, and whether a refusal for good leads
     * to the app's settings.
     */
    public static class PermissionRequest {
        public String name;
        public String permission;
        public String explain;
        public int requestCode;
        public boolean required;
        public boolean showExplain;
        public boolean promptWhenDenied;

        public PermissionRequest(String name, String permission, String explain, int requestCode,
                                 boolean required, boolean showExplain, boolean promptWhenDenied) {
            this.name = name;
            this.permission = permission;
            this.explain = explain;
            this.requestCode = requestCode;
            this.required = required;
            this.showExplain = showExplain;
            this.promptWhenDenied = promptWhenDenied;
        }
    }

    private final Activity activity;
    private PermissionRequest[] requests;
    private PermissionCallback callback;

    public PermissionRequester(Activity activity) {
        this(activity, new PermissionRequest[0]);
    }

    public PermissionRequester(Activity activity, PermissionRequest[] requests) {
        this.activity = activity;
        this.requests = requests == null ? new PermissionRequest[0] : requests;
    }

    public void setCallback(PermissionCallback callback) {
        this.callback = callback;
    }

    private boolean granted(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * True when every permission of the set is granted.
     */
    public boolean isGranted() {
        for (PermissionRequest request : requests) {
            if (!granted(request.permission)) {
                return false;
            }
        }
        return true;
    }

    public boolean checkPermissions() {
        return isGranted();
    }

    public boolean hasPermissions() {
        return isGranted();
    }

    /**
     * Asks for the given permissions, without explanations, under request code 0.
     */
    public void request(String... permissions) {
        List<PermissionRequest> list = new ArrayList<>();
        for (String permission : permissions) {
            list.add(new PermissionRequest(permission, permission, "", 0, false, false, false));
        }
        requests = list.toArray(new PermissionRequest[0]);
        request();
    }

    /**
     * Asks for each permission of the set that is not granted; with everything granted the
     * callback hears onGranted at once.
     */
    public void request() {
        boolean asked = false;
        for (final PermissionRequest request : requests) {
            if (granted(request.permission)) {
                continue;
            }
            asked = true;
            if (request.showExplain && ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permission)) {
                new AlertDialog.Builder(activity)
                        .setTitle(request.name)
                        .setMessage(request.explain)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ask(request);
                            }
                        })
                        .show();
            } else {
                ask(request);
            }
        }
        if (!asked && callback != null) {
            callback.onGranted();
        }
    }

    public void requestPermissions() {
        request();
    }

    private void ask(PermissionRequest request) {
        ActivityCompat.requestPermissions(activity, new String[]{request.permission}, request.requestCode);
    }

    /**
     * Results for codes outside the set are ignored.
     */
    public void handleResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionRequest request = null;
        for (PermissionRequest r : requests) {
            if (r.requestCode == requestCode) {
                request = r;
            }
        }
        if (request == null) {
            return;
        }
        boolean ok = grantResults != null && grantResults.length > 0;
        if (ok) {
            for (int result : grantResults) {
                ok &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        if (!ok && request.promptWhenDenied
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, request.permission)) {
            promptSettings(request);
        }
        if (callback == null) {
            return;
        }
        if (!ok) {
            callback.onDenied();
        } else if (isGranted()) {
            callback.onGranted();
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        handleResult(requestCode, permissions, grantResults);
    }

    private void promptSettings(PermissionRequest request) {
        new AlertDialog.Builder(activity)
                .setTitle(request.name)
                .setMessage(request.explain)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    public void onRequestResult(int requestCode, String[] permissions, int[] grantResults) {
        handleResult(requestCode, permissions, grantResults);
    }
}
