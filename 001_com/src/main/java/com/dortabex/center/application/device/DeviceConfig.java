/*
 * Maps the running device to four text labels: a model code, a display name, a short name and a
 * product name. The constructor stores the model string and then runs detectModel, which walks a
 * chain of DeviceUtils checks and fills all four labels from the first branch that matches. The
 * getters only read those fields, so their values come entirely from that chain. Only the 2585N2S
 * branch looks at the stored model string; every other branch asks DeviceUtils.
 */
package com.dortabex.center.application.device;

import com.dortabex.center.utils.DeviceUtils;

public class DeviceConfig {

    /**
     * Model string passed to the constructor. detectModel reads it only in the 2585N2S branch, but
     * it must be non-null whenever the W1 check fails, or contains throws a NullPointerException.
     */
    private String deviceModel;

    /**
     * Stays null if no branch of detectModel matches, and the other three labels below follow the
     * same rule.
     */
    private String modelCode;
    private String displayName;
    private String shortName;
    private String productName;

    public DeviceConfig(String device_model) {
        this.deviceModel = device_model;
        // Detection runs here, after deviceModel is assigned, because the 2585N2S branch reads
        // that field.
        detectModel();
    }

    /**
     * The branches are tested top to bottom and the first match wins, so moving a branch can
     * change the labels of a device that satisfies two checks. No branch clears the fields, so a
     * repeat call that matches nothing leaves the earlier labels in place.
     */
    public void detectModel() {
        if (DeviceUtils.isW1()) {
            // The low-power check only changes modelCode and displayName. shortName and
            // productName are W1 in both cases.
            if (DeviceUtils.isLowPowerW1()) {
                modelCode = "lowpowerw1";
                displayName = "BETOP W1 BFM LOW";
            } else {
                modelCode = "w1";
                displayName = "BETOP W1 BFM";
            }
            shortName = "W1";
            productName = "W1";
        } else if (deviceModel.contains("BETOP 2585N2S ")) {
                modelCode = "2585N2S";
                shortName = "BETOP 2585N2";
                productName = "BETOP 2585N2S";
                displayName = "BETOP 2585N2S BFM";
        } else if (DeviceUtils.isNewBd3()) {
            modelCode = "newbdn3";
            shortName = "BD3";
            productName = "BD3";
            displayName = "BETOP NEWBD3IN";
        } else if (DeviceUtils.isG1()) {
            modelCode = "g1";
            shortName = "G1";
            productName = "G1";
            displayName = "BETOP G1";
        } else if (DeviceUtils.isH1()) {
            modelCode = "h1";
            shortName = "H1";
            productName = "H1";
            displayName = "BETOP H1";
        } else if (DeviceUtils.isK1()) {
            modelCode = "k1";
            shortName = "GKS";
            productName = "K1";
            displayName = "BETOP K1";
        } else if (DeviceUtils.isE2()) {
            modelCode = "e2";
            shortName = "E2";
            productName = "E2";
            displayName = "BETOP E2";
        } else if (DeviceUtils.isEa()) {
            modelCode = "ea";
            shortName = "EA";
            productName = "EA";
            displayName = "BETOP EA";
        } else if (DeviceUtils.isE1()) {
            modelCode = "e1";
            shortName = "E1";
            productName = "E1";
            displayName = "BETOP E1";
        } else if (DeviceUtils.isT1()) {
            modelCode = "t1";
            shortName = "BETOP T1";
            productName = "BTP-T1";
            displayName = "BETOP T1";
        } else if (DeviceUtils.isBd3sn()) {
            modelCode = "bd3sn";
            shortName = "BD3SN";
            productName = "BD3SN";
            displayName = "BEITONG BD3SN";
        } else if (DeviceUtils.isBd3s()) {
            modelCode = "bd3s";
            shortName = "BD3S";
            productName = "BD3S";
            displayName = "BETOP BD3S";
        } else if (DeviceUtils.isH2()) {
            modelCode = "h2";
            shortName = "BETOP H2";
            productName = "BTP-H2";
            displayName = "BETOP H2";
        } else if (DeviceUtils.isG2()) {
            modelCode = "g2";
            shortName = "BETOP G2";
            productName = "BTP-G2";
            displayName = "BETOP G2";
        } else if (DeviceUtils.isG3()) {
            modelCode = "g3";
            shortName = "BETOP G3";
            productName = "BTP-G3";
            displayName = "BETOP G3";
        } else if (DeviceUtils.isBat3s()) {
            modelCode = "bat3s";
            shortName = "BETOP BAT3S";
            productName = "BAT3S";
            displayName = "BETOP BAT3S";
        } else if (DeviceUtils.isA1n2()) {
            modelCode = "a1n2";
            shortName = "BEITONG A1N2";
            productName = "A1N2";
            displayName = "BEITONG A1N2";
        } else if (DeviceUtils.isA1n3()) {
            modelCode = "a1n3";
            shortName = "BEITONG A1N3";
            productName = "A1N3";
            displayName = "BEITONG A1N3";
        }else if(DeviceUtils.is2650ns()){
            modelCode = "2650ns";
            shortName = "BEITONG 2650NS";
            productName = "2650NS";
            displayName = "BEITONG 2650NS";
        }
    }

    public String getModelCode() {
        return modelCode;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getShortName() {
        return shortName;
    }

    public String getProductName() {
        return productName;
    }
}
