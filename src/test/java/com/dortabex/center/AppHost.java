package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app here as Android would start it, with Robolectric standing in for the phone
 * (README: mvn -B test -Dtest=AppHost -Dsteps="..."). It creates the application that the manifest
 * names, launches the manifest's launcher activity, and delivers a person's steps in order, saving
 * a PNG of the screen after each, and the log, under target/app/. Not a test: surefire's default
 * includes leave it out.
 * <p>
 * Steps, separated by ';': {@code wait <seconds>}, {@code tap <view id name>}, {@code back},
 * {@code grant} (grants the permissions last asked for). {@code back} cancels a dialog that shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {
    private final File out = new File("target/app");
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private ActivityController<? extends Activity> current;
    private int shot;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        ShadowLog.stream = new java.io.PrintStream(new FileOutputStream(new File(out, "log.txt")), true);
        Application app = RuntimeEnvironment.getApplication();
        signInstalledPackages(app);
        grantInstallPermissions(app);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(main, 0).get(0);
        open(main.setClassName(app, launcher.activityInfo.name));
        save("start");
        String steps = System.getProperty("steps", "wait 3");
        for (String step : steps.split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] word = step.split("\\s+", 2);
            switch (word[0]) {
                case "wait":
                    idle(Double.parseDouble(word[1]));
                    break;
                case "tap":
                    tap(word[1]);
                    break;
                case "back":
                    back();
                    break;
                case "grant":
                    grant();
                    break;
                default:
                    throw new IllegalArgumentException("unknown step: " + step);
            }
            idle(0.2);
            save(step);
        }
    }

    /**
     * On a phone every installed package carries its signer's certificate; Robolectric's packages
     * have none. Gives each one a (non-official) certificate, as a debug build would have.
     */
    static void signInstalledPackages(Application app) {
        org.robolectric.shadows.ShadowPackageManager packages = shadowOf(app.getPackageManager());
        for (android.content.pm.PackageInfo info : app.getPackageManager().getInstalledPackages(0)) {
            packages.getInternalMutablePackageInfo(info.packageName).signatures =
                    new android.content.pm.Signature[] {new android.content.pm.Signature("308200010a")};
        }
    }

    /** The permissions of the manifest that a phone grants at install ("normal" ones); the others are asked for. */
    private static final List<String> NORMAL = java.util.Arrays.asList("android.permission.INTERNET",
            "android.permission.ACCESS_NETWORK_STATE", "android.permission.ACCESS_WIFI_STATE",
            "android.permission.BLUETOOTH", "android.permission.BLUETOOTH_ADMIN", "android.permission.NFC",
            "android.permission.VIBRATE", "android.permission.FOREGROUND_SERVICE");

    static void grantInstallPermissions(Application app) throws Exception {
        String[] requested = app.getPackageManager().getPackageInfo(app.getPackageName(),
                PackageManager.GET_PERMISSIONS).requestedPermissions;
        for (String permission : requested) {
            if (NORMAL.contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
    }

    /** Creates, starts and resumes an activity the way the system would, and makes it the top one. */
    private void open(Intent intent) throws Exception {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        if (current != null) {
            current.pause();
        }
        current = Robolectric.buildActivity(type, intent).setup();
        started.add(current);
        System.out.println("activity: " + type.getName());
    }

    private Activity top() {
        for (int i = started.size() - 1; i >= 0; i--) {
            Activity activity = started.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        throw new IllegalStateException("no activity left: the app has closed");
    }

    /** Destroys the activities that finished, and resumes the one that comes back on top. */
    private void settle() {
        for (ActivityController<? extends Activity> controller : started) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                System.out.println("finished: " + activity.getClass().getName());
            }
        }
        Activity top = top();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == top && controller != current) {
                current = controller;
                controller.resume();
            }
        }
    }

    /** Lets the main looper run for the given time, in real time, opening the activities the app starts. */
    private void idle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent next;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (next.getComponent() == null) {
                    System.out.println("not opened (no component here): " + next);
                    continue;
                }
                open(next);
            }
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /** Taps the view with this id name: in the dialog on top, if one shows, else in the top activity. */
    private void tap(String idName) {
        Activity activity = top();
        // "name" is one of the app's ids; "android:id/name" one of the system's (a dialog's buttons)
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View view = null;
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            view = dialog.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            view = activity.getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view with id " + idName + " on screen");
        }
        view.performClick();
    }

    /** Presses back: it cancels the dialog on top, if one shows, else goes to the top activity. */
    private void back() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            dialog.onBackPressed();
        } else {
            top().onBackPressed();
        }
    }

    /** Grants what the top activity last asked for, as a person would in the system's dialog. */
    private void grant() {
        Activity activity = top();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        if (request == null) {
            return;
        }
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
    }

    /** Draws the top activity, and the dialog over it, at 1080x1920 into a numbered PNG. */
    private void save(String step) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        draw(top().getWindow().getDecorView(), canvas, View.MeasureSpec.EXACTLY);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            draw(dialog.getWindow().getDecorView(), canvas, View.MeasureSpec.AT_MOST);
        }
        String name = String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_.]+", "_"));
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("screen: target/app/" + name + " (" + top().getClass().getSimpleName()
                + (dialog != null && dialog.isShowing() ? ", " + dialog.getClass().getSimpleName() : "") + ")");
    }

    /** An activity's window fills the screen; a dialog's is as tall as its content, in the middle. */
    private static void draw(View root, Canvas canvas, int heightMode) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, heightMode));
        root.layout(0, 0, 1080, root.getMeasuredHeight());
        canvas.save();
        canvas.translate(0, (1920 - root.getMeasuredHeight()) / 2f);
        root.draw(canvas);
        canvas.restore();
    }
}
