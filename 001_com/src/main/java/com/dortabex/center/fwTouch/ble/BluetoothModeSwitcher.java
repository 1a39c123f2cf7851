/*
 * Drives a timed reconnect after a mode change. scheduleModeSwitch stores an address, and one
 * second later switchMode runs on the main thread, flips the address's third segment between 02
 * and 21, reports the result through onReconnect and queues autoConnect one second after that.
 * autoConnect starts a BleScanner run at once for an unbonded target. For a bonded target it waits
 * five seconds, and if no user id is set or the target is not connected, it removes the bond and
 * starts the scanner one second later. Each delayed step reads the shared targetAddress when it
 * runs, not when it was queued.
 */
package com.dortabex.center.fwTouch.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.business.bluetooth.BluetoothScanner;
import com.dortabex.center.ui.gatt.BleScanner;
import com.dortabex.center.ui.gatt.ScanConfig;
import com.dortabex.center.utils.BluetoothDeviceUtils;
import com.dortabex.center.utils.LogUtils2;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * 工具类：专门用于处理蓝牙参数发送成功后的后续动作
 * 包括模式切换、延迟重连、超时控制等
 */
public class BluetoothModeSwitcher {


    // 手柄名字
    private static List<String> knownNames = new ArrayList<>();

    static {
        // This static list is shared by every instance and holds only this one name, so
        // clearKnownBonds makes one pass and unpairs at most one device.
        knownNames.add("BTP-KP70A BFM");
    }

    // 回调接口，用于通知宿主执行实际操作
    public interface Callback {
        /**
         * 重连开始回调
         *
         * @param deviceAddress 设备地址
         */
        void onReconnect(String deviceAddress);

        /**
         * 自动连接开始回调
         *
         * @param deviceAddress 设备地址
         */
        void onAutoConnect(String deviceAddress);

        /**
         * This is called only from the onTimeout listener that connectDevice attaches to its
         * ScanConfig; no other path in this class invokes it.
         */
        void onConnected();
    }

    private Callback callback;
    /**
     * switchMode derives this from pendingAddress, and autoConnect, the timeout check,
     * connectDevice and switchModeAndReconnect all read it; it stays null until switchMode has run
     * with a non-empty pendingAddress.
     */
    private String targetAddress;
    /**
     * This is the latest address given to scheduleModeSwitch; a call made before the pending
     * switch runs overwrites it.
     */
    private String pendingAddress;
    private Handler handler;

    // 重连延迟时间（毫秒）
    private int reconnectDelay = 1000;
    // 切换模式任务
    private Runnable switchTask;

    // 重连任务
    private Runnable reconnectTask;

    // 超时检测任务
    private Runnable timeoutTask;

    /**
     * 构造函数
     *
     * @param callback 操作回调
     */
    public BluetoothModeSwitcher(Callback callback) {
        this.callback = callback;
        // The handler is bound to the main looper, so switchTask, reconnectTask and the timeout
        // Runnable run one after another on the main thread and never overlap.
        this.handler = new Handler(Looper.getMainLooper());
        // Each task is built once, so the same Runnable instance can later be found and cancelled
        // by removeCallbacks.
        initTasks();
    }

    /**
     * 初始化任务
     */
    private void initTasks() {
        // 切换模式和重连任务
        switchTask = new Runnable() {
            @Override
            public void run() {
                // 2.1 切换模式
                switchMode();
            }
        };

        reconnectTask = new Runnable() {
            @Override
            public void run() {
                // 3.1 执行自动连接
                autoConnect();
            }
        };
    }

    /**
     * 1.1 设置定时任务开始执行设备重连
     */
    public void scheduleModeSwitch(String address) {
        this.pendingAddress = address;

        // 移除之前的任务
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // hasCallbacks exists only from API 29. Older releases call removeCallbacks directly,
            // which does nothing when no task is pending, so both branches have the same effect:
            // calls less than one second apart collapse into one switch that uses the last
            // address.
            if (handler.hasCallbacks(switchTask)) {
                handler.removeCallbacks(switchTask);
            }
        } else {
            handler.removeCallbacks(switchTask);
        }

