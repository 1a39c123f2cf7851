package com.dortabex.center.btImgUpd.common;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;

import com.dortabex.center.btImgUpd.ui.BluetoothScanActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;

/**
 * Helpers of the wallpaper sync to a pad with a screen (classic Bluetooth): starting the device
 * search, the byte work of the upload protocol (numbers low byte first, 16-bit checksums) and the
 * image preparation.
 */
public final class BluetoothPairing {
    private static final String TAG = "BluetoothPairing";
    /** Size of the pad's screen. */
    private static final int SCREEN_WIDTH = 320;
    private static final int SCREEN_HEIGHT = 240;

    private BluetoothPairing() {
    }

    /**
     * Opens the device search: filterMode 0 looks for names containing the keyword (a model name
     * such as "KP50C"), 1 for the device whose address is the keyword.
     */
    public static void start(Activity activity, int filterMode, String keyword) {
        ScanState.filterMode = filterMode;
        ScanState.nameKeyword = keyword == null ? "" : keyword;
        ScanState.finished = false;
        ScanState.cancelled = false;
        activity.startActivity(new Intent(activity, BluetoothScanActivity.class));
    }

    public static boolean isBonded(Context context, String address) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null || address == null) {
            return false;
        }
        for (BluetoothDevice device : adapter.getBondedDevices()) {
            if (address.equalsIgnoreCase(device.getAddress())) {
                return true;
            }
        }
        return false;
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * The first length bytes as hex, e.g. "22 01 00".
     */
    public static String toHex(byte[] data, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length && i < data.length; i++) {
            sb.append(String.format("%02X ", data[i] & 0xff));
        }
        return sb.toString().trim();
    }

    public static void logBytes(byte[] data, int length) {
        Log.i(TAG, toHex(data, Math.max(0, length)));
    }

    /**
     * The 16-bit number sent low byte first.
     */
    public static int combine(byte low, byte high) {
        return (low & 0xff) | ((high & 0xff) << 8);
    }

    /**
     * A file length as four bytes, low byte first.
     */
    public static byte[] lengthBytes(int length) {
        return new byte[]{(byte) length, (byte) (length >> 8), (byte) (length >> 16), (byte) (length >> 24)};
    }

    /**
     * A checksum as two bytes, low byte first.
     */
    public static byte[] crcBytes(int crc) {
        return new byte[]{(byte) crc, (byte) (crc >> 8)};
    }

    /**
     * The 16-bit sum of the bytes, as the pad checks each frame and the whole file.
     */
    public static int checksum(byte[] data) {
        int sum = 0;
        for (byte b : data) {
            sum += b & 0xff;
        }
        return sum & 0xffff;
    }

    /**
     * The cropped picture at the screen's size, as JPEG.
     */
    public static byte[] compressImage(Bitmap bitmap, int quality) {
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, SCREEN_WIDTH, SCREEN_HEIGHT, true);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        scaled.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    /**
     * The animation as the conversion service returned it, which is already made for the pad's
     * screen (width by height); the app has no encoder to redo it, so it is sent as it is.
     */
    public static byte[] scaleGif(byte[] data, int width, int height) {
        Log.i(TAG, "animation for " + width + "x" + height + ": " + (data == null ? 0 : data.length) + " bytes");
        return data;
    }

    public static boolean saveBytes(byte[] data, String path) {
        try (FileOutputStream out = new FileOutputStream(path)) {
            out.write(data);
            return true;
        } catch (Exception e) {
            Log.w(TAG, "saveBytes " + path + ": " + e);
            return false;
        }
    }

    public static boolean isGifUri(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return "image/gif".equals(type) || (type == null && uri.toString().toLowerCase().endsWith(".gif"));
    }

    public static boolean isImageUri(Context context, Uri uri) {
        String type = context.getContentResolver().getType(uri);
        return type != null && type.startsWith("image/");
    }
}
