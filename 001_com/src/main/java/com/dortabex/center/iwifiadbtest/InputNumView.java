package com.dortabex.center.iwifiadbtest;

import static com.dortabex.center.utils.LogUtils2.logDebug;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dortabex.center.R;
import com.dortabex.center.application.AppState;
import com.dortabex.center.application.ZApplication;
import com.dortabex.center.ui.activity.MainActivity;
import com.dortabex.center.ui.inject.InjectManager;
import com.dortabex.center.ui.inject.SocketClient;
import com.dortabex.center.utils.TimedTaskManager;

import java.io.IOException;

import javax.jmdns.JmDNS;
import javax.jmdns.ServiceEvent;
import javax.jmdns.ServiceListener;

/**
 * 自定义数字输入视图
 */
public class InputNumView extends FrameLayout implements View.OnClickListener {
    public OnInputListener listener;
    private TextView code1Text;
    private TextView pcodeText;
    private TextView pcode2Text;
    /**
     * Index of the code field the keypad writes to: 0 is code1Text, 1 is pcodeText, any other
     * value is pcode2Text. It starts at 0.
     */
    private int activeField = 0;
    /**
     * Counts connectDevice calls. It is reset to 0 after a successful pair, so at most five
     * connect attempts follow each pair.
     */
    private int pairAttempts;
    /**
     * Counts enableTcpip calls. It is reset to 0 after a successful connect, which caps tcpip runs
     * at five.
     */
    private int connectAttempts;
    /**
     * Milliseconds counted by the waitForSocket poll, in steps of 1000.
     */
    private int waitElapsed;
    /**
     * Ports for the current OK press. It is replaced on every press, so ports found by an earlier
     * attempt are never reused.
     */
    private PortHolder portHolder;
    /**
     * True while a pair command is pending. The OK button ignores presses while it is set.
     */
    boolean pairing;

    public InputNumView(Context context) {
        this(context, null);
    }

