package com.dortabex.center;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.bluetooth.le.ScanCallback;
import android.bluetooth.le.ScanRecord;
import android.bluetooth.le.ScanResult;
import android.bluetooth.le.ScanSettings;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.IRotationWatcher;
import android.view.IWindowManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.dortabex.center.btImgUpd.common.ScanState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Starts the app here as Android would start it, with Robolectric standing in for the phone (a 1080x1920
 * screen; README: mvn -B test -Dtest=AppHost -Dsteps="..."). It creates the application that the manifest
 * names, launches the manifest's launcher activity, creates and starts the services the app starts, stacks
 * the activities it starts (handing a result back to the one that asked for it), and delivers a person's
 * steps in order, saving a PNG of the screen (the top activity, the dialogs and pop-ups over it, the app's
 * windows over other apps) after each, and the log, under target/app/. Not a test: surefire's default
 * includes leave it out.
 * <p>
 * Steps, separated by ';': {@code wait <seconds>}, {@code tap <view id name> [n]} (the n-th view with that id
 * that shows, touched at its middle; a view made in code with no id goes by its class's name, as DragTextView),
 * {@code type <view id name>|- <text>}, {@code back}, {@code grant} (what the app last asked for),
 * {@code key <KEYCODE_NAME>} (pressed and released on the pad), {@code stick L|R <x> <y>},
 * {@code hat <x> <y>}, {@code trigger L|R <0..1>} (the pad's axes, held, then let go),
 * {@code pad <name> [off|fw <version>]} (a pad comes near, or goes away; with fw it answers GATT, PadGatt),
 * {@code bluetooth} (Bluetooth and location on), {@code wifi on|off} (the active network on Wi-Fi, or on mobile data),
 * {@code pick <file>} (picked in the system's picker, as a content Uri),
 * {@code photo <file>} (put in the phone's gallery),
 * {@code rotate <0..3>} (the phone turns),
 * {@code install <package>[:<version code>] [label]}, {@code view <uri>}, {@code broadcast <action> [key=value ...]},
 * {@code script <method> [<argument> ...]} (the shown web page's script calls the app's JsOperation bridge; "-" is empty). The system's
 * downloads (DownloadManager) are fetched as they are enqueued. A field that a tap focuses shows the soft keyboard
 * until back or the app hides it. README's "Start the app" tells each.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {
    /** An activity started: the one that asked, the intent it asked with, and whether it asked for a result. */
    private record Request(Activity caller, Intent intent, boolean forResult) {
    }

    private final File out = new File("target/app");
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private final Map<Activity, Request> requests = new HashMap<>();
    /** The other apps' screens (the system's) that the app opened: none shows here; the person answers them. */
    private final List<Request> outside = new ArrayList<>();
    private final Map<String, ServiceController<? extends Service>> services = new HashMap<>();
    private final List<BluetoothDevice> pads = new ArrayList<>();
    private final Set<BluetoothDevice> bonded = new HashSet<>();
    /** The rotation watchers that the app registered with the window manager (IWindowManager.watchRotation). */
    private final List<IRotationWatcher> watchers = new ArrayList<>();
    /** The screen: 1080x1920, or 1920x1080 while the phone lies in landscape. */
    private final Rect screen = new Rect(0, 0, 1080, 1920);
    private int rotation;
    /** How the phone lies (the person's rotate); an activity that the manifest holds landscape turns the screen while on top. */
    private int lying;
    /** A game that the app started (another app's activity); once the phone turns, it is in front and the app is not. */
    private Request game;
    private boolean away;
    /** The next of the system's downloads (DownloadManager's) to fetch. */
    private long downloads;
    /** The phone's Wi-Fi address: this machine's first that mDNS can use, else the loopback. */
    private final java.net.InetAddress wifi = Arrays.stream(javax.jmdns.NetworkTopologyDiscovery.Factory.getInstance()
            .getInetAddresses()).filter(one -> one instanceof java.net.Inet4Address).findFirst()
            .orElse(java.net.InetAddress.getLoopbackAddress());
    /** The phone's adbd once wireless debugging is on: its mDNS and the ports it advertises there. */
    private final List<java.io.Closeable> adbd = new ArrayList<>();
    /** The phone's gallery (MediaStore's images), where "photo" and "pick" put pictures. */
    private Gallery gallery;
    private ActivityController<? extends Activity> current;
    private int shot;
    private int toasts;

    @Test
    public void start() throws Exception {
        out.mkdirs();
        ShadowLog.stream = new java.io.PrintStream(new FileOutputStream(new File(out, "log.txt")), true);
        signInstalledPackages(app);
        grantInstallPermissions(app);
        // the window manager answers nothing, as Robolectric's, but keeps the app's rotation watchers
        ShadowServiceManager.addBinderService(Context.WINDOW_SERVICE, IWindowManager.class, (IWindowManager) java.lang.reflect.Proxy.newProxyInstance(
                IWindowManager.class.getClassLoader(), new Class<?>[] {IWindowManager.class}, (proxy, method, args) -> switch (method.getName()) {
                    case "watchRotation" -> {
                        watchers.add((IRotationWatcher) args[0]);
                        yield rotation;
                    }
                    case "getDefaultDisplayRotation" -> rotation;
                    default -> method.getReturnType().isPrimitive() && method.getReturnType() != void.class
                            ? java.lang.reflect.Array.get(java.lang.reflect.Array.newInstance(method.getReturnType(), 1), 0) : null;
                }));
        if (Integer.getInteger("inject.port") != null) { // an injection server on another port than 6666
            com.dortabex.center.common.prefs.DefaultPrefs.getInstance().putInt("inject_server_port", Integer.getInteger("inject.port"));
        }
        // a phone with 4 GB free on its storage (Robolectric's has none)
        org.robolectric.shadows.ShadowStatFs.registerStats(android.os.Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        // the phone on Wi-Fi, with a local address of this machine (Robolectric's has 0.0.0.0); the app's mDNS
        // (JmDNS made with no address) works on that network
        android.net.wifi.WifiInfo info = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(wifi);
        shadowOf(app.getSystemService(android.net.wifi.WifiManager.class)).setConnectionInfo(info);
        System.setProperty("net.mdns.interface", wifi.getHostAddress());
        // Android 7+ sends CONNECTIVITY_ACTION to no receiver of the manifest of an app that targets 24 or more (this
        // one 28), only to those it registers; Robolectric registers the manifest's as the app's own
        for (org.robolectric.shadows.ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
            if (registered.intentFilter.hasAction(ConnectivityManager.CONNECTIVITY_ACTION)) {
                app.unregisterReceiver(registered.broadcastReceiver);
            }
        }
        gallery = Gallery.install();
        shadowOf(app.getSystemService(InputMethodManager.class)).setSoftInputVisibilityHandler(this::keyboard);
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        open(main, new Request(null, main, false));
        save("start");
        for (String step : System.getProperty("steps", "wait 3").split(";")) {
            step = step.trim();
            if (step.isEmpty()) {
                continue;
            }
            String[] word = step.split("\\s+", 3);
            String rest = step.substring(word[0].length()).trim();
            switch (word[0]) {
                case "wait" -> idle(Double.parseDouble(rest));
                case "tap" -> tap(find(word[1], word.length > 2 ? Integer.parseInt(word[2]) : 1));
                case "drag" -> {
                    // drag <id> [n] [seconds] <dx> <dy>: seconds, written with a point (1.5), held while the app runs before the move
                    String[] arg = rest.split("\\s+");
                    boolean held = arg.length > 3 && arg[arg.length - 3].contains(".");
                    View dragged = find(arg[0], arg.length > (held ? 4 : 3) ? Integer.parseInt(arg[1]) : 1);
                    MotionEvent down = down(dragged);
                    if (held) {
                        idle(Double.parseDouble(arg[arg.length - 3]));
                    }
                    move(dragged, down, held ? SystemClock.uptimeMillis() : down.getDownTime(),
                            Float.parseFloat(arg[arg.length - 2]), Float.parseFloat(arg[arg.length - 1]), 10);
                }
                case "hold" -> {
                    // down at the view's middle, held while both clocks pass (the looper's and the wall clock), then up
                    String[] arg = rest.split("\\s+");
                    View held = find(arg[0], arg.length > 2 ? Integer.parseInt(arg[1]) : 1);
                    MotionEvent down = down(held);
                    idle(Double.parseDouble(arg[arg.length - 1]));
                    held.getRootView().dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, down.getX(), down.getY(), 0));
                }
                case "type" -> ((TextView) (word[1].equals("-") ? field() : find(word[1], 1))).setText(word.length > 2 ? word[2] : "");
                case "code" -> {
                    // the code that the backend's replacement last printed to its output, the file named
                    java.util.regex.Matcher sent = java.util.regex.Pattern.compile("verification code for \\S+ is (\\d+)")
                            .matcher(java.nio.file.Files.readString(java.nio.file.Path.of(word[2])));
                    String code = "";
                    while (sent.find()) {
                        code = sent.group(1);
                    }
                    ((TextView) find(word[1], 1)).setText(code);
                }
                case "back" -> back();
                case "grant" -> grant();
                case "key" -> {
                    int code = KeyEvent.keyCodeFromString(rest);
                    focused().dispatchKeyEvent(key(KeyEvent.ACTION_DOWN, code));
                    idle(0.2);
                    save(step + " held");
                    focused().dispatchKeyEvent(key(KeyEvent.ACTION_UP, code));
                }
                case "stick", "hat", "trigger" -> {
                    String[] value = (word[0].equals("hat") ? "H " + rest : rest).split("\\s+");
                    int[] axes = switch (word[0] + value[0]) {
                        case "stickL" -> new int[] {MotionEvent.AXIS_X, MotionEvent.AXIS_Y};
                        case "stickR" -> new int[] {MotionEvent.AXIS_Z, MotionEvent.AXIS_RZ};
                        case "hatH" -> new int[] {MotionEvent.AXIS_HAT_X, MotionEvent.AXIS_HAT_Y};
                        case "triggerL" -> new int[] {MotionEvent.AXIS_BRAKE};
                        default -> new int[] {MotionEvent.AXIS_GAS};
                    };
                    focused().dispatchGenericMotionEvent(joystick(axes, value));
                    idle(0.2);
                    save(step + " held");
                    focused().dispatchGenericMotionEvent(joystick(axes, null));
                }
                case "pad" -> pad(rest);
                case "bluetooth" -> bluetooth();
                case "wifi" -> wifi(rest.equals("on"));
                case "pick" -> pick(rest);
                case "photo" -> gallery.add(new File(rest).getAbsoluteFile());
                case "rotate" -> rotate(Integer.parseInt(rest));
                case "install" -> {
                    String[] versioned = word[1].split(":"); // <package>[:<version code>]
                    install(app, versioned[0], word.length > 2 ? word[2] : versioned[0], versioned.length > 1 ? Integer.parseInt(versioned[1]) : 0);
                }
                case "view" -> {
                    Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(rest)).addCategory(Intent.CATEGORY_BROWSABLE);
                    open(link, new Request(null, link, false));
                }
                case "script" -> {
                    // what the shown web page's script calls on the app's JsOperation bridge (no web engine runs the
                    // page here): the bridge's method of that name that takes as many words as follow it ("-" is empty)
                    String[] arg = rest.split("\\s+");
                    Object bridge = shadowOf(LiveBackend.first(top().getWindow().getDecorView(), android.webkit.WebView.class,
                            web -> true)).getJavascriptInterface("JsOperation");
                    java.lang.reflect.Method method = Arrays.stream(bridge.getClass().getMethods())
                            .filter(each -> each.getName().equals(arg[0]) && each.getParameterCount() == arg.length - 1).findFirst()
                            .orElseThrow(() -> new IllegalArgumentException("the page's bridge has no " + arg[0] + " of " + (arg.length - 1)));
                    method.invoke(bridge, (Object[]) Arrays.stream(arg, 1, arg.length)
                            .map(value -> value.equals("-") ? "" : value).toArray(String[]::new));
                }
                case "broadcast" -> {
                    Intent broadcast = new Intent(word[1]);
                    for (String extra : word.length > 2 ? word[2].split("\\s+") : new String[0]) {
                        String key = extra.substring(0, extra.indexOf('=')), value = extra.substring(extra.indexOf('=') + 1);
                        if (value.matches("true|false")) {
                            broadcast.putExtra(key, Boolean.parseBoolean(value));
                        } else if (value.matches("-?\\d{1,9}")) {
                            broadcast.putExtra(key, Integer.parseInt(value));
                        } else {
                            broadcast.putExtra(key, value);
                        }
                    }
                    app.sendBroadcast(broadcast);
                }
                default -> throw new IllegalArgumentException("unknown step: " + step);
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

    /**
     * Creates, starts and resumes one of the app's activities the way the system would, and makes it the
     * top one; another app's activity is only logged, and kept for {@code grant} and {@code bluetooth}.
     */
    private void open(Intent intent, Request request) throws Exception {
        ComponentName name = intent.getComponent();
        if (name == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            name = resolved == null ? null : new ComponentName(resolved.activityInfo.packageName, resolved.activityInfo.name);
        }
        if (name == null || !name.getPackageName().equals(app.getPackageName())) {
            System.out.println("not opened (another app's activity): " + intent);
            outside.add(request);
            game = intent.hasCategory(Intent.CATEGORY_LAUNCHER) ? request : game;
            return;
        }
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(name.getClassName());
        if (current != null) {
            current.pause();
        }
        orient(name);
        current = Robolectric.buildActivity(type, new Intent(intent).setComponent(name)).setup();
        started.add(current);
        if (request.forResult) {
            requests.put(current.get(), request);
        }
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

    /**
     * Destroys the activities that finished, handing each one's result to the activity that asked for it,
     * and resumes the one that comes back on top.
     */
    private void settle() throws Exception {
        for (ActivityController<? extends Activity> controller : started) {
            Activity activity = controller.get();
            if (activity.isFinishing() && !activity.isDestroyed()) {
                controller.pause().stop().destroy();
                System.out.println("finished: " + activity.getClass().getName());
                Request request = requests.remove(activity);
                if (request != null && !request.caller.isDestroyed()) {
                    shadowOf(request.caller).receiveResult(request.intent, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                }
            }
        }
        Activity top = top();
        for (ActivityController<? extends Activity> controller : started) {
            if (controller.get() == top && controller != current) {
                current = controller;
                controller.resume();
                orient(top.getComponentName());
            }
        }
    }

    /**
     * Lets the main looper run for the given time, in real time, starting the services and opening the
     * activities the app starts (those started at once stack in that order, the last on top).
     */
    private void idle(double seconds) throws Exception {
        long end = System.currentTimeMillis() + (long) (seconds * 1000);
        do {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Intent service;
            while ((service = shadowOf(app).getNextStartedService()) != null) {
                String name = service.getComponent().getClassName();
                if (!services.containsKey(name)) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> type = (Class<? extends Service>) Class.forName(name);
                    services.put(name, Robolectric.buildService(type, service).create());
                    System.out.println("service: " + name);
                }
                services.get(name).withIntent(service).startCommand(0, 1);
            }
            while ((service = shadowOf(app).getNextStoppedService()) != null) {
                ServiceController<? extends Service> stopped = services.remove(service.getComponent().getClassName());
                if (stopped != null) {
                    stopped.destroy();
                }
            }
            Activity caller = current.get();
            List<IntentForResult> next = new ArrayList<>();
            for (IntentForResult one; (one = shadowOf(app).getNextStartedActivityForResult()) != null; ) {
                next.add(0, one);
            }
            for (IntentForResult one : next) {
                open(one.intent, new Request(caller, one.intent, one.requestCode >= 0));
            }
            for (BluetoothDevice pad : pads) {
                if (pad.getBondState() == BluetoothDevice.BOND_BONDED && bonded.add(pad)) {
                    System.out.println("pad " + pad.getAddress() + ": bonded, its input profile connects");
                    shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(bonded);
                    bondState(pad, BluetoothDevice.BOND_NONE, BluetoothDevice.BOND_BONDING);
                    bondState(pad, BluetoothDevice.BOND_BONDING, BluetoothDevice.BOND_BONDED);
                    input(pad, BluetoothProfile.STATE_CONNECTED);
                }
            }
            DownloadManager.Request download;
            for (; (download = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(downloads)) != null; downloads++) {
                fetch(downloads, shadowOf(download));
            }
            padScreen();
            settle();
        } while (System.currentTimeMillis() < end);
    }

    /**
     * The soft keyboard shows (a field that a tap focuses asks for it) or hides (back, or the app hides it): the
     * display's visible frame, which each window's visible frame is here, ends above it, and every window lays out again
     * (those behind the top one too).
     */
    private void keyboard(boolean shown) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(screen.height() - (shown ? 800 : 0));
        for (View window : ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews()) {
            window.requestLayout();
        }
        System.out.println("keyboard: " + (shown ? "shows, 800 px high" : "hidden"));
    }

    /** The wallpaper sync's RFCOMM sockets that the KP50's screen side took. */
    private final Set<android.bluetooth.BluetoothSocket> screens = new HashSet<>();

    /**
     * The KP50's screen side (PadScreen) takes the wallpaper sync's RFCOMM socket (BluetoothConnector's) once it
     * connects. Each createRfcommSocketToServiceRecord makes a socket of its own, as on a phone (Robolectric's
     * hands one socket to every call, so the upload's connect closed it as the link check's, then failed on it).
     */
    private void padScreen() {
        org.robolectric.util.ReflectionHelpers.setStaticField(org.robolectric.shadows.ShadowBluetoothDevice.class, "bluetoothSocket", null);
        Object connector = ScanState.selectActivity == null ? null : org.robolectric.util.ReflectionHelpers.getField(ScanState.selectActivity, "connector");
        android.bluetooth.BluetoothSocket socket = connector == null ? null : org.robolectric.util.ReflectionHelpers.getField(connector, "socket");
        if (socket != null && socket.isConnected() && screens.add(socket)) {
            new PadScreen(socket, ScanState.deviceAddress).start();
        }
    }

    /** The windows on the screen, bottom first: the top activity's, the dialogs and pop-ups over it, the app's windows over other apps. */
    private List<View> windows() {
        View base = top().getWindow().getDecorView();
        List<View> shown = new ArrayList<>();
        for (View window : ((ShadowWindowManagerImpl) shadowOf(app.getSystemService(WindowManager.class))).getViews()) {
            int type = ((WindowManager.LayoutParams) window.getLayoutParams()).type;
            boolean over = type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW
                    || (shown.contains(base) && type != WindowManager.LayoutParams.TYPE_BASE_APPLICATION);
            if (window.getVisibility() == View.VISIBLE && (window == base && !away || over)) {
                shown.add(window);
            }
        }
        shown.sort(Comparator.comparing(window ->
                ((WindowManager.LayoutParams) window.getLayoutParams()).type >= WindowManager.LayoutParams.FIRST_SYSTEM_WINDOW));
        return shown;
    }

    /** The window that takes keys: the top one that can have focus. */
    private View focused() {
        List<View> windows = windows();
        for (int i = windows.size() - 1; i > 0; i--) {
            if ((((WindowManager.LayoutParams) windows.get(i).getLayoutParams()).flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                return windows.get(i);
            }
        }
        return windows.get(0);
    }

    /** The field that has focus in the window that takes keys, else that window's only field. */
    private View field() {
        View window = focused();
        return window.findFocus() instanceof EditText in ? in : LiveBackend.first(window, EditText.class, View::isShown);
    }

    /** Lays a window out where the window manager puts it on the screen, and gives that place. */
    private Rect place(View window) {
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
        window.measure(spec(params.width, screen.width()), spec(params.height, screen.height()));
        Rect at = new Rect();
        Gravity.apply(params.gravity, window.getMeasuredWidth(), window.getMeasuredHeight(), screen,
                params.x, params.y, at);
        window.layout(0, 0, at.width(), at.height());
        return at;
    }

    private static int spec(int size, int screen) {
        return size >= 0 ? View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY)
                : View.MeasureSpec.makeMeasureSpec(screen, size == ViewGroup.LayoutParams.MATCH_PARENT
                        ? View.MeasureSpec.EXACTLY : View.MeasureSpec.AT_MOST);
    }

    /**
     * The n-th view with this id name that shows on the screen (from its top), in the top window that shows
     * one; if none shows, the page is swiped (down the list, then back up) until one does, as a person looks for it.
     * "name" is one of the app's ids; "android:id/name" one of the system's (a dialog's buttons).
     */
    private View find(String idName, int n) {
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (int swipe = 0, direction = 1; swipe < 30; swipe++) {
            List<View> windows = windows();
            for (int i = windows.size() - 1; i >= 0; i--) {
                place(windows.get(i));
                List<View> found = new ArrayList<>();
                collect(windows.get(i), id, idName, found);
                if (found.size() >= n) {
                    found.sort(Comparator.comparingInt(view -> {
                        int[] at = new int[2];
                        view.getLocationInWindow(at);
                        return at[1] * 10000 + at[0];
                    }));
                    return found.get(n - 1);
                }
            }
            if (!swipe(focused(), direction)) {
                if (direction < 0) {
                    break;
                }
                direction = -1;
            }
        }
        throw new IllegalArgumentException("no view " + idName + (n > 1 ? " " + n : "") + " on screen");
    }

    /** Scrolls the first list or page on the screen that goes further that way (1 down, -1 up) by half a screen; false if none does. */
    private static boolean swipe(View view, int direction) {
        View page = LiveBackend.first(view, View.class, shown -> shown.getGlobalVisibleRect(new Rect()) && shown.canScrollVertically(direction));
        if (page instanceof android.widget.AbsListView list) {
            list.scrollListBy(960 * direction);
        } else if (page != null) {
            page.scrollBy(0, 960 * direction);
        }
        return page != null;
    }

    private static void collect(View view, int id, String name, List<View> found) {
        if ((id != 0 ? view.getId() == id : view.getClass().getSimpleName().equals(name)) && view.isShown()
                && view.getGlobalVisibleRect(new Rect())) {
            found.add(view);
        }
        if (view instanceof ViewGroup group) {
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), id, name, found);
            }
        }
    }

    /**
     * A finger's tap at the view's middle (scrolled into sight first), given to its window. A view that shows nothing
     * there (a plain View with no background, a layout with no background and no child shown, a TextView or Button
     * with no text, hint, background or picture of its own) is refused, as a person sees nothing to touch.
     */
    static void tap(View view) {
        boolean shown = view.getBackground() != null || view.getClass() != View.class && !(view instanceof ViewGroup);
        if (view instanceof TextView text && !(view instanceof CompoundButton)) {
            shown &= text.length() > 0 || !TextUtils.isEmpty(text.getHint()) || view.getBackground() != null
                    || Arrays.stream(text.getCompoundDrawables()).anyMatch(picture -> picture != null);
        }
        for (int i = 0; view instanceof ViewGroup group && i < group.getChildCount(); i++) {
            shown |= group.getChildAt(i).isShown();
        }
        if (!shown) {
            throw new IllegalStateException(view.getResources().getResourceEntryName(view.getId()) + " shows nothing to tap");
        }
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        drag(view, 0, 0, 0);
    }

    /** A finger put down at the view's middle, moved by dx, dy in that many steps (a frame drawn after each) and lifted, given to its window. */
    static void drag(View view, float dx, float dy, int steps) {
        MotionEvent down = down(view);
        move(view, down, down.getDownTime(), dx, dy, steps);
    }

    /** A finger put down at the view's middle, given to its window. */
    private static MotionEvent down(View view) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        long now = SystemClock.uptimeMillis();
        MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + view.getWidth() / 2f, at[1] + view.getHeight() / 2f, 0);
        view.getRootView().dispatchTouchEvent(down);
        return down;
    }

    /** The finger that went down moved from the time now by dx, dy in that many steps (a frame drawn after each) and lifted. */
    private static void move(View view, MotionEvent down, long now, float dx, float dy, int steps) {
        float x = down.getX();
        float y = down.getY();
        for (int i = 1; i <= steps; i++) {
            view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), now + 30 * i, MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps, 0));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        }
        view.getRootView().dispatchTouchEvent(MotionEvent.obtain(down.getDownTime(), now + 30 * steps + 80, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
    }

    private static KeyEvent key(int action, int code) {
        long now = SystemClock.uptimeMillis();
        return new KeyEvent(now, now, action, code, 0, 0, 1, 0, 0, InputDevice.SOURCE_GAMEPAD);
    }

    /** A joystick report from the pad: these axes at the values given after the side's name, or let go (no values). */
    private static MotionEvent joystick(int[] axes, String[] value) {
        MotionEvent.PointerCoords coords = new MotionEvent.PointerCoords();
        for (int i = 0; i < axes.length; i++) {
            coords.setAxisValue(axes[i], value == null ? 0 : Float.parseFloat(value[i + 1]));
        }
        long now = SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 1, new MotionEvent.PointerProperties[] {new MotionEvent.PointerProperties()},
                new MotionEvent.PointerCoords[] {coords}, 0, 0, 1, 1, 1, 0, InputDevice.SOURCE_JOYSTICK, 0);
    }

    /** The phone's back key, to the window that takes keys: the soft keyboard hides, else a dialog or pop-up closes, else the activity goes back. */
    private void back() {
        View window = focused();
        InputMethodManager input = app.getSystemService(InputMethodManager.class);
        if (shadowOf(input).isSoftInputVisible()) {
            input.hideSoftInputFromWindow(window.getWindowToken(), 0);
            return;
        }
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Grants what the app last asked for, as a person would: on the system's page that it opened (the overlay
     * permission, USB and wireless debugging in the developer options), then comes back to the app; else in the
     * system's permission dialog (what the top activity asked for).
     */
    private void grant() throws Exception {
        Request screen = outside.isEmpty() ? null : outside.remove(outside.size() - 1);
        switch (screen == null ? "" : String.valueOf(screen.intent.getAction())) {
            case Settings.ACTION_MANAGE_OVERLAY_PERMISSION -> ShadowSettings.setCanDrawOverlays(true);
            case Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS -> {
                ShadowSettings.setAdbEnabled(true);
                wirelessDebugging();
            }
            default -> {
                Activity activity = top();
                org.robolectric.shadows.ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
                if (request != null) {
                    shadowOf(app).grantPermissions(request.requestedPermissions);
                    int[] results = new int[request.requestedPermissions.length];
                    java.util.Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
                    activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                }
                return;
            }
        }
        comeBack(screen, null);
    }

    /**
     * Wireless debugging switched on in the developer options, its pairing code shown: the phone's adbd
     * advertises its connect and pairing services by mDNS on the Wi-Fi address, each with a port that it
     * listens on (no pairing is done here: adbd is the phone's).
     */
    private void wirelessDebugging() throws Exception {
        if (!adbd.isEmpty()) {
            return;
        }
        javax.jmdns.JmDNS mdns = javax.jmdns.JmDNS.create(wifi, "phone");
        adbd.add(mdns);
        for (String type : new String[] {"_adb-tls-connect._tcp.local.", "_adb-tls-pairing._tcp.local."}) {
            java.net.ServerSocket port = new java.net.ServerSocket(0);
            adbd.add(port);
            mdns.registerService(javax.jmdns.ServiceInfo.create(type, "adb-phone", port.getLocalPort(), ""));
            System.out.println("adbd: " + type + " on " + wifi.getHostAddress() + ":" + port.getLocalPort());
        }
    }

    /** The person comes back from the system's page: the app's activity resumes, with the result (and data) if it asked for one. */
    private void comeBack(Request screen, Intent data) {
        outside.remove(screen);
        current.pause();
        if (screen.forResult && !screen.caller.isDestroyed()) {
            shadowOf(screen.caller).receiveResult(screen.intent, Activity.RESULT_OK, data);
        }
        current.resume();
    }

    /** The pickers of other apps (the system's chooser, its documents, a gallery) that answer with a picture. */
    private static final List<String> PICKERS = java.util.Arrays.asList(Intent.ACTION_CHOOSER, Intent.ACTION_GET_CONTENT,
            Intent.ACTION_OPEN_DOCUMENT, Intent.ACTION_PICK);

    /**
     * The person picks this file in the picker that the app last opened for a result: it is put in the gallery,
     * and the picker answers its content Uri, with its type, as a phone's picker does.
     */
    private void pick(String path) {
        Request picker = outside.stream().filter(one -> one.forResult && PICKERS.contains(one.intent.getAction()))
                .reduce((first, last) -> last).orElse(null);
        if (picker == null) {
            System.out.println("pick: no picker is open for a result");
            return;
        }
        Uri picture = gallery.add(new File(path).getAbsoluteFile());
        comeBack(picker, new Intent().setDataAndType(picture, app.getContentResolver().getType(picture))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION));
    }

    /**
     * A pad comes near (about one metre, its own address; it accepts pairing, and once paired its input profile
     * connects): a running BLE scan sees it advertise, a running discovery finds it, else it is bonded and its
     * input profile connects. "name off": that pad goes away (its input profile and its link disconnect); of a pad
     * that came back, the one there, the last to come under that name.
     */
    private void pad(String step) {
        String name = step.replaceFirst(" fw \\S+$", "");
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (name.endsWith(" off")) {
            BluetoothDevice pad = pads.stream().filter(one -> (one.getName() + " off").equals(name)).reduce((first, last) -> last).orElseThrow();
            input(pad, BluetoothProfile.STATE_DISCONNECTED);
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
            return;
        }
        BluetoothDevice pad = adapter.getRemoteDevice(String.format("00:11:22:33:44:%02X", pads.size() + 1));
        shadowOf(pad).setName(name);
        shadowOf(pad).setCreatedBond(true);
        pads.add(pad);
        byte[] advert = name.equals(step) ? new byte[] {2, 1, 6} : new PadGatt(pad, step.substring(name.length() + 4)).advert();
        Set<ScanCallback> scans = shadowOf(adapter.getBluetoothLeScanner()).getScanCallbacks();
        Set<BluetoothAdapter.LeScanCallback> leScans = shadowOf(adapter).getLeScanCallbacks();
        System.out.println("pad " + pad.getAddress() + ": " + (!scans.isEmpty() || !leScans.isEmpty() ? "seen by the BLE scan"
                : adapter.isDiscovering() ? "found by the discovery" : "bonded, its input profile connects"));
        if (!scans.isEmpty() || !leScans.isEmpty()) {
            ScanResult seen = new ScanResult(pad, ScanRecord.parseFromBytes(advert), -60, System.nanoTime());
            for (ScanCallback scan : new ArrayList<>(scans)) {
                scan.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, seen);
            }
            for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(leScans)) {
                scan.onLeScan(pad, -60, advert);
            }
        } else if (adapter.isDiscovering()) {
            app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, pad));
        } else {
            shadowOf(pad).setBondState(BluetoothDevice.BOND_BONDED);
            bonded.add(pad);
            shadowOf(adapter).setBondedDevices(bonded);
            input(pad, BluetoothProfile.STATE_CONNECTED);
        }
    }

    /** The pad's input profile connects or disconnects, as the system broadcasts it. */
    private void input(BluetoothDevice pad, int state) {
        shadowOf(pad).setConnected(state == BluetoothProfile.STATE_CONNECTED);
        app.sendBroadcast(new Intent("android.bluetooth.input.profile.action.CONNECTION_STATE_CHANGED")
                .putExtra(BluetoothDevice.EXTRA_DEVICE, pad).putExtra(BluetoothProfile.EXTRA_STATE, state));
    }

    private void bondState(BluetoothDevice pad, int previous, int state) {
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, pad)
                .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, previous).putExtra(BluetoothDevice.EXTRA_BOND_STATE, state));
    }

    /** Bluetooth and location on, as the person accepts the system's requests (which have no screen here). */
    private void bluetooth() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        for (Request screen : new ArrayList<>(outside)) {
            String action = screen.intent.getAction();
            if (BluetoothAdapter.ACTION_REQUEST_ENABLE.equals(action) || Settings.ACTION_LOCATION_SOURCE_SETTINGS.equals(action)) {
                comeBack(screen, null);
            }
        }
    }

    /**
     * The phone joins its Wi-Fi (on), or leaves it for mobile data (off), as a phone does: the active (default)
     * network changes, the network callbacks hear of it by the networks' capabilities (onAvailable, onLost,
     * onCapabilitiesChanged), and the app's receivers get WifiManager's NETWORK_STATE_CHANGED_ACTION and
     * CONNECTIVITY_ACTION (off: Wi-Fi disconnected, then mobile data connected as the default). A Wi-Fi settings page
     * that the app opened is left, the Wi-Fi joined: the person comes back.
     */
    private void wifi(boolean on) {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        org.robolectric.shadows.ShadowConnectivityManager shadow = shadowOf(connectivity);
        NetworkInfo wifiInfo = org.robolectric.shadows.ShadowNetworkInfo.newInstance(on ? NetworkInfo.DetailedState.CONNECTED
                : NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, on);
        NetworkInfo mobile = connectivity.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        Network wifiNetwork = org.robolectric.shadows.ShadowNetwork.newInstance(ConnectivityManager.TYPE_WIFI);
        shadow.addNetwork(wifiNetwork, wifiInfo);
        shadow.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiInfo);
        shadow.setActiveNetworkInfo(on ? wifiInfo : mobile);
        NetworkCapabilities capabilities = org.robolectric.shadows.ShadowNetworkCapabilities.newInstance();
        if (on) {
            shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
            for (int capability : new int[] {NetworkCapabilities.NET_CAPABILITY_INTERNET, NetworkCapabilities.NET_CAPABILITY_NOT_RESTRICTED,
                    NetworkCapabilities.NET_CAPABILITY_TRUSTED, NetworkCapabilities.NET_CAPABILITY_NOT_VPN,
                    NetworkCapabilities.NET_CAPABILITY_VALIDATED, NetworkCapabilities.NET_CAPABILITY_NOT_METERED}) {
                shadowOf(capabilities).addCapability(capability);
            }
        }
        shadow.setNetworkCapabilities(wifiNetwork, capabilities); // off: no capability, so every callback loses it
        app.sendBroadcast(new Intent(android.net.wifi.WifiManager.NETWORK_STATE_CHANGED_ACTION)
                .putExtra(android.net.wifi.WifiManager.EXTRA_NETWORK_INFO, wifiInfo));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, wifiInfo)
                .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_WIFI));
        if (!on) {
            Network mobileNetwork = connectivity.getActiveNetwork();
            shadow.setNetworkCapabilities(mobileNetwork, connectivity.getNetworkCapabilities(mobileNetwork));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, mobile)
                    .putExtra(ConnectivityManager.EXTRA_NETWORK_TYPE, ConnectivityManager.TYPE_MOBILE));
        }
        System.out.println("network: " + (on ? "Wi-Fi" : "mobile data") + " is the active network");
        for (Request screen : new ArrayList<>(outside)) {
            if (on && Settings.ACTION_WIFI_SETTINGS.equals(screen.intent.getAction())) {
                comeBack(screen, null);
            }
        }
    }

    /**
     * The phone turns (0 portrait, 1 landscape, 2, 3): a game that the app started is then in front, the app
     * behind it; the display and the configuration turn, and the window manager tells the app's rotation watchers.
     */
    private void rotate(int turn) throws Exception {
        if (game != null && !away) {
            current.pause().stop();
            away = true;
        }
        lying = turn;
        display(turn);
    }

    /**
     * The screen as this activity's manifest holds it (landscape), else as the phone lies; turned before the activity
     * is made, as the system does, so that its window has the screen's size (what shows and can be touched in it).
     */
    private void orient(ComponentName activity) throws Exception {
        int held = app.getPackageManager().getActivityInfo(activity, 0).screenOrientation;
        int turn = held == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && lying % 2 == 0 ? 1 : lying;
        if (turn != rotation) {
            display(turn);
        }
    }

    /** The display and the configuration turn, and the window manager tells the app's rotation watchers. */
    private void display(int turn) throws Exception {
        rotation = turn;
        screen.set(0, 0, turn % 2 == 0 ? 1080 : 1920, turn % 2 == 0 ? 1920 : 1080);
        shadowOf(ShadowDisplay.getDefaultDisplay()).setRotation(turn);
        RuntimeEnvironment.setQualifiers(turn % 2 == 0 ? "+port" : "+land");
        app.onConfigurationChanged(app.getResources().getConfiguration());
        for (IRotationWatcher watcher : watchers) {
            watcher.onRotationChanged(turn);
        }
    }

    /** The system downloads an enqueued request: its URL fetched into its destination, then ACTION_DOWNLOAD_COMPLETE. */
    private void fetch(long id, ShadowDownloadManager.ShadowRequest request) {
        File to = new File(request.getDestination().getPath());
        to.getParentFile().mkdirs();
        try (java.io.InputStream in = new java.net.URL(request.getUri().toString()).openStream()) {
            java.nio.file.Files.copy(in, to.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            request.setTotalSize(to.length());
            request.setBytesSoFar(to.length());
            request.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        } catch (java.io.IOException e) {
            request.setStatus(DownloadManager.STATUS_FAILED);
        }
        System.out.println("download " + request.getUri() + ": " + (request.getStatus() == DownloadManager.STATUS_SUCCESSFUL ? to : "failed"));
        app.getContentResolver().notifyChange(Uri.parse("content://downloads/my_downloads"), null);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
    }

    /** Installs another app (a game) at a version code with a launcher activity, and tells the app as the system does. */
    static void install(Application app, String name, String label, int versionCode) {
        ComponentName main = new ComponentName(name, name + ".MainActivity");
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.versionName = "1.0";
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = "/data/app/" + name + "/base.apk";
        shadowOf(app.getPackageManager()).installPackage(info);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(main);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(main, launcher);
        signInstalledPackages(app);
        Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + name));
        // Robolectric registers the manifest's receivers with their filters' actions alone, so none hears a broadcast
        // with data; a phone delivers it to those whose filters match it whole (PackageChangeReceiver's scheme package)
        for (ResolveInfo declared : app.getPackageManager().queryBroadcastReceivers(added, 0)) {
            for (org.robolectric.shadows.ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
                if (receiver.broadcastReceiver.getClass().getName().equals(declared.activityInfo.name)) {
                    receiver.intentFilter.addDataScheme(added.getScheme());
                }
            }
        }
        app.sendBroadcast(added);
    }

    /** Draws the windows on the screen at their places into a numbered PNG; names them and the toast that shows. */
    private void save(String step) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.width(), screen.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (away) {
            canvas.drawColor(Color.BLACK); // the game in front (nothing of it drawn here)
        }
        StringBuilder shown = new StringBuilder();
        for (View window : windows()) {
            Rect at = place(window);
            canvas.save();
            canvas.translate(at.left, at.top);
            window.draw(canvas);
            canvas.restore();
            shown.append(shown.length() == 0 ? "" : ", ").append(name(window));
        }
        String name = String.format("%02d-%s.png", shot++, step.replaceAll("[^A-Za-z0-9_.]+", "_"));
        try (FileOutputStream file = new FileOutputStream(new File(out, name))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        if (ShadowToast.shownToastCount() > toasts) {
            toasts = ShadowToast.shownToastCount();
            String text = ShadowToast.getTextOfLatestToast();
            shown.append(", toast \"").append(text != null ? text : ((TextView) ShadowToast.getLatestToast().getView()).getText())
                    .append('"');
        }
        System.out.println("screen: target/app/" + name + " (" + shown + ")");
    }

    private String name(View window) {
        if (window == top().getWindow().getDecorView()) {
            return top().getClass().getSimpleName();
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow().getDecorView() == window) {
                return dialog.getClass().getSimpleName();
            }
        }
        return window.getClass().getSimpleName();
    }
}
