// A small replacement of lzy imagepicker: the base of the picker's screens (status-bar colour, permission check and request).
package com.lzy.imagepicker.ui;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.lzy.imagepicker.view.SystemBarTintManager;

public class ImageBaseActivity extends AppCompatActivity {

    public static final int REQUEST_PERMISSION_STORAGE = 1;
    public static final int REQUEST_PERMISSION_CAMERA = 2;

    protected SystemBarTintManager tintManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tintManager = new SystemBarTintManager(this);
    }

    public boolean checkPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** Asks for the permission, with request code 2 for the camera and 1 for anything else. */
    public void requestPermission(String permission) {
        int requestCode = Manifest.permission.CAMERA.equals(permission) ? REQUEST_PERMISSION_CAMERA : REQUEST_PERMISSION_STORAGE;
        ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
    }
}