    public InputNumView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InputNumView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(getContext()).inflate(R.layout.input_num_view, this);
        bindViews();
    }

    /**
     * Back and Menu hide the guide on every event of those keys, key down and key up alike. The
     * event is still passed on, so normal handling runs.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            InjectManager.getInstance().hideGuide();
        }
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            InjectManager.getInstance().hideGuide();
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * Wires the keypad, the three code fields and the buttons. The field references are looked up
     * after the digit listeners are set. This works because the listeners only read them when
     * clicked.
     */
    private void bindViews() {
        // 取消按钮
        findViewById(R.id.close).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        InputViewManager.getInstance().showDengView();
                    }
                });

        // 确定按钮 配对，并且尝试开启WIFI调试与活跃服务
        findViewById(R.id.ok).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Ignore presses while a pair is pending or once the socket is already
                        // connected.
                        if (pairing || SocketClient.isConnect) return;
                        portHolder = new PortHolder();
                        portHolder.reset();
                        // The local Wi-Fi address. Discovery binds to it and accepts only services
                        // advertised from the same address. On failure this is a message string,
                        // not null.
                        String ip = IpUtils.getIpAddress2(getContext());
                        AdbConfig.localIp = ip;
                        // Field text is read here on the UI thread, before the work moves to a
                        // background task. code1 becomes the pin passed to pairDevice, and the
                        // other two fields go to AdbConfig.
                        AdbConfig.codePart1 = pcodeText.getText().toString();
                        String code1 = code1Text.getText().toString();
                        AdbConfig.codePart2 = pcode2Text.getText().toString();

                        logDebug("NativeUtils-log1", "11");
                        // JmDNS opens network sockets, which Android does not allow on the UI
                        // thread.
                        ZApplication.runLowPriority(new Runnable() {
                            @Override
                            public void run() {
                                discoverConnectService(ip, code1);
                            }
                        });
                    }
                });

        /*监听键盘监听*/
        ((TextView) findViewById(R.id.bt1)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Every digit key follows the same pattern: it appends its digit to the
                        // field chosen by activeField. Field length has no limit.
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "1");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "1");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "1");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt2)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "2");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "2");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "2");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt3)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "3");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "3");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "3");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt4)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "4");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "4");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "4");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt5)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "5");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "5");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "5");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt6)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "6");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "6");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "6");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt7)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "7");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "7");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "7");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt8)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "8");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "8");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "8");
                        }
                    }
                });

        ((TextView) findViewById(R.id.bt9)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "9");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "9");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "9");
                        }
                    }
                });
        ((TextView) findViewById(R.id.bt0)).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (activeField == 0) {
                            String code1 = code1Text.getText().toString();
                            code1Text.setText(code1 + "0");
                        } else if (activeField == 1) {
                            String pcode = pcodeText.getText().toString();
                            pcodeText.setText(pcode + "0");
                        } else {
                            String pcode2 = pcode2Text.getText().toString();
                            pcode2Text.setText(pcode2 + "0");
                        }
                    }
                });

        //配对码
        code1Text = findViewById(R.id.code1);
        code1Text.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping a field clears it and sends further keypad input to it.
                        code1Text.setText("");
                        activeField = 0;
                    }
                });
        pcodeText = findViewById(R.id.p_code);
        pcodeText.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pcodeText.setText("");
                        activeField = 1;
                    }
                });
        pcode2Text = findViewById(R.id.p_code2);
        pcode2Text.setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pcode2Text.setText("");
                        activeField = 2;
                    }
                });

        //重置
        findViewById(R.id.come_back).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The reset buttons fill their field with "0000" and leave activeField
                        // unchanged.
                        code1Text.setText("0000");
                        ZApplication.runLowPriority(new Runnable() {
                            @Override
                            public void run() {
                            }
                        });
                    }
                });
        //重置
        findViewById(R.id.reset2).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pcodeText.setText("0000");
                    }
                });
        //重置
        findViewById(R.id.reset3).setOnClickListener(
                new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pcode2Text.setText("0000");
                    }
                });
    }

    @Override
    public void onClick(View v) {
        v.getId();
    }

    public void setOnViewClickListener(OnInputListener listener) {
        this.listener = listener;
    }

    public interface OnInputListener {
    }

    /**
     * 配对 ， 并尝试开启 WIFI ADB 激活服务
     */
    private void pairDevice(final PortHolder ports, String code) {
        // adb配对
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Pairing runs only on API 30 (Build.VERSION_CODES.R) or later, and only once
            // AdbConfig.wifiAdbReady is true. Otherwise nothing happens and pairing stays false.
            if (!AdbConfig.wifiAdbReady) return;
            logDebug("NativeUtils-log1", "22");
            // The pin must be set before the delayed pair command runs.
            NativeUtils.setPin(code);
            pairing = true;
            // Pair one second later against the pairing port on 127.0.0.1.
            ZApplication.runDelayed(
                    new Runnable() {
                        @Override
                        public void run() {
                            logDebug("NativeUtils-log1", "33");
                            String s = NativeUtils.execCommand("pair 127.0.0.1:" + ports.getPairPort());
                            logDebug("NativeUtils-log1", "s : " + s);
                            // Success is detected only by this output prefix. Any other output
                            // ends the flow without a retry.
                            if (s.startsWith("Successfully paired to")) {
                                // Gives connectDevice a fresh budget of five attempts.
                                pairAttempts = 0;
                                // 尝试连接
                                connectDevice();
                            }
                            // Cleared whether or not the pair succeeded, so OK can be pressed
                            // again.
                            pairing = false;
                        }
                    },
                    1000);
        }
    }

    // 尝试连接WIFI ADB
    private void connectDevice() {
        // Connects to the device's own connect port. A failed connect retries at once by recursion
        // with no delay. pairAttempts limits the chain to five calls after each successful pair,
        // and the sixth call returns.
        pairAttempts++;
        if (pairAttempts > 5) return;
        // adb连接
        String command = "connect 127.0.0.1:" + portHolder.getConnectPort();
        String s = NativeUtils.execCommand(command);
        logDebug("NativeUtils-log1", "s1 : " + s);
        // Both "connected to" and "already connected" count as success.
        if (s.startsWith("connected to") || s.startsWith("already connected")) {
            // Gives enableTcpip a fresh budget of five runs.
            connectAttempts = 0;
            enableTcpip();
        } else {
            connectDevice();
        }
    }

    /**
     * 开启WIFI ADB 服务端
     */
    private void enableTcpip() {
        // Runs at most five times per successful connect. Each run restarts the socket watch,
        // sends tcpip 5555, then checks again 2000 ms later. It repeats while
        // SocketClient.isConnect stays false, so five runs span about 10 s.
        connectAttempts++;
        if (connectAttempts > 5) return;
        // 开辅助, ADB
        waitForSocket();
        String s = NativeUtils.execCommand("tcpip 5555");
        logDebug("NativeUtils-log1", "s2 : " + s);

        ZApplication.runDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        if (!SocketClient.isConnect) {
                            enableTcpip();
                        }
                    }
                },
                2000);
    }

    /**
     * 监听连接状态 1s 一次循环 ， 超时销毁
     */
    private void waitForSocket() {
        // Polls every 1000 ms. The ticks at 1000 to 9000 ms check SocketClient.isConnect and open
        // MainActivity on the first connected tick. The tick that reaches 10000 ms cancels the
        // task. Nothing is scheduled if the socket is already connected.
        AppState.isAccessibilityOn = true;
        if (!SocketClient.isConnect) {
            // The count is reset on every start, because enableTcpip may call this again while an
            // earlier watch is still running.
            waitElapsed = 0;
            // schedule and both cancel calls must use the same task id.
            TimedTaskManager.schedule(
                    1048833, new TimedTaskManager.TaskCallback() {
                        @Override
                        public void onTimeout() {
                            waitElapsed += 1000;
                            if (waitElapsed < 10000) {
                                if (SocketClient.isConnect) {
                                    TimedTaskManager.cancel(1048833);
                                    Intent intent = new Intent(getContext(), MainActivity.class);
                                    // NEW_TASK lets the start succeed when the context is not an
                                    // Activity.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                                    getContext().startActivity(intent);
                                }
                            } else {
                                TimedTaskManager.cancel(1048833);
                            }
                        }
                    }, 1000, false);
        }
    }

    /**
     * 发现连接端口服务，dnssd 为了去获取WIFI ADB 所拥有的 设备连接端口
     */
    private void discoverConnectService(String deviceId, String code) {
        // Finds this device's wireless-debugging connect service over mDNS and keeps its port. It
        // then starts the pairing-service search. deviceId is the local IP, and JmDNS is created
        // on it.
        try {
            final JmDNS jmdns = JmDNS.create(deviceId);
            jmdns.addServiceListener(
                    "_adb-tls-connect._tcp.local.",
                    new ServiceListener() {
                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            int port = event.getInfo().getPort();
                            logDebug("NativeUtils", "port1" + port);
                            String[] hostAddresses = event.getInfo().getHostAddresses();
                            logDebug("NativeUtils", "hostAddresses--------1" + hostAddresses);
                            // An event without a first host address closes this JmDNS instance and
                            // starts a new search.
                            if (hostAddresses.length > 0 && hostAddresses[0] != null) {
                                logDebug("NativeUtils", "hostAddresses[0]--------1" + hostAddresses[0]);

                                // Only services advertised from this device's own address are
                                // used. Services from other hosts on the network are ignored.
                                if (hostAddresses[0].equals(deviceId)) {
                                    portHolder.setConnectPort(port);
                                    // True here only if a pairing port was already stored, for
                                    // example when this callback repeats after the pairing search
                                    // has run.
                                    if (portHolder.isReady()) {
                                        pairDevice(portHolder, code);
                                    }
                                    // 连接端口号获取成功，获取配对端口服务发现
                                    discoverPairingService(deviceId, code);
                                }
                            } else {
                                try {
                                    jmdns.close();
                                    discoverConnectService(deviceId, code);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {
                            logDebug("NativeUtils-port", "Service removed:" + event.getName());
                        }

                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
                        }
                    });
        } catch (IOException e) {
            // Clears the flag so the OK button accepts a new press.
            pairing = false;
            e.printStackTrace();
        }
    }

    /**
     * 发现配对端口服务，dnssd 为了去获取WIFI ADB 所拥有的 设备配对端口
     */
    private void discoverPairingService(String deviceId, String code) {
        // Runs the same search for the pairing service, with its own JmDNS instance. Pairing
        // starts once both ports are set.
        try {
            final JmDNS jmdns = JmDNS.create(deviceId);
            jmdns.addServiceListener(
                    "_adb-tls-pairing._tcp.local.",
                    new ServiceListener() {
                        @Override
                        public void serviceResolved(ServiceEvent event) {
                            int port = event.getInfo().getPort();
                            logDebug("NativeUtils", "port2" + port);
                            String[] hostAddresses = event.getInfo().getHostAddresses();
                            logDebug("NativeUtils", "localIpAddress----------2" + deviceId);
                            logDebug("NativeUtils", "hostAddresses[0]----------2" + hostAddresses[0]);

                            if (hostAddresses.length > 0 && hostAddresses[0] != null) {
                                if (hostAddresses[0].equals(deviceId)) {
                                    portHolder.setPairPort(port);
                                    // Both ports must be nonzero, because a port of 0 means it has
                                    // not been found yet.
                                    if (portHolder.isReady()) {
                                        logDebug("NativeUtils", "isOk2--" + portHolder.isReady());
                                        pairDevice(portHolder, code);
                                    }
                                }
                            } else {
                                try {
                                    jmdns.close();
                                    discoverPairingService(deviceId, code);
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void serviceRemoved(ServiceEvent event) {
                            logDebug("NativeUtils", "Service removed:" + event.getName());
                        }

                        @Override
                        public void serviceAdded(ServiceEvent event) {
                            jmdns.requestServiceInfo(event.getType(), event.getName(), 1);
                        }
                    });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    // 端口封装
    private class PortHolder {
        /**
         * A value of 0 means the port has not been found yet, so isReady needs both ports set.
         */
        private int connectPort;
        private int pairPort;

        public int getConnectPort() {
            return connectPort;
        }

        public void setConnectPort(int connectPort) {
            this.connectPort = connectPort;
        }

        public int getPairPort() {
            return pairPort;
        }

        public void setPairPort(int pairPort) {
            this.pairPort = pairPort;
        }

        /**
         * Returns both ports to 0, the not-found value.
         */
        public void reset() {
            connectPort = 0;
            pairPort = 0;
        }

        public boolean isReady() {
            return connectPort != 0 && pairPort != 0;
        }
    }
}
