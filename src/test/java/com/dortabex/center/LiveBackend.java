package com.dortabex.center;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.backend.Backend;
import com.dortabex.center.application.AppUrls;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.common.prefs.DefaultPrefs;
import com.dortabex.center.common.prefs.PrefsBase;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.activity.SubActivity;
import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

/**
 * The backend's replacement on a free port with the app's base URL pointed at it, as BackendTest starts it.
 * A screen test that extends this class gets it for the whole class, and a fresh process state around each test.
 */
abstract class LiveBackend {
    private static Backend backend;
    private static String appBase;

    @BeforeClass
    public static void startBackend() throws Exception {
        start();
    }

    @AfterClass
    public static void stopBackend() {
        stop();
    }

    @Before
    @After
    public void freshState() throws Exception {
        freshProcess();
    }

    static void start() throws Exception {
        backend = Backend.start(0, "stubs/backend/seed.json");
        System.setProperty("environment", backend.base());
        appBase = AppUrls.baseUrl;
        AppUrls.baseUrl = backend.base();
    }

    static void stop() {
        backend.stop();
        System.clearProperty("environment");
        AppUrls.baseUrl = appBase;
    }

    /**
     * What a new process starts without: the preferences the app's DefaultPrefs keeps open (with the
     * account of an earlier test), and the app-wide dialog queue. Robolectric gives each test a new
     * application, but these statics outlive it.
     */
    static void freshProcess() throws Exception {
        Field prefs = PrefsBase.class.getDeclaredField("prefs");
        prefs.setAccessible(true);
        prefs.set(DefaultPrefs.getInstance(), null);
        ZApplication.currentDialog = null;
        ZApplication.dialogQueue.clear();
    }

    /** The rows of a table in the replacement's store (rows that no act reads back, such as feedback and logs). */
    @SuppressWarnings("unchecked")
    static List<JsonObject> kept(String table) throws Exception {
        Field store = Backend.class.getDeclaredField("store");
        Field tables = store.getType().getDeclaredField("tables");
        store.setAccessible(true);
        tables.setAccessible(true);
        return ((Map<String, List<JsonObject>>) tables.get(store.get(backend))).get(table);
    }

    /** Runs the main looper, where the answers arrive, until the condition holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("reached", done.getAsBoolean());
    }

    /** Taps the view that sends a verification code and gives the code, which the backend's replacement prints. */
    static String sentCode(View send) throws InterruptedException {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            send.performClick();
            waitFor(() -> printed.toString().contains(" is "));
        } finally {
            System.setOut(out);
        }
        return printed.toString().replaceAll("(?s).* is (\\d+).*", "$1");
    }

    /** Opens a SubActivity page as FragmentLauncher does, by its fragment type. */
    static SubActivity openPage(int type, Intent extras) {
        AppHost.signInstalledPackages(RuntimeEnvironment.getApplication());
        Intent intent = extras.setClass(RuntimeEnvironment.getApplication(), SubActivity.class).putExtra("fragment_type", type);
        SubActivity page = Robolectric.buildActivity(SubActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return page;
    }

    /**
     * The main screen, as the launcher opens it after the first run (the packages signed, install-time permissions
     * granted), or as the app opens it with the extras.
     */
    static ActivityController<MainActivity> openMain(Intent extras) throws Exception {
        AppHost.signInstalledPackages(RuntimeEnvironment.getApplication());
        AppHost.grantInstallPermissions(RuntimeEnvironment.getApplication());
        return Robolectric.buildActivity(MainActivity.class, extras.setClass(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
    }

    /** Logs in through the login screen: account, password, the agreement ticked, the login button. */
    static void logIn(String account, String password) throws InterruptedException {
        SubActivity login = openPage(4098, new Intent());
        ((EditText) login.findViewById(R.id.et_login_name)).setText(account);
        ((EditText) login.findViewById(R.id.et_login_pwd)).setText(password);
        login.findViewById(R.id.ll_protocol).performClick();
        login.findViewById(R.id.btn_login).performClick();
        waitFor(login::isFinishing);
    }

    /** Whether a shown text view under the root reads the text. */
    static boolean shows(View root, String text) {
        return reading(root, text) != null;
    }

    /** The first shown text view under the root that reads the text (it and its parents up to the root VISIBLE), or null. */
    static TextView reading(View root, String text) {
        return first(root, TextView.class, view -> {
            for (View up = view; up.getVisibility() == View.VISIBLE; up = (View) up.getParent()) {
                if (up == root) {
                    return text.equals(view.getText().toString());
                }
            }
            return false;
        });
    }

    /** The first view of the type under the root (the root first, then each child's views in order) that matches, or null. */
    static <T extends View> T first(View root, Class<T> type, Predicate<T> match) {
        if (type.isInstance(root) && match.test(type.cast(root))) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = first(((ViewGroup) root).getChildAt(i), type, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The activity's window laid out on a phone's 1080x1920 screen. */
    static View phone(Activity page) {
        return phone(page.getWindow().getDecorView());
    }

    /** The view laid out as if it filled a phone's 1080x1920 screen. */
    static View phone(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return root;
    }
}