        // 发布新任务
        handler.postDelayed(switchTask, 1000L);
    }

    /**
     * 2.2 切换模式并发布重连任务
     */
    private void switchMode() {
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "开始执行设备重连逻辑");

        // An empty or null address ends the run before targetAddress is touched, so the previous
        // targetAddress stays as it was and no reconnect is queued.
        if (TextUtils.isEmpty(pendingAddress)) {
            return;
        }

        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "切换前设备地址: " + pendingAddress);

        // 首先提取地址段
        String segmentToReplace = extractSegment(pendingAddress);
        // extractSegment returns the third colon-separated field, or "02" when the address has no
        // colon or fewer than three fields, so such an address goes down the 02-to-21 branch.
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "提取地址段: " + segmentToReplace);

        // 判断当前是BFM还是固件映射模式
        if ("02:".equals(segmentToReplace + ":")) {
            // 当前是BFM模式，切换到固件映射模式
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "当前是BFM模式，切换到固件映射模式");
            // Example: AA:BB:02:DD:EE:FF yields segment 02 and becomes AA:BB:21:DD:EE:FF.
            targetAddress = replaceAddressSegment(pendingAddress, "21:");
        } else {
            // 当前是固件映射模式，切换到BFM模式
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "当前是固件映射模式，切换到BFM模式");
            // Any other third segment, such as 21 or 5A, becomes 02. AA:BB:21:DD:EE:FF turns back
            // into AA:BB:02:DD:EE:FF, so two switches restore an address that started at 02 or 21.
            targetAddress = replaceAddressSegment(pendingAddress, "02:");
        }

        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "切换后设备地址: " + targetAddress);


        // 移除之前的回连任务，防止重复执行
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // A pending reconnectTask is cancelled first, so only one autoConnect stays queued
            // when switches come closer together than reconnectDelay.
            if (handler.hasCallbacks(reconnectTask)) {
                handler.removeCallbacks(reconnectTask);
            }
        } else {
            handler.removeCallbacks(reconnectTask);
        }

        // 2.3 发布新的重连任务，延迟1秒执行
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "发布新的自动连接任务，延迟: " + reconnectDelay + "ms");
        // autoConnect fires reconnectDelay ms later (1000 by default) and reads targetAddress at
        // that moment.
        handler.postDelayed(reconnectTask, reconnectDelay);

        // 2.4 调用外壳程序提交的回调
        if (callback != null) {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "调用重连开始回调，设备地址: " + targetAddress);
            // onReconnect runs synchronously here, after the reconnect task is queued but before
            // it fires.
            callback.onReconnect(targetAddress);
        } else {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "回调接口为空，无法通知重连开始");
        }

        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "设备重连逻辑执行完成");
    }

    /**
     * 3.2 自动连接逻辑
     */
    private void autoConnect() {
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "执行自动连接，设备地址: " + targetAddress);

        if (targetAddress == null) {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，设备地址为空，返回");
            return;
        }

        // 3.3 调用外壳程序提交的onAutoConnect回调
        if (callback != null) {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，调用onAutoConnectionStarted，设备地址: " + targetAddress);
            // onAutoConnect is reported before the bond check, whether the timeout check or an
            // immediate connect comes next.
            callback.onAutoConnect(targetAddress);
        }

        // 判断当前设备是否已配对：已配对则启动超时检测，未配对则直接开始连接
        boolean bonded = isBonded(targetAddress);
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，设备配对状态: " + bonded);

        // isBonded also returns false when the adapter is missing or switched off, so that case
        // goes straight to connectDevice as well.
        if (bonded) {
            // 发布超时检测任务，判断下重连任务是否执行成功
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，设备已配对，开始超时检测");
            startTimeoutCheck();
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，超时检测已启动");
        } else {
            // 直接启动配对过程，开始连接
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher 执行自动连接，设备未配对，开始初始化连接");
            connectDevice();
        }
    }

    /**
     * 4.3 启动超时检测
     * 超过5秒判断重连任务是否执行成功
     */
    private void startTimeoutCheck() {
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "开始重连超时检测");

        // A fresh Runnable is made on each call, and its reference is kept in timeoutTask so that
        // the next call can cancel this exact instance.
        Runnable timeoutRunnable = new Runnable() {
            @Override
            public void run() {
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "重连超时任务5秒后执行");
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "期望连接设备地址: " + targetAddress);
                // 用户标识为空或目标设备未连接时，需要重新连接
                boolean needReconnect = TextUtils.isEmpty(AppState.userIdText) || !isConnectedAddress(targetAddress);
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "期望连接设备" + (needReconnect ? "未回连" : "已回连"));

                // A missing user id is enough on its own to unpair and reconnect, even when the
                // target appears in the connected list.
                if (needReconnect) {
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "因超时开始初始化设备连接");
                    clearPairingAndReconnect();
                } else {
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "相同设备已连接，无需重连");
                }

                handler.removeCallbacks(this);
            }
        };

        // 移除之前的超时任务，防止重复执行
        if (timeoutTask != null) {
            handler.removeCallbacks(timeoutTask);
        }
        timeoutTask = timeoutRunnable;
        // 发布新的超时任务，延迟5秒执行
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher " + "发布超时runnable，延迟5000毫秒");
        // Each call replaces any earlier pending check. It runs 5 s after autoConnect, which is
        // about 6 s after switchMode.
        handler.postDelayed(timeoutRunnable, 5000L);
    }


    /**
     * 3.4 清理配对并重新连接
     */
    private void clearPairingAndReconnect() {

        // 清除设备配对
        BluetoothDeviceUtils.unpairDevice(findBondedDevice(targetAddress));

        // 3.5 延迟1秒后执行初始化设备连接
        ZApplication.runDelayed(new Runnable() {
            // This step goes through ZApplication.runDelayed, not the class handler, so no
            // removeCallbacks here can cancel it. connectDevice reads targetAddress only after the
            // one-second wait. Before the wait, findBondedDevice hands null to unpairDevice when
            // Bluetooth is off or the address is no longer bonded.
            @Override
            public void run() {
                // 3.6 初始化设备连接，开始连接
                connectDevice();
            }
        }, 1000L);
    }

    /**
     * 3.7 初始化设备连接
     */
    public void connectDevice() {

        // targetAddress is read when this method runs, so the scan aims at the latest switched
        // address; if no switch has happened yet, the address is null.
        ScanConfig config = new ScanConfig.Builder()
                .setTimeout(30 * 1000)               // 设置30秒超时
                .setRetryDelay(5 * 1000)             // 设置5秒重试延迟
                .setRssiThreshold(15)                // 设置RSSI阈值
                .setMaxRetries(3)                    // 设置最大重试3次
                .setUseAdminConnector(true)         // 设置使用管理员权限连接器
                .setDeviceAddress(targetAddress)    // 设置设备地址
                .setCallback(new ScanConfig.ScanFinishListener() {
                    // Only onTimeout is overridden here, and it is passed to the host as
                    // onConnected.
                    @Override
                    public void onTimeout() {
                        if (callback != null) {
                            callback.onConnected();
                        }
                    }
                })
                .build();
        BleScanner.getInstance().start(config);
    }

    /**
     * 检查设备是否已配对
     */
    private boolean isBonded(String address) {
        // Returns false when the adapter is absent or off, or when no bonded device matches.
        // Matching ignores letter case, so aa:bb:02:dd:ee:ff and AA:BB:02:DD:EE:FF are the same
        // address.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    // The matched device's bond state is still checked, so a listed device that
                    // reports any state other than BOND_BONDED counts as not bonded.
                    return device.getBondState() == BluetoothDevice.BOND_BONDED;
                }
            }
        }
        return false;
    }

    /**
     * 查找已配对的设备
     */
    private BluetoothDevice findBondedDevice(String address) {
        // Does the same lookup as isBonded but returns the device itself, or null when the adapter
        // is absent or off or nothing matches.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null && adapter.isEnabled()) {
            Set<BluetoothDevice> bondedDevices = adapter.getBondedDevices();
            for (BluetoothDevice device : bondedDevices) {
                if (device.getAddress().equalsIgnoreCase(address)) {
                    return device;
                }
            }
        }
        return null;
    }

    /**
     * 4.5 按设备地址检查连接状态
     */
    public boolean isConnectedAddress(String address) {

        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "按设备地址检查连接调用，设备地址: " + address);

        // 4.6 遍历已连接设备，检查地址是否匹配
        List<BluetoothDevice> connectedDevices = BluetoothScanner.getInstance().getConnectedDevices();

        // A null list is treated like an empty one: the method logs and returns false.
        if (connectedDevices != null) {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "获取到 " + connectedDevices.size() + " 个连接设备");
            for (BluetoothDevice device : connectedDevices) {
                String devAddress = device.getAddress();
                String devName = device.getName();
                // This checks BluetoothScanner's connected list, not the adapter's bond list. A
                // device counts only if its name passes isSupportedDeviceName, its address is
                // non-empty and that address equals the argument, ignoring case.
                if (BluetoothDeviceUtils.isSupportedDeviceName(devName) && !TextUtils.isEmpty(devAddress) && devAddress.equalsIgnoreCase(address)) {
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "设备已连接: " + address);
                    return true;
                }
            }
        } else {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "未获取到连接设备列表");
        }

        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "在连接列表中未找到设备: " + address);
        return false;
    }

    /**
     * 4.1 提取蓝牙地址的第三段
     * 处理格式为"XX:XX:XX:XX:XX:XX"的蓝牙地址
     *
     * @param address 蓝牙地址
     * @return 提取到的第三段字符串，不包含冒号
     */
    private String extractSegment(String address) {

        // 输入验证
        if (address == null || !address.contains(":")) {
            // 当地址为空或不包含冒号分隔符时，返回默认值
            return "02:".replace(":", "");
        }

        // 按冒号分割地址
        String[] segments = address.split(":");

        // 验证地址格式是否正确
        if (segments == null || segments.length <= 2) {
            // 当地址格式不正确时，返回默认值
            return "02:".replace(":", "");
        }

        // 返回第三段（索引为2）的字符串
        return segments[2];
    }

    /**
     * 4. 工具类 - 替换蓝牙地址的特定段
     * 将地址的第三段（含冒号）替换为指定值
     *
     * @param address  原始蓝牙地址
     * @param segments 用于替换的段，含冒号，如"21:"
     * @return 替换后的蓝牙地址
     * @throws IllegalArgumentException 当输入参数无效时抛出异常
     */
    public static String replaceAddressSegment(String address, String segments) {

        // 输入验证
        if (address == null || segments == null) {
            throw new IllegalArgumentException("Bluetooth address and replacement segment cannot be null");
        }

        // 验证地址格式是否正确
        if (address.length() < 9) {
            // An address shorter than nine characters throws here, because substring(9) below
            // needs at least that many.
            throw new IllegalArgumentException("Invalid bluetooth address format: " + address);
        }

        // The splice uses fixed offsets: it keeps characters 0-5 and everything from index 9, and
        // puts the replacement between them, so it expects two-character fields and a replacement
        // that includes its colon. For AA:BB:02:DD:EE:FF and "21:" the result is
        // AA:BB:21:DD:EE:FF.
        String replacement = segments;

        // 返回替换后的地址
        // 地址格式为: XX:XX:XX:XX:XX:XX
        return address.substring(0, 6) + replacement + address.substring(9);
    }

    /**
     * 模式切换指令已发送后，清除配对并延迟3秒重新连接
     */
    public void switchModeAndReconnect() {
        // Relies on switchMode having set targetAddress. If that is still null, clearBonding
        // matches nothing and connectDevice runs with a null address.
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "模式指令已经发送切换，重启蓝牙后蓝牙直接连接调用，设备地址: " + targetAddress);
        // 步骤1：按地址清除配对设备
        clearBonding(targetAddress);

        // 步骤2：延迟3秒后执行初始化设备连接
        ZApplication.runDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "3秒延迟后执行初始化设备连接");
                // 初始化设备连接
                connectDevice();
            }
        }, 3000L);
    }


    /**
     * 按地址清除配对设备
     *
     * @param address 设备地址
     */
    private void clearBonding(String address) {
        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "按地址清除配对设备调用，设备地址: " + address);

        // 1. 获取蓝牙适配器
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        // Each failed precondition (no adapter, Bluetooth off, a null bonded set, no matching
        // address) only logs and leaves every bond in place.
        if (adapter != null) {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "找到蓝牙适配器，检查是否启用");
            if (adapter.isEnabled()) {
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "蓝牙已启用，获取已绑定设备");
                // 2. 获取所有已配对设备
                Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
                if (pairedDevices != null) {
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "找到 " + pairedDevices.size() + " 个配对设备");
                    // 3. 遍历所有配对设备，查找匹配地址的设备
                    for (BluetoothDevice device : pairedDevices) {
                        LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "检查设备: " + device.getAddress());
                        if (device.getAddress().equalsIgnoreCase(address)) {
                            // 4. 找到匹配设备，清除配对
                            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "找到匹配设备，调用DeviceNameUtils.b()");
                            BluetoothDeviceUtils.unpairDevice(device);
                            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "成功清除设备配对: " + address);
                            // Only the first bonded device with a matching address is unpaired;
                            // the return skips the rest of the set.
                            return;
                        }
                    }
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "未找到地址匹配的设备: " + address);
                } else {
                    LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "未找到配对设备");
                }
            } else {
                LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "蓝牙未启用");
            }
        } else {
            LogUtils2.logDebug("FwMp-log BluetoothModeSwitcher", "蓝牙适配器为空");
        }
    }

    /**
     * 已知设备名称方式清配对
     */
    public void clearKnownBonds() {
        // 对所有已知设备名称执行清除配对操作
        for (String deviceName : knownNames) {
            // Names are handled one at a time, and each removeBondByName call stops after the
            // first bonded device whose name matches.
            removeBondByName(deviceName);
        }

    }

    /**
     * 按设备名称删除配对
     *
     * @param deviceName 设备名称
     */
    private void removeBondByName(String deviceName) {

        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }

        Set<BluetoothDevice> pairedDevices = adapter.getBondedDevices();
        if (pairedDevices == null) {
            return;
        }

        for (BluetoothDevice device : pairedDevices) {
            String devName = device.getName();
            // equalsIgnoreCase is called on the known name, so a bonded device with a null name
            // just fails to match instead of throwing.
            if (deviceName.equalsIgnoreCase(devName)) {
                BluetoothDeviceUtils.unpairDevice(device);
                return;
            }
        }
    }

}
