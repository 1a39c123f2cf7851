/*
 * Finds one Bluetooth device that matches the filter held in ScanState, makes sure it is bonded,
 * stores its address in ScanState.deviceAddress and then opens ImageSelectActivity. onCreate
 * registers a receiver for ACTION_FOUND and calls startScan. The receiver checks each new address
 * against the name or MAC filter, then either navigates at once for a bonded device or starts
 * bonding through pairDevice. A Handler on the main thread carries the page's timing: message 1
 * animates the status text and ends the search after 30 seconds, message 2 opens the next screen,
 * and posted runnables stop and restart discovery within the first 11 seconds.
 */
package com.dortabex.center.btImgUpd.ui;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.ActivityOptions;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dortabex.center.R;
import com.dortabex.center.btImgUpd.common.BluetoothPairing;
import com.dortabex.center.btImgUpd.common.ScanState;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class BluetoothScanActivity extends Activity {
    private static final UUID[] serviceUuids = new UUID[]{
            UUID.fromString("00001101-0000-1000-8000-00805f9b34fb"), // SPP
            UUID.fromString("0000110e-0000-1000-8000-00805f9b34fb")  // 可选的备用服务 UUID
    };
    private BluetoothAdapter bluetoothAdapter = null;
    private ArrayList<BluetoothDevice> foundDevices = new ArrayList<>();


    /**
     * Keyed by MAC address so each device is checked against the filter once per scan; startScan
     * clears it, so a retry checks devices seen before.
     */
    private HashMap<String, BluetoothDevice> devicesByAddress = new HashMap<>();

    /**
     * When false, no rotation animator is built and both animation methods return at once.
     */
    private boolean animating = true;
    private ObjectAnimator rotationAnimator;
    private ImageView overlayImage;
    /**
     * Start of the current search in milliseconds, or 0 when no search is being timed; the 30 s
     * timeout and the repeating status tick both stop once it is 0.
     */
    private long scanStartTime = 0;

    private boolean deviceFound = false;
    /**
     * Once set, the discovery receiver ignores every later event; nothing in this class clears it.
     */
    private boolean pairingInProgress = false; // 只允许一个配对
    private int dotCount = 0; // 用于记录当前点的数量
    private String scanningText = "正在搜索附近外设"; // 基础文本

    private Context context;
    private Button stopButton;
    private TextView statusText;
    /**
     * Built on the thread that creates the activity, the main thread, so its callbacks may touch
     * views; message 1 is the status tick, 2 opens image selection and 3 hides the window.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (msg.what == 1) {
                // 检查扫描时间是否超过30秒，若超过则停止扫描
                long scanDuration = System.currentTimeMillis() - scanStartTime;
                // Example: with the search started at time T, the first tick after T + 30 s shows
                // the not-found state and zeroes the start time, so the check below ends the tick
                // loop.
                if (scanStartTime > 0 && scanDuration > 30 * 1000) {
                    stopOverlayAnimation();
                    showNotFound();
                    scanStartTime = 0;
                }
                // showFound also zeroes the start time; once the loop ends, restartScan has to
                // post message 1 again to bring the text back.
                if ( scanStartTime == 0) {
                    return true; // 停止循环
                }
                // 构建要显示的文本
                StringBuilder dots = new StringBuilder(scanningText);
                dotCount = 3;
                for (int i = 0; i < dotCount; i++) {
                    dots.append(".");
                }
                statusText.setText(dots.toString());

                // 更新点的数量
                dotCount = (dotCount + 1) % 4;
                // The tick keeps re-posting itself only while the start time is nonzero.
                handler.sendMessageDelayed(handler.obtainMessage(1), 500); // 每500毫秒更新一次
                return true;
            } else if (msg.what == 2) {
                openImageSelect();
            } else if (msg.what == 3) {
                makeWindowTransparent();
            }
            return false;
        }
    });
    /**
     * Set to 1 by stopDiscovery and only written to the log.
     */
    private int discoveryState = 0; // 0: 初始 1: 已停止过扫描



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bluetooth_scan);

        // Cleared first so an address left from an earlier visit is not taken as this scan's
        // result.
        ScanState.deviceAddress = ""; //重置下
        ListView listView = findViewById(R.id.device_list);
        stopButton = findViewById(R.id.btn_stop_scan);
        statusText = findViewById(R.id.bluetoothStatusText);

        // 检查并请求蓝牙搜索权限
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Request code 1001; the scan below starts without waiting for the user's answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1001);
        }
        context = this;
        stopButton.setOnClickListener(this::onStopClick);

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // With no adapter the page closes before any receiver is registered or scan started.
        if (bluetoothAdapter == null) {
            Toast.makeText(this, "设备不支持蓝牙", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        // 蒙版图片
        overlayImage = findViewById(R.id.overlay_image);

        // 初始化动画
        if (animating) {
            // A full turn every 4 s at constant speed, repeated until stopOverlayAnimation cancels
            // it.
            rotationAnimator = ObjectAnimator.ofFloat(overlayImage, "rotation", 0f, 360f);
            rotationAnimator.setDuration(4000); // 4秒转一圈
            rotationAnimator.setRepeatCount(ObjectAnimator.INFINITE);
            rotationAnimator.setInterpolator(new LinearInterpolator());
        }
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        // Registered before startScan so devices reported right after discovery begins are
        // delivered.
        registerReceiver(discoveryReceiver, filter);

        // 开始扫描
        startScan();
        // Delay 0 queues the first tick at once instead of after 500 ms.
        handler.sendMessageDelayed(handler.obtainMessage(1), 0);
    }
    // 停止按钮点击事件
    private void onStopClick(View view) {
        stopAndFinish(); // 停止扫描并关闭页面
    }

    /**
     * Shows the off background image, the note icon, the retry button and red text, and cancels
     * discovery; the timeout caller has already stopped the spinner.
     */
    private void showNotFound() {
        ImageView backgroundImage = findViewById(R.id.ble_background_image);
        ImageView noteIcon = findViewById(R.id.bluetoothNoteIcon);
        backgroundImage.setImageResource(R.mipmap.bt_upload_search_bk_off);
        noteIcon.setVisibility(View.VISIBLE);

        // 显示“重新扫描”按钮
        Button tryButton = findViewById(R.id.ble_try_again_button);
        tryButton.setVisibility(View.VISIBLE);
        tryButton.setOnClickListener(this::onRetryClick);

        // 修改文字
        TextView statusText = findViewById(R.id.bluetoothStatusText);
        statusText.setText("未发现外设");
        statusText.setTextColor(Color.parseColor("#FC3B3B"));
        // 停止扫描
        cancelDiscovery();
    }

    // 点击“重新扫描”
    private void onRetryClick(View view) {
        restartScan();
    }


    // 重新扫描逻辑
    private void restartScan() {

        // Undoes each change showNotFound made, then starts a fresh scan; the tick is posted again
        // because the earlier loop ended when the start time was zeroed.
        ImageView backgroundImage = findViewById(R.id.ble_background_image);
        ImageView noteIcon = findViewById(R.id.bluetoothNoteIcon);

        backgroundImage.setImageResource(R.mipmap.bt_upload_search_bk);
        noteIcon.setVisibility(View.INVISIBLE);


        // 隐藏“重新扫描”按钮
        Button tryButton = findViewById(R.id.ble_try_again_button);
        tryButton.setVisibility(View.GONE);

        // 修改文字
        TextView statusText = findViewById(R.id.bluetoothStatusText);
        statusText.setText("正在搜索附近外设");
        statusText.setTextColor(Color.parseColor("#252525"));
        startScan();
        // 现在启动轮询状态或动画
        handler.sendMessageDelayed(handler.obtainMessage(1), 500);
    }


    // 开始扫描
    private void startScan() {
        // Clears the seen-device maps, starts the spinner and stamps the start time that the 30 s
        // timeout counts from.
        foundDevices.clear();
        devicesByAddress.clear();
        startOverlayAnimation();
        scanStartTime = System.currentTimeMillis(); // 记录扫描开始时间

        try {
            // A running discovery is cancelled first so startDiscovery begins a fresh inquiry.
            if (bluetoothAdapter.isDiscovering()) {
                bluetoothAdapter.cancelDiscovery();
            }
            bluetoothAdapter.startDiscovery();
            // 10秒后停止扫描
            handler.postDelayed(() -> {
                stopDiscovery(); // 停止扫描
            }, 10000); // 10000毫秒 = 10秒

            // 11秒后重新开始扫描
            handler.postDelayed(() -> {
                resumeDiscovery(); // 开始新的扫描
            }, 11000); // 11000毫秒 = 11秒（10秒停止 + 1秒后重新开始）
        } catch (Exception e) {

        }
    }

    // 停止扫描
    private void stopDiscovery() {
        // discoveryState only changes when a discovery was actually running.
        if (bluetoothAdapter.isDiscovering()) {
            bluetoothAdapter.cancelDiscovery(); // 停止扫描
            discoveryState = 1; // 更新状态为扫描结束
            Log.i("BluetoothScanActivity", "停止扫描....");
        }
    }

    // 继续扫描
    private void resumeDiscovery() {
        Log.i("BluetoothScanActivity", "继续扫描....");
        // Unlike startScan, this resets neither the seen-device maps nor the start time, so the 30
        // s limit still counts from the first start.
        bluetoothAdapter.startDiscovery(); // 继续扫描
    }

    private final android.content.BroadcastReceiver discoveryReceiver = new android.content.BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.i("BluetoothScanActivity","蓝牙事件....." + action);
            // Once pairing has begun, found devices are ignored so a second target can't start
            // another bond.
            if( pairingInProgress) return;
            if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

                // 将设备添加到 HashMap 中，确保没有重复
                if (!devicesByAddress.containsKey(device.getAddress())) {
                    devicesByAddress.put(device.getAddress(), device);
                    String devName = device.getName();
                    Log.i("BluetoothScanActivity","---find------" +  devName);
                    // Upper-casing fixes the case of the reported address, but nameKeyword is
                    // compared as entered, so in MAC mode it must be upper case with colons, as
                    // getAddress reports it.
                    String targetMac = device.getAddress().toUpperCase();
                    Log.i("BluetoothScanActivity", "---find-》》》》》-----" + targetMac);

                    boolean isTarget = false;
                    if( ScanState.filterMode == 0){
                            // Example: with an empty keyword, BTP-NFC-01 matches and BTP-01 does
                            // not; with keyword X12, the name X12 NFC matches. Name matching is
                            // case-sensitive and a device without a name never matches.
                            if (ScanState.nameKeyword.length() == 0) {
                                isTarget = devName != null && devName.contains("BTP") && devName.contains("NFC");
                            } else{
                                isTarget = (devName != null && devName.contains(ScanState.nameKeyword) && devName.contains("NFC"));
                            }
                    }else{
                       //mac ,在这里判断
                        isTarget = targetMac.equals(ScanState.nameKeyword);
                    }
                    if (isTarget) {
                        // Already bonded: no dialog is needed, so the success text shows for 2 s
                        // before message 2 opens image selection, and the stop button is hidden so
                        // it can't close the page in between.
                        if( BluetoothPairing.isBonded( BluetoothScanActivity.this.context, device.getAddress())){
                            ScanState.deviceAddress = device.getAddress();
                            //已经配对过了
                            deviceFound = true;
                            stopOverlayAnimation();
                            showFound();
                            stopButton.setVisibility(View.GONE);
                            handler.sendMessageDelayed(handler.obtainMessage(2), 2000);
                        }else {
                            Log.i("BluetoothScanActivity","设备发现....." + device.getAddress());
                            showFound();
                            // 停止扫描
                            stopOverlayAnimation();
                            // Discovery stops and pairingInProgress is set before the dialog
                            // appears, so no other found device can begin pairing.
                            cancelDiscovery();
                            pairingInProgress = true;
                            // 弹出等待框
                            ProgressDialog progressDialog = new ProgressDialog(BluetoothScanActivity.this);
                            progressDialog.setMessage("正在配对中...");
                            // Not cancelable, so it stays until pairDevice or its bond receiver
                            // dismisses it.
                            progressDialog.setCancelable(false);
                            progressDialog.show();

                            // 配对
                            pairDevice(device.getAddress(), device, progressDialog);
                        }
                    }
                    // Logged for every newly seen address, matching or not.
                    Log.i("BluetoothScanActivity",discoveryState + "....找到一个蓝牙设备:" + device.getName() + " 地址:" + device.getAddress());
                }

            } else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {

            }
        }
    };




    /**
     * Resetting scanStartTime stops both the 30 s timeout and the dot animation from replacing the
     * success text. The scan's pending stop and restart of discovery are dropped, so discovery does
     * not start again during pairing or after the page closes.
     */
    private void showFound(){
        TextView statusText = findViewById(R.id.bluetoothStatusText);
        scanStartTime = 0;
        handler.removeCallbacksAndMessages(null);
        statusText.setText("恭喜你找到设备！");
        statusText.setTextColor(Color.parseColor("#0000ff"));
    }


    private void stopAndFinish(){
        cancelDiscovery();
        finish();
    }


    private void cancelDiscovery() {
        // Can be called whether or not discovery is running: a missing adapter is skipped and any
        // exception from the call is dropped.
        try {
            if (bluetoothAdapter != null ){
                bluetoothAdapter.cancelDiscovery();
            }
        } catch (Exception  e) {
            // 捕获可能抛出的任何异常
        }
    }




    public void startOverlayAnimation() {
        if( !animating) return;
        // The running check keeps a repeated startScan from restarting the spin at 0°.
        if (rotationAnimator != null && !rotationAnimator.isRunning()) {
            rotationAnimator.start();
        }
    }

    public void stopOverlayAnimation() {
        if( !animating) return;
        if (rotationAnimator != null && rotationAnimator.isRunning()) {
            // cancel leaves the image at its current angle, so a 500 ms animation turns it back to
            // 0°; example: stopped at 270°, it turns back through 180° to 0° rather than forward
            // to 360°.
            rotationAnimator.cancel();

            // 获取当前旋转角度
            float currentRotation = overlayImage.getRotation();

            // 创建一个新的动画，将旋转角度从当前角度变为0
            ObjectAnimator resetAnimator = ObjectAnimator.ofFloat(overlayImage, "rotation", currentRotation, 0f);
            resetAnimator.setDuration(500); // 设置动画持续时间为500毫秒，可以根据需要调整
            resetAnimator.start(); // 启动重置动画
        }
    }

    /**
     * Starts bonding through the createBond method found by reflection; a true result means the
     * request began, and only then is a receiver registered to wait for the outcome. Each path
     * ends by dismissing the dialog, either here or in that receiver.
     */
    private void pairDevice(String address, BluetoothDevice device, ProgressDialog progressDialog) {
        try {
            // 使用反射调用隐藏的 API 来发起配对
            Method createBond = BluetoothDevice.class.getMethod("createBond");
            // invoke returns a boxed Boolean, unboxed by the cast.
            boolean result = (boolean) createBond.invoke(device);
            Log.i("BluetoothScanActivity", "------pairDevice-------0");

            if (result) {
                // 配对请求已发送，监听配对结果
                BroadcastReceiver receiver = new BroadcastReceiver() {
                    @Override
                    public void onReceive(Context context, Intent intent) {
                        String action = intent.getAction();
                        Log.i("BluetoothScanActivity", "ble connect .....callback...." + address);
                        if (BluetoothDevice.ACTION_BOND_STATE_CHANGED.equals(action)) {
                            // Both extras default to BOND_NONE if absent.
                            int state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_NONE);
                            int previousState = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_NONE);
                            // BOND_BONDING updates match neither branch, so the receiver stays
                            // registered until bonding ends in success or falls back from BONDING
                            // to NONE.
                            if (state == BluetoothDevice.BOND_BONDED) {
                                progressDialog.dismiss();
                                Toast.makeText(context, "配对成功: " + device.getName(), Toast.LENGTH_SHORT).show();
                                // The receiver unregisters itself on either outcome, so it handles
                                // one bond result.
                                unregisterReceiver(this);
                                ScanState.deviceAddress = address;
                                // Going through message 2 even with delay 0 lets openImageSelect
                                // run after this callback returns.
                                handler.sendMessageDelayed(handler.obtainMessage(2), 0);
                            } else if (state == BluetoothDevice.BOND_NONE && previousState == BluetoothDevice.BOND_BONDING) {
                                // 配对失败
                                progressDialog.dismiss();
                                Toast.makeText(context, "配对失败: " + device.getName(), Toast.LENGTH_SHORT).show();
                                unregisterReceiver(this);
                                // A failed bond closes the page without offering a retry.
                                finish();
                            }
                        }
                    }
                };

                // 注册广播接收器
                Log.i("BluetoothScanActivity", "------pairDevice-------1");
                registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));
                Log.i("BluetoothScanActivity", "------pairDevice-------1.1");
            } else {
                // createBond returned false: no receiver was registered, so the dialog is closed
                // here.
                progressDialog.dismiss();
                Log.i("BluetoothScanActivity", "------pairDevice-------2");
                Toast.makeText(this, "无法发起配对: " + device.getName(), Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            // Reflection failures, such as the method being absent or throwing, end here.
            progressDialog.dismiss();
            Log.i("BluetoothScanActivity", "------pairDevice-------=3");
            Toast.makeText(this, "配对时发生错误: " + e.getMessage(), Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // 注销广播接收器
        try{
            // unregisterReceiver throws IllegalArgumentException if the receiver was never
            // registered or is already removed, and the catch absorbs that. No discovery results
            // arrive after onStop until onRestart registers the receiver again.
            if( discoveryReceiver != null ){
                unregisterReceiver(discoveryReceiver);
            }
        }catch (Exception e){

        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Pairs with the unregistration in onStop, using the same ACTION_FOUND filter as onCreate.
        registerReceiver(discoveryReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The scan's delayed tasks and its discovery end with the page.
        handler.removeCallbacksAndMessages(null);
        cancelDiscovery();
    }

    private void makeWindowTransparent() {
        // FLAG_NOT_TOUCHABLE lets touches pass to whatever is behind this window, and alpha 0
        // hides its content.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        getWindow().getDecorView().setAlpha(0f);  // 确保窗口透明
    }

    private void openImageSelect() {
        // Any other queued message 2 is dropped so image selection opens only once.
        handler.removeMessages(2); // 清除还未执行的跳转消息

        Intent intent = new Intent(this, ImageSelectActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 确保新 Activity 在新任务中启动
        ActivityOptions options = ActivityOptions.makeCustomAnimation(this,android.R.anim.fade_in, android.R.anim.fade_out );
        startActivity(intent, options.toBundle());
        overridePendingTransition(0, 0);  // 禁用转场动画
        // The scan page closes so going back does not return to it.
        this.finish();
    }
}
