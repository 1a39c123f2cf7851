/*
 * Maps the connected controller to four model strings: an internal code, a BFM name, a display
 * name and a product name. The constructor stores the raw model text and runs resolveModel at
 * once. resolveModel walks an ordered chain of checks and fills all four fields from the first
 * branch that matches. Most checks are static BluetoothDeviceUtils predicates, and one is a
 * substring test on the raw text. Callers then read the results through the four getters; the raw
 * text itself has no getter.
 */
package com.dortabex.center.application.devicemodel;

import com.dortabex.center.utils.BluetoothDeviceUtils;

public class DeviceModel {
    /**
     * Only the 2585N2S branch reads this; every other branch asks BluetoothDeviceUtils instead.
     */
    private String rawModel;
    private String modelCode;
    private String bfmName;
    private String displayName;
    private String productName;

    /**
     * resolveModel runs before the constructor returns, so the getters are ready on a new
     * instance, and all four stay null if nothing matches. rawModel must be non-null whenever the
     * W1 check fails, or contains throws NullPointerException.
     */
    public DeviceModel(String rawModel) {
        this.rawModel = rawModel;
        resolveModel();
    }

    /**
     * 根据当前设备识别型号，未命中时各字段保持不变。
     */
    public void resolveModel() {
        // Branch order matters: only the first true test writes fields, so a device that passes
        // several checks gets the earliest branch's names, and moving a branch changes which model
        // wins.
        if (BluetoothDeviceUtils.isNameContainsW1()) {
            // Inside W1 the firmware check only picks the code and BFM name; the display and
            // product names are W1 either way.
            if (BluetoothDeviceUtils.isFirmware0B()) {
                modelCode = "lowpowerw1";
                bfmName = "BETOP W1 BFM LOW";
            } else {
                modelCode = "w1";
                bfmName = "BETOP W1 BFM";
            }
            displayName = "W1";
            productName = "W1";
        } else if (rawModel.contains("BETOP 2585N2S ")) {
            modelCode = "2585N2S";
            displayName = "BETOP 2585N2";
            productName = "BETOP 2585N2S";
            bfmName = "BETOP 2585N2S BFM";
        } else if (BluetoothDeviceUtils.isBd3inWith02()) {
            modelCode = "newbdn3";
            displayName = "BD3";
            productName = "BD3";
            bfmName = "BETOP NEWBD3IN";
        } else if (BluetoothDeviceUtils.isNameContainsG1()) {
            modelCode = "g1";
            displayName = "G1";
            productName = "G1";
            bfmName = "BETOP G1";
        } else if (BluetoothDeviceUtils.isNameContainsH1()) {
            modelCode = "h1";
            displayName = "H1";
            productName = "H1";
            bfmName = "BETOP H1";
        } else if (BluetoothDeviceUtils.isK1Contained()) {
            modelCode = "k1";
            displayName = "GKS";
            productName = "K1";
            bfmName = "BETOP K1";
        } else if (BluetoothDeviceUtils.isE2()) {
            modelCode = "e2";
            displayName = "E2";
            productName = "E2";
            bfmName = "BETOP E2";
        } else if (BluetoothDeviceUtils.isEA()) {
            modelCode = "ea";
            displayName = "EA";
            productName = "EA";
            bfmName = "BETOP EA";
        } else if (BluetoothDeviceUtils.isE1Family()) {
            modelCode = "e1";
            displayName = "E1";
            productName = "E1";
            bfmName = "BETOP E1";
        } else if (BluetoothDeviceUtils.isBtpT1()) {
            modelCode = "t1";
            displayName = "BETOP T1";
            productName = "BTP-T1";
            bfmName = "BETOP T1";
        } else if (BluetoothDeviceUtils.isBd3sn()) {
            modelCode = "bd3sn";
            displayName = "BD3SN";
            productName = "BD3SN";
            bfmName = "BEITONG BD3SN";
        } else if (BluetoothDeviceUtils.isBd3s()) {
            modelCode = "bd3s";
            displayName = "BD3S";
            productName = "BD3S";
            bfmName = "BETOP BD3S";
        } else if (BluetoothDeviceUtils.isBtpH2()) {
            modelCode = "h2";
            displayName = "BETOP H2";
            productName = "BTP-H2";
            bfmName = "BETOP H2";
        } else if (BluetoothDeviceUtils.isBtpG2()) {
            modelCode = "g2";
            displayName = "BETOP G2";
            productName = "BTP-G2";
            bfmName = "BETOP G2";
        } else if (BluetoothDeviceUtils.isBtpG3()) {
            modelCode = "g3";
            displayName = "BETOP G3";
            productName = "BTP-G3";
            bfmName = "BETOP G3";
        } else if (BluetoothDeviceUtils.isBat3s()) {
            modelCode = "bat3s";
            displayName = "BETOP BAT3S";
            productName = "BAT3S";
            bfmName = "BETOP BAT3S";
        } else if (BluetoothDeviceUtils.isA1N2()) {
            modelCode = "a1n2";
            displayName = "BEITONG A1N2";
            productName = "A1N2";
            bfmName = "BEITONG A1N2";
        } else if (BluetoothDeviceUtils.isA1N3()) {
            modelCode = "a1n3";
            displayName = "BEITONG A1N3";
            productName = "A1N3";
            bfmName = "BEITONG A1N3";
        } else if(BluetoothDeviceUtils.is2650NS()) {
            modelCode = "2650ns";
            displayName = "BEITONG 2650NS";
            productName = "2650NS";
            bfmName = "BEITONG 2650NS";
        }
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getBfmName() {
        return bfmName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getProductName() {
        return productName;
    }
}
