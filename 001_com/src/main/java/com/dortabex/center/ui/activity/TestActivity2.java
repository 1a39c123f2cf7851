/*
 * A button tap starts an over-the-air firmware update of a Bluetooth device through the Telink
 * GattConnection. It does so only when DeviceUtils reports the supported device type. When the
 * connection state is 2, it searches the services and characteristics for UUID substrings, builds
 * an OtaSetting with their UUIDs and the firmware bytes from a raw resource, and starts the OTA.
 * Progress and status callbacks post messages to a Handler, which writes the percent and status
 * text to the TextViews and shows a toast on success.
 */
package com.dortabex.center.ui.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telink.ota.ble.GattConnection;
import com.telink.ota.fundation.StatusCode;
import com.dortabex.center.R;
import com.dortabex.center.utils.DeviceUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class TestActivity2 extends Activity {

    private GattConnection otaClient;
    private TextView progressText;
    private BluetoothGattService service;
    private BluetoothGattCharacteristic characteristic;
    private byte[] firmware;
    private TextView infoText;

    /**
     * Created during construction on the main thread, so handleMessage runs there. Message 11
     * carries the progress int, 12 a StatusCode and 13 an int connection state.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            if (msg.what == 11) {
                // The boxed progress is shown as a percentage, so 42 displays "42%".
                progressText.setText(msg.obj + "%");
                Log.d("G2TL-log", msg.obj + "");
            } else if (msg.what == 12) {
                StatusCode statusCode = (StatusCode) msg.obj;
                infoText.append("\n" + statusCode.getDesc());
                if (statusCode == StatusCode.SUCCESS) {
                    // The toast shows the StatusCode's toString, while the info text shows
                    // getDesc.
                    Toast.makeText(TestActivity2.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
                }
            } else if (msg.what == 13) {
                // obj must be a boxed Integer for this cast. A value of 2 shows "disconnect" and
                // any other value "connect".
                int obj = (int) msg.obj;
                Toast.makeText(TestActivity2.this, obj == 2 ? "disconnect" : "connect", Toast.LENGTH_SHORT).show();

            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test2);
        progressText = (TextView)findViewById(R.id.progress);
        infoText = (TextView)findViewById(R.id.info);
        View view = findViewById(R.id.click);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startOta();
            }
        });
    }

    /**
     * ota
     */
    private void startOta() {
        Log.d("G2TL-log", "isG2TL" + DeviceUtils.isG2tlDevice());
        if (DeviceUtils.isG2tlDevice()) {
            // Each tap builds a new client and a new callback.
            otaClient = new GattConnection(this);
            otaClient.setConnectionCallback(new GattConnection.ConnectionCallback () {
                @Override
                public void onConnectionStateChange(GattConnection otaClient, final int status) {
                    Log.d("G2TL-log", "state" + status);
                    // Only status 2 counts as connected; any other status just logs and returns.
                    boolean enable = (status == 2);
                    if (enable) {
                        List<BluetoothGattService> services = otaClient.getServices();
                        Log.d("G2TL-log", "Connected");
                        for (int i = 0; i < services.size(); i++) {
                            BluetoothGattService oneService = services.get(i);
                            // Matching uses contains on the UUID string, so the inner loop runs
                            // for each matching service. Each matching characteristic starts an
                            // OTA with its own OtaSetting.
                            if (oneService.getUuid().toString().contains("1912")) {
                                Log.d("G2TL-log", "1912");
                                service = oneService;
                                List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
                                for (int j = 0; j < characteristics.size(); j++) {
                                    BluetoothGattCharacteristic oneCharacteristic = characteristics.get(j);
                                    Log.d("G2TL-log", "characteristic" + oneCharacteristic.getUuid().toString());
                                    if (oneCharacteristic.getUuid().toString().contains("2b12")) {
                                        Log.d("G2TL-log", "2B12");
                                        characteristic = oneCharacteristic;
                                        com.telink.ota.fundation.OtaSetting otaConfig = new com.telink.ota.fundation.OtaSetting();

                                        if (service != null) {
                                            otaConfig.setServiceUUID(service.getUuid());
                                        }
                                        if (characteristic != null) {
                                            otaConfig.setCharacteristicUUID(characteristic.getUuid());
                                        }

                                        // Reads the whole raw resource, treating available() as
                                        // its full length and filling the buffer with a single
                                        // read. On an IOException, firmware keeps its earlier
                                        // value, which is null on the first run, and startOta is
                                        // still called.
                                        InputStream inputStream = getResources().openRawResource(R.raw.android_g2tl);
                                        try {
                                            int bufferLen = inputStream.available();
                                            byte[] buffer = new byte[bufferLen];
                                            inputStream.read(buffer);
                                            inputStream.close();
                                            firmware = buffer;
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                        }
                                        otaConfig.setFirmwareData(firmware);
                                        otaConfig.setReadInterval(8);
                                        otaClient.startOta(otaConfig);
                                    }
                                }
                            }
                        }
                    } else {
                        Log.d("G2TL-log", "state fail");

                    }
                }

                @Override
                public void onOtaStatusChanged(GattConnection otaClient, StatusCode statusCode) {
                    // Status goes through the handler, so the TextViews are touched only in
                    // handleMessage on the main thread.
                    Message msg = handler.obtainMessage(12);
                    msg.obj = statusCode;
                    msg.sendToTarget();

                    Log.d("G2TL-log", "statusCode" + statusCode.getDesc());
                }

                @Override
                public void onOtaProgressUpdate(int progress) {
                    // The int progress is boxed as msg.obj, which handleMessage appends to "%".
                    handler.obtainMessage(11, progress).sendToTarget();
                    Log.d("G2TL-log", "progress" + progress);

                }
            });

            // getName is called directly on the result, so DeviceUtils.getDevice must not return
            // null here.
            BluetoothDevice dev = DeviceUtils.getDevice();
            Log.d("G2TL-log", "deviceInfo" + dev.getName());

            // The OTA itself starts only in onConnectionStateChange, after this connect reports
            // state 2.
            otaClient.connect(dev);
        }
    }
}
